/*
 * Splash screen that makes sure WRITE_EXTERNAL_STORAGE is granted. After a 2000 ms delay it
 * records the app's storage paths in GlobalVariable and opens MainActivity. From API 23 it checks
 * the permission at runtime, asks when it is missing, and continues in onRequestPermissionsResult;
 * below API 23 it goes straight to the delayed step. Each of the three delayed runnables does the
 * same work. It stores the external files folder as the data path and getCacheDirectory's result
 * as the cache path. It then creates the cache and pic subfolders of the files folder when absent,
 * stores them as the theme and pic paths, starts MainActivity and finishes.
 */
package store.linetheme.editor;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.io.File;

public class Start_activity extends AppCompatActivity {

    /**
     * Never assigned, so it holds 0. The same value is sent with the request and compared when the
     * result arrives.
     */
    private int permissionRequestCode;
    private final int splashDelayMs = 2000;
    String cacheDir,filesDir;
    GlobalVariable appState;

    /**
     * Attempt to return a path to a suitable cache directory.
     *
     * @return The cache directory
     */
    private String getCacheDirectory(Context context) {
        // The external cache is used when storage is mounted or is built in rather than removable.
        // Otherwise the internal cache folder is used.
        final String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
            // ~/sdcard/Android/data/package/cache/...
        } else {
            cachePath = context.getCacheDir().getPath();
            // /data/data/package/cache/...
        }

        return cachePath;
    }

    /**
     * 獲得寫入sdcard權限
     */
    private void requestStoragePermission() {
        // The request is made whether or not a rationale applies. The answer arrives in
        // onRequestPermissionsResult under permissionRequestCode.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            //要求獲得權限//api>=23
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_activity_layout);

        appState=(GlobalVariable)getApplicationContext();

        // On API 23 and up, a grant already held goes straight to the delayed setup. Otherwise a
        // toast explains a prior refusal when one is due, and the request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检查是否给予写入储存空间的权限
            if(ActivityCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                //已有读写权限
                Handler delayToRun1 = new Handler();
                delayToRun1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        filesDir = getExternalFilesDir(null).toString();
                        cacheDir = getCacheDirectory(Start_activity.this);


                        appState.setDataPath(filesDir);
                        appState.setCachePath(cacheDir);
                        try{
                            //有现存的就不会建置
                            File theme_image_http_cache_path = new File(filesDir + File.separator + "cache");
                            // mkdir's result is not checked, so the path is recorded whether or
                            // not the folder was created.
                            if(!theme_image_http_cache_path.exists()){
                                //回传true表示建立成功,false表示失败
                                theme_image_http_cache_path.mkdir();
                            }
                            appState.setThemePath(filesDir + File.separator + "cache");
                        }catch (Exception e){

                        }
                        try{
                            //有现存的就不会建置
                            File theme_image_http_pic_path = new File(filesDir + File.separator + "pic");
                            if(!theme_image_http_pic_path.exists()){
                                theme_image_http_pic_path.mkdir();
                            }
                            appState.setPicPath(filesDir + File.separator + "pic");
                        }catch (Exception e){

                        }
                        Intent intent = new Intent(Start_activity.this,MainActivity.class);
                        startActivity(intent);
                        // Finishing removes the splash, so back from MainActivity does not return
                        // here.
                        Start_activity.this.finish();

                    }
                }, splashDelayMs);
            }else{
                //无读写权限,要求条件
                if(shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    //使用者曾拒絕權限時顯示說明
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.Permission_toast1), Toast.LENGTH_LONG).show();
                }
                //要求条件
                requestStoragePermission();
            }
        }
        else{//api<23 无需执行期权限要求
            // Below API 23 the storage permission comes from the manifest at install, so no
            // runtime check is made.
            Handler delayToRun2 = new Handler();
            delayToRun2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cacheDir = getCacheDirectory(Start_activity.this);
                    filesDir = getExternalFilesDir(null).toString();

                    appState.setDataPath(filesDir);
                    appState.setCachePath(cacheDir);

                    try{
                        //有现存的就不会建置
                        File theme_image_http_cache_path = new File(filesDir + File.separator + "cache");
                        if(!theme_image_http_cache_path.exists()){
                            //回传true表示建立成功,false表示失败
                            theme_image_http_cache_path.mkdir();
                        }
                        appState.setThemePath(filesDir + File.separator + "cache");
                    }catch (Exception e){

                    }
                    try{
                        //有现存的就不会建置
                        File theme_image_http_pic_path = new File(filesDir + File.separator + "pic");
                        if(!theme_image_http_pic_path.exists()){
                            theme_image_http_pic_path.mkdir();
                        }
                        appState.setPicPath(filesDir + File.separator + "pic");
                    }catch (Exception e){

                    }

                    Intent intent = new Intent(Start_activity.this,MainActivity.class);
                    startActivity(intent);

                    Start_activity.this.finish();
                }
            }, splashDelayMs);
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only this screen's request code is handled here. Any other code goes to the superclass.
        if (requestCode == permissionRequestCode) {
            // Counts as granted only when exactly one result came back and it is
            // PERMISSION_GRANTED. An empty result, as when the request is interrupted, falls to
            // the denial branch.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Handler delayToRun3 = new Handler();
                delayToRun3.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cacheDir = getCacheDirectory(Start_activity.this);
                        filesDir = getExternalFilesDir(null).toString();
                        appState.setDataPath(filesDir);
                        appState.setCachePath(cacheDir);
                        try{
                            //有现存的就不会建置
                            File theme_image_http_cache_path = new File(filesDir + File.separator + "cache");
                            if(!theme_image_http_cache_path.exists()){
                                //回传true表示建立成功,false表示失败
                                theme_image_http_cache_path.mkdir();
                            }
                            appState.setThemePath(filesDir + File.separator + "cache");
                        }catch (Exception e){

                        }
                        try{
                            //有现存的就不会建置
                            File theme_image_http_pic_path = new File(filesDir + File.separator + "pic");
                            if(!theme_image_http_pic_path.exists()){
                                theme_image_http_pic_path.mkdir();
                            }
                            appState.setPicPath(filesDir + File.separator + "pic");
                        }catch (Exception e){

                        }
                        Intent intent = new Intent(Start_activity.this,MainActivity.class);
                        startActivity(intent);

                        Start_activity.this.finish();
                    }
                }, splashDelayMs);
            }
            else {
                // On denial Permission_toast2 is shown and the screen closes without opening
                // MainActivity.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.Permission_toast2), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
