/*
 * Lets the user choose an image, crop it with UCrop, optionally scale it to a saved width and
 * height, and store it as the theme's navigation header background
 * (ThemeImageNames.getNavigationBarImage(14)). onCreateView binds the views and the size button,
 * loads an ad banner, and starts a background task that normalises the saved size and shows the
 * current background. Tapping the image opens a picker. onActivityResult then runs twice: the pick
 * result starts UCrop, which writes into the backup folder, and the crop result starts a task that
 * copies or scales that file into the theme's images folder, records it with ThemeFileEditor, and
 * empties the backup folder. The prefs file and the shared progressDialog field link these steps.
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
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import rapid.decoder.BitmapDecoder;

public class NavigationBarBgImgFragment extends Fragment {

    /**
     * Private prefs file "navigationBar_BG_IMG" with keys size_w and size_h, stored as decimal
     * strings. "0" in either key means the cropped image is saved unscaled.
     */
    SharedPreferences prefs;
    ImageView bgImageView;
    Button sizeButton;
    EditText widthEdit;
    EditText heightEdit;
    /**
     * Shared by both AsyncTasks. Each task's onPreExecute assigns a new dialog, and its
     * onPostExecute dismisses whichever dialog the field holds at that moment.
     */
    ProgressDialog progressDialog;
    /**
     * Cached from appState in onCreateView. It is used for the ThemeFileEditor call and for
     * loading the current image, while the save paths call appState.getThemeDirectory() directly.
     */
    String themeDir;
    GlobalVariable appState;

    /**
     * Marks the picker's result. The crop result returns under UCrop.REQUEST_CROP instead, and
     * onActivityResult tells the two rounds apart by this code.
     */
    private final int pickRequestCode = 1;

    /**
     * The TWM banner is always created. adView is created only when that banner fails to load, so
     * it may stay null, and the lifecycle methods check for that.
     */
    TWMAdView twmAdView = null;
    AdView adView;
    LinearLayout adLayout;

    /**
     * Both overloads post to the UI thread because loadSavedSize calls them from doInBackground. A
     * null drawable leaves the current image in place.
     */
    void showBackground(final BitmapDrawable img) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (null != img)
                    bgImageView.setImageDrawable(img);
            }
        });
    }

    void showBackground(final NinePatchDrawable img) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (null != img)
                    bgImageView.setImageDrawable(img);
            }
        });
    }

    /**
     * Called both from the background task and from the click listener, so the update is always
     * posted to the UI thread. Any exception from setText is swallowed.
     */
    void setWidthText(final String data) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    widthEdit.setText(data);
                } catch (IllegalArgumentException e) {
                } catch (Exception e) {
                }
            }
        });
    }

    void setHeightText(final String data) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    heightEdit.setText(data);
                } catch (IllegalArgumentException e) {
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Posts the toast to the UI thread. getActivity() must be non-null when this runs, that is,
     * the fragment must still be attached.
     */
    void showToast(final String warn) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getActivity().getApplicationContext(), warn, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Works in two rounds. The picker result (pickRequestCode) starts UCrop, and UCrop's result
     * (UCrop.REQUEST_CROP) then saves the cropped file into the theme. Only RESULT_OK results
     * and crop errors are handled at all.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results such as a cancelled picker fall outside this check and are ignored completely,
        // including the super call.
        if (resultCode == Activity.RESULT_OK || resultCode == UCrop.RESULT_ERROR) {
            File pickedFile = null;
            // First round: a picked image with data present.
            if (resultCode == Activity.RESULT_OK && requestCode == pickRequestCode && data != null) {
                Uri uri = data.getData();
                // Index 14 is "header_bg_pattern.png". The crop output takes the final theme file
                // name, so the save step can copy it under the same name.
                String cropImageName = ThemeImageNames.getNavigationBarImage(14);
                // UriPathResolver maps the content Uri to a filesystem path. A null or empty path
                // shows the image-error toast, and no crop is started.
                String path = UriPathResolver.getPath(getActivity(), uri);

                if (path == null || path.isEmpty()) {
                    Toast.makeText(getActivity().getApplication().getApplicationContext(), "圖片異常",
                            Toast.LENGTH_LONG).show();

                } else {
                    pickedFile = new File(path);
                    // Keeps the read/write access the picker granted on the document after this
                    // result is handled; persistable from API 19 on, where the picker offers it.
                    final int granted = data.getFlags() & (Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Passes the flags the picker set to this app's own package for the same uri.
                    getActivity().grantUriPermission(getActivity().getPackageName(), uri, granted);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (data.getFlags() & Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION) != 0) {
                        getActivity().getContentResolver().takePersistableUriPermission(uri, granted);
                    }

                    // PNG output keeps the crop lossless, and it matches the .png theme file name
                    // it is saved under.
                    UCrop.Options options = new UCrop.Options();
                    options.setCompressionFormat(Bitmap.CompressFormat.PNG);
                    options.setCompressionQuality(100);
                    options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
                    options.setShowCropFrame(true);

                    // UCrop reads the resolved file and writes to
                    // backupPath/header_bg_pattern.png. The crop round reads that same file, so
                    // both places must keep using getNavigationBarImage(14). Passing this fragment
                    // routes UCrop's result back to this onActivityResult.
                    UCrop.of(Uri.fromFile(pickedFile), Uri.fromFile(new File(appState.getBackupPath() + File.separator + cropImageName)))
                            .withOptions(options).withMaxResultSize(android.R.attr.maxWidth, android.R.attr.maxHeight)
                            .start(getActivity().getApplicationContext(), this);
                }
            }

            // Second round: UCrop finished. This check is independent of the pick branch above,
            // and only one of the two matches a given requestCode.
            if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
                final Uri resultUri = UCrop.getOutput(data);
                final String crop_path = resultUri.toString().replace("file:///", "/");
                AsyncTask<Void, Integer, Drawable> processImgTask = new AsyncTask<Void, Integer, Drawable>() {
                    protected void onPreExecute() {
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }

                    // Runs in doInBackground. It returns the drawable to show, or null when an IO
                    // error stopped the save.
                    protected Drawable processImage(Void... params) {

                        Drawable btDrawable = null;

                        File directorySave = null;

                        try {
                            // Both default to "0" when the key is absent, which selects the
                            // unscaled branch.
                            String prefSize_w = prefs.getString("size_w", "0");
                            String prefSize_h = prefs.getString("size_h", "0");

                            // "0" for either size means no scaling: the crop file is copied
                            // unchanged. Any other saved pair goes through the scaling branch.
                            if (prefSize_w.equals("0") | prefSize_h.equals("0")) {
                                // Destination: themeDirectory/images/header_bg_pattern.png,
                                // overwriting any existing header background.
                                String theme_path_name = appState.getThemeDirectory() + File.separator
                                        + "images" + File.separator
                                        + ThemeImageNames.getNavigationBarImage(14);
                                // The source is UCrop's output file in the backup folder, which is
                                // the same path as crop_path.
                                FileUtils.copyFile(
                                        new File(appState.getBackupPath() + File.separator
                                                + ThemeImageNames.getNavigationBarImage(14)),
                                        new File(theme_path_name));

                                ThemeFileEditor.setBackgroundImage(themeDir, ThemeImageNames
                                        .getNavigationBarImage(14));

                                // The drawable is read from crop_path before clearDirectory
                                // deletes that file. Reversing these two steps would leave nothing
                                // to show.
                                btDrawable = Drawable.createFromPath(crop_path.toString());

                                ThemeFileUtils.clearDirectory(appState.getBackupPath());

                            } else {
                                // Decodes the crop scaled to exactly the saved width and height.
                                // For example, size_w "1080" and size_h "144" give a 1080×144
                                // bitmap whatever the crop's aspect ratio. The prefs hold only
                                // strings already produced by Integer.parseInt, so parsing them
                                // here succeeds.
                                Bitmap btScale = BitmapDecoder.from(crop_path.toString())
                                        .scale(Integer.parseInt(prefSize_w),
                                                Integer.parseInt(prefSize_h)).decode();

                                directorySave = new File(appState.getThemeDirectory()
                                        + File.separator + "images");

                                // The scaled bitmap is written straight into the theme's images
                                // folder. The backup crop is only read, then cleared.
                                File outputFile = new File(directorySave,
                                        ThemeImageNames.getNavigationBarImage(14));
                                FileOutputStream fos = new FileOutputStream(outputFile);
                                btScale.compress(Bitmap.CompressFormat.PNG, 100, fos);

                                // Built from the in-memory bitmap, so clearing the backup folder
                                // afterwards does not affect what is shown.
                                btDrawable = new BitmapDrawable(getResources(), btScale);

                                fos.flush();
                                fos.close();

                                // Records the file name as the navigation background in the theme,
                                // the same step the unscaled branch takes.
                                ThemeFileEditor.setBackgroundImage(themeDir, ThemeImageNames
                                        .getNavigationBarImage(14));

                                ThemeFileUtils.clearDirectory(appState.getBackupPath());
                            }

                        } catch (FileNotFoundException e) {
                            // On either IO failure btDrawable stays null. showResult then only
                            // dismisses the dialog, with no image change and no toast.
                            e.printStackTrace();

                        } catch (IOException e) {
                            e.printStackTrace();

                        }

                        return btDrawable;

                    }

                    // Runs on the UI thread. A success toast appears only when an image was
                    // produced.
                    protected void showResult(Drawable img) {
                        progressDialog.dismiss();

                        if (null != img) {

                            bgImageView.setImageDrawable(img);
                            Toast.makeText(getActivity().getApplication().getApplicationContext(),
                                    "完成", Toast.LENGTH_LONG).show();
                        }

                        super.onPostExecute(img);
                    }

                    protected void updateProgress(Integer... progress) {

                        progressDialog.setProgress(progress[0]);
                    }

                    // The AsyncTask overrides only forward to the helpers above. Those helpers run
                    // only through these overrides.
                    @Override
                    protected Drawable doInBackground(Void... params) {
                        return processImage(params);
                    }

                    @Override
                    protected void onPostExecute(Drawable result) {
                        showResult(result);
                    }

                    @Override
                    protected void onProgressUpdate(Integer... values) {
                        updateProgress(values);
                    }
                };

                processImgTask.execute();

            } else {
                // A failed crop gets the same image-error toast as an unusable picked path.
                if (resultCode == UCrop.RESULT_ERROR) {
                    Toast.makeText(getActivity().getApplication().getApplicationContext(), "圖片異常",
                            Toast.LENGTH_LONG).show();
                    final Throwable cropError = UCrop.getError(data);
                }
            }

            // Reached only for RESULT_OK or crop-error results, because of the outer check.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.navigationbar_bg_img_fragment, container, false);

        // The application object is assumed to be a GlobalVariable. It supplies the theme and
        // backup directories.
        appState = ((GlobalVariable) getActivity().getApplicationContext());
        themeDir = appState.getThemeDirectory();
        prefs = getActivity().getSharedPreferences("navigationBar_BG_IMG", Context.MODE_PRIVATE);

        bgImageView = (ImageView) rootView.findViewById(R.id.navigationBar_bg_img);
        sizeButton = (Button) rootView.findViewById(R.id.button_navigationBar_bg_img_ch_pic_size);
        widthEdit = (EditText) rootView.findViewById(R.id.edt_navigationBar_bg_img_size_w);
        heightEdit = (EditText) rootView.findViewById(R.id.edt_navigationBar_bg_img_size_h);

        sizeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Saves a new size only when both fields are non-blank and differ from the stored
                // pair. For example, typing "0100" against a stored "100" counts as a change and
                // stores "100" again. " 100 " passes the blank check but fails parseInt and shows
                // the invalid-value toast.
                String oldSize_w = widthEdit.getText().toString();
                String oldSize_h = heightEdit.getText().toString();

                // Non-short-circuit "&" evaluates both checks. The result is the same as with
                // "&&", since neither side can throw.
                if (!oldSize_w.trim().equals("") & !oldSize_h.trim().equals("")) {
                    String prefSize_w = prefs.getString("size_w", "0");
                    String prefSize_h = prefs.getString("size_h", "0");

                    // Compares the raw text, not the parsed numbers, so leading zeros or a sign
                    // make the input count as changed.
                    if (prefSize_w.equals(oldSize_w) & prefSize_h.equals(oldSize_h)) {
                        showToast("長跟寬並未變動!");

                    } else {
                        String size_w, size_h;
                        try {
                            // Round-tripping through Integer.parseInt normalises the text, so the
                            // prefs always hold a canonical integer string that the save task can
                            // parse.
                            size_w = String.valueOf(Integer.parseInt(oldSize_w)).toString();
                            size_h = String.valueOf(Integer.parseInt(oldSize_h)).toString();
                        } catch (NumberFormatException e) {
                            showToast("輸入的數值無效");
                            return;
                        }

                        // commit writes synchronously, so the next crop save reads the new size.
                        prefs.edit().putString("size_w", size_w).putString("size_h", size_h)
                                .commit();

                        showToast("設定完成!");
                        // Writes the normalised values back into the fields, replacing what was
                        // typed.
                        setWidthText(size_w);
                        setHeightText(size_h);
                    }

                } else {
                    showToast("輸入的數值不可為空白");
                }
            }

        });

        bgImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // From API 19 on, ACTION_OPEN_DOCUMENT is used, whose result can carry the
                // persistable grant taken in onActivityResult. Before that, ACTION_GET_CONTENT is
                // launched through a chooser, and only if some activity can handle it. Otherwise
                // the tap does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    startActivityForResult(intent, pickRequestCode);

                } else {
                    PackageManager packageManager = getActivity().getApplication().getApplicationContext().getPackageManager();
                    Intent queryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    queryIntent.setType("image/*");
                    List<ResolveInfo> list = packageManager.queryIntentActivities(queryIntent,
                            PackageManager.MATCH_DEFAULT_ONLY);

                    if (list.size() > 0) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        Intent intentChoose = Intent.createChooser(intent,
                                getResources().getString(R.string.intent_select_png));
                        startActivityForResult(intentChoose, pickRequestCode);
                    }
                }

            }

        });

        adLayout = (LinearLayout) rootView.findViewById(R.id.navigationbar_bg_img_ad_layout);
        // The TWM banner is tried first. On failure its listener replaces it with an AdMob banner
        // in the same layout.
        twmAdView = new TWMAdView(getActivity(), TWMAdSize.BANNER, AdIds.twmAdKey);
        // Clearing the layout first keeps exactly one banner in it.
        adLayout.removeAllViews();
        adLayout.addView(twmAdView);

        twmAdView.setAdListener(new TWMAdViewListener() {

            @Override
            public void onReceiveAd(TWMAd arg0) {
            }

            @Override
            public void onLeaveApplication(TWMAd arg0) {
            }

            @Override
            public void onFailedToReceiveAd(TWMAd arg0, TWMAdRequest.ErrorCode arg1) {
                // Fall back to an AdMob banner
                adView = new AdView(getActivity());
                adView.setAdUnitId(AdIds.admobBannerUnitId);
                adView.setAdSize(AdSize.BANNER);

                adLayout.removeAllViews();
                adLayout.addView(adView);

                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Code to be executed when an ad request fails.
                        super.onAdFailedToLoad(errorCode);
                    }
                });

                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }

            @Override
            public void onDismissScreen(TWMAd arg0) {
            }

            @Override
            public void onPresentScreen(TWMAd arg0) {
            }
        });

        twmAdView.loadAd(new TWMAdRequest());

        // Loads the saved size and the current background off the UI thread, with a blocking
        // spinner until it finishes.
        AsyncTask<Void, Integer, String> pickInitImageTask = new AsyncTask<Void, Integer, String>() {

            protected void onPreExecute() {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("讀取資料中");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            protected String loadSavedSize(Void... params) {
                String result = null;

                // A missing key is stored and shown as "0", meaning no scaling. A present value is
                // re-parsed and stored back in canonical form.
                String getSize_w = prefs.getString("size_w", null);

                if (getSize_w == null) {
                    prefs.edit().putString("size_w", "0").commit();
                    setWidthText("0");

                } else {
                    String size_w = String.valueOf(Integer.parseInt(getSize_w)).toString();

                    prefs.edit().putString("size_w", size_w).commit();
                    setWidthText(size_w);
                }

                String getSize_h = prefs.getString("size_h", null);

                if (getSize_h == null) {
                    prefs.edit().putString("size_h", "0").commit();
                    setHeightText("0");

                } else {
                    String size_h = String.valueOf(Integer.parseInt(getSize_h)).toString();

                    prefs.edit().putString("size_h", size_h).commit();
                    setHeightText(size_h);
                }

                // Reads the background image name currently set in the theme. Null or empty skips
                // the preview.
                String imageName = NavigationBarTheme.getNavigationBackgroundImage(themeDir);

                // With "&", a null name still evaluates "".equals(null), which is false, so no
                // exception is raised and the preview is skipped.
                if (null != imageName & !"".equals(imageName)) {
                    try {
                        BitmapDrawable btDrawable = null;
                        NinePatchDrawable npDrawable = null;

                        // Names containing ".9.png" are tried as nine-patch. If the decoded bitmap
                        // carries a valid nine-patch chunk it is shown stretchable; otherwise,
                        // like any other name, it is shown as a plain bitmap loaded from the path.
                        if (imageName.contains(".9.png")) {
                            Bitmap btImage = BitmapFactory.decodeFile(themeDir
                                    + File.separator + "images" + File.separator
                                    + imageName);
                            byte[] btNinePatch = btImage.getNinePatchChunk();

                            if (NinePatch.isNinePatchChunk(btNinePatch)) {
                                // An empty Rect gives the drawable zero padding.
                                npDrawable = new NinePatchDrawable(
                                        getResources(), btImage, btNinePatch,
                                        new Rect(), null);
                                showBackground(npDrawable);

                            } else {
                                btDrawable = new BitmapDrawable(
                                        getResources(),
                                        themeDir + File.separator + "images"
                                                + File.separator + imageName);
                                showBackground(btDrawable);
                            }

                        } else {
                            btDrawable = new BitmapDrawable(getResources(),
                                    themeDir + File.separator + "images"
                                            + File.separator + imageName);
                            showBackground(btDrawable);
                        }

                    } catch (IllegalArgumentException e) {

                    } catch (Exception e) {

                    }
                }

                // Always null. The task's String result only signals completion.
                return result;
            }

            protected void finishLoading(String result) {

                progressDialog.dismiss();

                super.onPostExecute(result);
            }

            protected void updateProgress(Integer... progress) {

                progressDialog.setProgress(progress[0]);
            }

            @Override
            protected String doInBackground(Void... params) {
                return loadSavedSize(params);
            }

            @Override
            protected void onPostExecute(String result) {
                finishLoading(result);
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                updateProgress(values);
            }

        };

        // The task runs while onCreateView returns the view at once. The fields and image fill in
        // once it finishes.
        pickInitImageTask.execute();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Releases whichever banners were created. adView exists only after a TWM load failure.
        if (twmAdView != null) {
            twmAdView.destroy();
        }

        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pauses both banners before the fragment pauses.
        if (twmAdView != null) {
            twmAdView.pause();
        }

        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        // The TWM banner resumes before super.onResume and the AdMob banner after it.
        if (twmAdView != null) {
            twmAdView.resume();
        }

        super.onResume();

        if (adView != null) {
            adView.resume();
        }
    }
}
