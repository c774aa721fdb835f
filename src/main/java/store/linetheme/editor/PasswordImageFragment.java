/*
 * Lets the user pick an image for each of eight passcode slots, crop it, optionally scale it to a
 * saved width and height, and write it into the theme's images folder. onCreateView wires the
 * views, the size form and a banner ad, then loads the saved sizes and existing slot images in a
 * background task. A slot click starts an image picker whose request code is the slot number.
 * onActivityResult records that slot in selectedSlot and starts a UCrop crop into the backup
 * folder. When the crop returns, ChangeImgTask scales or copies the crop into the theme, updates
 * the theme JSON for that slot, clears the backup folder and shows the result.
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
import com.taiwanmobile.pt.adp.view.TWMAdRequest;
import com.taiwanmobile.pt.adp.view.TWMAdSize;
import com.taiwanmobile.pt.adp.view.TWMAdView;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import rapid.decoder.BitmapDecoder;

public class PasswordImageFragment extends Fragment {

    /**
     * Set in onCreateView from the application context; supplies the theme directory and the
     * backup path used as crop scratch space.
     */
    GlobalVariable app;
    /**
     * Theme directory read once in onCreateView; used to load slot images and for
     * ThemeJsonEditor.setPasscodeIcon, while ChangeImgTask asks app for the directory again when
     * it writes files.
     */
    String imageDir;
    /**
     * Shared by both background tasks: each onPreExecute creates a new dialog here and each
     * onPostExecute dismisses whatever this field holds.
     */
    ProgressDialog progressDialog;
    /**
     * The "password_image" preferences file, holding size_w and size_h as decimal strings; a value
     * of "0" means the cropped image is copied without scaling.
     */
    SharedPreferences prefs;

    LinearLayout adLayout;
    AdView adView;
    /**
     * Stays null unless the AdMob banner fails to load, which is why the lifecycle methods check
     * it before use.
     */
    TWMAdView twmAdView = null;

    /**
     * These fields only display the sizes; the values ChangeImgTask uses are the ones committed to
     * prefs.
     */
    EditText widthInput;
    EditText heightInput;

    /**
     * stickerViewN shows the image of slot N; showSticker and ChangeImgTask.onPostExecute both
     * rely on this N-to-view mapping.
     */
    ImageView stickerView1;
    ImageView stickerView2;
    ImageView stickerView3;
    ImageView stickerView4;
    ImageView stickerView5;
    ImageView stickerView6;
    ImageView stickerView7;
    ImageView stickerView8;

    Button applyButton;


    /**
     * Request codes equal slot numbers, so onActivityResult treats any code from 1 to 8 as a
     * picker result and uses the code itself as the slot. Each one must stay distinct from
     * UCrop.REQUEST_CROP.
     */
    private final int  slotIndex1 = 1;
    private final int  slotIndex2 = 2;
    private final int  slotIndex3 = 3;
    private final int  slotIndex4 = 4;
    private final int  slotIndex5 = 5;
    private final int  slotIndex6 = 6;
    private final int  slotIndex7 = 7;
    private final int  slotIndex8 = 8;

    /**
     * Written when a picker result arrives and read later, after the crop returns, by
     * ChangeImgTask; this carries the slot between the two results. It stays 0 until the first
     * pick.
     */
    int selectedSlot = 0;


    /**
     * Called from the loadImgConfig background thread, so the view update is posted to the UI
     * thread. A null drawable, or a slot outside 1 to 8, changes nothing.
     */
    void showSticker(final int slot, final BitmapDrawable drawable){
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (drawable != null){
                    switch (slot) {
                        case 1:
                            stickerView1.setImageDrawable(drawable);
                            break;
                        case 2:
                            stickerView2.setImageDrawable(drawable);
                            break;
                        case 3:
                            stickerView3.setImageDrawable(drawable);
                            break;
                        case 4:
                            stickerView4.setImageDrawable(drawable);
                            break;
                        case 5:
                            stickerView5.setImageDrawable(drawable);
                            break;
                        case 6:
                            stickerView6.setImageDrawable(drawable);
                            break;
                        case 7:
                            stickerView7.setImageDrawable(drawable);
                            break;
                        case 8:
                            stickerView8.setImageDrawable(drawable);
                            break;
                    }
                }
            }});
    }

    /**
     * Same dispatch as the BitmapDrawable overload, used when a slot's file carries a valid
     * nine-patch chunk.
     */
    void showSticker(final int slot, final NinePatchDrawable drawable){
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (drawable != null){
                    switch (slot) {
                        case 1:
                            stickerView1.setImageDrawable(drawable);
                            break;
                        case 2:
                            stickerView2.setImageDrawable(drawable);
                            break;
                        case 3:
                            stickerView3.setImageDrawable(drawable);
                            break;
                        case 4:
                            stickerView4.setImageDrawable(drawable);
                            break;
                        case 5:
                            stickerView5.setImageDrawable(drawable);
                            break;
                        case 6:
                            stickerView6.setImageDrawable(drawable);
                            break;
                        case 7:
                            stickerView7.setImageDrawable(drawable);
                            break;
                        case 8:
                            stickerView8.setImageDrawable(drawable);
                            break;
                    }
                }
            }});


    }

    /**
     * Posts the text to the UI thread because loadImgConfig calls this from its background thread.
     * Any exception is swallowed so the caller carries on.
     */
    void setWidthText(final String text){
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    widthInput.setText(text);
                } catch (IllegalArgumentException ex1) {
                }catch (Exception ex2) {
                }
            }});

    }

    /**
     * Height counterpart of setWidthText, with the same UI-thread posting and swallowed
     * exceptions.
     */
    void setHeightText(final String text){
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    heightInput.setText(text);
                } catch (IllegalArgumentException ex1) {
                }catch (Exception ex2) {
                }
            }});
    }

    /**
     * When called from the apply button, which already runs on the UI thread, runOnUiThread runs
     * the toast at once.
     */
    void showToast(final String message){

        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(getActivity().getApplicationContext(),message, Toast.LENGTH_LONG).show();
            }});

    }

    /**
     * Maps the clicked view's id to its slot's request code and starts an image picker. An id that
     * matches no slot starts nothing.
     */
    private View.OnClickListener stickerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // From KitKat on, ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE is used. Its result may
            // offer the persistable grant that onActivityResult takes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent chooseImageIntent = new Intent(
                        Intent.ACTION_OPEN_DOCUMENT);
                chooseImageIntent.addCategory(Intent.CATEGORY_OPENABLE);
                chooseImageIntent.setType("image/*");
                switch (v.getId()) {
                    case R.id.pass_imv_sticker1:
                        startActivityForResult(chooseImageIntent, slotIndex1);
                        break;
                    case R.id.pass_imv_sticker2:
                        startActivityForResult(chooseImageIntent, slotIndex2);
                        break;
                    case R.id.pass_imv_sticker3:
                        startActivityForResult(chooseImageIntent, slotIndex3);
                        break;
                    case R.id.pass_imv_sticker4:
                        startActivityForResult(chooseImageIntent, slotIndex4);
                        break;
                    case R.id.pass_imv_sticker5:
                        startActivityForResult(chooseImageIntent, slotIndex5);
                        break;
                    case R.id.pass_imv_sticker6:
                        startActivityForResult(chooseImageIntent, slotIndex6);
                        break;
                    case R.id.pass_imv_sticker7:
                        startActivityForResult(chooseImageIntent, slotIndex7);
                        break;
                    case R.id.pass_imv_sticker8:
                        startActivityForResult(chooseImageIntent, slotIndex8);
                        break;
                    default:
                        break;
                }
            }
            else{
                // Before KitKat, the code first asks the package manager whether any activity can
                // handle ACTION_GET_CONTENT for images.
                PackageManager packageManager = getActivity().getApplication()
                        .getApplicationContext().getPackageManager();
                Intent queryIntent = new Intent(
                        Intent.ACTION_GET_CONTENT);
                queryIntent.setType("image/*");
                List<ResolveInfo> list = packageManager.queryIntentActivities(
                        queryIntent, PackageManager.MATCH_DEFAULT_ONLY);

                // With no matching activity, the click does nothing and shows no message.
                if (list.size() > 0) {
                    Intent chooseImageIntent = new Intent(
                            Intent.ACTION_GET_CONTENT);
                    chooseImageIntent.setType("image/*");

                    // The chooser's title comes from a string resource. The slot travels only as
                    // the request code.
                    chooseImageIntent = Intent.createChooser(chooseImageIntent,
                            getResources().getString(R.string.intent_select_png));
                    switch (v.getId()) {
                        case R.id.pass_imv_sticker1:
                            startActivityForResult(chooseImageIntent, slotIndex1);
                            break;
                        case R.id.pass_imv_sticker2:
                            startActivityForResult(chooseImageIntent, slotIndex2);
                            break;
                        case R.id.pass_imv_sticker3:
                            startActivityForResult(chooseImageIntent, slotIndex3);
                            break;
                        case R.id.pass_imv_sticker4:
                            startActivityForResult(chooseImageIntent, slotIndex4);
                            break;
                        case R.id.pass_imv_sticker5:
                            startActivityForResult(chooseImageIntent, slotIndex5);
                            break;
                        case R.id.pass_imv_sticker6:
                            startActivityForResult(chooseImageIntent, slotIndex6);
                            break;
                        case R.id.pass_imv_sticker7:
                            startActivityForResult(chooseImageIntent, slotIndex7);
                            break;
                        case R.id.pass_imv_sticker8:
                            startActivityForResult(chooseImageIntent, slotIndex8);
                            break;
                        default:
                            break;
                    }

                }
            }

        }
    };

    /**
     * Handles two steps. A picker result (code 1 to 8) starts a crop, and the crop result
     * (UCrop.REQUEST_CROP) starts ChangeImgTask. Results that are neither RESULT_OK nor
     * UCrop.RESULT_ERROR, such as a cancelled picker, are ignored entirely and never reach super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 1 to 8 are picker results, one per sticker slot. The crop result arrives
        // under UCrop.REQUEST_CROP and is handled below, as is a crop error.
        if (resultCode == Activity.RESULT_OK || resultCode == UCrop.RESULT_ERROR) {
            if (resultCode == Activity.RESULT_OK
                    && (requestCode < 9)
                    & (requestCode > 0)) {
                if (data != null) {
                    Uri resultUri = data.getData();
                    // Must be set here because the crop result that follows carries no slot of its
                    // own.
                    selectedSlot = requestCode;
                    // The slot's file name is used twice: as the crop destination in the backup
                    // folder and as the final name under the theme's images folder.
                    String imageSlot = ThemeImageNames.getPasswordImage(selectedSlot);
                    // The picked URI is resolved to a filesystem path because UCrop is handed a
                    // file URI built from it. A null or empty path shows a toast and no crop
                    // starts.
                    String inFilePath = UriPathResolver.getPath(getActivity(), resultUri);
                    boolean invalidPath = inFilePath == null || inFilePath.isEmpty();

                    if (invalidPath) {
                        Toast.makeText(
                                getActivity().getApplication().getApplicationContext(),
                                "圖片異常", Toast.LENGTH_LONG).show();
                    } else {
                        // Keeps only the read and write grant bits that the picker put on the
                        // result intent.
                        final int granted = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        getActivity().grantUriPermission(getActivity().getPackageName(), resultUri, granted);
                        // ACTION_OPEN_DOCUMENT is used on KitKat and later so that this
                        // persistable grant can be taken for the picked URI, where offered.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (data.getFlags() & Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION) != 0) {
                            getActivity().getContentResolver().takePersistableUriPermission(resultUri, granted);
                        }

                        // Crop the picked image into the backup folder as PNG
                        UCrop.Options options = new UCrop.Options();
                        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
                        options.setCompressionQuality(100);
                        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
                        options.setShowCropFrame(true);
                        // The crop writes a PNG into the backup folder under the slot's file name.
                        // Passing this fragment to start makes the crop result come back to this
                        // onActivityResult under UCrop.REQUEST_CROP.
                        UCrop.of(Uri.fromFile(new File(inFilePath)), Uri.fromFile(new File(app.getBackupPath() + File.separator + imageSlot)))
                                .withOptions(options)
                                .withMaxResultSize(android.R.attr.maxWidth, android.R.attr.maxHeight)
                                .start(getActivity().getApplicationContext(), this);

                    }

                }
            }
            // After a picker result this test is also evaluated. Because request codes 1 to 8
            // differ from UCrop.REQUEST_CROP, only one of the two branches runs for a given
            // result.
            if (resultCode == Activity.RESULT_OK
                    && requestCode == UCrop.REQUEST_CROP) {

                final String outputPath = UCrop.getOutput(data).toString().replace("file:///", "/");

                // Does the file work off the UI thread and returns the drawable to show. It
                // returns null when a file step fails before the drawable is built.
                class ChangeImgTask extends AsyncTask<Void, Integer, Drawable> {

                    @Override
                    protected Drawable doInBackground(Void... args) {
                        Drawable croppedImage = null;
                        FileOutputStream fileOutputStream = null;
                        // These are the sizes committed by the apply button or normalised by
                        // loadImgConfig. "0" is the default when neither has run.
                        String imgWidth = prefs.getString("size_w",  "0");
                        String imgHeight = prefs.getString("size_h", "0");
                        try {
                            // When a stored size is "0", no target size is set, and the
                            // cropped file is copied unchanged. Otherwise both strings are parsed
                            // as ints and passed on; with size_w "120" and size_h "80", that is
                            // 120 and 80.
                            if (!(imgWidth.equals("0") | imgHeight.equals("0"))) {
                                // Decodes the crop scaled to exactly the stored width and height,
                                // then writes it as PNG into the theme's images folder under the
                                // slot's name, replacing any earlier file of that name.
                                Bitmap bitmap = BitmapDecoder.from(outputPath.toString()).scale(Integer.parseInt(imgWidth), Integer.parseInt(imgHeight)).decode();
                                String settingDir = app.getThemeDirectory() + File.separator + "images";
                                File imgFile = new File(settingDir, ThemeImageNames.getPasswordImage(selectedSlot));
                                fileOutputStream = new FileOutputStream(imgFile);
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                                croppedImage = new BitmapDrawable(getResources(), bitmap);
                                fileOutputStream.flush();
                                fileOutputStream.close();
                                // Records the slot's image in the theme JSON under imageDir.
                                // Clearing the backup folder afterwards deletes the cropped file,
                                // so it must come after every read of that file.
                                ThemeJsonEditor.setPasscodeIcon(imageDir, selectedSlot);
                                ThemeFileUtils.clearDirectory(app.getBackupPath());
                            } else {
                                String copyTo = app.getThemeDirectory() + File.separator + "images" + File.separator + ThemeImageNames.getPasswordImage(selectedSlot);
                                // The source here is the crop destination built in the picker
                                // branch (backup path plus the slot's file name), so both places
                                // must use ThemeImageNames.getPasswordImage with the same slot.
                                FileUtils.copyFile(new File(app.getBackupPath() + File.separator + ThemeImageNames.getPasswordImage(selectedSlot)), new File(copyTo));
                                ThemeJsonEditor.setPasscodeIcon(imageDir, selectedSlot);
                                // The drawable is built from the crop output before clearDirectory
                                // runs. Reversing the two lines would leave nothing to read.
                                croppedImage = Drawable.createFromPath(outputPath.toString());
                                ThemeFileUtils.clearDirectory(app.getBackupPath());
                            }


                        } catch (FileNotFoundException ex1) {
                            ex1.printStackTrace();
                        } catch (IOException ex2) {
                            ex2.printStackTrace();
                        }
                        return croppedImage;
                    }

                    @Override
                    protected void onPreExecute() {
                        // A non-cancellable spinner blocks further input while the image is
                        // written.
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }

                    @Override
                    protected void onPostExecute(Drawable result) {
                        progressDialog.dismiss();
                        // With a null result only the dialog is dismissed; the slot keeps its old
                        // image.
                        if(result != null) {
                            switch (selectedSlot) {
                                case 1:
                                    stickerView1.setImageDrawable(result);
                                    break;
                                case 2:
                                    stickerView2.setImageDrawable(result);
                                    break;
                                case 3:
                                    stickerView3.setImageDrawable(result);
                                    break;
                                case 4:
                                    stickerView4.setImageDrawable(result);
                                    break;
                                case 5:
                                    stickerView5.setImageDrawable(result);
                                    break;
                                case 6:
                                    stickerView6.setImageDrawable(result);
                                    break;
                                case 7:
                                    stickerView7.setImageDrawable(result);
                                    break;
                                case 8:
                                    stickerView8.setImageDrawable(result);
                                    break;
                            }

                            try {
                                // Math.random() times 15 lies in [0, 15). Adding 1 and truncating
                                // gives an int from 1 to 15, so each of the two interstitials
                                // below is tried with a chance of 1 in 15.
                                int randomResult = (int) ((Math.random() * 15) + 1);
                                if (randomResult == 1) {
                                    InterstitialAds.showTwmInterstitial(getActivity());
                                } else if (randomResult == 5) {
                                    InterstitialAds.showGoogleInterstitialWithFallback(getActivity());
                                }
                            } catch (Exception ex) {
                                //do nothing
                            }
                            Toast.makeText(getActivity().getApplication().getApplicationContext(), "完成", Toast.LENGTH_LONG).show();
                        }
                        super.onPostExecute(result);
                    }

                    @Override
                    protected void onProgressUpdate(Integer... values) {
                        progressDialog.setProgress(values[0]);
                    }
                }

                // Started from onActivityResult on the UI thread, as AsyncTask requires, so that
                // onPreExecute and onPostExecute can touch views.
                ChangeImgTask changeImgTask = new ChangeImgTask();

                changeImgTask.execute();

            }
            else {
                // A crop error shows the same toast as an unresolvable picker path, and no file is
                // written.
                if (resultCode == UCrop.RESULT_ERROR) {
                    Toast.makeText(
                            getActivity().getApplication().getApplicationContext(),
                            "圖片異常", Toast.LENGTH_LONG).show();
                    UCrop.getError(data);
                }

            }
            // Reached only for RESULT_OK or UCrop.RESULT_ERROR results, because it sits inside the
            // outer check.
            super.onActivityResult(requestCode, resultCode, data);
        }


    }

    /**
     * Order matters here: app, imageDir and prefs are assigned before loadImgConfig starts, since
     * that task reads all three. The sticker views are bound before it starts because showSticker
     * posts updates to them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.password_img_fragment, container, false);

        app = (GlobalVariable)getActivity().getApplicationContext();
        imageDir = app.getThemeDirectory();
        prefs = getActivity().getSharedPreferences("password_image", Context.MODE_PRIVATE);

        stickerView1 = (ImageView)view.findViewById(R.id.pass_imv_sticker1);
        stickerView2 = (ImageView)view.findViewById(R.id.pass_imv_sticker2);
        stickerView3 = (ImageView)view.findViewById(R.id.pass_imv_sticker3);
        stickerView4 = (ImageView)view.findViewById(R.id.pass_imv_sticker4);
        stickerView5 = (ImageView)view.findViewById(R.id.pass_imv_sticker5);
        stickerView6 = (ImageView)view.findViewById(R.id.pass_imv_sticker6);
        stickerView7 = (ImageView)view.findViewById(R.id.pass_imv_sticker7);
        stickerView8 = (ImageView)view.findViewById(R.id.pass_imv_sticker8);

        stickerView1.setOnClickListener(stickerClickListener);
        stickerView2.setOnClickListener(stickerClickListener);
        stickerView3.setOnClickListener(stickerClickListener);
        stickerView4.setOnClickListener(stickerClickListener);
        stickerView5.setOnClickListener(stickerClickListener);
        stickerView6.setOnClickListener(stickerClickListener);
        stickerView7.setOnClickListener(stickerClickListener);
        stickerView8.setOnClickListener(stickerClickListener);

        widthInput = (EditText)view.findViewById(R.id.edit_password_img_size_w);
        heightInput = (EditText)view.findViewById(R.id.edit_password_img_size_h);

        applyButton = (Button)view.findViewById(R.id.button_password_img_ch_pic_size);

        // Validates the two inputs in turn: blank, then unchanged, then numeric. Only then are
        // both sizes committed together.
        applyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String widthText = widthInput.getText().toString();
                String heightText = heightInput.getText().toString();

                // Trimming means input made only of spaces counts as blank.
                if (widthText.trim().equals("") || heightText.trim().equals("")) {
                    showToast("輸入的數值不可為空白");

                }
                else {
                    // Compares raw text with the stored strings, so typing "007" when "7" is
                    // stored counts as a change. It then goes on to store "7".
                    if(prefs.getString("size_w",  "0").equals(widthText)
                            & prefs.getString("size_h",  "0").equals(heightText)){
                        showToast("長跟寬並未變動!");
                    }
                    else {
                        // Parsing and formatting again stores the canonical int form, so "007" is
                        // saved and shown as "7". Text that is not an int only shows a toast.
                        String sizeW, sizeH;
                        try {
                            sizeW = String.valueOf(Integer.parseInt(widthText)).toString();
                            sizeH = String.valueOf(Integer.parseInt(heightText)).toString();
                        } catch (NumberFormatException e) {
                            showToast("輸入的數值無效");
                            return;
                        }
                        // commit writes synchronously, so a ChangeImgTask started afterwards reads
                        // the new sizes.
                        prefs.edit().putString("size_w", sizeW).putString("size_h", sizeH).commit();
                        showToast( "設定完成!");
                        // Rewrites the fields with the normalised values, so "007" is shown as
                        // "7".
                        setWidthText(sizeW);
                        setHeightText(sizeH);
                    }
                }

            }
        });


        // The layout is emptied before each add so that it holds one banner at a time, first the
        // AdView and then, if that fails, its replacement.
        adLayout = (LinearLayout)view.findViewById(R.id.password_img_ad_layout);
        adView = new AdView(getActivity());
        adView.setAdUnitId(AdIds.admobBannerUnitId);
        adView.setAdSize(AdSize.BANNER);
        adLayout.removeAllViews();
        adLayout.addView(adView);
        adView.setAdListener(new AdListener(){

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Assigning twmAdView here is what lets onPause, onResume and onDestroy manage the
                // replacement banner.
                twmAdView = new TWMAdView(getActivity(), TWMAdSize.BANNER, AdIds.twmAdKey);
                adLayout.removeAllViews();
                adLayout.addView(twmAdView);
                twmAdView.loadAd(new TWMAdRequest());
                super.onAdFailedToLoad(errorCode);

            }}
        );
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Runs off the UI thread. It normalises and stores the saved sizes, shows them in the
        // inputs, and loads the existing image of each slot through the UI-posting helpers.
        class loadImgConfig extends AsyncTask<Void, Integer, String>
        {

            @Override
            protected String doInBackground(Void... arg0)
            {
                // A null value means no size was ever saved. Storing "0" gives ChangeImgTask a
                // defined value that means no scaling.
                String widthValue = prefs.getString("size_w", null);
                if (widthValue == null) {
                    widthValue = "0";
                    prefs.edit().putString("size_w", widthValue).commit();
                    setWidthText(widthValue);
                } else {
                    // A saved value is parsed and stored back in canonical form; for example
                    // "0120" becomes "120".
                    widthValue = String.valueOf(Integer.parseInt(widthValue)).toString();
                    prefs.edit().putString("size_w", widthValue).commit();
                    setWidthText(widthValue);
                }
                String heightValue = prefs.getString("size_h", null);
                if (heightValue == null) {
                    heightValue = "0";
                    prefs.edit().putString("size_h", heightValue).commit();
                    setHeightText(heightValue);
                } else {
                    heightValue = String.valueOf(Integer.parseInt(heightValue)).toString();
                    prefs.edit().putString("size_h", heightValue).commit();
                    setHeightText(heightValue);
                }

                // d runs over slots 1 to 8, matching stickerView1 to stickerView8 in showSticker.
                for (int d = 1; d < 9; d++) {


                    // PasscodeTheme returns the slot's file name, which is looked up under the
                    // theme's images folder; a null or empty name leaves the slot's view
                    // unchanged.
                    String stickerImage = PasscodeTheme.getPasscodeImage(imageDir, d);
                    boolean exist = stickerImage != null & !"".equals(stickerImage);

                    if (exist) {
                        try {
                            try {
                                // For a ".9.png" name the bitmap is decoded to read its nine-patch
                                // chunk. A valid chunk yields a NinePatchDrawable with empty
                                // padding; otherwise the file is shown as a plain bitmap.
                                if (stickerImage.contains(".9.png")) {
                                    Bitmap bitmap = BitmapFactory.decodeFile(imageDir + File.separator + "images" + File.separator + stickerImage);
                                    byte[] chunk = bitmap.getNinePatchChunk();
                                    if (NinePatch.isNinePatchChunk(chunk)) {
                                        NinePatchDrawable ninePatchDrawable = new NinePatchDrawable(getResources(), bitmap, chunk, new Rect(), null);
                                        showSticker(d, ninePatchDrawable);
                                    } else {
                                        BitmapDrawable bmp = new BitmapDrawable(getResources(), imageDir + File.separator + "images" + File.separator + stickerImage);
                                        showSticker(d, bmp);
                                    }

                                } else {
                                    // Files that are not nine-patch are loaded straight from their
                                    // path into a BitmapDrawable.
                                    BitmapDrawable bmp = new BitmapDrawable(getResources(), imageDir + File.separator + "images" + File.separator + stickerImage);
                                    showSticker(d, bmp);
                                }
                            } catch (IllegalArgumentException ex3) {
                            }
                        }catch (Exception ex2) {
                        }


                    }
                }

                return null;
            }

            @Override
            protected void onPreExecute() {
                // Unlike ChangeImgTask's dialog, this spinner carries a loading message while the
                // slots are read.
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("讀取資料中");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            protected void onProgressUpdate(Integer... progress)
            {
                progressDialog.setProgress(progress[0]);
            }

            @Override
            protected void onPostExecute(String result) {
                progressDialog.dismiss();
                super.onPostExecute(result);
            }
        }

        new loadImgConfig().execute();


        return view;
    }

    /**
     * Both banners are destroyed. twmAdView is non-null only if the AdMob banner failed to load.
     */
    @Override
    public void onDestroy() {

        if (twmAdView != null) {
            twmAdView.destroy();
        }
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }

    /**
     * Pauses whichever banners exist before the fragment pauses.
     */
    @Override
    public void onPause() {

        if (twmAdView != null) {
            twmAdView.pause();
        }
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    /**
     * The TWMAdView resumes before super.onResume and the AdView after it; both checks skip a
     * banner that was never created.
     */
    @Override
    public void onResume() {

        if (twmAdView != null) {
            twmAdView.resume();
        }
        super.onResume();

        if (adView != null) {
            adView.resume();
        }
    }



}
