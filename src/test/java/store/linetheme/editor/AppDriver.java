package store.linetheme.editor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Drives the app as a user would: the launcher start, the open-theme job, the drawer. */
public class AppDriver {

    /** Lets the main looper run for ms of clock time while background tasks finish. */
    static void idle(long ms) {
        for (long t = 0; t <= ms; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Start_activity as the launcher starts it, with storage granted, into MainActivity. */
    static ActivityController<MainActivity> start() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Start_activity splash = Robolectric.buildActivity(Start_activity.class).setup().get();
        idle(2000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup().visible();
        idle(600);
        return main;
    }

    /** A theme file in external storage: theme.json plus the given images. */
    static File themeFile(String name, String json, Map<String, byte[]> images) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            if (json != null) {
                out.putNextEntry(new ZipEntry("theme.json"));
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            out.putNextEntry(new ZipEntry("images/"));
            if (images != null) {
                for (Map.Entry<String, byte[]> e : images.entrySet()) {
                    out.putNextEntry(new ZipEntry("images/" + e.getKey()));
                    out.write(e.getValue());
                }
            }
        }
        return file;
    }

    /** The floating button's file picker, opened on the storage root. */
    static ActivityController<Open_themefile_Activity> openPicker(MainActivity main) {
        main.findViewById(R.id.fab).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<Open_themefile_Activity> picker = Robolectric.buildActivity(Open_themefile_Activity.class, intent).setup().visible();
        idle(1200);
        return picker;
    }

    /** Taps the entry of the given name in the picker's list. */
    static void tap(Open_themefile_Activity picker, String name) {
        ListView list = (ListView) picker.findViewById(R.id.listview_sd);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((File) list.getAdapter().getItem(i)).getName().equals(name)) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /** The open-theme job: picks the file, lets the picker close, and MainActivity reloads. */
    static void loadTheme(MainActivity main, File theme) {
        loadTheme(main, theme, openPicker(main));
    }

    static void loadTheme(MainActivity main, File theme, ActivityController<Open_themefile_Activity> picker) {
        tap(picker.get(), theme.getName());
        for (int i = 0; i < 50 && !picker.get().isFinishing(); i++) {
            idle(100);
        }
        picker.pause().stop().destroy();
        for (int i = 0; i < 50 && !(main.getFragmentManager().findFragmentById(R.id.frame_container) instanceof HomeFragment2); i++) {
            idle(100);
        }
        idle(600);
    }

    /** Chooses a drawer item as the user would and returns the screen it shows. */
    static Fragment open(MainActivity main, int navId) {
        main.navigationView.getMenu().performIdentifierAction(navId, 0);
        idle(1500);
        return main.getFragmentManager().findFragmentById(R.id.frame_container);
    }

    static GlobalVariable app() {
        return (GlobalVariable) RuntimeEnvironment.getApplication();
    }
}
