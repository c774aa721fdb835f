/*
 * Browses device storage as a list of folders and readable files, and unpacks a tapped file as a
 * theme into the app's theme directory. onCreate starts at external storage, or "/" when it is not
 * mounted, wires the item click handler and starts a task that builds the files list and its
 * FileListAdapter. onResume then calls loadFiles, which lists currentDir on a background thread
 * and refills that shared list. Tapping a folder or pressing back moves currentDir and reloads.
 * Tapping a file runs a task that clears the working folders, checks for theme.json, unzips the
 * file, and records it in GlobalVariable and the THEME preferences. The listing tasks share one
 * KProgressHUD field.
 */
package store.linetheme.editor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Open_themefile_Activity extends AppCompatActivity {

    /**
     * Set to this in onCreate, so finishActivity closes the most recently created instance. It is
     * null until some instance has run onCreate.
     */
    static Activity activity;
    ListView listView;
    TextView pathView;
    GlobalVariable appState;
    private SharedPreferences prefs;
    String themeDir,cachePath,dataPath;

    com.kaopiz.kprogresshud.KProgressHUD progressHud;


    /**
     * The list the adapter wraps. It is created in the adapter task and only refilled afterwards,
     * never reassigned.
     */
    ArrayList<File> files;
    FileListAdapter adapter;
    /**
     * The folder being listed. Item taps and back presses change it before each loadFiles.
     */
    File currentDir;
    private View emptyView;
    /**
     * Result of the latest extraction. It is written on the background thread and read in
     * onExtractDone to choose between calling MainActivity and showing a toast.
     */
    boolean themeLoaded=false;

    /**
     * 開啟theme檔案設定是否需要顯示隱藏的檔案
     */
    protected boolean showHidden = false;
    /**
     * Suffixes handed to ExtensionFilter. Null and the empty array set after the adapter is
     * attached both let every file through.
     */
    String[] extensions;

    /**
     * Dialog of the most recent extraction. Each extraction task also keeps its own reference in
     * dialog.
     */
    ProgressDialog progressDialog = null;

    static void finishActivity() {
        activity.finish();
    }


    /**
     * Reloads the listing of currentDir on a background thread, then copies it on the UI thread
     * into the same files list the adapter wraps. files is created by the adapter task started in
     * onCreate, and AsyncTask's default serial executor runs that task before the one started
     * from onResume.
     */
    protected void loadFiles() {

        new AsyncTask<Void, Integer, String>() {
            /** This load's listing; the list view's own list is only touched on the UI thread. */
            final ArrayList<File> loaded = new ArrayList<File>();

            //載入檔案的方法-背景作業
            protected String loadFilesInBackground(Void... args) {
                // listFiles returns null when currentDir cannot be listed. loaded then stays
                // empty, and the list falls back to the empty view.
                ExtensionFilter filter = new ExtensionFilter(extensions);
                File[] fileArr = currentDir.listFiles(filter);
                if (fileArr != null && fileArr.length > 0) {
                    for (File f : fileArr) {
                        // Hidden entries are dropped unless showHidden is set, and unreadable ones
                        // are dropped too.
                        if (f.isHidden() && !showHidden) {
                            // Don't add to file list
                        } else {
                            //只加入可讀取的檔案
                            if(f.canRead()){
                                loaded.add(f);
                            }

                        }
                    }
                    // Sorted with folders first, then by name ignoring case.
                    Collections.sort(loaded, new FileNameComparator());
                }
                return null;
            }

            //背景載入完畢後的動作
            protected void onLoadFilesDone(String result) {
                // Waits 500 ms before hiding the HUD. The list is refilled in place rather than
                // replaced, so the adapter keeps seeing the same instance; the list and the path
                // text are refreshed even when an earlier load has already hidden the HUD.
                Handler delayToRun = new Handler();
                delayToRun.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(progressHud!=null&&progressHud.isShowing()==true)
                            try{
                                progressHud.dismiss();
                                progressHud=null;
                            }catch (IllegalArgumentException e){

                            }catch (Exception e){

                            }
                        files.clear();
                        files.addAll(loaded);
                        adapter.notifyDataSetChanged();
                        try{
                            pathView.setText(currentDir.getAbsolutePath());
                        }catch (NullPointerException e){

                        }
                    }
                }, 500);

                super.onPostExecute(result);
            }

            protected void onProgress(Integer... args) {
            }

            @Override
            protected String doInBackground(Void... voids) {
                return  loadFilesInBackground(voids);
            }

            @Override
            protected void onPostExecute(String s) {
                onLoadFilesDone(s);
            }

            @Override
            protected void onPreExecute() {
                //進度彈出框
                if(progressHud!=null&&progressHud.isShowing()==true){
                    // An earlier HUD still on screen is dismissed before the field is replaced, so
                    // a quick second load doesn't leave two spinners.
                    progressHud.dismiss();
                }
                progressHud= com.kaopiz.kprogresshud.KProgressHUD.create(Open_themefile_Activity.this)
                        .setStyle(com.kaopiz.kprogresshud.KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setWindowColor(ContextCompat.getColor(Open_themefile_Activity.this,R.color.KProgress_yellow))
                        .setAnimationSpeed(2);
                progressHud.show();
            }

            @Override
            protected void onProgressUpdate(Integer[] integers) {
                onProgress(integers);
            }
        }.execute();

    }

    /**
     * 透过点击返回键显示不同目录的情形
     */
    @Override
    public void onBackPressed() {
        //判断是否有上层目录
        if(currentDir.getParentFile()!=null){
            // Moves up one level. At the filesystem root getParentFile gives null, so the else
            // branch closes the screen instead.
            currentDir=currentDir.getParentFile();
            loadFiles();
        }
        else{
            finish(); //上层目录=null,表示资料夹到底了,关闭此画面
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_themefile);

        listView = (ListView) findViewById(R.id.listview_sd);
        pathView = (TextView) findViewById(R.id.sd_text);
        emptyView = findViewById(R.id.emptyview);
        listView.setEmptyView(emptyView); //無法讀取時(選擇無檔案)的顯示

        // The three paths are copied once here. Later changes to GlobalVariable are not seen by
        // cachePath, dataPath or themeDir.
        appState=(GlobalVariable)getApplicationContext();
        cachePath=appState.getCachePath();
        dataPath=appState.getDataPath();
        themeDir=appState.getThemePath();

        activity = this;

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // SD卡未挂载
            currentDir=new File("/");
        }
        else{
            // 取得SD卡路径
            currentDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        pathView.setText(currentDir.getAbsolutePath());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each adapter item is the File itself.
                final File f = (File) parent.getItemAtPosition(position);
                // isFile is false for folders and also for paths that no longer exist. Those go to
                // the folder branch and list as empty.
                if(f.isFile()){ //点到档案
                    final String theme_file_name=f.toString();

                    new AsyncTask<Void, Integer, String>() {
                        /** This extraction's dialog; a later tap replaces the shared field. */
                        ProgressDialog dialog;

                        //解档的方法-背景作业
                        protected String extractTheme(Void... args) {
                            //清空暂存路径
                            ThemeFileUtils.clearDirectory(appState.getCachePath());
                            // Together with the calls around it, this empties the cache, work,
                            // images, theme and data folders before the new file is read. A
                            // rejected file therefore leaves no earlier theme in place.
                            ThemeFileUtils.clearDirectory(appState.getWorkPath());
                            ThemeFileUtils.deleteRecursively(new File(themeDir + File.separator + "images"));
                            //清空之前解压的主题档
                            ThemeFileUtils.clearDirectory(appState.getThemePath());
                            ThemeFileUtils.clearDirectory(appState.getDataPath());
                            // No theme is loaded any more until this one is unpacked.
                            appState.setThemeLoaded(false);
                            // commit writes synchronously on this background thread, so the stored
                            // flag says no theme before any unpacking starts.
                            getSharedPreferences("THEME", Context.MODE_PRIVATE).edit().putBoolean("have_theme", false).commit();

                            //读取theme.json
                            if(ThemeFileUtils.extractThemeJson(cachePath,"theme.json",theme_file_name)){
                                //有读取到theme.json,显示解开档案的讯息
                                try{
                                    // This runs on the background thread, so the dialog text is
                                    // changed through the UI thread. dialog was created in
                                    // onPreExecute.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.setMessage("解開中");
                                        }
                                    });

                                }catch (Exception e){

                                }
                                // The whole archive is unpacked into themeDir. Only after that
                                // succeeds are the source path and the loaded flags recorded.
                                try {
                                    //解压主题档
                                    ZipUtil.unzip(new File(theme_file_name), new File(themeDir));
                                    //标记读取成功
                                    themeLoaded=true;
                                    appState.setThemeFilePath(theme_file_name);
                                    appState.setThemeLoaded(true);

                                    String source_theme_path,source_theme_name;
                                    // E.g. /storage/emulated/0/Themes/a.zip gives
                                    // source_theme_path /storage/emulated/0/Themes and
                                    // source_theme_name a.zip, which is also stored as
                                    // save_theme_name.
                                    source_theme_path=new File(theme_file_name).getParent();
                                    source_theme_name=new File(theme_file_name).getName();
                                    prefs = getSharedPreferences("THEME", Context.MODE_PRIVATE);
                                    //储存来源主题档的路径暨档名
                                    prefs.edit().putString("source_theme_path", source_theme_path).putString("source_theme_name", source_theme_name)
                                            .putString("save_theme_name", source_theme_name)
                                            .putBoolean("have_theme", true).commit();

                                } catch (IOException e) {
                                    //解压失败,清除暂存路径
                                    ThemeFileUtils.clearDirectory(cachePath);
                                    // Both catch blocks empty cachePath and themeDir and clear the
                                    // loaded flags, so partly unpacked files don't remain.
                                    ThemeFileUtils.clearDirectory(themeDir);
                                    appState.setThemeLoaded(false);
                                    themeLoaded=false;
                                }catch (Exception e) {
                                    ThemeFileUtils.clearDirectory(cachePath);
                                    ThemeFileUtils.clearDirectory(themeDir);
                                    appState.setThemeLoaded(false);
                                    themeLoaded=false;
                                }
                            }
                            else{//没读到theme.json档
                                // Without theme.json nothing is unzipped, and the done step shows
                                // the no_theme_file toast.
                                themeLoaded=false;
                            }
                            return null;
                        }

                        protected void onExtractDone(String result) {
                            // After 1000 ms the dialog is dismissed if still showing. Then
                            // MainActivity.waitForFileActivityClose is called on success, or the
                            // toast is shown otherwise.
                            Handler delayToRun = new Handler();
                            delayToRun.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(dialog!=null && dialog.isShowing()){
                                        try {
                                            dialog.dismiss();
                                        } catch (IllegalArgumentException e) {
                                            // Do nothing.
                                        }
                                        catch (Exception e){

                                        }

                                    }
                                    if(themeLoaded==true)
                                    {
                                        MainActivity.waitForFileActivityClose();
                                        progressDialog = null;
                                    }
                                    else {
                                        //呼叫讯息窗,显示主题档无法读取
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_theme_file),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, 1000);

                            super.onPostExecute(result);
                        }

                        protected void onProgress(Integer... args) {
                        }

                        @Override
                        protected String doInBackground(Void... voids) {
                            return  extractTheme(voids);
                        }

                        @Override
                        protected void onPostExecute(String s) {
                            onExtractDone(s);
                        }

                        @Override
                        protected void onPreExecute() {
                            //进度弹出框
                            progressDialog = new ProgressDialog(Open_themefile_Activity.this,R.style.MyAlertDialogStyle);
                            progressDialog.setMessage(getResources().getString(R.string.analysis_file));
                            // Cancelable lets back dismiss the dialog, but the background
                            // extraction keeps running to its end.
                            progressDialog.setCancelable(true);
                            progressDialog.show();
                            dialog = progressDialog;

                        }

                        @Override
                        protected void onProgressUpdate(Integer[] integers) {
                            onProgress(integers);
                        }
                    }.execute();
                }else{//点到资料夹
                    // A folder tap descends and reloads. The path text changes only when that load
                    // finishes.
                    currentDir=f;
                    loadFiles();
                }
            }

        });

        //产生adapter的方法-背景作业
        new AsyncTask<Void, Integer, String>() {
            // Runs on the background thread. It creates files and the adapter wrapping that same
            // list instance, which later loads fill in place.
            protected String createAdapter(Void... args) {
                files = new ArrayList<File>();
                adapter = new FileListAdapter(Open_themefile_Activity.this, files);
                return null;
            }

            protected void onAdapterReady(String result) {
                Handler delayToRun = new Handler();
                // After 500 ms the HUD is dismissed, the adapter is attached and extensions
                // becomes an empty array. All three steps sit inside the isShowing check, so they
                // run only while that HUD is still on screen.
                delayToRun.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //隐藏进度弹出框
                        if(progressHud!=null&&progressHud.isShowing()==true)
                            try{
                                progressHud.dismiss();
                                progressHud=null;
                                listView.setAdapter(adapter);
                                extensions = new String[0]; //不限制副档名

                            }catch (IllegalArgumentException e){

                            }catch (Exception e){

                            }
                    }
                }, 500);

                super.onPostExecute(result);
            }

            protected void onProgress(Integer... args) {
            }

            @Override
            protected String doInBackground(Void... voids) {
                return  createAdapter(voids);
            }

            @Override
            protected void onPostExecute(String s) {
                onAdapterReady(s);
            }

            @Override
            protected void onPreExecute() {
                //进度弹出框
                if(progressHud!=null&&progressHud.isShowing()==true){
                    progressHud.dismiss();
                }
                progressHud= com.kaopiz.kprogresshud.KProgressHUD.create(Open_themefile_Activity.this)
                        .setStyle(com.kaopiz.kprogresshud.KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setWindowColor(ContextCompat.getColor(Open_themefile_Activity.this,R.color.KProgress_yellow))
                        .setAnimationSpeed(2);
                progressHud.show();
            }

            @Override
            protected void onProgressUpdate(Integer[] integers) {
                onProgress(integers);
            }
        }.execute();
    }

    /**
     * 自訂的檔名比較器類別
     */
    private class FileNameComparator implements Comparator<File> {
        /**
         * Folders sort before files, and two of the same kind compare by name ignoring case. E.g.
         * folder "b", "c.zip" and "A.zip" order as b, A.zip, c.zip. An entry that is neither file
         * nor folder is compared by name.
         */
        public int compareFiles(final File file1, final File file2) {
            if (file1 == file2) {
                return 0;
            } else if (file1.isDirectory() && file2.isFile()) {
                return -1;
            } else if (file1.isFile() && file2.isDirectory()) {
                return 1;
            } else {
                return file1.getName().compareToIgnoreCase(file2.getName());
            }
        }

        @Override
        public int compare(File lhs, File rhs) {
            return compareFiles(lhs, rhs);
        }
    }

    /**
     * 自訂Adapter for List View
     */
    private class FileListAdapter extends ArrayAdapter<File> {
        private ArrayList<File> files;

        public FileListAdapter(Context context, ArrayList<File> files) {
            super(context, R.layout.file_picker_list_item, android.R.id.text1, files);
            this.files = files;
        }

        /**
         * Reuses convertView when one is given, and otherwise inflates file_picker_list_item. The
         * row shows the bare file name on one line with a file or folder icon.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.file_picker_list_item, parent, false);
            } else {
                view = convertView;
            }

            // Reads the same list the ArrayAdapter was given, so the position matches
            // getItemAtPosition in the click handler.
            File file = files.get(position);
            ImageView imageView = (ImageView) view.findViewById(R.id.file_picker_image);
            TextView textView = (TextView) view.findViewById(R.id.file_picker_text);
            textView.setSingleLine(true);
            textView.setText(file.getName());

            if (file.isFile()) {
                imageView.setImageResource(R.drawable.file);
            } else if (file.isDirectory()) {
                imageView.setImageResource(R.drawable.folder);
            }

            return view;
        }
    }

    /**
     * 只允许某些副档名显示
     */
    private class ExtensionFilter implements FilenameFilter {
        private String[] extensions;

        public ExtensionFilter(String[] extensions) {
            this.extensions = extensions;
        }

        /**
         * Folders always pass. Files pass when extensions is null or empty, or when the name ends
         * with any listed suffix. The test is case-sensitive: "a.zip" passes for ".zip" but
         * "a.ZIP" does not.
         */
        public boolean accept(File dir, String name) {
            if (new File(dir, name).isDirectory()) {
                // Accept all directory names
                return true;
            }
            if(extensions != null && extensions.length > 0) {
                for(int i = 0; i < extensions.length; i++) {
                    if(name.endsWith(extensions[i])) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume(){
        // Each return to this screen re-lists currentDir, so files changed elsewhere show up. The
        // reload is started before super.onResume.
        loadFiles(); //重新载入主题档案清单

        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }




}
