/*
 * Runs the editor's main screen. It has a navigation drawer whose items swap editing fragments
 * into one content frame, a button that opens the theme-file picker, and the storage-permission
 * flow on API 23 and later. The start page depends on the have_theme flag in the THEME
 * preferences: HomeFragment2 when it is set, HomeFragment otherwise. Static fields let the static
 * waitForFileActivityClose() reach the current activity, drawer and handler. It waits on a worker
 * thread for the picker to be destroyed and then posts message 1, and the handler chooses the
 * start page again by checking for theme.json.
 */
package store.linetheme.editor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.io.File;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    GlobalVariable globalVariable;
    /**
     * Copied from GlobalVariable once in onCreate; the handler checks this copy, so a later change
     * to the application's theme folder is not seen until an activity is created again.
     */
    static String themeDirectory;
    private SharedPreferences preferences;
    /**
     * Refreshed from preferences in onCreate and on every drawer selection;
     * onRequestPermissionsResult uses whichever value was read last.
     */
    boolean haveTheme = false;
    /**
     * True while the overwrite picker is shown; onBackPressed then sends Back to that picker
     * instead of offering to exit.
     */
    boolean overwriteMode = false;
    static NavigationView navigationView;
    static Activity activity;
    /**
     * Set only when the overwrite picker is created, and not cleared when another page replaces
     * it.
     */
    static Fragment currentFragment;
    /**
     * Created in onCreate on the main thread, so its messages are handled there; it stays null
     * until the first MainActivity is created.
     */
    static Handler handler;
    /**
     * Nothing here assigns it, so it keeps the int default 0, and both the request and the result
     * check use 0.
     */
    private int requestCode;


    /**
     * Must run after onCreate has set handler. The worker polls every 10 ms until the picker
     * activity reports destroyed, posts message 1, then sleeps 500 ms before ending; any exception
     * is printed and the outer loop starts the wait over.
     */
    public static void waitForFileActivityClose() {
        Open_themefile_Activity.finishActivity();
        //异步任务
        Thread workThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // 等待檔案選擇畫面關閉
                        while (!Open_themefile_Activity.activity.isDestroyed()) {
                            // Without a pause the compiled loop may never see the picker's end.
                            Thread.sleep(10);
                        }

                        // 通知主畫面重新載入主題來源頁面
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                        Thread.sleep(500);
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        workThread.start();
    }

    private void requestStoragePermission() {
        // Both branches request the permission; the rationale toast is shown by the caller.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCode);
        } else {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCode);
        }
    }

    /**
     * True only if theme.json exists directly inside the folder, and any exception yields false.
     * With a null folder, File(null, child) resolves theme.json against the working directory.
     */
    private static boolean hasThemeFile(String themeDirectory) {
        boolean file_exists = false;

        try {
            if (new File(themeDirectory, "theme.json").exists()) {
                file_exists = true;
            }
        } catch (Exception e) {
        }

        return file_exists;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Handle navigation view item clicks here.
        int id = menuItem.getItemId();
        // Read again on every selection, so a theme loaded or cleared elsewhere changes which
        // pages are reachable.
        haveTheme = preferences.getBoolean("have_theme", false);
        Fragment fragment;

        // Opens an external page instead of a fragment: getPackageInfo throws when the named
        // package is not installed, and the catch falls back to the web address. This branch
        // neither closes the drawer nor changes the page.
        if (id == R.id.nav_host) {
            try {
                MainActivity.this.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000")));
            } catch (Exception e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage-000000000000000/")));
            }

        } else {
            // With no theme loaded, only the overwrite picker is reachable and every other item
            // shows HomeFragment and leaves overwrite mode. The title is left as it was.
            if (!haveTheme) {
                if (id == R.id.nav_save_change) {
                    setTitle("覆蓋主題");
                    overwriteMode = true;
                    fragment = new ThemePickerFragment();
                    currentFragment = fragment;
                } else {
                    overwriteMode = false;
                    fragment = new HomeFragment();
                }
            } else {
                // 是否為覆寫主題模式
                if (id == R.id.nav_save_change) {
                    // Set before the switch, so every item except nav_save_change leaves overwrite
                    // mode, including ids the switch does not list.
                    overwriteMode = true;
                } else {
                    overwriteMode = false;
                }

                switch (id) {
                    case R.id.nav_manifest:
                        setTitle("主題基本資料");
                        fragment = new ThemeManifestFragment();
                        break;
                    // Kept in currentFragment so onBackPressed can forward Back to this picker.
                    case R.id.nav_save_change:
                        setTitle("覆蓋主題");
                        overwriteMode = true;
                        fragment = new ThemePickerFragment();
                        currentFragment = fragment;
                        break;
                    case R.id.nav_file_data:
                        setTitle("主題來源");
                        fragment = new HomeFragment2();
                        break;
                    case R.id.nav_splash:
                        setTitle("封面");
                        fragment = new SplashFragment();
                        break;
                    case R.id.nav_navigationBar_status_color:
                        setTitle("頂端狀態列顏色");
                        fragment = new StatusColorFragment();
                        break;
                    case R.id.nav_navigationBar_bg_img:
                        setTitle("背景圖片");
                        fragment = new NavigationBarBgImgFragment();
                        break;
                    case R.id.nav_navigationBar_title_color:
                        setTitle("字體按鈕顏色");
                        fragment = new TitleColorFragment();
                        break;
                    case R.id.chatlist_item:
                        setTitle("好友");
                        fragment = new ChatListItemFragment();
                        break;
                    case R.id.friendlist_category_item:
                        setTitle("好友");
                        fragment = new FriendlistCategoryFragment();
                        break;
                    case R.id.nav_chathistory_attach_header_msg:
                        setTitle("標題背景與訊息顏色");
                        fragment = new ChatHistoryHeaderFragment();
                        break;
                    case R.id.nav_chathistory_attach_item_image:
                        setTitle("輸入選單前景圖");
                        fragment = new ChatAttachImageFragment();
                        break;
                    case R.id.nav_chathistory_option_item_image:
                        setTitle("選項選單前景圖");
                        fragment = new StickerEditorFragment();
                        break;
                    case R.id.nav_chathistory_view_common_image:
                        setTitle("聊天室背景");
                        fragment = new ChatroomBackgroundFragment();
                        break;
                    case R.id.nav_password_bg_color:
                        setTitle("背景及字體顏色");
                        fragment = new PasswordBgColorFragment();
                        break;
                    case R.id.nav_password_img:
                        setTitle("密碼圖片");
                        fragment = new PasswordImageFragment();
                        break;
                    case R.id.nav_save_path:
                        setTitle("儲存路徑及打包");
                        fragment = new SavePathFragment();
                        break;
                    case R.id.nav_tabBar:
                        setTitle("前景圖片");
                        fragment = new TabBarImageFragment();
                        break;
                    case R.id.nav_tabBar_bg:
                        setTitle("背景圖片");
                        fragment = new TabbarBgFragment();
                        break;
                    case R.id.nav_tabBar_selectorBar:
                        setTitle("底線顏色");
                        fragment = new TabbarSelectorFragment();
                        break;
                    // For an unlisted id there is no fragment: the drawer still closes and the
                    // current page stays.
                    default:
                        fragment = null;
                }
            }

            // Closes the drawer for every item except nav_host, even when no fragment replaces the
            // page.
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);

            // Insert the fragment by replacing any existing fragment
            if (fragment != null) {
                // Every drawer page is committed with the same tag, no, and replace removes
                // whatever fragment the frame held.
                getFragmentManager().beginTransaction()
                        .replace(R.id.frame_container, fragment, "no").commit();
            }
        }

        // Returning true marks the item as selected in the drawer.
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // In overwrite mode Back goes only to the picker; if currentFragment is not a
            // ThemePickerFragment, Back does nothing.
            if (overwriteMode) {
                if (currentFragment instanceof ThemePickerFragment) {
                    ((ThemePickerFragment) currentFragment).navigateUp();
                }
            } else {
                // Math.random() lies in [0,1), so this gives 1 or 2 with equal odds: 0.4 gives
                // 1.8, truncated to 1, and 0.7 gives 2.4, truncated to 2.
                int rand_num = (int) (Math.random() * 2 + 1);
                if (rand_num == 1) {
                    InterstitialAds.showTwmInterstitial(this);
                } else {
                    InterstitialAds.showGoogleInterstitialWithFallback(this);
                }

                // The exit dialog opens right after the interstitial call; cancel only dismisses
                // it and OK finishes the activity.
                new AlertDialog.Builder(this, R.style.customDialog)
                        .setTitle(getResources().getString(R.string.exit_app_title))
                        .setMessage(getResources().getString(R.string.exit_app_msg))
                        .setNeutralButton(getResources().getString(R.string.cancel), new
                                DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                        .setPositiveButton(getResources().getString(R.string.ok), new
                                DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).create().show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The cast succeeds only when GlobalVariable is the app's Application class; otherwise it
        // throws ClassCastException.
        globalVariable = (GlobalVariable) getApplicationContext();
        themeDirectory = globalVariable.getThemeDirectory();
        // A static reference lets waitForFileActivityClose and the handler reach this instance;
        // each new MainActivity replaces it.
        activity = this;
        // Must be set before onNavigationItemSelected is called below, because that method reads
        // have_theme from it.
        preferences = getSharedPreferences("THEME", Context.MODE_PRIVATE);
        haveTheme = preferences.getBoolean("have_theme", false);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Below API 23 the storage permission is granted at install, so the picker opens
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        // 開啟檔案管理員
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), Open_themefile_Activity.class);
                        startActivity(intent);
                    } else if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.Permission_toast1), Toast.LENGTH_LONG)
                                .show();
                        requestStoragePermission();
                    } else {
                        requestStoragePermission();
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), Open_themefile_Activity.class);
                    startActivity(intent);
                }

            }
        });

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string
                .navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.nav_view);

        // Highlights the source item and runs the selection logic for the menu's first item
        // directly, before the listener is attached, so the frame gets a page at once.
        navigationView.setCheckedItem(R.id.nav_file_data);
        onNavigationItemSelected(navigationView.getMenu().getItem(0));

        navigationView.setNavigationItemSelectedListener(this);

        // May replace the page chosen above. With permission granted, the last commit wins and
        // shows HomeFragment2 or HomeFragment according to have_theme; without it, the first
        // item's page stays until the permission result arrives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                if (haveTheme) {
                    Fragment fragment = new HomeFragment2();

                    // Insert the fragment by replacing any existing fragment
                    if (fragment != null) {
                        getFragmentManager().beginTransaction()
                                .replace(R.id.frame_container, fragment).commit();
                    }
                } else {
                    Fragment fragment = new HomeFragment();

                    // Insert the fragment by replacing any existing fragment
                    if (fragment != null) {
                        getFragmentManager().beginTransaction()
                                .replace(R.id.frame_container, fragment).commit();
                    }
                }
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.Permission_toast1), Toast.LENGTH_LONG)
                        .show();
                requestStoragePermission();
            } else {
                requestStoragePermission();
            }
        } else {
            // 直接执行相应操作
            if (haveTheme) {
                // 恢复主題檔案選項
                Fragment fragment = new HomeFragment2();

                // Insert the fragment by replacing any existing fragment
                if (fragment != null) {
                    getFragmentManager().beginTransaction()
                            .replace(R.id.frame_container, fragment).commit();
                }
            } else {
                // 開啟新主題選項
                Fragment fragment = new HomeFragment();

                // Insert the fragment by replacing any existing fragment
                if (fragment != null) {
                    getFragmentManager().beginTransaction()
                            .replace(R.id.frame_container, fragment).commit();
                }
            }
        }

        // Assigned after the start page is set up; a message 1 sent before this assignment would
        // find handler null.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Fragment fragment = null;

                switch (msg.what) {
                    case 1:
                        // Chooses the page from theme.json on disk rather than from the have_theme
                        // preference.
                        navigationView.setCheckedItem(R.id.nav_file_data);

                        // 是否載入主題資料
                        if (hasThemeFile(themeDirectory)) {
                            // 恢复主題檔案選項
                            fragment = new HomeFragment2();

                            // Insert the fragment by replacing any existing fragment
                            if (fragment != null) {
                                // Uses the static activity, the most recently created
                                // MainActivity, to run the transaction.
                                activity.getFragmentManager().beginTransaction()
                                        .replace(R.id.frame_container, fragment).commit();
                            }
                        } else {
                            // 開啟新主題選項
                            fragment = new HomeFragment();

                            // Insert the fragment by replacing any existing fragment
                            if (fragment != null) {
                                activity.getFragmentManager().beginTransaction()
                                        .replace(R.id.frame_container, fragment)
                                        .commit();
                            }
                        }
                        break;
                }

                // Any message other than 1 changes nothing here.
                super.handleMessage(msg);
            }
        };

    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message, so a queued message 1 is
        // dropped once the activity is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        if (requestCode == this.requestCode) {
            // 只請求有限個權限，requestCode為請求時傳入的值。
            // 若請求多個權限，結果將存入陣列。此處僅請求一個，故判斷陣列大小是否為1。
            // 如果請求被取消則為空。
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 如果權限請求回傳“允許”，則可執行相應操作。
                // 是否載入檔案資料
                if (haveTheme) {
                    // 恢复主題檔案選項
                    Fragment fragment = new HomeFragment2();

                    // Insert the fragment by replacing any existing fragment
                    if (fragment != null) {
                        // Chooses by haveTheme as read in onCreate or on the last drawer
                        // selection.
                        getFragmentManager().beginTransaction()
                                .replace(R.id.frame_container, fragment).commit();
                    }
                } else {
                    // 開啟新主題選項
                    Fragment fragment = new HomeFragment();

                    // Insert the fragment by replacing any existing fragment
                    if (fragment != null) {
                        getFragmentManager().beginTransaction()
                                .replace(R.id.frame_container, fragment).commit();
                    }
                }
            } else {
                // 如果權限請求回傳“拒絕”，則無法執行相應操作。
                // 提示使用者開啟權限。
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.Permission_toast2), Toast
                        .LENGTH_SHORT).show();
                // Denial, or an empty result from a cancelled request, closes the activity after
                // the toast, so the editor does not run without storage access.
                finish();
            }
        } else {
            // 本 Activity 只請求的一個權限。如果請求結果之 requestCode 不是此值，
            // 則不是本 Activity 所請求。
            // 應呼叫父類方法以對不是本 Activity 的請求進行處理。
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
