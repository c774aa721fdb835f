/*
 * Locates, copies, inspects and deletes theme folders under a base path, choosing one of four
 * fixed folders by a tag from 0 to 3. getThemePath builds the folder path that the status,
 * file-name, copy and delete helpers all start from, and copyThemeFile overwrites the first file
 * found in that folder. The other helpers remove the files in a directory and extract one zip
 * entry as theme.json.
 */
package store.linetheme.editor;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ThemeFileUtils {
	
	/**
	 * The destination is the folder path, which ends with a separator, plus the name of its first
	 * listed file, so that file is overwritten; the folder must already contain a file.
	 */
	public static String copyThemeFile(String filePathLocation ,Context ctx,int themeTag,String themePath) {
		return copyFileWithToast(filePathLocation,getThemePath(themeTag,themePath) + getThemeFileName(themeTag,themePath),ctx);
	}
	public static String themeFolder0 = "Android/data/jp.naver.line.android/theme/a0768339-c2d3-4189-9653-2909e9bb6f58/";
    public static String themeFolder1 = "Android/data/jp.naver.line.android/theme/ec4a14ea-7437-407b-aee7-96b1cbbc1b4b/";
    public static String themeFolder2 = "Android/data/jp.naver.line.android/theme/34afc5b4-f330-40bc-a2ea-fae94207847a/";
    public static String themeFolder3 = "Android/data/jp.naver.line.android/theme/3cc08ba6-5d04-4c52-ab76-651231ead8ef/";


  /**
   * Copies in 1024-byte chunks and returns the localized success string, or the error string when
   * the source is missing or any exception occurs.
   */
  public static String copyFileWithToast(String from, String dst, Context ctx) {

    int BUFFER = 1024;
    String toastok = ctx.getResources().getString(R.string.fileToastok);
    String toasterror = ctx.getResources().getString(R.string.fileToasterror);
    String toast = "";

    try {
      File file = new File(from);
      if (file.exists()) {

          FileInputStream in = new FileInputStream(from);
          FileOutputStream out = new FileOutputStream(dst);
          byte[] b = new byte[BUFFER];
          int length = 0;

          while ((length = in.read(b)) != -1) {
            out.write(b, 0, length);
          }

          out.flush();
          out.close();
          in.close();
          toast = toastok;
      }else {
    	  toast = toasterror;
      }
    } catch (Exception e) {
    	toast = toasterror;
    }

	 return toast;

  }


  public static void deleteTheme(int themeTag,String path){
    deleteRecursively(new File(getThemePath(themeTag,path)));
  }
  
  
  /**
   * Deletes only regular files directly inside path; subdirectories and their contents are kept,
   * and a missing path does nothing.
   */
  public static void clearDirectory(String path){
	  try {
      File files = new File(path);
      if(files.exists()) {
      	File[] fileList = files.listFiles();
      	if(fileList != null) {
      	for(File file : fileList){
      		if(!file.isDirectory()) {
      			file.delete();
      			}
	    	}
        }
	   }
	   }catch (IllegalArgumentException e){

	  }catch (NullPointerException e){

	  }catch (Exception e) {
      }
  
  }

  /**
   * Deletes children depth-first and returns false at the first child that can't be deleted,
   * leaving f in place; for a file or an empty folder the result is f.delete(). Caught exceptions
   * are printed, and deleting f is still attempted.
   */
  public static boolean deleteRecursively(File f) {
    boolean result = false;
    try {
      if (f.isDirectory()) {
        File[] files = f.listFiles();
        for (int i = 0; i < files.length; i++) {
          if (!deleteRecursively(files[i])) {
            return result;
          }
        }
      }
	}catch(IllegalArgumentException e){
		
	e.printStackTrace();
	} catch(NullPointerException e){
	e.printStackTrace();
	} catch(Exception e){
		e.printStackTrace();
	}
    result = f.delete();

    return result;
  }
  
  
  
  
  
  
  
  /**
   * Writes the named entry of the archive at readpath to path/theme.json and returns true only
   * when the copy finished; any exception leaves the result false.
   */
  public static boolean extractThemeJson(String path,String entry,String readpath){
        boolean result = false;
        try{
        ZipFile zipFile=new ZipFile(readpath);
        // The archive is closed whether or not the entry is there.
        try {
        ZipEntry zipEntry = zipFile.getEntry(entry);
        InputStream inputStream = zipFile.getInputStream(zipEntry);
        OutputStream out = new FileOutputStream(path + File.separator + "theme.json");

        byte buf[]=new byte[1024];
        int len;
        while((len = inputStream.read(buf))>0) {
          out.write(buf,0,len);
        }
        out.close();
        } finally {
          zipFile.close();
        }
          result = true;
        }catch(Exception e){

      }
      return result;
  }

  
  
  
  /**
   * Tags 0 to 3 select themeFolder0 to themeFolder3; any other tag returns null. For example, tag
   * 2 with path "/sdcard" gives "/sdcard/" plus themeFolder2, ending in a separator.
   */
  public static String getThemePath(int themeTag,String path){
	  String themePath = null;
	    switch (themeTag) {
          case 0:
                    themePath = path + File.separator + themeFolder0;
                    break;

          case 1:
                    themePath = path + File.separator + themeFolder1;
                    break;

          case 2:
                    themePath = path + File.separator + themeFolder2;
                    break;

          case 3:
                    themePath = path + File.separator + themeFolder3;
                    break;
              
      }
	  return themePath;
  }
  
  
  public static int getThemeStatus(int themeTag,String path){
	  // Codes: 0 means the folder is missing, 1 means it is empty or can't be listed, 2 means it
	  // has more than one entry, and 3 means it has exactly one entry.
	  int status = 1;
	  String themefolder = getThemePath(themeTag,path);

	  File file = new File(themefolder);
	  if(!file.exists()) {
		
		status = 0;
		}else {
		File[] list = file.listFiles();
		if(list != null) {
		
		if(list.length > 1) {
		
		status = 2;
		}else if(list.length == 0){
        
		status = 1;
		}else {
		
		status = 3;
		}
		}
		}
		
	  return status;
  }
  public static String getThemeFileName(int themeTag,String path){
	  String fname = "";

	  String themefolder = getThemePath(themeTag,path);
	  File file = new File(themefolder);
	  // Takes the name of the first entry listFiles returns; an empty or missing folder throws
	  // here.
	  fname = file.listFiles()[0].getName();
	  return fname;
  }
  
  
  

}
