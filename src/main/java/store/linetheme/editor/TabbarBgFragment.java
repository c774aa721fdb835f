/*
 * Lets the user pick an image for the tab bar background, crop it, optionally scale it to a saved
 * width and height, and write it into the theme's images directory. onCreateView binds the views
 * and starts a banner ad that has a fallback. It also runs a background task that loads the saved
 * size and the current background. The size button stores width and height in the Tabbar_BG_IMG
 * preferences. Tapping the image opens a picker; onActivityResult turns that result into a crop,
 * and turns the crop result into a worker task that installs and shows the image.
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
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import rapid.decoder.BitmapDecoder;

public class TabbarBgFragment extends Fragment
{
    /**
     * Application object, cast in onCreateView; it supplies the theme directory and the backup
     * directory that serves as the crop destination.
     */
    GlobalVariable appState;
    /**
     * Theme directory captured once in onCreateView and passed to the tab bar reader and editor,
     * so a theme switch after creation is not seen here.
     */
    String appDir;
    /**
     * Preferences named Tabbar_BG_IMG holding size_w and size_h; the load task and the size button
     * write them, and the crop task reads them.
     */
    SharedPreferences prefs;

    /**
     * Request code for the image picker only; the crop activity reports back under
     * UCrop.REQUEST_CROP instead.
     */
    private final int pickRequestCode = 1;

    ImageView bgImage;
    Button sizeButton;
    EditText widthInput;
    EditText heightInput;
    /**
     * Shared by the load task and the crop task: each assigns a new dialog here in onPreExecute
     * and dismisses whatever this field holds in its post step.
     */
    ProgressDialog progressDialog;
    LinearLayout adLayout;
    /**
     * Fallback banner, created only when the first banner fails to load; it stays null otherwise,
     * which is why every lifecycle method checks it.
     */
    AdView adView;
    /**
     * Primary banner, created in onCreateView and released in onDestroy.
     */
    TWMAdView bannerAd = null;

    /**
     * Posts the drawable to bgImage on the UI thread, because the load task calls this from its
     * worker thread; a null drawable leaves the current image.
     */
    void showBitmapBackground(final BitmapDrawable drawable)
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (drawable != null)
                {
                    bgImage.setImageDrawable(drawable);
                }
            }
        });
    }

    /**
     * Same posting as showBitmapBackground but for a nine-patch, so the stretch regions from the
     * image's chunk are kept when the view resizes it.
     */
    void showNinePatchBackground(final NinePatchDrawable drawable)
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (drawable != null)
                    bgImage.setImageDrawable(drawable);
            }
        });
    }

    /**
     * Posts the width text to the UI thread, where any exception from setText is swallowed inside
     * the runnable; called from both the load task's worker and the size button.
     */
    void setWidthText(final String text)
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    widthInput.setText(text);
                }
                catch (IllegalArgumentException ex)
                {}
                catch (Exception ex)
                {}
            }
        });
    }

    /**
     * Height counterpart of setWidthText, with the same UI-thread posting and swallowed
     * exceptions.
     */
    void setHeightText(final String text)
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    heightInput.setText(text);
                }
                catch (IllegalArgumentException ex)
                {}
                catch (Exception ex)
                {}
            }
        });
    }

    /**
     * Posts a long toast built from the application context, so it can be called from any thread.
     */
    void showToast(final String text)
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(getActivity().getApplicationContext(), text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Serves two steps of one flow: the picker result under pickRequestCode starts a crop into the
     * backup directory, and the crop result under UCrop.REQUEST_CROP installs the image into the
     * theme.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent returnedIntent)
    {
        // Only RESULT_OK and a crop error are handled; every other result code, including a
        // cancelled picker or crop, does nothing.
        switch (resultCode)
        {
            case UCrop.RESULT_ERROR:
            case Activity.RESULT_OK:
            {
                if (resultCode == Activity.RESULT_OK && requestCode == pickRequestCode)
                {
                    if (returnedIntent != null)
                    {
                        Uri uri = returnedIntent.getData();
                        // The crop output takes the theme's navigation bar image name, so the
                        // unscaled branch later finds it under that same name in the backup
                        // directory.
                        String filename = ThemeImageNames.getNavigationBarImage(0);

                        // A file path is needed because the crop source is built with
                        // Uri.fromFile; a uri that resolves to no path gets the error toast and no
                        // crop.
                        String path = UriPathResolver.getPath(getActivity(),uri);

                        if(path==null||path.isEmpty())
                        {
                            Toast.makeText(getActivity().getApplication().getApplicationContext(), "圖片異常", Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            // Takes a persistable grant, where the picker offers one (API 19 on),
                            // so the document uri remains readable after the app restarts.
                            final int granted = returnedIntent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            // Grants only the read and write bits the picker set on the result
                            // intent; if it set neither, the mask is 0.
                            getActivity().grantUriPermission(getActivity().getPackageName(), uri, granted);
                            ContentResolver resolver = getActivity().getContentResolver();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (returnedIntent.getFlags() & Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION) != 0) {
                                resolver.takePersistableUriPermission(uri, granted);
                            }

                            // PNG at quality 100 keeps the cropped file lossless, matching the PNG
                            // format written into the theme afterwards.
                            UCrop.Options options = new UCrop.Options();
                            options.setCompressionFormat(Bitmap.CompressFormat.PNG);
                            options.setCompressionQuality(100);
                            options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
                            options.setShowCropFrame(true);

                            // Source is the resolved file and destination is backup directory plus
                            // filename; starting with this fragment routes the crop result back to
                            // this same onActivityResult.
                            UCrop.of(Uri.fromFile(new File(path)),
                                    Uri.fromFile(new File(appState.getBackupPath()+File.separator+filename)))
                                    .withOptions(options)
                                    .withMaxResultSize(android.R.attr.maxWidth,android.R.attr.maxHeight)
                                    .start(getActivity().getApplicationContext(),this);
                        }
                    }
                }
                if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP)
                {
                    final String outputPath = UCrop.getOutput(returnedIntent).toString().replace("file:///", "/");

                    // Scaling, writing and copying run on a worker thread behind a non-cancelable
                    // spinner that is dismissed in onImageReady.
                    new AsyncTask<Void, Integer, Drawable>()
                    {
                        @Override
                        protected void onPreExecute()
                        {
                            progressDialog = new ProgressDialog(getActivity());
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                        }

                        @Override
                        protected void onProgressUpdate(Integer... values)
                        {
                            progressDialog.setProgress(values[0]);
                        }

                        // Does the work for doInBackground; a FileNotFoundException or IOException
                        // is logged and yields null, which onImageReady treats as nothing to show.
                        protected Drawable applyImage(Void... params)
                        {
                            Drawable drawable = null;
                            try
                            {
                                // Both preferences hold canonical integer strings written by
                                // onCreateView or the size button.
                                String w_val = prefs.getString("size_w", "0");
                                String h_val = prefs.getString("size_h", "0");
                                // A size with a 0 side keeps the cropped image unscaled.
                                if (!(w_val.equals("0") | h_val.equals("0")))
                                {
                                    // Decodes the crop output already scaled to the saved size,
                                    // e.g. size_w 720 and size_h 96 give a 720×96 bitmap whatever
                                    // the crop's aspect ratio.
                                    Bitmap target = BitmapDecoder.from(outputPath.toString())
                                            .scale(Integer.parseInt(w_val), Integer.parseInt(h_val)).decode();

                                    // Writes over images/<navigation bar name> in the theme, the
                                    // same file the tab bar definition is pointed at a few lines
                                    // later.
                                    String setDir = appState.getThemeDirectory() + File.separator + "images";
                                    File file = new File(setDir, ThemeImageNames.getNavigationBarImage(0));
                                    FileOutputStream out = new FileOutputStream(file);
                                    target.compress(Bitmap.CompressFormat.PNG, 100, out);
                                    // The preview wraps the scaled bitmap in memory, so the
                                    // written file is not read back.
                                    drawable = new BitmapDrawable(getResources(), target);
                                    out.flush();
                                    out.close();

                                    // Records the image name as the background in the tab bar
                                    // definition under appDir.
                                    TabBarThemeEditor.setTabBarBackground(appDir, ThemeImageNames.getNavigationBarImage(0));
                                    // Empties the backup directory once the scaled image is in the
                                    // theme, which removes the crop output.
                                    ThemeFileUtils.clearDirectory(appState.getBackupPath());
                                }
                                else
                                {
                                    // Unscaled branch: the cropped file in the backup directory is
                                    // copied as is into the theme images directory.
                                    String setImgFile =
                                            appState.getThemeDirectory() + File.separator + "images" + File.separator + ThemeImageNames.getNavigationBarImage(0);

                                    FileUtils.copyFile(
                                            new File(appState.getBackupPath() + File.separator + ThemeImageNames.getNavigationBarImage(0))
                                            , new File(setImgFile));

                                    TabBarThemeEditor.setTabBarBackground(appDir, ThemeImageNames.getNavigationBarImage(0));
                                    // Decoded from outputPath before the backup directory is
                                    // cleared on the next line; in the other order there would be
                                    // no file left to decode.
                                    drawable = Drawable.createFromPath(outputPath.toString());
                                    ThemeFileUtils.clearDirectory(appState.getBackupPath());
                                }
                            }
                            catch (FileNotFoundException ex)
                            {
                                ex.printStackTrace();
                            }
                            catch (IOException ex)
                            {
                                ex.printStackTrace();
                            }
                            return drawable;
                        }

                        // Runs on the UI thread from onPostExecute; a null result only dismisses
                        // the spinner, with no toast and no image change.
                        protected void onImageReady(Drawable result)
                        {
                            progressDialog.dismiss();
                            if (result != null)
                            {
                                bgImage.setImageDrawable(result);
                                Toast.makeText(getActivity().getApplication().getApplicationContext(), "完成", Toast.LENGTH_LONG).show();
                            }
                            super.onPostExecute(result);
                        }

                        @Override
                        protected Drawable doInBackground(Void... params)
                        {
                            return applyImage(params);
                        }

                        @Override
                        protected void onPostExecute(Drawable drawable)
                        {
                            onImageReady(drawable);
                        }
                    }.execute();
                }
                else if(resultCode==UCrop.RESULT_ERROR)
                {
                    // Reached for a crop error on any request code; the user only sees the toast.
                    Toast.makeText(getActivity().getApplication().getApplicationContext(), "圖片異常", Toast.LENGTH_LONG).show();
                    UCrop.getError(returnedIntent);
                }
                super.onActivityResult(requestCode, resultCode, returnedIntent);
            }
            break;
            default:
                break;
        }
    }

    /**
     * appState, appDir and prefs are set first because the click handlers, the load task and
     * onActivityResult all rely on them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {

        View fragmentView = inflater.inflate(R.layout.tabbar_bg_fragment, container, false);
        appState = ((GlobalVariable) getActivity().getApplicationContext());
        appDir = appState.getThemeDirectory();
        prefs = getActivity().getSharedPreferences("Tabbar_BG_IMG", Context.MODE_PRIVATE);

        bgImage = (ImageView) fragmentView.findViewById(R.id.tabBar_bg_img);
        sizeButton = (Button) fragmentView.findViewById(R.id.button_tabbar_bg_ch_pic_size);
        widthInput = (EditText) fragmentView.findViewById(R.id.edt_tabbar_bg_size_w);
        heightInput = (EditText) fragmentView.findViewById(R.id.edt_tabbar_bg_size_h);

        sizeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String w_new = widthInput.getText().toString();
                String h_new = heightInput.getText().toString();
                // Blank or whitespace-only fields are rejected before any comparison or parsing.
                if (!w_new.trim().equals("") && !h_new.trim().equals(""))
                {
                    // Compares the raw input with the stored strings, so 0720 against a stored 720
                    // counts as a change and is then normalised by parseInt.
                    boolean w_val = prefs.getString("size_w", "0")
                            .equals(w_new);
                    boolean h_val = prefs.getString("size_h", "0")
                            .equals(h_new);
                    if (w_val & h_val)
                    {
                        showToast("長跟寬並未變動!");
                    }
                    else
                    {
                        String w, h;
                        try {
                            // The round trip through parseInt gives a canonical integer string,
                            // e.g. 007 becomes 7, while text with spaces, letters or a value
                            // beyond int range throws and shows the invalid-input toast; -5 passes
                            // and is stored.
                            w = String.valueOf(Integer.parseInt(w_new)).toString();
                            h = String.valueOf(Integer.parseInt(h_new)).toString();
                        } catch (NumberFormatException e) {
                            showToast("輸入的數值無效");
                            return;
                        }
                        // Both keys are written in one synchronous commit, so the crop task never
                        // sees a new width with an old height.
                        prefs.edit().putString("size_w", w)
                                .putString("size_h", h).commit();
                        showToast("設定完成!");

                        // Echoes the canonical values back into the fields, e.g. typed 007 is
                        // shown as 7.
                        setWidthText(w);
                        setHeightText(h);

                    }
                }
                else
                {
                    showToast("輸入的數值不可為空白");
                }
            }
        });

        bgImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // On API 19 and up ACTION_OPEN_DOCUMENT is used, whose result can carry the
                // persistable grant that onActivityResult takes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    Intent intent = new Intent(
                            Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    startActivityForResult(intent, pickRequestCode);
                }
                else
                {
                    PackageManager packageManager = getActivity().getApplication().getApplicationContext().getPackageManager();
                    Intent queryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    queryIntent.setType("image/*");
                    // Below API 19 the chooser opens only when some activity handles
                    // ACTION_GET_CONTENT for images; otherwise the tap does nothing.
                    List<ResolveInfo> activities = packageManager.queryIntentActivities(queryIntent,
                            PackageManager.MATCH_DEFAULT_ONLY);
                    if (activities.size() > 0)
                    {
                        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        pickIntent.setType("image/*");
                        Intent chooser = Intent.createChooser(pickIntent,
                                getResources().getString(R.string.intent_select_png));
                        startActivityForResult(chooser, pickRequestCode);
                    }
                }
            }
        });

        adLayout = (LinearLayout) fragmentView.findViewById(R.id.tabbar_bg_ad_layout);

        // The first banner is tried first; if it fails, its listener swaps in a Google Mobile Ads
        // banner in the same layout.
        bannerAd = new TWMAdView(getActivity(), TWMAdSize.BANNER, AdIds.twmAdKey);

        adLayout.removeAllViews();
        adLayout.addView(bannerAd);

        bannerAd.setAdListener(new TWMAdViewListener()
        {
            @Override
            public void onReceiveAd(TWMAd ad)
            {

            }

            @Override
            public void onFailedToReceiveAd(TWMAd ad, TWMAdRequest.ErrorCode errorCode)
            {
                // Replaces the failed banner in adLayout; this is the only place adView is
                // assigned.
                adView = new AdView(getActivity());
                adView.setAdUnitId(AdIds.admobBannerUnitId);
                adView.setAdSize(AdSize.BANNER);
                adLayout.removeAllViews();
                adLayout.addView(adView);
                adView.setAdListener(new AdListener()
                {
                    @Override
                    public void onAdFailedToLoad(int i)
                    {
                        super.onAdFailedToLoad(i);
                    }
                });
                AdRequest adRequest = new AdRequest.Builder()
                        .build();

                adView.loadAd(adRequest);
            }

            @Override
            public void onPresentScreen(TWMAd ad)
            {

            }

            @Override
            public void onDismissScreen(TWMAd ad)
            {

            }

            @Override
            public void onLeaveApplication(TWMAd ad)
            {

            }
        });

        bannerAd.loadAd(new TWMAdRequest());

        // Loads the saved size and the current background off the UI thread; every view update
        // goes through the posting helpers above.
        new AsyncTask<Void, Integer, String>()
        {
            @Override
            protected void onPreExecute()
            {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("讀取資料中");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected void onProgressUpdate(Integer... values)
            {
                progressDialog.setProgress(values[0]);
            }

            protected String loadSettings(Void... params)
            {
                // A missing key is seeded with 0, meaning no scaling; an existing one is rewritten
                // in canonical form for the crop task to parse.
                String w_val = prefs.getString("size_w", null);
                if (w_val == null)
                {
                    prefs.edit().putString("size_w", "0").commit();
                    setWidthText("0");
                }
                else
                {
                    String w = String.valueOf(Integer.parseInt(w_val)).toString();
                    prefs.edit().putString("size_w", w).commit();
                    setWidthText(w);
                }

                String h_val = prefs.getString("size_h", null);
                if (h_val == null)
                {
                    prefs.edit().putString("size_h", "0").commit();
                    setHeightText("0");
                }
                else
                {
                    String h = String.valueOf(Integer.parseInt(h_val)).toString();
                    prefs.edit().putString("size_h", h).commit();
                    setHeightText(h);
                }

                // File name of the current background from the theme's tab bar definition,
                // resolved against appDir/images below.
                String icon =
                        TabBarThemeReader.getTabBarBackgroundImage(appDir);

                // A null or empty name means no background is set, so bgImage keeps its layout
                // default.
                if (icon != null & !"".equals(icon))
                {
                    // Any exception while loading the image is swallowed, leaving the default
                    // image; a missing .9.png file makes decodeFile return null and fails at
                    // getNinePatchChunk.
                    try
                    {
                        // A .9.png name is decoded with BitmapFactory to read its chunk; without a
                        // valid nine-patch chunk it falls back to a plain bitmap from the same
                        // path.
                        if (icon.contains(".9.png"))
                        {
                            Bitmap bitmap = BitmapFactory.decodeFile(appDir + File.separator + "images" + File.separator + icon);

                            byte[] chunk = bitmap.getNinePatchChunk();
                            if (NinePatch.isNinePatchChunk(chunk))
                            {
                                NinePatchDrawable patchy = new NinePatchDrawable(getResources(), bitmap, chunk, new Rect(), null);
                                showNinePatchBackground(patchy);
                            }
                            else
                            {
                                BitmapDrawable drawable =
                                        new BitmapDrawable(getResources(), appDir + File.separator + "images" + File.separator + icon);
                                showBitmapBackground(drawable);
                            }
                        }
                        else
                        {
                            BitmapDrawable drawable =
                                    new BitmapDrawable(getResources(), appDir + File.separator + "images" + File.separator + icon);
                            showBitmapBackground(drawable);
                        }
                    }
                    catch (IllegalArgumentException ex)
                    {}
                    catch (Exception ex)
                    {}
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result)
            {
                // Only dismisses the spinner; the fields and image were already posted from the
                // worker.
                progressDialog.dismiss();
                super.onPostExecute(result);
            }

            @Override
            protected String doInBackground(Void... params)
            {
                return loadSettings(params);
            }
        }.execute();
        return fragmentView;
    }

    /**
     * Destroys whichever banners exist; adView is non-null only after the fallback ran.
     */
    @Override
    public void onDestroy()
    {
        if (bannerAd != null)
        {
            bannerAd.destroy();
        }
        if (adView != null)
        {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        if (bannerAd != null)
        {
            bannerAd.pause();
        }
        if (adView != null)
        {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume()
    {
        if (bannerAd != null)
        {
            bannerAd.resume();
        }
        super.onResume();
        if (adView != null)
        {
            adView.resume();
        }
    }

}
