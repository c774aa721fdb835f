/*
 * Keeps the editor's theme paths and a theme-loaded flag in the Application object, so every
 * activity reaches the same values through getApplicationContext(). The values live only in memory
 * and start as null or false. Several accessors are aliases that read or write the same field, so
 * a value set under one name is seen under another.
 */
package store.linetheme.editor;

import android.app.Application;

public class GlobalVariable extends Application {
    private  String themeName;
    private  String themeDirectory;
    private  String savePath;
    private  String packagePath;
    private  String backupPath;
    private  String outputPath;
    private boolean haveTheme;
    private String dataPath;
    private String cachePath;

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String data) {
        themeName = data;
    }

    public void setHaveTheme(boolean data) {
        haveTheme = data;
    }

    public String getThemeDirectory() {
        return themeDirectory;
    }

    public void setThemeDirectory(String data) {
        themeDirectory = data;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String data) {
        savePath = data;
    }

    public String getPackagePath() {
        return packagePath;
    }

    public void setPackagePath(String data) {
        packagePath = data;
    }

    public String getBackupPath() {
        return backupPath;
    }

    public void setOutputPath(String data) {
        outputPath = data;
    }
    
    public void setBackupPath(String data) {
        backupPath = data;
    }

    /** The unpacked theme folder, the same one getThemeDirectory() returns. */
    public String getThemePath() {
        return themeDirectory;
    }

    /**
     * Writes themeDirectory, the same field setThemeDirectory() writes.
     */
    public void setThemePath(String data) {
        themeDirectory = data;
    }

    /** The scratch folder the crops are written to, the same one getBackupPath() returns. */
    public void setPicPath(String data) {
        backupPath = data;
    }

    /**
     * Returns backupPath, so it sees values from setBackupPath() and setPicPath() alike.
     */
    public String getWorkPath() {
        return backupPath;
    }

    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String data) {
        dataPath = data;
    }

    public String getCachePath() {
        return cachePath;
    }

    public void setCachePath(String data) {
        cachePath = data;
    }

    /**
     * Writes the same flag as setHaveTheme().
     */
    public void setThemeLoaded(boolean data) {
        haveTheme = data;
    }

    /**
     * Writes themeName, so getThemeName() returns this path afterwards.
     */
    public void setThemeFilePath(String data) {
        themeName = data;
    }
}
