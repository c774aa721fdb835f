/*
 * A test helper that acts as the user and as the outside apps a device would supply, under
 * Robolectric. A typical test calls loaded to start the app and open a theme, open to reach a
 * drawer screen, then click, type, colour or pickAndCrop. It checks results with key, section,
 * image or decode. Work is posted to the main looper, so each action is followed by idle. The
 * waits are fixed clock time, except in loadTheme, which polls for conditions. The theme folder is
 * GlobalVariable's, reached through app().
 */
package store.linetheme.editor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.yalantis.ucrop.UCropActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Drives the app as a user would: the launcher start, the open-theme job, the drawer, and what
 * lies outside the app answering as the system would (the document picker, uCrop's own
 * UCropActivity, the colour picker's dialog).
 */
public class AppDriver {
    /**
     * A small theme.json: the manifest, a few set values and empty objects for the other sections.
     * A screen that writes into chatlist.item or chathistory.common therefore starts from an empty
     * object, and a test sees only what it added.
     */
    static final String THEME_JSON = "{\"manifest\":{\"themeVersion\":\"1.0\",\"name\":\"Blue\","
            + "\"provider\":{\"name\":\"Ann\",\"url\":\"http://example.com\"}},"
            + "\"navigationBar\":{\"status.background.color\":\"#FF000000\",\"title.text.color\":\"#FFFFFFFF\","
            + "\"background.image\":\"header_bg_pattern.png\"},"
            + "\"splash\":{\"background.color\":\"#FF00A040\"},\"tabBar\":{},\"chatlist.item\":{},"
            + "\"chathistory.common\":{},\"passcode\":{},\"main.view.common\":{},\"friendlist.category\":{},"
            + "\"friendlist.item\":{},\"friendlist.item.common\":{}}";

    /** Lets the main looper run for ms of clock time while background tasks finish. */
    static void idle(long ms) {
        // Example: ms of 2000 runs 21 steps, advancing the looper clock by 2100 ms and sleeping
        // about 210 ms of real time. ms of 0 still runs one step.
        for (long t = 0; t <= ms; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                // The short real sleep gives background threads time to post their results before
                // the next step.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A final idle runs whatever is already due, including work posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Start_activity as the launcher starts it, with storage granted, into MainActivity. */
    static ActivityController<MainActivity> start() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The system's document picker, which answers ACTION_OPEN_DOCUMENT and ACTION_GET_CONTENT.
        ComponentName documents = new ComponentName("com.android.documentsui", "com.android.documentsui.picker.PickActivity");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(documents);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_OPEN_DOCUMENT);
        filter.addAction(Intent.ACTION_GET_CONTENT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException(e);
        }
        pm.addIntentFilterForActivity(documents, filter);
        // Granted up front, so the app runs as if storage access were already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Start_activity splash = Robolectric.buildActivity(Start_activity.class).setup().get();
        // Waits out the splash. MainActivity is then built from the splash's next started intent,
        // so it receives the extras the splash set.
        idle(2000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup().visible();
        idle(600);
        return main;
    }

    /** A theme file in external storage: theme.json plus the given images. */
    static File themeFile(String name, String json, Map<String, byte[]> images) throws Exception {
        // Built at the storage root, so openPicker lists it without entering a folder.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            // A null json leaves theme.json out, for tests of a theme file without one.
            if (json != null) {
                out.putNextEntry(new ZipEntry("theme.json"));
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // The images/ folder entry is always written, even with no images, so unpacking always
            // creates the folder.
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
        // Robolectric records the started intent but does not launch it, so the picker is built
        // here from that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<Open_themefile_Activity> picker = Robolectric.buildActivity(Open_themefile_Activity.class, intent).setup().visible();
        idle(1200);
        return picker;
    }

    /** The file picker, entered into a folder of the storage root. */
    static ActivityController<Open_themefile_Activity> openPickerIn(MainActivity main, String folder) {
        ActivityController<Open_themefile_Activity> picker = openPicker(main);
        tap(picker.get(), folder);
        // Lets the picker list the new folder before a test taps inside it.
        idle(1000);
        return picker;
    }

    /** Taps the entry of the given name in the picker's list. */
    static void tap(Open_themefile_Activity picker, String name) {
        ListView list = (ListView) picker.findViewById(R.id.listview_sd);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter's items are Files, so the match is on the file name, not on the label
            // shown.
            if (((File) list.getAdapter().getItem(i)).getName().equals(name)) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        // Failing here names the missing entry instead of tapping the wrong row.
        throw new AssertionError(name + " is not listed");
    }

    /** The open-theme job: picks the file, lets the picker close, and MainActivity reloads. */
    static void loadTheme(MainActivity main, File theme) {
        loadTheme(main, theme, openPicker(main));
    }

    static void loadTheme(MainActivity main, File theme, ActivityController<Open_themefile_Activity> picker) {
        tap(picker.get(), theme.getName());
        // Unpacking and the wait for the picker's end run on real threads: allow them real time.
        long end = System.currentTimeMillis() + 20000;
        // Polls in 100 ms steps. The picker finishing is the sign that it has handed the file
        // over.
        while (!picker.get().isFinishing() && System.currentTimeMillis() < end) {
            idle(100);
        }
        // Robolectric does not end a finished activity on its own, so its remaining lifecycle is
        // driven here.
        picker.pause().stop().destroy();
        // The load counts as done once the container shows HomeFragment2.
        while (!(main.getFragmentManager().findFragmentById(R.id.frame_container) instanceof HomeFragment2)
                && System.currentTimeMillis() < end) {
            idle(100);
        }
        idle(600);
    }

    /** Chooses a drawer item as the user would and returns the screen it shows. */
    static Fragment open(MainActivity main, int navId) {
        // Goes through the menu's action path, the same route a tap on the drawer item takes.
        main.navigationView.getMenu().performIdentifierAction(navId, 0);
        idle(1500);
        // Returns whatever fragment is in the container after the wait, so a test can check that
        // the item led to the expected screen.
        return main.getFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The app started and the standard theme loaded through the open-theme job. */
    static MainActivity loaded(Map<String, byte[]> images) throws Exception {
        MainActivity main = start().get();
        loadTheme(main, themeFile("blue.theme", THEME_JSON, images));
        return main;
    }

    /** A PNG of w x h in one colour, in external storage under Pictures/. */
    static File png(String name, int w, int h, int color) throws Exception {
        // Kept under Pictures/, apart from theme files at the storage root, so picker listings of
        // the root stay as the tests expect.
        File file = new File(Environment.getExternalStorageDirectory(), "Pictures/" + name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so a decoded pixel keeps color exactly. The quality argument has no
            // effect for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static byte[] pngBytes(int w, int h, int color) throws Exception {
        // Reuses png with a fixed name, so each call overwrites the same tmp.png.
        return java.nio.file.Files.readAllBytes(png("tmp.png", w, h, color).toPath());
    }

    /** Answers the activity the screen started for a result, as that activity would. */
    static void answer(MainActivity main, int resultCode, Intent data) {
        // Consumes the next start-for-result the screen made and replies to that exact intent.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(started.intent, resultCode, data);
        idle(1000);
    }

    /** The document picker returns the external-storage document Uri of file. */
    static void pick(MainActivity main, File file) {
        // Example: root /sdcard and file /sdcard/Pictures/a.png give Pictures/a.png. Uri.encode
        // turns that into Pictures%2Fa.png, so the document id decodes to primary:Pictures/a.png.
        String relative = file.getAbsolutePath().substring(Environment.getExternalStorageDirectory().getAbsolutePath().length() + 1);
        answer(main, Activity.RESULT_OK, new Intent().setData(Uri.parse(
                "content://com.android.externalstorage.documents/document/primary%3A" + Uri.encode(relative))));
    }

    /** Runs uCrop's own UCropActivity on what the screen started, crops, and hands the result back. */
    static void crop(MainActivity main) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Runs the real UCropActivity from the intent the screen built, so the crop options the
        // screen set are honoured.
        UCropActivity ucrop = Robolectric.buildActivity(UCropActivity.class, started.intent).setup().get();
        // Gives about 1.5 s of real time, with looper passes, while uCrop loads and decodes the
        // image.
        for (int i = 0; i < 30; i++) {
            idle(0);
            Thread.sleep(50);
        }
        // Presses uCrop's own crop menu item, the same path as its toolbar button.
        ucrop.onOptionsItemSelected(new RoboMenuItem(com.yalantis.ucrop.R.id.menu_crop));
        // Waits up to about 5 s of real time for uCrop to save and finish.
        for (int i = 0; i < 100 && !ucrop.isFinishing(); i++) {
            idle(0);
            Thread.sleep(50);
        }
        // Whatever code and intent uCrop set, success or error, reach the screen unchanged.
        shadowOf(main).receiveResult(started.intent, shadowOf(ucrop).getResultCode(), shadowOf(ucrop).getResultIntent());
        idle(2000);
    }

    /** Picks file in the document picker and crops it in uCrop. */
    static void pickAndCrop(MainActivity main, File file) throws Exception {
        pick(main, file);
        crop(main);
    }

    /** Types hex ("FF3366") into the open colour picker dialog and presses its select button. */
    static void pickColor(MainActivity main, String hex) {
        // Lets the dialog fragment be added before it is looked up.
        idle(100);
        // The screens show the dialog under the tag "color". Any other tag would leave dialog null
        // here.
        ColorPickerDialog dialog = (ColorPickerDialog) main.getFragmentManager().findFragmentByTag("color");
        EditText hexField = (EditText) dialog.getDialog().findViewById(com.jaredrummler.android.colorpicker.R.id.cpv_hex);
        hexField.requestFocus();
        hexField.setText(hex);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1500);
    }

    /** Presses the screen's colour button and picks hex in its dialog. */
    static void colour(MainActivity main, Fragment screen, int button, String hex) {
        click(screen, button);
        pickColor(main, hex);
    }

    /** Types into a field and presses a button of the screen. */
    static void type(Fragment screen, int fieldId, String text) {
        ((EditText) screen.getView().findViewById(fieldId)).setText(text);
    }

    /** Types a width too large for an int and presses the size button: a toast answers, nothing is saved. */
    static void tooLargeSize(Fragment screen, int widthId, int heightId, int buttonId) {
        // 99999999999 is above Integer.MAX_VALUE (2147483647), so parsing it as an int fails. The
        // height is a valid 10, so only the width causes the refusal.
        type(screen, widthId, "99999999999");
        type(screen, heightId, "10");
        click(screen, buttonId);
        org.junit.Assert.assertEquals("輸入的數值無效", ShadowToast.getTextOfLatestToast());
    }

    static void click(Fragment screen, int viewId) {
        // Every click is followed by 1.5 s of looper time, so dialogs, toasts and file writes
        // settle before the test looks.
        screen.getView().findViewById(viewId).performClick();
        idle(1500);
    }

    static String themeJson() throws Exception {
        // Read fresh from the folder GlobalVariable points at, so it reflects what the screens
        // last wrote.
        return new String(java.nio.file.Files.readAllBytes(new File(app().getThemeDirectory(), "theme.json").toPath()), StandardCharsets.UTF_8);
    }

    /** A key of a section of the theme's theme.json, or null. */
    static String key(String section, String key) throws Exception {
        JSONObject object = new JSONObject(themeJson()).optJSONObject(section);
        // optString with a null fallback answers null for a missing key. A missing section also
        // gives null.
        return object == null ? null : object.optString(key, null);
    }

    /** A section of the theme's theme.json, or null. */
    static JSONObject section(String section) throws Exception {
        // Null when the section is absent or is not an object.
        return new JSONObject(themeJson()).optJSONObject(section);
    }

    /** Chooses item which of the list dialog the screen just opened. */
    static void chooseItem(int which) {
        // Acts on the most recent AlertDialog in the whole app, so the dialog must be the last one
        // shown.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        idle(500);
    }

    static File image(String name) {
        // Resolves inside the loaded theme's images folder, the one unzipped from the theme file.
        return new File(app().getThemeDirectory(), "images/" + name);
    }

    static Bitmap decode(String name) {
        // decodeFile answers null when the file is missing or is not a readable image.
        return BitmapFactory.decodeFile(image(name).getPath());
    }

    static GlobalVariable app() {
        // The application object is the app's GlobalVariable, which holds the theme directory the
        // helpers read.
        return (GlobalVariable) RuntimeEnvironment.getApplication();
    }
}
