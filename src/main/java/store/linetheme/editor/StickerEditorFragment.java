/*
 * Lets the user fill 42 chat option image slots of a theme with pictures from the device. A tap on
 * a slot opens an image picker whose request code is the slot number, and the picked file is
 * handed to uCrop, which writes its PNG result into the backup directory. A background task then
 * rescales or copies that result into the theme's images folder and shows it in the slot. A width
 * and height kept in shared preferences decide whether crops are rescaled. On creation a
 * background task loads the saved size and the current slot images, and AdMob, TWM banner and
 * native ads are set up and driven by the lifecycle callbacks.
 */
package store.linetheme.editor;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.taiwanmobile.pt.adp.view.TWMAd;
import com.taiwanmobile.pt.adp.view.TWMAdRequest;
import com.taiwanmobile.pt.adp.view.TWMAdSize;
import com.taiwanmobile.pt.adp.view.TWMAdView;
import com.taiwanmobile.pt.adp.view.TWMAdViewListener;
import com.taiwanmobile.pt.adp.view.TWMNativeAd;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rapid.decoder.BitmapDecoder;

/**
 * The views, the slot constants and selectedIndex are shared by the click listener,
 * onActivityResult and the tasks it starts. That keeps one slot number meaning the same thing at
 * every step: view N, request code N and the option image name for N.
 */
public class StickerEditorFragment extends Fragment {

    // option items edit buttons
    ImageView stickerView1;
    /**
     * Views 2 to 42 follow the same pattern as view 1. Each is filled in onCreateView from the
     * matching option_imv_sticker id, and view N is the one every switch in this class pairs with
     * slot constant N.
     */
    ImageView stickerView2;
    ImageView stickerView3;
    ImageView stickerView4;
    ImageView stickerView5;
    ImageView stickerView6;
    ImageView stickerView7;
    ImageView stickerView8;
    ImageView stickerView9;
    ImageView stickerView10;
    ImageView stickerView11;
    ImageView stickerView12;
    ImageView stickerView13;
    ImageView stickerView14;
    ImageView stickerView15;
    ImageView stickerView16;
    ImageView stickerView17;
    ImageView stickerView18;
    ImageView stickerView19;
    ImageView stickerView20;
    ImageView stickerView21;
    ImageView stickerView22;
    ImageView stickerView23;
    ImageView stickerView24;
    ImageView stickerView25;
    ImageView stickerView26;
    ImageView stickerView27;
    ImageView stickerView28;
    ImageView stickerView29;
    ImageView stickerView30;
    ImageView stickerView31;
    ImageView stickerView32;
    ImageView stickerView33;
    ImageView stickerView34;
    ImageView stickerView35;
    ImageView stickerView36;
    ImageView stickerView37;
    ImageView stickerView38;
    ImageView stickerView39;
    ImageView stickerView40;
    ImageView stickerView41;
    ImageView stickerView42;


    // option items size editor components
    Button applySizeButton;
    /**
     * Holds the typed width. The apply button reads it, and setWidthText writes back the
     * normalised saved value; "0" in the saved pair means crops are copied without resizing.
     */
    EditText sizeWidthEdit;
    EditText sizeHeightEdit;

    // the progress dialog
    ProgressDialog progressDialog;

    // instance for storing options
    SharedPreferences preferences;

    /**
     * These constants are final with constant initialisers, which makes them compile-time
     * constants. Only because of that can they serve as case labels in the switches below, and
     * dropping final would stop those switches compiling. The click listener passes each one as
     * the request code of its slot.
     */
    final private int stickerSlot1 = 1;
    final private int stickerSlot2 = 2;
    final private int stickerSlot3 = 3;
    final private int stickerSlot4 = 4;
    final private int stickerSlot5 = 5;
    final private int stickerSlot6 = 6;
    final private int stickerSlot7 = 7;
    final private int stickerSlot8 = 8;
    final private int stickerSlot9 = 9;
    final private int stickerSlot10 = 10;
    final private int stickerSlot11 = 11;
    final private int stickerSlot12 = 12;
    final private int stickerSlot13 = 13;
    final private int stickerSlot14 = 14;
    final private int stickerSlot15 = 15;
    final private int stickerSlot16 = 16;
    final private int stickerSlot17 = 17;
    final private int stickerSlot18 = 18;
    final private int stickerSlot19 = 19;
    final private int stickerSlot20 = 20;
    final private int stickerSlot21 = 21;
    final private int stickerSlot22 = 22;
    final private int stickerSlot23 = 23;
    final private int stickerSlot24 = 24;
    final private int stickerSlot25 = 25;
    final private int stickerSlot26 = 26;
    final private int stickerSlot27 = 27;
    final private int stickerSlot28 = 28;
    final private int stickerSlot29 = 29;
    final private int stickerSlot30 = 30;
    final private int stickerSlot31 = 31;
    final private int stickerSlot32 = 32;
    final private int stickerSlot33 = 33;
    final private int stickerSlot34 = 34;
    final private int stickerSlot35 = 35;
    final private int stickerSlot36 = 36;
    final private int stickerSlot37 = 37;
    final private int stickerSlot38 = 38;
    final private int stickerSlot39 = 39;
    final private int stickerSlot40 = 40;
    final private int stickerSlot41 = 41;
    final private int stickerSlot42 = 42;


    // variable for data storage
    GlobalVariable globalVariable;

    // variable for picture management
    String storageDir;


    // twm ad variables
    TWMAdView twmAdView = null;

    // admob banner ad variables
    AdView bannerAdView;

    // variables for ad layout
    LinearLayout adLayout;

    // twm native ad variables
    TWMNativeAd nativeAd = null;
    /**
     * Shows the native ad icon once it is downloaded. Its click listener is attached only after an
     * ad has been received, so before that a tap does nothing.
     */
    ImageView nativeAdImage;
    /**
     * JSON content of the most recently received native ad. iconUrl and clickUrl are read from its
     * ICONSQUARE and nurl keys.
     */
    JSONObject nativeAdContent = null;

    /**
     * These keep their values across ads. If reading a key throws, the field still holds the
     * earlier ad's value, or null before any ad has been read.
     */
    String iconUrl;
    String clickUrl;


    /**
     * All 42 slot views share this listener. It maps the tapped view's id to its slot constant and
     * passes that constant as the request code, and onActivityResult uses that code to know which
     * slot to fill. A view id that is not in the switch starts nothing.
     */
    private View.OnClickListener stickerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // if the android version matches kitkat or not
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent chooserIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                // CATEGORY_OPENABLE limits the picker to documents that can be opened as streams,
                // and the MIME type limits it to images.
                chooserIntent.addCategory(Intent.CATEGORY_OPENABLE);
                chooserIntent.setType("image/*");
                switch (v.getId()) {
                    case R.id.option_imv_sticker1:
                        startActivityForResult(chooserIntent, stickerSlot1);
                        break;
                    case R.id.option_imv_sticker2:
                        startActivityForResult(chooserIntent, stickerSlot2);
                        break;
                    case R.id.option_imv_sticker3:
                        startActivityForResult(chooserIntent, stickerSlot3);
                        break;
                    case R.id.option_imv_sticker4:
                        startActivityForResult(chooserIntent, stickerSlot4);
                        break;
                    case R.id.option_imv_sticker5:
                        startActivityForResult(chooserIntent, stickerSlot5);
                        break;
                    case R.id.option_imv_sticker6:
                        startActivityForResult(chooserIntent, stickerSlot6);
                        break;
                    case R.id.option_imv_sticker7:
                        startActivityForResult(chooserIntent, stickerSlot7);
                        break;
                    case R.id.option_imv_sticker8:
                        startActivityForResult(chooserIntent, stickerSlot8);
                        break;
                    case R.id.option_imv_sticker9:
                        startActivityForResult(chooserIntent, stickerSlot9);
                        break;
                    case R.id.option_imv_sticker10:
                        startActivityForResult(chooserIntent, stickerSlot10);
                        break;
                    case R.id.option_imv_sticker11:
                        startActivityForResult(chooserIntent, stickerSlot11);
                        break;
                    case R.id.option_imv_sticker12:
                        startActivityForResult(chooserIntent, stickerSlot12);
                        break;
                    case R.id.option_imv_sticker13:
                        startActivityForResult(chooserIntent, stickerSlot13);
                        break;
                    case R.id.option_imv_sticker14:
                        startActivityForResult(chooserIntent, stickerSlot14);
                        break;
                    case R.id.option_imv_sticker15:
                        startActivityForResult(chooserIntent, stickerSlot15);
                        break;
                    case R.id.option_imv_sticker16:
                        startActivityForResult(chooserIntent, stickerSlot16);
                        break;
                    case R.id.option_imv_sticker17:
                        startActivityForResult(chooserIntent, stickerSlot17);
                        break;
                    case R.id.option_imv_sticker18:
                        startActivityForResult(chooserIntent, stickerSlot18);
                        break;
                    case R.id.option_imv_sticker19:
                        startActivityForResult(chooserIntent, stickerSlot19);
                        break;
                    case R.id.option_imv_sticker20:
                        startActivityForResult(chooserIntent, stickerSlot20);
                        break;
                    case R.id.option_imv_sticker21:
                        startActivityForResult(chooserIntent, stickerSlot21);
                        break;
                    case R.id.option_imv_sticker22:
                        startActivityForResult(chooserIntent, stickerSlot22);
                        break;
                    case R.id.option_imv_sticker23:
                        startActivityForResult(chooserIntent, stickerSlot23);
                        break;
                    case R.id.option_imv_sticker24:
                        startActivityForResult(chooserIntent, stickerSlot24);
                        break;
                    case R.id.option_imv_sticker25:
                        startActivityForResult(chooserIntent, stickerSlot25);
                        break;
                    case R.id.option_imv_sticker26:
                        startActivityForResult(chooserIntent, stickerSlot26);
                        break;
                    case R.id.option_imv_sticker27:
                        startActivityForResult(chooserIntent, stickerSlot27);
                        break;
                    case R.id.option_imv_sticker28:
                        startActivityForResult(chooserIntent, stickerSlot28);
                        break;
                    case R.id.option_imv_sticker29:
                        startActivityForResult(chooserIntent, stickerSlot29);
                        break;
                    case R.id.option_imv_sticker30:
                        startActivityForResult(chooserIntent, stickerSlot30);
                        break;
                    case R.id.option_imv_sticker31:
                        startActivityForResult(chooserIntent, stickerSlot31);
                        break;
                    case R.id.option_imv_sticker32:
                        startActivityForResult(chooserIntent, stickerSlot32);
                        break;
                    case R.id.option_imv_sticker33:
                        startActivityForResult(chooserIntent, stickerSlot33);
                        break;
                    case R.id.option_imv_sticker34:
                        startActivityForResult(chooserIntent, stickerSlot34);
                        break;
                    case R.id.option_imv_sticker35:
                        startActivityForResult(chooserIntent, stickerSlot35);
                        break;
                    case R.id.option_imv_sticker36:
                        startActivityForResult(chooserIntent, stickerSlot36);
                        break;
                    case R.id.option_imv_sticker37:
                        startActivityForResult(chooserIntent, stickerSlot37);
                        break;
                    case R.id.option_imv_sticker38:
                        startActivityForResult(chooserIntent, stickerSlot38);
                        break;
                    case R.id.option_imv_sticker39:
                        startActivityForResult(chooserIntent, stickerSlot39);
                        break;
                    case R.id.option_imv_sticker40:
                        startActivityForResult(chooserIntent, stickerSlot40);
                        break;
                    case R.id.option_imv_sticker41:
                        startActivityForResult(chooserIntent, stickerSlot41);
                        break;
                    case R.id.option_imv_sticker42:
                        startActivityForResult(chooserIntent, stickerSlot42);
                        break;
                }
            } else {
                // Before KitKat, the code first asks the package manager for activities that
                // handle GET_CONTENT for images. When that list is empty the tap does nothing,
                // because starting an intent that no app resolves throws
                // ActivityNotFoundException.
                PackageManager manager = getActivity().getApplication().getApplicationContext().getPackageManager();
                Intent queryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                queryIntent.setType("image/*");
                List<ResolveInfo> infos = manager.queryIntentActivities(queryIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if (infos.size() > 0) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    // The chooser is titled from R.string.intent_select_png, so the user chooses
                    // the picking app on every tap.
                    Intent chooserIntent = Intent.createChooser(intent,
                            getResources().getString(R.string.intent_select_png));
                    switch (v.getId()) {
                        case R.id.option_imv_sticker1:
                            startActivityForResult(chooserIntent, stickerSlot1);
                            break;
                        case R.id.option_imv_sticker2:
                            startActivityForResult(chooserIntent, stickerSlot2);
                            break;
                        case R.id.option_imv_sticker3:
                            startActivityForResult(chooserIntent, stickerSlot3);
                            break;
                        case R.id.option_imv_sticker4:
                            startActivityForResult(chooserIntent, stickerSlot4);
                            break;
                        case R.id.option_imv_sticker5:
                            startActivityForResult(chooserIntent, stickerSlot5);
                            break;
                        case R.id.option_imv_sticker6:
                            startActivityForResult(chooserIntent, stickerSlot6);
                            break;
                        case R.id.option_imv_sticker7:
                            startActivityForResult(chooserIntent, stickerSlot7);
                            break;
                        case R.id.option_imv_sticker8:
                            startActivityForResult(chooserIntent, stickerSlot8);
                            break;
                        case R.id.option_imv_sticker9:
                            startActivityForResult(chooserIntent, stickerSlot9);
                            break;
                        case R.id.option_imv_sticker10:
                            startActivityForResult(chooserIntent, stickerSlot10);
                            break;
                        case R.id.option_imv_sticker11:
                            startActivityForResult(chooserIntent, stickerSlot11);
                            break;
                        case R.id.option_imv_sticker12:
                            startActivityForResult(chooserIntent, stickerSlot12);
                            break;
                        case R.id.option_imv_sticker13:
                            startActivityForResult(chooserIntent, stickerSlot13);
                            break;
                        case R.id.option_imv_sticker14:
                            startActivityForResult(chooserIntent, stickerSlot14);
                            break;
                        case R.id.option_imv_sticker15:
                            startActivityForResult(chooserIntent, stickerSlot15);
                            break;
                        case R.id.option_imv_sticker16:
                            startActivityForResult(chooserIntent, stickerSlot16);
                            break;
                        case R.id.option_imv_sticker17:
                            startActivityForResult(chooserIntent, stickerSlot17);
                            break;
                        case R.id.option_imv_sticker18:
                            startActivityForResult(chooserIntent, stickerSlot18);
                            break;
                        case R.id.option_imv_sticker19:
                            startActivityForResult(chooserIntent, stickerSlot19);
                            break;
                        case R.id.option_imv_sticker20:
                            startActivityForResult(chooserIntent, stickerSlot20);
                            break;
                        case R.id.option_imv_sticker21:
                            startActivityForResult(chooserIntent, stickerSlot21);
                            break;
                        case R.id.option_imv_sticker22:
                            startActivityForResult(chooserIntent, stickerSlot22);
                            break;
                        case R.id.option_imv_sticker23:
                            startActivityForResult(chooserIntent, stickerSlot23);
                            break;
                        case R.id.option_imv_sticker24:
                            startActivityForResult(chooserIntent, stickerSlot24);
                            break;
                        case R.id.option_imv_sticker25:
                            startActivityForResult(chooserIntent, stickerSlot25);
                            break;
                        case R.id.option_imv_sticker26:
                            startActivityForResult(chooserIntent, stickerSlot26);
                            break;
                        case R.id.option_imv_sticker27:
                            startActivityForResult(chooserIntent, stickerSlot27);
                            break;
                        case R.id.option_imv_sticker28:
                            startActivityForResult(chooserIntent, stickerSlot28);
                            break;
                        case R.id.option_imv_sticker29:
                            startActivityForResult(chooserIntent, stickerSlot29);
                            break;
                        case R.id.option_imv_sticker30:
                            startActivityForResult(chooserIntent, stickerSlot30);
                            break;
                        case R.id.option_imv_sticker31:
                            startActivityForResult(chooserIntent, stickerSlot31);
                            break;
                        case R.id.option_imv_sticker32:
                            startActivityForResult(chooserIntent, stickerSlot32);
                            break;
                        case R.id.option_imv_sticker33:
                            startActivityForResult(chooserIntent, stickerSlot33);
                            break;
                        case R.id.option_imv_sticker34:
                            startActivityForResult(chooserIntent, stickerSlot34);
                            break;
                        case R.id.option_imv_sticker35:
                            startActivityForResult(chooserIntent, stickerSlot35);
                            break;
                        case R.id.option_imv_sticker36:
                            startActivityForResult(chooserIntent, stickerSlot36);
                            break;
                        case R.id.option_imv_sticker37:
                            startActivityForResult(chooserIntent, stickerSlot37);
                            break;
                        case R.id.option_imv_sticker38:
                            startActivityForResult(chooserIntent, stickerSlot38);
                            break;
                        case R.id.option_imv_sticker39:
                            startActivityForResult(chooserIntent, stickerSlot39);
                            break;
                        case R.id.option_imv_sticker40:
                            startActivityForResult(chooserIntent, stickerSlot40);
                            break;
                        case R.id.option_imv_sticker41:
                            startActivityForResult(chooserIntent, stickerSlot41);
                            break;
                        case R.id.option_imv_sticker42:
                            startActivityForResult(chooserIntent, stickerSlot42);
                            break;
                    }
                }
            }
            return;
        }
    };

    /**
     * Runs on a background thread, since network access on the main thread is refused by the
     * platform. Returns null when opening or reading the connection throws an IOException, or
     * when the data is no image.
     */
    private Bitmap downloadBitmap(String urlString) {
        // Called from the native ad task with the icon URL. A malformed URL string throws
        // MalformedURLException, which is an IOException, so it also ends in the catch and a null
        // result.
        Bitmap output = null;
        try {
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            // For HTTP error statuses getInputStream throws an IOException, so a failing server
            // response also gives null.
            InputStream input = connection.getInputStream();
            // decodeStream returns null for data it cannot decode, and output then stays null.
            Bitmap decodedBitmap = BitmapFactory.decodeStream(input);
            if (decodedBitmap != null) {
                int sizeWidth = decodedBitmap.getWidth();
                int sizeHeight = decodedBitmap.getHeight();
                // The target width and height are the bitmap's own, so the size does not change: a
                // 96 by 96 icon comes back 96 by 96.
                output = Bitmap.createScaledBitmap(decodedBitmap, sizeWidth, sizeHeight, true);
            }
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Safe to call from any thread because the view change is posted to the UI thread. That is why
     * the loading task in onCreateView can call it from doInBackground. A null drawable, or a slot
     * outside 1 to 42, changes nothing.
     */
    void setStickerDrawable(final int slot, final BitmapDrawable drawable) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (drawable != null) {
                    switch (slot) {
                        case stickerSlot1:
                            stickerView1.setImageDrawable(drawable);
                            break;
                        case stickerSlot2:
                            stickerView2.setImageDrawable(drawable);
                            break;
                        case stickerSlot3:
                            stickerView3.setImageDrawable(drawable);
                            break;
                        case stickerSlot4:
                            stickerView4.setImageDrawable(drawable);
                            break;
                        case stickerSlot5:
                            stickerView5.setImageDrawable(drawable);
                            break;
                        case stickerSlot6:
                            stickerView6.setImageDrawable(drawable);
                            break;
                        case stickerSlot7:
                            stickerView7.setImageDrawable(drawable);
                            break;
                        case stickerSlot8:
                            stickerView8.setImageDrawable(drawable);
                            break;
                        case stickerSlot9:
                            stickerView9.setImageDrawable(drawable);
                            break;
                        case stickerSlot10:
                            stickerView10.setImageDrawable(drawable);
                            break;
                        case stickerSlot11:
                            stickerView11.setImageDrawable(drawable);
                            break;
                        case stickerSlot12:
                            stickerView12.setImageDrawable(drawable);
                            break;
                        case stickerSlot13:
                            stickerView13.setImageDrawable(drawable);
                            break;
                        case stickerSlot14:
                            stickerView14.setImageDrawable(drawable);
                            break;
                        case stickerSlot15:
                            stickerView15.setImageDrawable(drawable);
                            break;
                        case stickerSlot16:
                            stickerView16.setImageDrawable(drawable);
                            break;
                        case stickerSlot17:
                            stickerView17.setImageDrawable(drawable);
                            break;
                        case stickerSlot18:
                            stickerView18.setImageDrawable(drawable);
                            break;
                        case stickerSlot19:
                            stickerView19.setImageDrawable(drawable);
                            break;
                        case stickerSlot20:
                            stickerView20.setImageDrawable(drawable);
                            break;
                        case stickerSlot21:
                            stickerView21.setImageDrawable(drawable);
                            break;
                        case stickerSlot22:
                            stickerView22.setImageDrawable(drawable);
                            break;
                        case stickerSlot23:
                            stickerView23.setImageDrawable(drawable);
                            break;
                        case stickerSlot24:
                            stickerView24.setImageDrawable(drawable);
                            break;
                        case stickerSlot25:
                            stickerView25.setImageDrawable(drawable);
                            break;
                        case stickerSlot26:
                            stickerView26.setImageDrawable(drawable);
                            break;
                        case stickerSlot27:
                            stickerView27.setImageDrawable(drawable);
                            break;
                        case stickerSlot28:
                            stickerView28.setImageDrawable(drawable);
                            break;
                        case stickerSlot29:
                            stickerView29.setImageDrawable(drawable);
                            break;
                        case stickerSlot30:
                            stickerView30.setImageDrawable(drawable);
                            break;
                        case stickerSlot31:
                            stickerView31.setImageDrawable(drawable);
                            break;
                        case stickerSlot32:
                            stickerView32.setImageDrawable(drawable);
                            break;
                        case stickerSlot33:
                            stickerView33.setImageDrawable(drawable);
                            break;
                        case stickerSlot34:
                            stickerView34.setImageDrawable(drawable);
                            break;
                        case stickerSlot35:
                            stickerView35.setImageDrawable(drawable);
                            break;
                        case stickerSlot36:
                            stickerView36.setImageDrawable(drawable);
                            break;
                        case stickerSlot37:
                            stickerView37.setImageDrawable(drawable);
                            break;
                        case stickerSlot38:
                            stickerView38.setImageDrawable(drawable);
                            break;
                        case stickerSlot39:
                            stickerView39.setImageDrawable(drawable);
                            break;
                        case stickerSlot40:
                            stickerView40.setImageDrawable(drawable);
                            break;
                        case stickerSlot41:
                            stickerView41.setImageDrawable(drawable);
                            break;
                        case stickerSlot42:
                            stickerView42.setImageDrawable(drawable);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Works the same as the BitmapDrawable overload. Java chooses between the two from the static
     * type at the call site, so onCreateView reaches this one only when it holds a
     * NinePatchDrawable variable.
     */
    void setStickerDrawable(final int slot, final NinePatchDrawable drawable) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (drawable != null) {
                    switch (slot) {
                        case stickerSlot1:
                            stickerView1.setImageDrawable(drawable);
                            break;
                        case stickerSlot2:
                            stickerView2.setImageDrawable(drawable);
                            break;
                        case stickerSlot3:
                            stickerView3.setImageDrawable(drawable);
                            break;
                        case stickerSlot4:
                            stickerView4.setImageDrawable(drawable);
                            break;
                        case stickerSlot5:
                            stickerView5.setImageDrawable(drawable);
                            break;
                        case stickerSlot6:
                            stickerView6.setImageDrawable(drawable);
                            break;
                        case stickerSlot7:
                            stickerView7.setImageDrawable(drawable);
                            break;
                        case stickerSlot8:
                            stickerView8.setImageDrawable(drawable);
                            break;
                        case stickerSlot9:
                            stickerView9.setImageDrawable(drawable);
                            break;
                        case stickerSlot10:
                            stickerView10.setImageDrawable(drawable);
                            break;
                        case stickerSlot11:
                            stickerView11.setImageDrawable(drawable);
                            break;
                        case stickerSlot12:
                            stickerView12.setImageDrawable(drawable);
                            break;
                        case stickerSlot13:
                            stickerView13.setImageDrawable(drawable);
                            break;
                        case stickerSlot14:
                            stickerView14.setImageDrawable(drawable);
                            break;
                        case stickerSlot15:
                            stickerView15.setImageDrawable(drawable);
                            break;
                        case stickerSlot16:
                            stickerView16.setImageDrawable(drawable);
                            break;
                        case stickerSlot17:
                            stickerView17.setImageDrawable(drawable);
                            break;
                        case stickerSlot18:
                            stickerView18.setImageDrawable(drawable);
                            break;
                        case stickerSlot19:
                            stickerView19.setImageDrawable(drawable);
                            break;
                        case stickerSlot20:
                            stickerView20.setImageDrawable(drawable);
                            break;
                        case stickerSlot21:
                            stickerView21.setImageDrawable(drawable);
                            break;
                        case stickerSlot22:
                            stickerView22.setImageDrawable(drawable);
                            break;
                        case stickerSlot23:
                            stickerView23.setImageDrawable(drawable);
                            break;
                        case stickerSlot24:
                            stickerView24.setImageDrawable(drawable);
                            break;
                        case stickerSlot25:
                            stickerView25.setImageDrawable(drawable);
                            break;
                        case stickerSlot26:
                            stickerView26.setImageDrawable(drawable);
                            break;
                        case stickerSlot27:
                            stickerView27.setImageDrawable(drawable);
                            break;
                        case stickerSlot28:
                            stickerView28.setImageDrawable(drawable);
                            break;
                        case stickerSlot29:
                            stickerView29.setImageDrawable(drawable);
                            break;
                        case stickerSlot30:
                            stickerView30.setImageDrawable(drawable);
                            break;
                        case stickerSlot31:
                            stickerView31.setImageDrawable(drawable);
                            break;
                        case stickerSlot32:
                            stickerView32.setImageDrawable(drawable);
                            break;
                        case stickerSlot33:
                            stickerView33.setImageDrawable(drawable);
                            break;
                        case stickerSlot34:
                            stickerView34.setImageDrawable(drawable);
                            break;
                        case stickerSlot35:
                            stickerView35.setImageDrawable(drawable);
                            break;
                        case stickerSlot36:
                            stickerView36.setImageDrawable(drawable);
                            break;
                        case stickerSlot37:
                            stickerView37.setImageDrawable(drawable);
                            break;
                        case stickerSlot38:
                            stickerView38.setImageDrawable(drawable);
                            break;
                        case stickerSlot39:
                            stickerView39.setImageDrawable(drawable);
                            break;
                        case stickerSlot40:
                            stickerView40.setImageDrawable(drawable);
                            break;
                        case stickerSlot41:
                            stickerView41.setImageDrawable(drawable);
                            break;
                        case stickerSlot42:
                            stickerView42.setImageDrawable(drawable);
                            break;
                    }
                }
            }

        });
    }

    /**
     * Posts the text to the UI thread, so the background loading task can fill the field. Any
     * exception from setText is caught and dropped, and the field keeps its previous text.
     */
    void setWidthText(final String text) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    sizeWidthEdit.setText(text);
                } catch (IllegalArgumentException exc) {

                } catch (Exception exc) {

                }
            }
        });
    }

    /**
     * Works like setWidthText, but for the height field.
     */
    void setHeightText(final String text) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    sizeHeightEdit.setText(text);
                } catch (IllegalArgumentException exc) {

                } catch (Exception exc) {

                }
            }
        });
    }

    /**
     * Posted to the UI thread so callers on any thread can use it. getActivity is called when the
     * runnable runs, not when it is posted, and the toast uses the application context.
     */
    void showToast(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Context context = getActivity().getApplicationContext();
                Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    /**
     * The variable for the selected index item, which is between 1 and 42.
     */
    int selectedIndex = 0;

    /**
     * Handles two rounds for one slot. The first is the picker result, whose request code is the
     * slot; the second is uCrop's result, which comes with UCrop.REQUEST_CROP. selectedIndex
     * carries the slot from the first round to the second, so slot codes must stay different from
     * UCrop.REQUEST_CROP. Result codes other than RESULT_OK and UCrop.RESULT_ERROR, such as a
     * cancel, are dropped without calling super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri;

        if (resultCode == Activity.RESULT_OK || resultCode == UCrop.RESULT_ERROR) {
            // The range check admits only the slot codes 1 to 42, which keeps the crop code out.
            // Both sides of & are evaluated, and neither has side effects. For slot 7,
            // selectedIndex becomes 7 and fileName becomes ThemeImageNames' option image name for
            // 7, which is also the crop destination's file name.
            if ((resultCode == Activity.RESULT_OK) && ((requestCode > 0) & (requestCode < 43)) && (data != null)) {
                uri = data.getData();
                selectedIndex = requestCode;
                String fileName = ThemeImageNames.getChatroomOptionImage(selectedIndex);

                // uCrop's source is built as a file URI from this string. A URI that does not
                // resolve to a path therefore ends with a toast and no crop.
                String selectedImagePath = UriPathResolver.getPath(getActivity(), uri);
                if (selectedImagePath == null || selectedImagePath.isEmpty()) {
                    Toast.makeText(getActivity().getApplication().getApplicationContext(), "圖片異常", Toast.LENGTH_LONG).show();
                } else {

                    // keep the access the picker granted on the picked image
                    final int granted = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // Only the read and write bits that the picker set on the result are passed
                    // on, and the grant goes to this app's own package.
                    getActivity().grantUriPermission(getActivity().getPackageName(), uri, granted);
                    // takePersistableUriPermission throws SecurityException unless the picker
                    // offered a persistable grant, which is why the flag is checked first. A kept
                    // grant lets the URI be opened again after the app or device restarts.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (data.getFlags() & Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION) != 0) {
                        getActivity().getContentResolver().takePersistableUriPermission(uri, granted);
                    }

                    // set the options for croping
                    UCrop.Options options = new UCrop.Options();
                    // The crop is saved as PNG, which keeps the alpha channel. The quality value
                    // matters only for lossy formats.
                    options.setCompressionFormat(Bitmap.CompressFormat.PNG);
                    options.setCompressionQuality(100);
                    // uCrop takes one gesture setting per tab, in the order scale, rotate and
                    // aspect ratio. The scale tab allows only scaling, the rotate tab only
                    // rotation, and the aspect ratio tab every gesture.
                    options.setAllowedGestures(
                            UCropActivity.SCALE,
                            UCropActivity.ROTATE,
                            UCropActivity.ALL
                    );
                    options.setShowCropFrame(true);

                    // set the destination of output
                    UCrop.of(Uri.fromFile(new File(selectedImagePath)),
                            Uri.fromFile(new File(this.globalVariable.getBackupPath() + File.separator + fileName)))
                            .withOptions(options)
                            .withMaxResultSize(android.R.attr.maxWidth, android.R.attr.maxHeight)
                            .start(getActivity().getApplicationContext(), this);
                }
            }
            // Runs when uCrop finishes. Its output is the backup directory file named after the
            // slot, set as the destination in the picker round.
            if ((resultCode == Activity.RESULT_OK) && (requestCode == UCrop.REQUEST_CROP)) {
                final String outputPath = UCrop.getOutput(data).toString().replace("file:///", "/");
                // The rescale or copy runs in doInBackground. The dialog and the slot view update
                // run on the UI thread in onPreExecute and onPostExecute.
                AsyncTask<Void, Integer, Drawable> broadCaster = new AsyncTask<Void, Integer, Drawable>() {

                    @Override
                    protected void onPreExecute() {
                        // A non-cancelable spinner that replaces whatever dialog the field held.
                        // It stays up until onPostExecute dismisses it.
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }

                    @Override
                    protected Drawable doInBackground(Void... args) {
                        Drawable drawable = null;
                        try {
                            // Both sizes default to "0" when they were never saved, so an unset
                            // size takes the copy branch.
                            String savedWidth = preferences.getString("size_w", "0");
                            String savedHeight = preferences.getString("size_h", "0");

                            // a custom size is set, with no 0 side
                            if (!((savedWidth.equals("0")) | (savedHeight.equals("0")))) {
                                // BitmapDecoder decodes the cropped file straight to the saved
                                // size, so only the scaled bitmap is written and shown.
                                Bitmap scaledBitmap = BitmapDecoder.from(outputPath
                                        .toString()).scale(Integer.parseInt(savedWidth), Integer.parseInt(savedHeight))
                                        .decode();
                                String imagePath = globalVariable.getThemeDirectory() + File.separator + "images";
                                // The target uses the same slot file name as the crop destination,
                                // but in the theme's images folder. FileOutputStream replaces any
                                // earlier image already at that name.
                                File imageFile = new File(imagePath, ThemeImageNames.getChatroomOptionImage(selectedIndex));
                                FileOutputStream out = new FileOutputStream(imageFile);
                                scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                // The slot shows the same scaled bitmap whose pixels were just
                                // compressed to the file.
                                drawable = new BitmapDrawable(getResources(), scaledBitmap);

                                // The stream is flushed and closed before setOptionItemImage is
                                // called and the backup directory is handled, so the written file
                                // is complete first.
                                out.flush();
                                out.close();
                                // Passes the theme directory and the slot to ChatOptionImageWriter
                                // once the image file is in place.
                                ChatOptionImageWriter.setOptionItemImage(storageDir, selectedIndex);
                                // Called on the backup directory, which holds the crop output,
                                // only after its content has been written into the theme.
                                ThemeFileUtils.clearDirectory(globalVariable.getBackupPath());
                            } else {

                                // Copy branch: the target is the slot file in the theme's images
                                // folder. The source is the crop output, which sits in the backup
                                // path under the same name.
                                String targetFileName = globalVariable.getThemeDirectory() + File.separator +
                                        "images" + File.separator + ThemeImageNames.getChatroomOptionImage(selectedIndex);

                                File srcFile = new File(globalVariable.getBackupPath() + File.separator + ThemeImageNames.getChatroomOptionImage(selectedIndex));
                                File targetFile = new File(targetFileName);
                                FileUtils.copyFile(srcFile, targetFile);
                                ChatOptionImageWriter.setOptionItemImage(storageDir, selectedIndex);

                                // The drawable is read from the crop output before clearDirectory
                                // is called on the backup path that holds it. The order matters,
                                // so the file is read before that directory is touched.
                                drawable = Drawable.createFromPath(outputPath.toString());
                                ThemeFileUtils.clearDirectory(globalVariable.getBackupPath());

                            }

                        } catch (FileNotFoundException exc) {

                            // A failed write or copy leaves drawable null. onPostExecute then only
                            // dismisses the dialog, and the slot view and done toast are skipped.
                            exc.printStackTrace();
                        } catch (IOException exc) {

                            exc.printStackTrace();
                        }
                        return drawable;
                    }

                    @Override
                    protected void onProgressUpdate(Integer... values) {
                        progressDialog.setProgress(values[0]);
                    }

                    @Override
                    protected void onPostExecute(final Drawable result) {
                        // The dialog is dismissed first, whether or not a drawable came back.
                        progressDialog.dismiss();
                        if (result != null) {
                            // selectedIndex is read here on the UI thread. It still holds the slot
                            // stored when the picker result arrived.
                            switch (selectedIndex) {
                                case stickerSlot1:
                                    stickerView1.setImageDrawable(result);
                                    break;
                                case stickerSlot2:
                                    stickerView2.setImageDrawable(result);
                                    break;
                                case stickerSlot3:
                                    stickerView3.setImageDrawable(result);
                                    break;
                                case stickerSlot4:
                                    stickerView4.setImageDrawable(result);
                                    break;
                                case stickerSlot5:
                                    stickerView5.setImageDrawable(result);
                                    break;
                                case stickerSlot6:
                                    stickerView6.setImageDrawable(result);
                                    break;
                                case stickerSlot7:
                                    stickerView7.setImageDrawable(result);
                                    break;
                                case stickerSlot8:
                                    stickerView8.setImageDrawable(result);
                                    break;
                                case stickerSlot9:
                                    stickerView9.setImageDrawable(result);
                                    break;
                                case stickerSlot10:
                                    stickerView10.setImageDrawable(result);
                                    break;
                                case stickerSlot11:
                                    stickerView11.setImageDrawable(result);
                                    break;
                                case stickerSlot12:
                                    stickerView12.setImageDrawable(result);
                                    break;
                                case stickerSlot13:
                                    stickerView13.setImageDrawable(result);
                                    break;
                                case stickerSlot14:
                                    stickerView14.setImageDrawable(result);
                                    break;
                                case stickerSlot15:
                                    stickerView15.setImageDrawable(result);
                                    break;
                                case stickerSlot16:
                                    stickerView16.setImageDrawable(result);
                                    break;
                                case stickerSlot17:
                                    stickerView17.setImageDrawable(result);
                                    break;
                                case stickerSlot18:
                                    stickerView18.setImageDrawable(result);
                                    break;
                                case stickerSlot19:
                                    stickerView19.setImageDrawable(result);
                                    break;
                                case stickerSlot20:
                                    stickerView20.setImageDrawable(result);
                                    break;
                                case stickerSlot21:
                                    stickerView21.setImageDrawable(result);
                                    break;
                                case stickerSlot22:
                                    stickerView22.setImageDrawable(result);
                                    break;
                                case stickerSlot23:
                                    stickerView23.setImageDrawable(result);
                                    break;
                                case stickerSlot24:
                                    stickerView24.setImageDrawable(result);
                                    break;
                                case stickerSlot25:
                                    stickerView25.setImageDrawable(result);
                                    break;
                                case stickerSlot26:
                                    stickerView26.setImageDrawable(result);
                                    break;
                                case stickerSlot27:
                                    stickerView27.setImageDrawable(result);
                                    break;
                                case stickerSlot28:
                                    stickerView28.setImageDrawable(result);
                                    break;
                                case stickerSlot29:
                                    stickerView29.setImageDrawable(result);
                                    break;
                                case stickerSlot30:
                                    stickerView30.setImageDrawable(result);
                                    break;
                                case stickerSlot31:
                                    stickerView31.setImageDrawable(result);
                                    break;
                                case stickerSlot32:
                                    stickerView32.setImageDrawable(result);
                                    break;
                                case stickerSlot33:
                                    stickerView33.setImageDrawable(result);
                                    break;
                                case stickerSlot34:
                                    stickerView34.setImageDrawable(result);
                                    break;
                                case stickerSlot35:
                                    stickerView35.setImageDrawable(result);
                                    break;
                                case stickerSlot36:
                                    stickerView36.setImageDrawable(result);
                                    break;
                                case stickerSlot37:
                                    stickerView37.setImageDrawable(result);
                                    break;
                                case stickerSlot38:
                                    stickerView38.setImageDrawable(result);
                                    break;
                                case stickerSlot39:
                                    stickerView39.setImageDrawable(result);
                                    break;
                                case stickerSlot40:
                                    stickerView40.setImageDrawable(result);
                                    break;
                                case stickerSlot41:
                                    stickerView41.setImageDrawable(result);
                                    break;
                                case stickerSlot42:
                                    stickerView42.setImageDrawable(result);
                                    break;
                            }

                            // The done toast, and the chance of an interstitial below, happen only
                            // when a drawable was produced.
                            Toast.makeText(getActivity().getApplication().getApplicationContext(), "完成", Toast.LENGTH_LONG).show();

                            try {
                                // Math.random returns a value in [0, 1), so this gives 1 to 15,
                                // each equally likely. For example, 0.3 gives 0.3 * 15 + 1 = 5.5,
                                // which the cast cuts to 5. Only 1 and 5 show an ad, so each kind
                                // appears on about one finished crop in fifteen.
                                int luckyNumber = (int) (Math.random() * 15 + 1);
                                if (luckyNumber == 1) {
                                    // Any exception from showing an interstitial is caught and
                                    // dropped, after the slot and toast are already updated.
                                    InterstitialAds.showTwmInterstitial(getActivity());
                                } else if (luckyNumber == 5) {
                                    InterstitialAds.showGoogleInterstitialWithFallback(getActivity());
                                }
                            } catch (Exception exc) {

                            }
                        }
                        super.onPostExecute(result);
                    }
                };
                // Started with no arguments. The task reads outputPath from the enclosing scope
                // and selectedIndex from the field.
                broadCaster.execute();
            } else if (resultCode == UCrop.RESULT_ERROR) {
                Toast.makeText(getActivity().getApplication().getApplicationContext(), "圖片異常", Toast.LENGTH_LONG).show();
                final Throwable cropError = UCrop.getError(data);
                Toast.makeText(getActivity().getApplication().getApplicationContext(), cropError.getMessage(), Toast.LENGTH_LONG).show();
            }
            // Reached only for RESULT_OK and RESULT_ERROR, after any background task has already
            // been started.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the layout, then wires the views, the size button, the ads and a background
        // loading task. The view is returned before that task finishes.
        View fragView = inflater.inflate(R.layout.chathistory_option_item_image_fragment, container, false);

        // The application object is cast to GlobalVariable, so any other application class would
        // throw ClassCastException here. storageDir keeps the theme directory for the rest of the
        // fragment's life.
        this.globalVariable = (GlobalVariable) getActivity().getApplicationContext();
        this.storageDir = globalVariable.getThemeDirectory();

        // initializing the sharedpreferences
        preferences = getActivity().getSharedPreferences("chathistory_option_item_image", Context.MODE_PRIVATE);

        // Each view is found by the same id that the click listener's switch maps to that slot
        // number.
        stickerView1 = (ImageView) fragView.findViewById(R.id.option_imv_sticker1);
        stickerView2 = (ImageView) fragView.findViewById(R.id.option_imv_sticker2);
        stickerView3 = (ImageView) fragView.findViewById(R.id.option_imv_sticker3);
        stickerView4 = (ImageView) fragView.findViewById(R.id.option_imv_sticker4);
        stickerView5 = (ImageView) fragView.findViewById(R.id.option_imv_sticker5);
        stickerView6 = (ImageView) fragView.findViewById(R.id.option_imv_sticker6);
        stickerView7 = (ImageView) fragView.findViewById(R.id.option_imv_sticker7);
        stickerView8 = (ImageView) fragView.findViewById(R.id.option_imv_sticker8);
        stickerView9 = (ImageView) fragView.findViewById(R.id.option_imv_sticker9);
        stickerView10 = (ImageView) fragView.findViewById(R.id.option_imv_sticker10);
        stickerView11 = (ImageView) fragView.findViewById(R.id.option_imv_sticker11);
        stickerView12 = (ImageView) fragView.findViewById(R.id.option_imv_sticker12);
        stickerView13 = (ImageView) fragView.findViewById(R.id.option_imv_sticker13);
        stickerView14 = (ImageView) fragView.findViewById(R.id.option_imv_sticker14);
        stickerView15 = (ImageView) fragView.findViewById(R.id.option_imv_sticker15);
        stickerView16 = (ImageView) fragView.findViewById(R.id.option_imv_sticker16);
        stickerView17 = (ImageView) fragView.findViewById(R.id.option_imv_sticker17);
        stickerView18 = (ImageView) fragView.findViewById(R.id.option_imv_sticker18);
        stickerView19 = (ImageView) fragView.findViewById(R.id.option_imv_sticker19);
        stickerView20 = (ImageView) fragView.findViewById(R.id.option_imv_sticker20);
        stickerView21 = (ImageView) fragView.findViewById(R.id.option_imv_sticker21);
        stickerView22 = (ImageView) fragView.findViewById(R.id.option_imv_sticker22);
        stickerView23 = (ImageView) fragView.findViewById(R.id.option_imv_sticker23);
        stickerView24 = (ImageView) fragView.findViewById(R.id.option_imv_sticker24);
        stickerView25 = (ImageView) fragView.findViewById(R.id.option_imv_sticker25);
        stickerView26 = (ImageView) fragView.findViewById(R.id.option_imv_sticker26);
        stickerView27 = (ImageView) fragView.findViewById(R.id.option_imv_sticker27);
        stickerView28 = (ImageView) fragView.findViewById(R.id.option_imv_sticker28);
        stickerView29 = (ImageView) fragView.findViewById(R.id.option_imv_sticker29);
        stickerView30 = (ImageView) fragView.findViewById(R.id.option_imv_sticker30);
        stickerView31 = (ImageView) fragView.findViewById(R.id.option_imv_sticker31);
        stickerView32 = (ImageView) fragView.findViewById(R.id.option_imv_sticker32);
        stickerView33 = (ImageView) fragView.findViewById(R.id.option_imv_sticker33);
        stickerView34 = (ImageView) fragView.findViewById(R.id.option_imv_sticker34);
        stickerView35 = (ImageView) fragView.findViewById(R.id.option_imv_sticker35);
        stickerView36 = (ImageView) fragView.findViewById(R.id.option_imv_sticker36);
        stickerView37 = (ImageView) fragView.findViewById(R.id.option_imv_sticker37);
        stickerView38 = (ImageView) fragView.findViewById(R.id.option_imv_sticker38);
        stickerView39 = (ImageView) fragView.findViewById(R.id.option_imv_sticker39);
        stickerView40 = (ImageView) fragView.findViewById(R.id.option_imv_sticker40);
        stickerView41 = (ImageView) fragView.findViewById(R.id.option_imv_sticker41);
        stickerView42 = (ImageView) fragView.findViewById(R.id.option_imv_sticker42);

        sizeWidthEdit = (EditText) fragView
                .findViewById(R.id.edit_chathistory_option_item_img_size_w);
        sizeHeightEdit = (EditText) fragView
                .findViewById(R.id.edit_chathistory_option_item_img_size_h);
        applySizeButton = (Button) fragView
                .findViewById(R.id.button_chathistory_option_item_img_ch_pic_size);
        // Saves a new size pair. Both fields must be non-blank after trimming, the pair must
        // differ from the saved text, and both must parse as int. Each failed check shows its own
        // toast and saves nothing.
        applySizeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String wText = sizeWidthEdit.getText().toString();
                String hText = sizeHeightEdit.getText().toString();
                // The blank check trims, but the parse below does not. Input such as " 12" passes
                // here and then ends at the invalid-number toast.
                if ((!wText.trim().equals("")) && (!hText.trim().equals(""))) {
                    String savedWidth = preferences.getString("size_w", "0");
                    String savedHeight = preferences.getString("size_h", "0");
                    // Compares the raw text, so "0120" against a saved "120" counts as a change
                    // and is saved again as "120". The & evaluates both comparisons.
                    if (!((savedWidth.equals(wText)) & (savedHeight.equals(hText)))) {
                        int wValue, hValue;
                        try {
                            wValue = Integer.parseInt(wText);
                            hValue = Integer.parseInt(hText);
                        } catch (NumberFormatException e) {
                            showToast("輸入的數值無效");
                            return;
                        }

                        // Normalises through the int value, so "0120" becomes "120" and the fields
                        // match what is stored. Entering "0" for either side makes later crops
                        // copy without resizing.
                        wText = String.valueOf(wValue).toString();
                        hText = String.valueOf(hValue).toString();

                        // commit writes synchronously, so the next crop task reads the new pair.
                        preferences.edit().putString("size_w", wText)
                                .putString("size_h", hText).commit();
                        showToast("設定完成!");

                        // The fields are rewritten with the normalised text.
                        setWidthText(wText);
                        setHeightText(hText);
                    } else {
                        showToast("長跟寬並未變動!");
                    }
                } else {
                    showToast("輸入的數值不可為空白");
                }
            }
        });

        // Every slot view shares the one listener, which tells the views apart by id.
        stickerView1.setOnClickListener(stickerClickListener);
        stickerView2.setOnClickListener(stickerClickListener);
        stickerView3.setOnClickListener(stickerClickListener);
        stickerView4.setOnClickListener(stickerClickListener);
        stickerView5.setOnClickListener(stickerClickListener);
        stickerView6.setOnClickListener(stickerClickListener);
        stickerView7.setOnClickListener(stickerClickListener);
        stickerView8.setOnClickListener(stickerClickListener);
        stickerView9.setOnClickListener(stickerClickListener);
        stickerView10.setOnClickListener(stickerClickListener);
        stickerView11.setOnClickListener(stickerClickListener);
        stickerView12.setOnClickListener(stickerClickListener);
        stickerView13.setOnClickListener(stickerClickListener);
        stickerView14.setOnClickListener(stickerClickListener);
        stickerView15.setOnClickListener(stickerClickListener);
        stickerView16.setOnClickListener(stickerClickListener);
        stickerView17.setOnClickListener(stickerClickListener);
        stickerView18.setOnClickListener(stickerClickListener);
        stickerView19.setOnClickListener(stickerClickListener);
        stickerView20.setOnClickListener(stickerClickListener);
        stickerView21.setOnClickListener(stickerClickListener);
        stickerView22.setOnClickListener(stickerClickListener);
        stickerView23.setOnClickListener(stickerClickListener);
        stickerView24.setOnClickListener(stickerClickListener);
        stickerView25.setOnClickListener(stickerClickListener);
        stickerView26.setOnClickListener(stickerClickListener);
        stickerView27.setOnClickListener(stickerClickListener);
        stickerView28.setOnClickListener(stickerClickListener);
        stickerView29.setOnClickListener(stickerClickListener);
        stickerView30.setOnClickListener(stickerClickListener);
        stickerView31.setOnClickListener(stickerClickListener);
        stickerView32.setOnClickListener(stickerClickListener);
        stickerView33.setOnClickListener(stickerClickListener);
        stickerView34.setOnClickListener(stickerClickListener);
        stickerView35.setOnClickListener(stickerClickListener);
        stickerView36.setOnClickListener(stickerClickListener);
        stickerView37.setOnClickListener(stickerClickListener);
        stickerView38.setOnClickListener(stickerClickListener);
        stickerView39.setOnClickListener(stickerClickListener);
        stickerView40.setOnClickListener(stickerClickListener);
        stickerView41.setOnClickListener(stickerClickListener);
        stickerView42.setOnClickListener(stickerClickListener);

        // load the ad layout
        this.adLayout = (LinearLayout) fragView.findViewById(R.id.chat_option_ad_layout);
        // create the ad view instance
        this.bannerAdView = new AdView(getActivity());
        // set ad unit id to the admob ad view
        this.bannerAdView.setAdUnitId(AdIds.admobBannerUnitId);
        // set the ad view banner size to the admob ad view
        this.bannerAdView.setAdSize(AdSize.BANNER);
        // The layout is emptied before the banner is added, so it holds one ad view at a time.
        this.adLayout.removeAllViews();
        this.adLayout.addView(this.bannerAdView);

        // set the admob ad listener
        this.bannerAdView.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int arg0) {
                // When the AdMob banner fails to load, a TWM banner replaces it in the same
                // layout. This is the only place twmAdView is set, and onPause, onResume and
                // onDestroy check it for null.
                twmAdView = new TWMAdView(getActivity(), TWMAdSize.BANNER, AdIds.twmAdKey);
                adLayout.removeAllViews();
                adLayout.addView(twmAdView);

                // load the fallback banner
                TWMAdRequest twmBannerRequest = new TWMAdRequest();
                twmAdView.loadAd(twmBannerRequest);
                super.onAdFailedToLoad(arg0);
            }
        });
        // set the ad request
        AdRequest bannerAdRequest = new AdRequest.Builder().build();
        // The listener is attached before the request is sent, so a failure reaches it.
        this.bannerAdView.loadAd(bannerAdRequest);


        // Loads the saved size and the existing slot images off the UI thread. Everything it shows
        // goes through setWidthText, setHeightText and setStickerDrawable, which post to the UI
        // thread.
        AsyncTask<Void, Integer, String> broadCaster = new AsyncTask<Void, Integer, String>() {

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("讀取資料中");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected String doInBackground(Void... args) {

                // A missing width is stored as "0". A stored width is parsed and written back
                // normalised, so "080" becomes "80". Stored values come from the apply button or
                // this task, and both write integer text.
                String size_w = preferences.getString("size_w", null);
                if (size_w == null) {
                    preferences.edit().putString("size_w", "0").commit();
                    setWidthText("0");
                } else {
                    int widthValue = Integer.parseInt(size_w);
                    size_w = String.valueOf(widthValue).toString();
                    preferences.edit().putString("size_w", size_w).commit();
                    setWidthText(size_w);
                }
                // The height is handled the same way as the width.
                String size_h = preferences.getString("size_h", null);
                if (size_h == null) {
                    preferences.edit().putString("size_h", "0").commit();
                    setHeightText("0");
                } else {
                    int heightValue = Integer.parseInt(size_h);
                    size_h = String.valueOf(heightValue).toString();
                    preferences.edit().putString("size_h", size_h).commit();
                    setHeightText(size_h);
                }

                // Visits slots 1 to 42, matching the slot constants. A slot whose name is null or
                // empty keeps the image the layout gave it.
                for (int i = 1; i < 43; i++) {
                    String currentImageFileName = OptionItemTheme.getOptionItemImage(storageDir, i);
                    // Both operands of & are evaluated, and "".equals(null) is false, so a null
                    // name fails the test without throwing.
                    if (currentImageFileName != null &
                            (!"".equals(currentImageFileName))) {
                        try {

                            // Names containing .9.png are tried as nine-patches, and all others
                            // load as plain bitmaps from the images folder.
                            if (currentImageFileName.contains(".9.png")) {
                                // decodeFile returns null for a missing or undecodable file. The
                                // next line then throws on the null bitmap, the catch below
                                // absorbs it, and that slot is left unchanged.
                                Bitmap currentBitmap = BitmapFactory.decodeFile(storageDir
                                        + File.separator + "images" + File.separator
                                        + currentImageFileName);
                                // BitmapFactory keeps a nine-patch chunk only for compiled
                                // nine-patch files. A raw .9.png yields no chunk, isNinePatchChunk
                                // returns false, and the file falls back to a plain BitmapDrawable
                                // with its border pixels shown.
                                byte[] chunk = currentBitmap.getNinePatchChunk();
                                boolean is9ImageChunk = NinePatch.isNinePatchChunk(chunk);
                                // if the 9.png has the ninepatch chunk
                                if (is9ImageChunk) {
                                    // The empty Rect gives zero padding, and null is the
                                    // drawable's source name.
                                    NinePatchDrawable drawable = new NinePatchDrawable(
                                            getResources(), currentBitmap, chunk, new Rect(), null);
                                    setStickerDrawable(i, drawable);
                                } else {
                                    // A BitmapDrawable built from a path decodes the file itself.
                                    // A file that does not decode gives a drawable with no bitmap
                                    // rather than an exception.
                                    BitmapDrawable drawable = new BitmapDrawable(getResources(),
                                            storageDir + File.separator + "images" + File.separator
                                                    + currentImageFileName);
                                    setStickerDrawable(i, drawable);
                                }
                            } else {
                                // *.png
                                BitmapDrawable drawable = new BitmapDrawable(getResources(),
                                        storageDir + File.separator + "images" + File.separator
                                                + currentImageFileName);
                                setStickerDrawable(i, drawable);
                            }
                        } catch (IllegalArgumentException exc) {

                        } catch (Exception exc) {

                        }
                    }
                }
                // The result is unused, because every UI change was already posted during the
                // loop.
                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                progressDialog.setProgress(values[0]);
            }

            @Override
            protected void onPostExecute(String result) {
                // The slot and field updates were posted during doInBackground, so they are queued
                // on the UI thread before this runs.
                progressDialog.dismiss();
                super.onPostExecute(result);
            }
        };
        // AsyncTask.execute runs tasks one at a time on a single background thread, so this load
        // and a later crop task never overlap.
        broadCaster.execute();

        // twm native ad
        this.nativeAdImage = (ImageView) fragView.findViewById(R.id.chat_option_twad_native);
        // The native ad is requested at the end of onCreateView. Of its listener's callbacks, only
        // onReceiveAd does any work.
        this.nativeAd = new TWMNativeAd(getActivity(), AdIds.twmTertiaryKey);
        this.nativeAd.setAdListener(new TWMAdViewListener() {

            @Override
            public void onDismissScreen(TWMAd arg0) {
            }

            @Override
            public void onFailedToReceiveAd(TWMAd arg0, TWMAdRequest.ErrorCode arg1) {
            }

            @Override
            public void onLeaveApplication(TWMAd arg0) {
            }

            @Override
            public void onPresentScreen(TWMAd arg0) {
            }

            @Override
            public void onReceiveAd(TWMAd arg0) {
                if (nativeAd != null) {
                    // Reads the icon and click URLs from the ad's JSON. If ICONSQUARE is missing,
                    // getString throws before nurl is read, and both fields keep their previous
                    // values.
                    nativeAdContent = nativeAd.getNativeAdContent();
                    try {
                        iconUrl = nativeAdContent.getString("ICONSQUARE");
                        clickUrl = nativeAdContent.getString("nurl");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The icon is fetched off the UI thread by downloadBitmap and set in
                    // onPostExecute. A null result leaves the view showing no image.
                    AsyncTask<String, Integer, Bitmap> broadCaster = new AsyncTask<String, Integer, Bitmap>() {

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                        }

                        @Override
                        protected Bitmap doInBackground(String... params) {
                            String url = params[0];
                            Bitmap bitmap = downloadBitmap(url);
                            return bitmap;
                        }

                        @Override
                        protected void onPostExecute(Bitmap result) {
                            nativeAdImage.setImageBitmap(result);
                            super.onPostExecute(result);
                        }
                    };
                    // The URL is passed as the task's single parameter and read back as params[0].
                    broadCaster.execute(iconUrl);

                    // The click opens clickUrl as read when the click happens; with no click URL
                    // it does nothing. FLAG_ACTIVITY_NEW_TASK lets the view's context start the
                    // activity.
                    nativeAdImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (clickUrl == null) {
                                return;
                            }
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri.parse(clickUrl));
                            v.getContext().startActivity(intent);
                        }
                    });
                }
            }

        });
        // Loading starts after the listener is set, so a received ad is handled.
        this.nativeAd.loadAd(new TWMAdRequest());

        return fragView;
    }

    /**
     * Destroys whichever ad objects exist. twmAdView exists only after the AdMob banner has
     * failed.
     */
    @Override
    public void onDestroy() {
        if (twmAdView != null)
            twmAdView.destroy();
        if (bannerAdView != null)
            bannerAdView.destroy();
        if (nativeAd != null)
            nativeAd.destroy();
        super.onDestroy();
    }

    /**
     * Only the two banner views are paused, both before the fragment's own pause.
     */
    @Override
    public void onPause() {
        if (this.twmAdView != null)
            this.twmAdView.pause();
        if (this.bannerAdView != null)
            this.bannerAdView.pause();
        super.onPause();
    }

    /**
     * The TWM banner resumes before super.onResume, and the AdMob banner resumes after it.
     */
    @Override
    public void onResume() {
        if (this.twmAdView != null)
            this.twmAdView.resume();
        super.onResume();
        if (this.bannerAdView != null)
            this.bannerAdView.resume();
    }
}
