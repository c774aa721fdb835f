/*
 * Lets the user choose, crop and optionally resize an image for each of twelve chat-attachment
 * slots of a theme, saves it into the theme's images folder, and shows banner and native ads
 * around the slots. onCreateView binds the views, loads the stored size and each slot's current
 * image on a background task, and starts the ads. Tapping a slot opens an image picker with the
 * slot number as request code. onActivityResult turns that pick into a crop request, then turns
 * the crop result into a background save that updates the slot's view. The slot number is carried
 * from the pick result to the crop result in selectedIndex, and the target size lives in a private
 * SharedPreferences file as the strings size_w and size_h.
 */
package store.linetheme.editor;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentResolver;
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rapid.decoder.BitmapDecoder;

public class ChatAttachImageFragment extends Fragment {

    /**
     * Application object cast in onCreateView; it supplies the theme directory that images are
     * written into and the backup folder used as the crop destination.
     */
    GlobalVariable appState;
    /**
     * Theme directory, read once in onCreateView; the loader reads slot files from its images
     * subfolder and ThemeEditor.applyAttachIcon receives it after each save.
     */
    String storageDir;
    /**
     * Holds the target size as decimal strings under size_w and size_h; "0" on either side means
     * the crop is copied without scaling.
     */
    SharedPreferences sizePrefs;
    /**
     * The twelve slot views, looked up by slot number 1 to 12 in setStickerDrawable,
     * setStickerNinePatch and the crop task's applyImage.
     */
    ImageView stickerImage1;
    ImageView stickerImage2;
    ImageView stickerImage3;
    ImageView stickerImage4;
    ImageView stickerImage5;
    ImageView stickerImage6;
    ImageView stickerImage7;
    ImageView stickerImage8;
    ImageView stickerImage9;
    ImageView stickerImage10;
    ImageView stickerImage11;
    ImageView stickerImage12;
    /**
     * Shared by the loading task and the crop-saving task: each onPreExecute puts a new dialog
     * here, and each finishing step dismisses whichever dialog the field holds at that moment.
     */
    ProgressDialog progressDialog;
    /**
     * Size inputs; the background loader fills them through setWidthText and setHeightText, and
     * the apply button reads them.
     */
    EditText widthInput;
    EditText heightInput;
    Button applySizeButton;
    /**
     * Holds the TWM banner first; if that banner fails, its listener empties this layout and puts
     * the fallback AdView in instead.
     */
    LinearLayout adLayout;
    /**
     * Created only in the TWM banner's failure callback, so it stays null, and the lifecycle
     * methods skip it, until that callback runs.
     */
    AdView adView;
    /**
     * Target for the native ad's icon; iconUrl and clickUrl are read from the native ad's JSON
     * content in onReceiveAd.
     */
    ImageView nativeAdImage;
    String iconUrl;
    String clickUrl;

    /**
     * Request codes given to startActivityForResult, one per slot; onActivityResult treats codes 1
     * to 12 as picks, so these must stay in that range, distinct, and different from
     * UCrop.REQUEST_CROP.
     */
    private final int stickerSlot1 = 1;
    private final int stickerSlot2 = 2;
    private final int stickerSlot3 = 3;
    private final int stickerSlot4 = 4;
    private final int stickerSlot5 = 5;
    private final int stickerSlot6 = 6;
    private final int stickerSlot7 = 7;
    private final int stickerSlot8 = 8;
    private final int stickerSlot9 = 9;
    private final int stickerSlot10 = 10;
    private final int stickerSlot11 = 11;
    private final int stickerSlot12 = 12;
    /**
     * Ad objects created in onCreateView and destroyed in onDestroy; nativeAdContent keeps the
     * JSON of the last native ad received.
     */
    TWMAdView bannerAd = null;
    TWMNativeAd nativeAd = null;
    JSONObject nativeAdContent = null;

    /**
     * Does network I/O on the calling thread, so it must run off the UI thread. Returns null when
     * an IOException occurs or the data is no image.
     */
    private Bitmap downloadBitmap(String url) {
        HttpURLConnection urlConnection = null;
        Bitmap bitmap = null;
        try {
            // A null or malformed url throws MalformedURLException, which is an IOException, so
            // the catch below returns null for it.
            URL uri = new URL(url);
            urlConnection = (HttpURLConnection) uri.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.connect();
            Bitmap originalBitmap = BitmapFactory.decodeStream(
                    urlConnection.getInputStream());
            if (originalBitmap != null) {
                bitmap = Bitmap.createScaledBitmap(originalBitmap,
                        originalBitmap.getWidth(), originalBitmap.getHeight(), true);
            }

            urlConnection.disconnect();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * Posts to the UI thread because importStickers calls it from the loader's background thread;
     * a null drawable, or an index outside 1 to 12, leaves every view unchanged.
     */
    void setStickerDrawable (final int index, final BitmapDrawable drawable) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (drawable != null) {
                    switch (index){
                        case 1:
                            stickerImage1.setImageDrawable(drawable);
                            break;
                        case 2:
                            stickerImage2.setImageDrawable(drawable);
                            break;
                        case 3:
                            stickerImage3.setImageDrawable(drawable);
                            break;
                        case 4:
                            stickerImage4.setImageDrawable(drawable);
                            break;
                        case 5:
                            stickerImage5.setImageDrawable(drawable);
                            break;
                        case 6:
                            stickerImage6.setImageDrawable(drawable);
                            break;
                        case 7:
                            stickerImage7.setImageDrawable(drawable);
                            break;
                        case 8:
                            stickerImage8.setImageDrawable(drawable);
                            break;
                        case 9:
                            stickerImage9.setImageDrawable(drawable);
                            break;
                        case 10:
                            stickerImage10.setImageDrawable(drawable);
                            break;
                        case 11:
                            stickerImage11.setImageDrawable(drawable);
                            break;
                        case 12:
                            stickerImage12.setImageDrawable(drawable);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Same slot dispatch as setStickerDrawable, used by the loader for .9.png files whose decoded
     * bitmap carries a valid nine-patch chunk.
     */
    void setStickerNinePatch (final int index, final NinePatchDrawable drawable) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (drawable != null) {
                    switch (index){
                        case 1:
                            stickerImage1.setImageDrawable(drawable);
                            break;
                        case 2:
                            stickerImage2.setImageDrawable(drawable);
                            break;
                        case 3:
                            stickerImage3.setImageDrawable(drawable);
                            break;
                        case 4:
                            stickerImage4.setImageDrawable(drawable);
                            break;
                        case 5:
                            stickerImage5.setImageDrawable(drawable);
                            break;
                        case 6:
                            stickerImage6.setImageDrawable(drawable);
                            break;
                        case 7:
                            stickerImage7.setImageDrawable(drawable);
                            break;
                        case 8:
                            stickerImage8.setImageDrawable(drawable);
                            break;
                        case 9:
                            stickerImage9.setImageDrawable(drawable);
                            break;
                        case 10:
                            stickerImage10.setImageDrawable(drawable);
                            break;
                        case 11:
                            stickerImage11.setImageDrawable(drawable);
                            break;
                        case 12:
                            stickerImage12.setImageDrawable(drawable);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Posted to the UI thread so the background loader can call it; any exception thrown by
     * setText is swallowed and the field keeps its old text.
     */
    void setWidthText (final String text) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    widthInput.setText(text);
                } catch (final IllegalArgumentException e) {

                } catch (final Exception e) {
                }
            }
        });
    }

    /**
     * Height counterpart of setWidthText, with the same UI-thread posting and swallowed
     * exceptions.
     */
    void setHeightText (final String text) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    heightInput.setText(text);
                } catch (final IllegalArgumentException e) {

                } catch (final Exception e) {
                }
            }
        });
    }

    /**
     * Callable from any thread; getActivity() must be non-null both when this is called and when
     * the posted runnable runs.
     */
    void showToast(final String text){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity().getApplicationContext(), text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Handles both steps of the image flow: a pick result with request code 1 to 12 starts a crop,
     * and a UCrop.REQUEST_CROP result saves the crop on a background task. A result code other
     * than RESULT_OK and UCrop.RESULT_ERROR, such as a cancel, skips everything here, including
     * the super call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK || resultCode == UCrop.RESULT_ERROR) {
            // Request codes 1 to 12 are the picked images for the twelve sticker slots
            if ((resultCode == Activity.RESULT_OK) & ((requestCode < 13) & (requestCode > 0)) && (data != null)) {
                final Uri imageUri = data.getData();
                // Stored because the crop result comes back later under UCrop's own request code
                // and carries no slot number; processImage and applyImage read it then.
                selectedIndex = requestCode;
                // One name per slot, used both for the crop output in the backup folder and for
                // the final file in the theme's images folder.
                String fileName = ThemeImageNames.getChatroomAttachImage(requestCode);
                // The picked content URI is turned into a filesystem path because the crop source
                // is built with Uri.fromFile; a null or empty path shows an error toast and no
                // crop starts.
                String imagePath = UriPathResolver.getPath(getActivity(), imageUri);

                if (imagePath != null && !imagePath.isEmpty()) {
                    // Keeps the read and write access the picker granted on the document for the
                    // app; a persistable grant exists from API 19 on, and only where the picker gave one.
                    final int granted = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getActivity().grantUriPermission(getActivity().getPackageName(), imageUri, granted);
                    final ContentResolver resolver = getActivity().getContentResolver();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (data.getFlags() & Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION) != 0) {
                        resolver.takePersistableUriPermission(imageUri, granted);
                    }
                    // Crop output is PNG at quality 100, the user may scale, rotate or use all
                    // gestures, and the crop frame is drawn.
                    UCrop.Options options = new UCrop.Options();
                    options.setCompressionFormat(Bitmap.CompressFormat.PNG);
                    options.setCompressionQuality(100);
                    options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
                    options.setShowCropFrame(true);
                    // The crop is written to the backup folder under the slot's file name; the
                    // save step later reads that same file, through UCrop's output URI in one
                    // branch and by rebuilding the path in the other.
                    UCrop uCrop = UCrop.of(Uri.fromFile(new File(imagePath)), Uri.fromFile(new File(appState.getBackupPath() + File.separator + fileName)))
                            .withOptions(options).withMaxResultSize(android.R.attr.maxWidth, android.R.attr.maxHeight);
                    // Starting with this fragment routes the crop result back into this method
                    // with UCrop.REQUEST_CROP.
                    uCrop.start(getActivity().getApplicationContext(), this);
                } else {
                    Toast.makeText(getActivity().getApplication().getApplicationContext(), "圖片異常", Toast.LENGTH_LONG).show();
                }
            }

            // A successful crop is saved off the UI thread while a non-cancelable spinner blocks
            // the screen until applyImage dismisses it.
            if ((resultCode == Activity.RESULT_OK) & (requestCode == UCrop.REQUEST_CROP)) {
                final Uri resUri = UCrop.getOutput(data);
                final String resUriPath = resUri.toString().replace("file:///", "/");
                AsyncTask<Void, Integer, Drawable> saveCropTask = new AsyncTask<Void, Integer, Drawable>() {
                    @Override
                    protected void onPreExecute() {
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }

                    protected Drawable doInBackground(Void... params) {
                        return processImage();
                    }

                    protected void onProgressUpdate(Integer... p) {
                        updateProgress(p);
                    }

                    protected void onPostExecute(Drawable result) {
                        applyImage(result);
                    }

                    // Runs on the background thread and returns the drawable to show, or null.
                    // Both branches put the slot's file into the theme's images folder, call
                    // applyAttachIcon, then clear the backup folder. A FileNotFoundException or
                    // IOException is printed and null is returned, so applyImage only dismisses
                    // the spinner.
                    protected Drawable processImage() {
                        Drawable stickerResult = null;
                        String width = "";
                        String height = "";
                        try {
                            width = sizePrefs.getString("size_w", "0");
                            height = sizePrefs.getString("size_h", "0");
                            // A stored size with a 0 side means the cropped image is copied unscaled
                            if (!(width.equals("0") | height.equals("0"))) {
                                // Example: with size_w "120" and size_h "80", the crop is decoded
                                // at 120 by 80 pixels, saved as PNG under the slot's file name,
                                // and the same bitmap is shown in the slot.
                                Bitmap result = BitmapDecoder.from(resUriPath.toString())
                                        .scale(Integer.parseInt(width), Integer
                                                .parseInt(height)).decode();
                                String resultPath = appState.getThemeDirectory()
                                        + File.separator + "images";
                                File file = new File(resultPath,
                                        ThemeImageNames.getChatroomAttachImage(selectedIndex));
                                FileOutputStream fOut = new FileOutputStream(file);
                                result.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                                stickerResult = new BitmapDrawable(getResources(), result);
                                fOut.flush();
                                fOut.close();
                                // Runs after the PNG is written and closed, so the theme update
                                // sees the finished file; the backup folder is cleared only once
                                // the scaled bitmap is already in memory.
                                ThemeEditor.applyAttachIcon(storageDir, selectedIndex);
                                ThemeFileUtils.clearDirectory(appState.getBackupPath());
                            } else {
                                String destFilePath = appState.getThemeDirectory()
                                        + File.separator + "images"
                                        + File.separator + ThemeImageNames.getChatroomAttachImage(selectedIndex);
                                // Copies the crop output unchanged; the source is the same backup
                                // file that UCrop.of was given as destination.
                                FileUtils.copyFile(new File(appState.getBackupPath()+ File.separator + ThemeImageNames.getChatroomAttachImage(selectedIndex)), new File(destFilePath));
                                ThemeEditor.applyAttachIcon(storageDir, selectedIndex);
                                // Loaded before the backup folder, which holds this file, is
                                // cleared, so these two steps must keep this order.
                                stickerResult = Drawable.createFromPath(resUriPath.toString());
                                ThemeFileUtils.clearDirectory(appState.getBackupPath());
                            }
                        } catch (FileNotFoundException ffe) {
                            ffe.printStackTrace();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return stickerResult;
                    }

                    protected void updateProgress(Integer... p) {
                        progressDialog.setProgress(p[0]);
                    }

                    // Runs on the UI thread: dismisses the spinner first, then, only for a
                    // non-null drawable, shows it in the slot named by selectedIndex, may show an
                    // interstitial, and shows the done toast.
                    protected void applyImage(Drawable result) {

                        progressDialog.dismiss();
                        if (result != null) {

                            switch (selectedIndex) {
                                case 1:
                                    stickerImage1.setImageDrawable(result);
                                    break;
                                case 2:
                                    stickerImage2.setImageDrawable(result);
                                    break;
                                case 3:
                                    stickerImage3.setImageDrawable(result);
                                    break;
                                case 4:
                                    stickerImage4.setImageDrawable(result);
                                    break;
                                case 5:
                                    stickerImage5.setImageDrawable(result);
                                    break;
                                case 6:
                                    stickerImage6.setImageDrawable(result);
                                    break;
                                case 7:
                                    stickerImage7.setImageDrawable(result);
                                    break;
                                case 8:
                                    stickerImage8.setImageDrawable(result);
                                    break;
                                case 9:
                                    stickerImage9.setImageDrawable(result);
                                    break;
                                case 10:
                                    stickerImage10.setImageDrawable(result);
                                    break;
                                case 11:
                                    stickerImage11.setImageDrawable(result);
                                    break;
                                case 12:
                                    stickerImage12.setImageDrawable(result);
                                    break;
                            }
                            try {
                                // random falls in 1 to 15: 1 shows the TWM interstitial, 5 the
                                // Google one with its fallback, and the other thirteen values show
                                // none, so each ad comes up about once in fifteen saves; any
                                // exception from the ad code is swallowed so the toast still
                                // appears.
                                int random = (int) (Math.random() * 15) + 1;
                                if (random == 1) {
                                    InterstitialAds.showTwmInterstitial(getActivity());
                                } else if (random == 5) {
                                    InterstitialAds.showGoogleInterstitialWithFallback(getActivity());
                                }
                            } catch (Exception e){
                            }
                            Toast.makeText(getActivity().getApplication().getApplicationContext(), "完成", Toast.LENGTH_LONG).show();
                        }
                        super.onPostExecute(result);
                    }
                };
                saveCropTask.execute();
            }
            else if (resultCode == UCrop.RESULT_ERROR) {
                Toast.makeText(getActivity().getApplication().getApplicationContext(), "圖片異常", Toast.LENGTH_LONG).show();
                final Throwable cropError = UCrop.getError(data);
                Toast.makeText(getActivity().getApplication().getApplicationContext(), cropError.getMessage(), Toast.LENGTH_LONG).show();
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds the view and starts three independent jobs: the TWM banner with its fallback, the
     * background loader for the size and slot images, and the native ad. appState, storageDir and
     * sizePrefs are set first because the listeners and the loader read them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.chathistory_attach_item_image_fragment,
                container, false);
        appState = ((GlobalVariable) getActivity().getApplicationContext());
        storageDir = appState.getThemeDirectory();
        sizePrefs = getActivity().getSharedPreferences("chathistory_attach_item_image"
                , Context.MODE_PRIVATE);

        stickerImage1 = (ImageView) v.findViewById(R.id.input_imv_sticker1);
        stickerImage2 = (ImageView) v.findViewById(R.id.input_imv_sticker2);
        stickerImage3 = (ImageView) v.findViewById(R.id.input_imv_sticker3);
        stickerImage4 = (ImageView) v.findViewById(R.id.input_imv_sticker4);
        stickerImage5 = (ImageView) v.findViewById(R.id.input_imv_sticker5);
        stickerImage6 = (ImageView) v.findViewById(R.id.input_imv_sticker6);
        stickerImage7 = (ImageView) v.findViewById(R.id.input_imv_sticker7);
        stickerImage8 = (ImageView) v.findViewById(R.id.input_imv_sticker8);
        stickerImage9 = (ImageView) v.findViewById(R.id.input_imv_sticker9);
        stickerImage10 = (ImageView) v.findViewById(R.id.input_imv_sticker10);
        stickerImage11 = (ImageView) v.findViewById(R.id.input_imv_sticker11);
        stickerImage12 = (ImageView) v.findViewById(R.id.input_imv_sticker12);
        widthInput = (EditText) v.findViewById(R.id.edit_chathistory_item_img_size_w);
        heightInput = (EditText) v.findViewById(R.id.edit_chathistory_item_img_size_h);
        applySizeButton = (Button) v.findViewById(R.id.button_chathistory_item_img_ch_pic_size);
        // Saves the typed size only when both fields are non-blank and the text differs from what
        // is stored; blank input and an unchanged pair each get their own toast and write nothing.
        applySizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String width = widthInput.getText().toString();
                String height = heightInput.getText().toString();
                if ((!width.trim().equals("")) & (!height.trim().equals(""))) {
                    // The check compares raw text, so stored "7" and typed "007" count as a
                    // change; parseInt then reduces "007" to "7", that value is written, and "7"
                    // is put back into the field.
                    if (sizePrefs.getString("size_w", "0").equals(width) & sizePrefs.getString("size_h", "0").equals(height)) {
                        showToast("長跟寬並未變動!");
                    } else {
                        // parseInt normalises the text, for example "007" becomes "7". Text that
                        // is not a whole number only shows a toast, before the prefs are written.
                        try {
                            width = String.valueOf(Integer.parseInt(width)).toString();
                            height = String.valueOf(Integer.parseInt(height)).toString();
                        } catch (NumberFormatException e) {
                            showToast("輸入的數值無效");
                            return;
                        }
                        // commit writes synchronously, so a crop saved right after this reads the
                        // new size in processImage.
                        sizePrefs.edit().putString("size_w", width).putString("size_h", height).commit();
                        showToast("設定完成!");
                        setWidthText(width);
                        setHeightText(height);
                    }
                } else {
                    showToast("輸入的數值不可為空白");
                }
            }
        });

        // All twelve views share one listener, which tells the slots apart by view id.
        stickerImage1.setOnClickListener(stickerClickListener);
        stickerImage2.setOnClickListener(stickerClickListener);
        stickerImage3.setOnClickListener(stickerClickListener);
        stickerImage4.setOnClickListener(stickerClickListener);
        stickerImage5.setOnClickListener(stickerClickListener);
        stickerImage6.setOnClickListener(stickerClickListener);
        stickerImage7.setOnClickListener(stickerClickListener);
        stickerImage8.setOnClickListener(stickerClickListener);
        stickerImage9.setOnClickListener(stickerClickListener);
        stickerImage10.setOnClickListener(stickerClickListener);
        stickerImage11.setOnClickListener(stickerClickListener);
        stickerImage12.setOnClickListener(stickerClickListener);

        adLayout = (LinearLayout) v.findViewById(R.id.chat_attach_ad_layout);
        // The TWM banner is tried first and fills the whole ad layout; its failure callback below
        // replaces it.
        bannerAd = new TWMAdView(getActivity(), TWMAdSize.BANNER, AdIds.twmAdKey);
        adLayout.removeAllViews();
        adLayout.addView(bannerAd);

        bannerAd.setAdListener(new TWMAdViewListener() {
            @Override
            public void onReceiveAd(TWMAd twmAd) {

            }

            @Override
            public void onFailedToReceiveAd(TWMAd twmAd, TWMAdRequest.ErrorCode errorCode) {
                // Fall back to an AdMob banner when the TWM banner fails
                adView = new AdView(getActivity());
                adView.setAdUnitId(AdIds.admobBannerUnitId);
                adView.setAdSize(AdSize.BANNER);
                adLayout.removeAllViews();
                adLayout.addView(adView);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                    }
                });
                // Loads the fallback banner; its listener adds nothing beyond the base failure
                // handling.
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }

            @Override
            public void onPresentScreen(TWMAd twmAd) {

            }

            @Override
            public void onDismissScreen(TWMAd twmAd) {

            }

            @Override
            public void onLeaveApplication(TWMAd twmAd) {

            }
        });
        bannerAd.loadAd(new TWMAdRequest());
        // Runs on a background thread: normalises the stored size and shows it in the inputs, then
        // loads each slot's current image. All view changes go through the runOnUiThread helpers
        // because doInBackground is off the UI thread. It returns null, and finishLoading only
        // dismisses the spinner.
        AsyncTask<Void, Integer, String> loadStickers = new AsyncTask<Void, Integer, String>() {
            @Override
            protected void onPreExecute() {
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage("讀取資料中");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
            }

            protected String doInBackground(Void... params) {
                return importStickers();
            }

            protected void onProgressUpdate(Integer... p) {
                updateProgress(p);
            }

            protected void onPostExecute(String result) {
                finishLoading(result);
            }

            protected String importStickers() {
                // A missing key is written as "0" so processImage and the apply button always find
                // a value; a stored value is passed through parseInt, so "012" is written back as
                // "12".
                String width = sizePrefs.getString("size_w", null);
                if (width == null) {
                    sizePrefs.edit().putString("size_w", "0").commit();
                    setWidthText("0");
                } else {
                    width = String.valueOf(Integer.parseInt(width)).toString();
                    sizePrefs.edit().putString("size_w", width).commit();
                    setWidthText(width);
                }
                String height = sizePrefs.getString("size_h", null);
                if (height == null) {
                    sizePrefs.edit().putString("size_h", "0").commit();
                    setHeightText("0");
                } else {
                    height = String.valueOf(Integer.parseInt(height)).toString();
                    sizePrefs.edit().putString("size_h", height).commit();
                    setHeightText(height);
                }
                // Slots 1 through 12; a null or empty name from ItemImageTheme leaves that slot's
                // view as the layout defines it.
                for (int ia = 1; ia < 13; ia++) {
                    final String fileName = ItemImageTheme
                            .getItemImage(storageDir, ia);
                    if (((fileName != null) & (!("".equals(fileName))))) {
                        try {
                            try {
                                // A .9.png file becomes a NinePatchDrawable with empty padding
                                // when its decoded bitmap holds a valid chunk, and a plain
                                // BitmapDrawable otherwise. A file that fails to decode gives a
                                // null bitmap whose getNinePatchChunk call throws
                                // NullPointerException; the outer catch takes it, that slot is
                                // skipped, and the loop goes on.
                                if (fileName.contains(".9.png")) {
                                    Bitmap bitmap = BitmapFactory.decodeFile(storageDir
                                            + File.separator + "images" + File.separator + fileName);
                                    byte[] chunk = bitmap.getNinePatchChunk();
                                    boolean result = NinePatch.isNinePatchChunk(chunk);
                                    if (result) {
                                        NinePatchDrawable patchy = new NinePatchDrawable(getResources(), bitmap, chunk, new Rect(), null);
                                        setStickerNinePatch(ia, patchy);
                                    } else {
                                        BitmapDrawable result2d = new BitmapDrawable(getResources(), storageDir
                                                + File.separator + "images" + File.separator + fileName);
                                        setStickerDrawable(ia, result2d);
                                    }
                                } else {
                                    BitmapDrawable result2d = new BitmapDrawable(getResources(), storageDir
                                            + File.separator + "images" + File.separator + fileName);
                                    setStickerDrawable(ia, result2d);
                                }
                            } catch (final IllegalArgumentException e) {

                            }

                        } catch (Exception e) {

                        }
                    }
                }

                return null;
            }

            protected void updateProgress(Integer... p) {
                progressDialog.setProgress(p[0]);
            }

            // Dismisses the spinner created in onPreExecute, whether or not any slot image loaded.
            protected void finishLoading(String result) {
                progressDialog.dismiss();
                super.onPostExecute(result);
            }
        };
        loadStickers.execute();
        // The native ad uses its own key; nothing happens until onReceiveAd, and a failure shows
        // nothing.
        nativeAdImage = (ImageView) v.findViewById(R.id.chat_attach_twad_native);
        nativeAd = new TWMNativeAd(getActivity(), AdIds.twmTertiaryKey);
        nativeAd.setAdListener(new TWMAdViewListener() {
            @Override
            public void onReceiveAd(TWMAd twmAd) {
                 if (nativeAd != null) {
                    nativeAdContent = nativeAd.getNativeAdContent();
                     try {
                        // Reads the keys ICONSQUARE and nurl; if a lookup throws, the fields keep
                        // their earlier values, null the first time, and downloadBitmap returns
                        // null for a null URL.
                        iconUrl = nativeAdContent.getString("ICONSQUARE");
                        clickUrl = nativeAdContent.getString("nurl");
                     } catch (JSONException e) {
                        e.printStackTrace();
                     }
                     AsyncTask<String , Integer , Bitmap> download = new AsyncTask<String, Integer, Bitmap>() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                        }

                        // The icon is fetched off the UI thread; onPostExecute sets the result
                        // even when null, which clears the image view.
                        protected Bitmap doInBackground(String... params) {
                            String url = params[0];
                            return downloadBitmap(url);
                        }

                        protected void onPostExecute(Bitmap result) {
                            nativeAdImage.setImageBitmap(result);
                            super.onPostExecute(result);
                        }
                    };
                    download.execute(iconUrl);

                    // The listener reads clickUrl when tapped, so a later ad's URL replaces an
                    // earlier one without a new listener being needed.
                    nativeAdImage.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // With no click URL in the ad, a tap does nothing.
                            if (clickUrl == null) {
                                return;
                            }
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            // Opens the ad's URL in whatever app handles ACTION_VIEW for it, as a
                            // new task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri.parse(clickUrl));
                            v.getContext().startActivity(intent);
                         }
                     });
                 }
            }

            @Override
            public void onFailedToReceiveAd(TWMAd twmAd, TWMAdRequest.ErrorCode errorCode) {

            }

            @Override
            public void onPresentScreen(TWMAd twmAd) {

            }

            @Override
            public void onDismissScreen(TWMAd twmAd) {

            }

            @Override
            public void onLeaveApplication(TWMAd twmAd) {

            }
        });
        nativeAd.loadAd(new TWMAdRequest());
        return v;
    }

    /**
     * Destroys each ad object that was created; adView is null unless the TWM banner failed.
     */
    @Override
    public void onDestroy() {
        if (bannerAd != null)
            bannerAd.destroy();
        if (adView != null)
            adView.destroy();
        if (nativeAd != null)
            nativeAd.destroy();
        super.onDestroy();
    }

    /**
     * Pauses the banner views that exist; adView exists only after the TWM banner failed.
     */
    @Override
    public void onPause() {
        if (bannerAd != null)
            bannerAd.pause();
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    /**
     * Resumes the TWM banner before super.onResume and the fallback banner after it.
     */
    @Override
    public void onResume() {
        if (bannerAd != null)
            bannerAd.resume();
        super.onResume();
        if (adView != null)
            adView.resume();
    }

    /**
     * A field initialiser runs when the fragment is constructed, before onCreateView, so this
     * listener is already set when onCreateView attaches it, even though it is declared further
     * down.
     */
    private View.OnClickListener stickerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // On API 19 and up the document picker is used, and its result can carry the
            // persistable grant that onActivityResult takes; the request code is the tapped slot's
            // number.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                switch (v.getId()) {
                    case R.id.input_imv_sticker1:
                        startActivityForResult(intent, stickerSlot1);
                        break;
                    case R.id.input_imv_sticker2:
                        startActivityForResult(intent, stickerSlot2);
                        break;
                    case R.id.input_imv_sticker3:
                        startActivityForResult(intent, stickerSlot3);
                        break;
                    case R.id.input_imv_sticker4:
                        startActivityForResult(intent, stickerSlot4);
                        break;
                    case R.id.input_imv_sticker5:
                        startActivityForResult(intent, stickerSlot5);
                        break;
                    case R.id.input_imv_sticker6:
                        startActivityForResult(intent, stickerSlot6);
                        break;
                    case R.id.input_imv_sticker7:
                        startActivityForResult(intent, stickerSlot7);
                        break;
                    case R.id.input_imv_sticker8:
                        startActivityForResult(intent, stickerSlot8);
                        break;
                    case R.id.input_imv_sticker9:
                        startActivityForResult(intent, stickerSlot9);
                        break;
                    case R.id.input_imv_sticker10:
                        startActivityForResult(intent, stickerSlot10);
                        break;
                    case R.id.input_imv_sticker11:
                        startActivityForResult(intent, stickerSlot11);
                        break;
                    case R.id.input_imv_sticker12:
                        startActivityForResult(intent, stickerSlot12);
                        break;
                }
            } else {
                // Below API 19 a GET_CONTENT picker for images is used; if no activity can handle
                // it, the tap does nothing.
                PackageManager packageManager = getActivity().getApplication().getApplicationContext()
                        .getPackageManager();
                Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                galleryIntent.setType("image/*");
                List<ResolveInfo> list = packageManager.queryIntentActivities(galleryIntent,
                        PackageManager.MATCH_DEFAULT_ONLY);
                if (list.size() <= 0)
                    return;
                Intent chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
                chooserIntent.setType("image/*");
                Intent.createChooser(chooserIntent, getResources().getString(R.string.intent_select_png));
                switch (v.getId()) {
                    case R.id.input_imv_sticker1:
                        startActivityForResult(galleryIntent, stickerSlot1);
                        break;
                    case R.id.input_imv_sticker2:
                        startActivityForResult(galleryIntent, stickerSlot2);
                        break;
                    case R.id.input_imv_sticker3:
                        startActivityForResult(galleryIntent, stickerSlot3);
                        break;
                    case R.id.input_imv_sticker4:
                        startActivityForResult(galleryIntent, stickerSlot4);
                        break;
                    case R.id.input_imv_sticker5:
                        startActivityForResult(galleryIntent, stickerSlot5);
                        break;
                    case R.id.input_imv_sticker6:
                        startActivityForResult(galleryIntent, stickerSlot6);
                        break;
                    case R.id.input_imv_sticker7:
                        startActivityForResult(galleryIntent, stickerSlot7);
                        break;
                    case R.id.input_imv_sticker8:
                        startActivityForResult(galleryIntent, stickerSlot8);
                        break;
                    case R.id.input_imv_sticker9:
                        startActivityForResult(galleryIntent, stickerSlot9);
                        break;
                    case R.id.input_imv_sticker10:
                        startActivityForResult(galleryIntent, stickerSlot10);
                        break;
                    case R.id.input_imv_sticker11:
                        startActivityForResult(galleryIntent, stickerSlot11);
                        break;
                    case R.id.input_imv_sticker12:
                        startActivityForResult(galleryIntent, stickerSlot12);
                        break;
                }
            }
        }
    };
    /**
     * Slot number from the last pick result, read by the crop-saving task; it is 0 until the first
     * pick, and no slot view case matches 0.
     */
    int selectedIndex = 0;
}
