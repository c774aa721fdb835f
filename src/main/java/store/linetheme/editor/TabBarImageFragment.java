/*
 * Lets the user replace each of thirteen tab bar icons in a theme with a picked, cropped image,
 * and shows the icons the theme already has. A tap on an icon opens an image picker whose request
 * code is that tab's code. onActivityResult turns the picked image into a uCrop session whose
 * output goes to the backup directory, then handles the crop result in a background task that
 * writes the PNG into the theme's images directory and registers it through TabBarThemeEditor. The
 * field selectedTab carries the tab from the picker result to the crop result. A width and height
 * kept in SharedPreferences ("0" meaning keep the cropped size) decide whether the image is
 * rescaled. onCreateView also fills the size inputs, loads the current icons and sets up a banner
 * ad, a fallback banner and a native ad, which the lifecycle methods pause, resume and destroy.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.taiwanmobile.pt.adp.view.TWMAd;
import com.taiwanmobile.pt.adp.view.TWMAdRequest;
import com.taiwanmobile.pt.adp.view.TWMAdRequest.ErrorCode;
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

public class TabBarImageFragment extends Fragment {
    /**
     * Request codes 1 to 13, one per icon, which also serve as the tab index passed to
     * ThemeImageNames, TabBarThemeReader and TabBarThemeEditor. onActivityResult accepts picker
     * results only in the range 1..13, and the icon loading loop walks the same range, so a new
     * tab needs the next code and both bounds raised. onActivityResult tells picker results from
     * crop results by request code, so these values have to differ from UCrop.REQUEST_CROP.
     */
    private final int friendOnCode = 1;
    private final int friendOffCode = 2;
    private final int talkOnCode = 3;
    private final int talkOffCode = 4;
    private final int callOnCode = 5;
    private final int callOffCode = 6;
    private final int newsOnCode = 7;
    private final int newsOffCode = 8;
    private final int moreOnCode = 9;
    private final int moreOffCode = 10;
    private final int timelineOnCode = 11;
    private final int timelineOffCode = 12;
    private final int timelineNCode = 13;

    /**
     * One view per tab image, mapped to the codes above by their view ids in tabClickListener and
     * by code in setTabDrawable and onPostExecute.
     */
    ImageView friendOnIcon, friendOffIcon, talkOnIcon, talkOffIcon;
    ImageView callOnIcon, callOffIcon, newsOnIcon, newsOffIcon;
    ImageView moreOnIcon, moreOffIcon, timelineOnIcon, timelineOffIcon, timelineNIcon;

    /**
     * Inputs for the target size. The values are stored as strings under "size_w" and "size_h" in
     * preferences.
     */
    Button changeSizeButton;
    EditText widthInput, heightInput;
    SharedPreferences preferences;

    /**
     * Shared by both AsyncTasks in this class. Each task creates a new dialog in onPreExecute and
     * overwrites this reference before showing it.
     */
    ProgressDialog progressDialog;
    GlobalVariable globalVariable;
    /**
     * Theme directory read once in onCreateView. Icons are loaded from its "images" subdirectory.
     */
    String dataDir;

    /**
     * Tab code of the image being edited. It is set when the picker result arrives and read when
     * the later crop result arrives, so it must keep its value between those two callbacks.
     */
    int selectedTab;

    TextView twadText;
    LinearLayout adLayout;
    /**
     * Stays null unless the TWM banner fails to load, which is why every lifecycle method checks
     * it before use.
     */
    AdView adView;

    ImageView nativeAdImage;
    TWMNativeAd nativeAd = null;
    /**
     * Filled in onReceiveAd of the native ad. iconUrl is the image shown in nativeAdImage, and
     * clickUrl is opened on tap.
     */
    JSONObject nativeAdContent = null;
    String iconUrl;
    String clickUrl;

    /**
     * Banner added to adLayout in onCreateView. If it fails to load, adView takes its place in the
     * layout.
     */
    TWMAdView bannerAd = null;

    /**
     * Starts an image picker whose request code is the code of the tapped icon, so
     * onActivityResult knows which tab to replace. Ids not listed in the switch start nothing.
     */
    private OnClickListener tabClickListener = new OnClickListener(){
        @Override
        public void onClick(View v) {
            // From KitKat on, the document picker is used. Its result may carry
            // FLAG_GRANT_PERSISTABLE_URI_PERMISSION, which onActivityResult then takes.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");

                switch(v.getId()){
                    case R.id.tabBar_item_friend_on:
                        startActivityForResult(intent, friendOnCode);
                        break;
                    case R.id.tabBar_item_friend_off:
                        startActivityForResult(intent, friendOffCode);
                        break;
                    case R.id.tabBar_item_talk_on:
                        startActivityForResult(intent, talkOnCode);
                        break;
                    case R.id.tabBar_item_talk_off:
                        startActivityForResult(intent, talkOffCode);
                        break;
                    case R.id.tabBar_item_call_on:
                        startActivityForResult(intent, callOnCode);
                        break;
                    case R.id.tabBar_item_call_off:
                        startActivityForResult(intent, callOffCode);
                        break;
                    case R.id.tabBar_item_news_on:
                        startActivityForResult(intent, newsOnCode);
                        break;
                    case R.id.tabBar_item_news_off:
                        startActivityForResult(intent, newsOffCode);
                        break;
                    case R.id.tabBar_item_more_on:
                        startActivityForResult(intent, moreOnCode);
                        break;
                    case R.id.tabBar_item_more_off:
                        startActivityForResult(intent, moreOffCode);
                        break;
                    case R.id.tabBar_item_timeline_on:
                        startActivityForResult(intent, timelineOnCode);
                        break;
                    case R.id.tabBar_item_timeline_off:
                        startActivityForResult(intent, timelineOffCode);
                        break;
                    case R.id.tabBar_item_timeline_N:
                        startActivityForResult(intent, timelineNCode);
                        break;
                }
            }else {
                // Before KitKat, the code first asks the package manager whether any activity
                // handles ACTION_GET_CONTENT for images. If none does, the tap does nothing and
                // shows no message.
                PackageManager packageManager = getActivity().getApplication().getApplicationContext().getPackageManager();
                Intent queryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                queryIntent.setType("image/*");
                List<ResolveInfo> list = packageManager.queryIntentActivities(queryIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if (list.size() > 0) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    // Wraps the request in a chooser titled from a string resource. The request
                    // code still comes from the tapped view.
                    Intent destIntent = Intent.createChooser(intent, getResources().getString(R.string.intent_select_png));

                    switch(v.getId()){
                        case R.id.tabBar_item_friend_on:
                            startActivityForResult(destIntent, friendOnCode);
                            break;
                        case R.id.tabBar_item_friend_off:
                            startActivityForResult(destIntent, friendOffCode);
                            break;
                        case R.id.tabBar_item_talk_on:
                            startActivityForResult(destIntent, talkOnCode);
                            break;
                        case R.id.tabBar_item_talk_off:
                            startActivityForResult(destIntent, talkOffCode);
                            break;
                        case R.id.tabBar_item_call_on:
                            startActivityForResult(destIntent, callOnCode);
                            break;
                        case R.id.tabBar_item_call_off:
                            startActivityForResult(destIntent, callOffCode);
                            break;
                        case R.id.tabBar_item_news_on:
                            startActivityForResult(destIntent, newsOnCode);
                            break;
                        case R.id.tabBar_item_news_off:
                            startActivityForResult(destIntent, newsOffCode);
                            break;
                        case R.id.tabBar_item_more_on:
                            startActivityForResult(destIntent, moreOnCode);
                            break;
                        case R.id.tabBar_item_more_off:
                            startActivityForResult(destIntent, moreOffCode);
                            break;
                        case R.id.tabBar_item_timeline_on:
                            startActivityForResult(destIntent, timelineOnCode);
                            break;
                        case R.id.tabBar_item_timeline_off:
                            startActivityForResult(destIntent, timelineOffCode);
                            break;
                        case R.id.tabBar_item_timeline_N:
                            startActivityForResult(destIntent, timelineNCode);
                            break;
                    }
                }
            }
        }
    };

    /**
     * Runs on the calling thread and does network I/O, so it is only called from doInBackground.
     * It returns null if the connection or the read throws an IOException, or if the data is no
     * image.
     */
    private Bitmap downloadBitmap(String url){
        HttpURLConnection connection = null;
        Bitmap scaleBitmap = null;

        try {
            URL downloadUrl = new URL(url);
            // The cast holds for http and https URLs. A malformed or null url throws
            // MalformedURLException, an IOException, so the method returns null.
            connection = (HttpURLConnection)downloadUrl.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            // decodeStream returns null for data that is not an image, and scaleBitmap then stays
            // null.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            if (bitmap != null) {
                // The target size is the decoded width and height, so the result has the same size
                // as the downloaded image.
                scaleBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
            }

            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return scaleBitmap;
    }

    /**
     * Called from doInBackground of the loading task, so the view update is posted to the UI
     * thread. A null drawable or a tabIndex outside 1..13 changes nothing.
     */
    void setTabDrawable(final int tabIndex, final BitmapDrawable drawable){
        getActivity().runOnUiThread(new Runnable(){@Override public void run(){
        if(drawable != null) {
            switch (tabIndex) {
                case friendOnCode:
                    friendOnIcon.setImageDrawable(drawable);
                    break;
                case friendOffCode:
                    friendOffIcon.setImageDrawable(drawable);
                    break;
                case talkOnCode:
                    talkOnIcon.setImageDrawable(drawable);
                    break;
                case talkOffCode:
                    talkOffIcon.setImageDrawable(drawable);
                    break;
                case callOnCode:
                    callOnIcon.setImageDrawable(drawable);
                    break;
                case callOffCode:
                    callOffIcon.setImageDrawable(drawable);
                    break;
                case newsOnCode:
                    newsOnIcon.setImageDrawable(drawable);
                    break;
                case newsOffCode:
                    newsOffIcon.setImageDrawable(drawable);
                    break;
                case moreOnCode:
                    moreOnIcon.setImageDrawable(drawable);
                    break;
                case moreOffCode:
                    moreOffIcon.setImageDrawable(drawable);
                    break;
                case timelineOnCode:
                    timelineOnIcon.setImageDrawable(drawable);
                    break;
                case timelineOffCode:
                    timelineOffIcon.setImageDrawable(drawable);
                    break;
                case timelineNCode:
                    timelineNIcon.setImageDrawable(drawable);
            }
        }
        }});
    }

    /**
     * Same mapping as the BitmapDrawable overload. The overload is picked by the static type at
     * the call site, which is why the nine-patch branch of the loading loop reaches this one.
     */
    void setTabDrawable(final int tabIndex, final NinePatchDrawable drawable){
        getActivity().runOnUiThread(new Runnable(){@Override public void run(){
            if(drawable != null) {
                switch (tabIndex) {
                    case friendOnCode:
                        friendOnIcon.setImageDrawable(drawable);
                        break;
                    case friendOffCode:
                        friendOffIcon.setImageDrawable(drawable);
                        break;
                    case talkOnCode:
                        talkOnIcon.setImageDrawable(drawable);
                        break;
                    case talkOffCode:
                        talkOffIcon.setImageDrawable(drawable);
                        break;
                    case callOnCode:
                        callOnIcon.setImageDrawable(drawable);
                        break;
                    case callOffCode:
                        callOffIcon.setImageDrawable(drawable);
                        break;
                    case newsOnCode:
                        newsOnIcon.setImageDrawable(drawable);
                        break;
                    case newsOffCode:
                        newsOffIcon.setImageDrawable(drawable);
                        break;
                    case moreOnCode:
                        moreOnIcon.setImageDrawable(drawable);
                        break;
                    case moreOffCode:
                        moreOffIcon.setImageDrawable(drawable);
                        break;
                    case timelineOnCode:
                        timelineOnIcon.setImageDrawable(drawable);
                        break;
                    case timelineOffCode:
                        timelineOffIcon.setImageDrawable(drawable);
                        break;
                    case timelineNCode:
                        timelineNIcon.setImageDrawable(drawable);
                }
            }
        }});
    }

    /**
     * Posts the toast so it can be called from a background thread. On the UI thread runOnUiThread
     * runs it at once.
     */
    void showToast(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Used by both the loading task (off the UI thread) and the size button (on it), so the text
     * is always set through runOnUiThread. Any exception from setText is swallowed.
     */
    void setWidthText(final String w) {
        getActivity().runOnUiThread(new Runnable(){@Override public void run() {
        try {
            widthInput.setText(w);
        } catch (IllegalArgumentException iae){
        } catch (Exception e){
        }
        }});
    }

    /**
     * Height counterpart of setWidthText, posted and guarded the same way.
     */
    void setHeightText(final String h) {
        getActivity().runOnUiThread(new Runnable(){@Override public void run() {
            try {
                heightInput.setText(h);
            } catch (IllegalArgumentException iae){
            } catch (Exception e){
            }
        }});
    }

    /**
     * Does nothing beyond the superclass. All setup happens in onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Handles two kinds of results in turn. The first is a picker result (request code 1..13),
     * which starts a crop. The second is a crop result (UCrop.REQUEST_CROP), which writes the
     * image into the theme. Nothing runs unless the result is RESULT_OK, but for a crop error's
     * toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are neither OK nor a crop error, such as a cancelled picker, skip
        // everything here, super.onActivityResult included.
        if(resultCode == Activity.RESULT_OK || resultCode == UCrop.RESULT_ERROR) {
            // The check requestCode < timelineNCode + 1 and requestCode > 0 limits this branch to
            // codes 1..13. A null data intent skips it.
            if (resultCode == Activity.RESULT_OK && (requestCode < (timelineNCode + 1)) & (requestCode > 0) && data != null) {
                Uri imgUri = data.getData();

                String imageName = null;
                String filePath = null;

                // Kept for the crop result, which arrives in a later call with a different request
                // code.
                selectedTab = requestCode;

                // This one name is used twice: for the crop output in the backup directory and for
                // the final file in the theme's images directory.
                imageName = ThemeImageNames.getNavigationBarImage(selectedTab);

                // The crop source has to be a file path. If no path can be resolved, a toast is
                // shown and no crop starts.
                filePath = UriPathResolver.getPath(getActivity(), imgUri);

                if (filePath == null || filePath.isEmpty()) {
                    Toast.makeText(getActivity().getApplication().getApplicationContext(), "圖片異常", Toast.LENGTH_LONG).show();
                } else {
                    // Keeps only the read and write grant bits from the result flags. For example,
                    // flags with READ and PERSISTABLE set give READ alone.
                    final int granted = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getActivity().grantUriPermission(getActivity().getPackageName(), imgUri, granted);

                    // A persistable grant is taken only on KitKat and later, and only when the
                    // picker offered one.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (data.getFlags() & Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION) != 0) {
                        getActivity().getContentResolver().takePersistableUriPermission(imgUri, granted);
                    }

                    // Lossless PNG output at quality 100, so the crop result can be written into
                    // the theme as is.
                    UCrop.Options options = new UCrop.Options();
                    options.setCompressionFormat(Bitmap.CompressFormat.PNG);
                    options.setCompressionQuality(100);
                    options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
                    options.setShowCropFrame(true);

                    // Starting with this fragment as the target sends the crop result back to this
                    // onActivityResult with UCrop.REQUEST_CROP. The destination is
                    // backupPath/imageName, which the background task later reads and then clears.
                    UCrop.of(Uri.fromFile(new File(filePath)), Uri.fromFile(new File(globalVariable.getBackupPath() + File.separator + imageName)))
                            .withOptions(options)
                            .withMaxResultSize(android.R.attr.maxWidth, android.R.attr.maxHeight)
                            .start(getActivity().getApplicationContext(), this);
                }
            }

            // This is a separate if and not an else, so it is checked on every call. It matches
            // only the crop request code, so a picker result with codes 1..13 never enters it.
            if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
                final String outputPath = UCrop.getOutput(data).toString().replace("file:///", "/");

                // The dialog is shown in onPreExecute, the file work runs in doInBackground, and
                // the icon is updated in onPostExecute. The result drawable is null if the file
                // work failed.
                new AsyncTask<Void, Integer, Drawable>() {
                    @Override
                    protected void onPreExecute() {
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }

                    @Override
                    protected Drawable doInBackground(Void... params) {
                        Drawable drawable = null;

                        try {
                            // A missing key reads as "0", which means no rescaling.
                            String width = preferences.getString("size_w", "0");
                            String height = preferences.getString("size_h", "0");

                            // Rescaling runs only when neither stored value is "0". Otherwise the
                            // cropped file is copied unchanged.
                            if (!(width.equals("0") | height.equals("0"))) {
                                // parseInt holds for values saved by the size button and the
                                // loading task, both of which store the output of
                                // Integer.parseInt.
                                Bitmap bitmap = BitmapDecoder.from(outputPath.toString()).scale(Integer.parseInt(width), Integer.parseInt(height)).decode();

                                // The rescaled bitmap is written into the theme under the tab's
                                // image name, overwriting any earlier file of that name.
                                String imagePath = globalVariable.getThemeDirectory() + File.separator + "images";
                                File imageFile = new File(imagePath, ThemeImageNames.getNavigationBarImage(selectedTab));
                                FileOutputStream outputStream = new FileOutputStream(imageFile);
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                                drawable = new BitmapDrawable(getResources(), bitmap);
                                // The stream is flushed and closed only after compress has written
                                // the whole PNG.
                                outputStream.flush();
                                outputStream.close();
                                // Registers the new image for the selected tab in the theme under
                                // dataDir.
                                TabBarThemeEditor.setTabBarIcon(dataDir, selectedTab);
                                // Runs after the bitmap is decoded and written, because outputPath
                                // lies inside the backup directory that this call clears.
                                ThemeFileUtils.clearDirectory(globalVariable.getBackupPath());
                            } else {
                                // No size set: the crop output in the backup directory is copied
                                // byte for byte to the theme's images directory.
                                String imagePath = globalVariable.getThemeDirectory() + File.separator + "images" + File.separator + ThemeImageNames.getNavigationBarImage(selectedTab);

                                FileUtils.copyFile(new File(globalVariable.getBackupPath() + File.separator + ThemeImageNames.getNavigationBarImage(selectedTab)), new File(imagePath));
                                TabBarThemeEditor.setTabBarIcon(dataDir, selectedTab);

                                // The drawable is read from outputPath before clearDirectory
                                // removes that file. Reversing the two calls would leave it
                                // without a source.
                                drawable = Drawable.createFromPath(outputPath.toString());
                                ThemeFileUtils.clearDirectory(globalVariable.getBackupPath());
                            }


                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        return drawable;
                    }

                    @Override
                    protected void onProgressUpdate(Integer... values) {
                        progressDialog.setProgress(values[0]);
                    }

                    @Override
                    protected void onPostExecute(Drawable drawable) {
                        // The dialog is dismissed on every result, null included.
                        progressDialog.dismiss();

                        // With no drawable there is no icon update, toast or interstitial.
                        if (drawable != null) {
                            // selectedTab still holds the code set by the picker result that
                            // started this crop.
                            switch (selectedTab) {
                                case friendOnCode:
                                    friendOnIcon.setImageDrawable(drawable);
                                    break;
                                case friendOffCode:
                                    friendOffIcon.setImageDrawable(drawable);
                                    break;
                                case talkOnCode:
                                    talkOnIcon.setImageDrawable(drawable);
                                    break;
                                case talkOffCode:
                                    talkOffIcon.setImageDrawable(drawable);
                                    break;
                                case callOnCode:
                                    callOnIcon.setImageDrawable(drawable);
                                    break;
                                case callOffCode:
                                    callOffIcon.setImageDrawable(drawable);
                                    break;
                                case newsOnCode:
                                    newsOnIcon.setImageDrawable(drawable);
                                    break;
                                case newsOffCode:
                                    newsOffIcon.setImageDrawable(drawable);
                                    break;
                                case moreOnCode:
                                    moreOnIcon.setImageDrawable(drawable);
                                    break;
                                case moreOffCode:
                                    moreOffIcon.setImageDrawable(drawable);
                                    break;
                                case timelineOnCode:
                                    timelineOnIcon.setImageDrawable(drawable);
                                    break;
                                case timelineOffCode:
                                    timelineOffIcon.setImageDrawable(drawable);
                                    break;
                                case timelineNCode:
                                    timelineNIcon.setImageDrawable(drawable);
                            }

                            Toast.makeText(getActivity().getApplication().getApplicationContext(), "完成", Toast.LENGTH_LONG).show();

                            try {
                                // Math.random() * 15 lies in [0, 15), so the int cast gives 0..14
                                // and the result is 1..15. A value of 1 shows the TWM interstitial
                                // and a value of 5 the Google one with fallback, each with a
                                // chance of 1 in 15. The other 13 values show nothing, and any
                                // exception from the ad calls is ignored.
                                int random = (int) (Math.random() * 15) + 1;
                                if (random == 1) {
                                    InterstitialAds.showTwmInterstitial(getActivity());
                                } else if (random == 5) {
                                    InterstitialAds.showGoogleInterstitialWithFallback(getActivity());
                                }
                            } catch (Exception ex) {

                            }


                        }

                        super.onPostExecute(drawable);
                    }
                }.execute();
            } else if (resultCode == UCrop.RESULT_ERROR) {
                // A crop error shows the same error toast used for an unresolvable path, and no
                // file is written.
                Toast.makeText(getActivity().getApplication().getApplicationContext(), "圖片異常", Toast.LENGTH_LONG).show();
                UCrop.getError(data);
            }


            // Reached for both RESULT_OK and UCrop.RESULT_ERROR.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tabbar_item_img_fragment, container, false);

        // The application context has to be a GlobalVariable, or this cast throws
        // ClassCastException. It provides the theme directory and the backup path.
        globalVariable = (GlobalVariable)getActivity().getApplicationContext();
        dataDir = globalVariable.getThemeDirectory();
        // Private preferences that hold the target size read by the crop task.
        preferences = getActivity().getSharedPreferences("Tabbar_ITEM_IMG", Context.MODE_PRIVATE);

        friendOnIcon = (ImageView) rootView.findViewById(R.id.tabBar_item_friend_on);
        friendOffIcon = (ImageView) rootView.findViewById(R.id.tabBar_item_friend_off);
        talkOnIcon = (ImageView) rootView.findViewById(R.id.tabBar_item_talk_on);
        talkOffIcon = (ImageView) rootView.findViewById(R.id.tabBar_item_talk_off);
        callOnIcon = (ImageView) rootView.findViewById(R.id.tabBar_item_call_on);
        callOffIcon = (ImageView) rootView.findViewById(R.id.tabBar_item_call_off);
        newsOnIcon = (ImageView) rootView.findViewById(R.id.tabBar_item_news_on);
        newsOffIcon = (ImageView) rootView.findViewById(R.id.tabBar_item_news_off);
        moreOnIcon = (ImageView) rootView.findViewById(R.id.tabBar_item_more_on);
        moreOffIcon = (ImageView) rootView.findViewById(R.id.tabBar_item_more_off);
        timelineOnIcon = (ImageView) rootView.findViewById(R.id.tabBar_item_timeline_on);
        timelineOffIcon = (ImageView) rootView.findViewById(R.id.tabBar_item_timeline_off);
        timelineNIcon = (ImageView) rootView.findViewById(R.id.tabBar_item_timeline_N);

        twadText = (TextView) rootView.findViewById(R.id.tv_tabBar_item_twad);
        changeSizeButton = (Button) rootView.findViewById(R.id.button_tabbar_item_ch_pic_size);
        widthInput = (EditText) rootView.findViewById(R.id.edit_tabbar_item_size_w);
        heightInput = (EditText) rootView.findViewById(R.id.edit_tabbar_item_size_h);

        nativeAdImage = (ImageView) rootView.findViewById(R.id.tabBar_item_twad_native);

        adLayout = (LinearLayout) rootView.findViewById(R.id.tabbar_item_img_ad_layout);
        bannerAd = new TWMAdView(getActivity(), TWMAdSize.BANNER, AdIds.twmAdKey);

        // Clears the layout so that only the banner is in it.
        adLayout.removeAllViews();
        adLayout.addView(bannerAd);

        bannerAd.setAdListener(new TWMAdViewListener() {
            @Override
            public void onReceiveAd(TWMAd arg0) {}
            @Override
            public void onFailedToReceiveAd(TWMAd arg0, ErrorCode arg1) {
                adView = new AdView(getActivity());
                adView.setAdUnitId(AdIds.admobBannerUnitId);
                adView.setAdSize(AdSize.BANNER);

                adLayout.removeAllViews();
                adLayout.addView(adView);

                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                    }
                });

                AdRequest adRequest = new AdRequest.Builder().build();

                adView.loadAd(adRequest);
            }
            @Override
            public void onLeaveApplication(TWMAd arg0) {}
            @Override
            public void onPresentScreen(TWMAd arg0) {}
            @Override
            public void onDismissScreen(TWMAd arg0) {}
        });

        // Loaded after the listener is set, so a failure reaches the fallback.
        bannerAd.loadAd(new TWMAdRequest());

        // Saves a new target size. Both inputs must be non-blank. Trim is used only for the blank
        // check, so " 7" fails parseInt and shows the invalid-value toast.
        changeSizeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String w = widthInput.getText().toString();
                String h = heightInput.getText().toString();

                if (!(w.trim().equals("") || h.trim().equals(""))) {
                    // Compares the raw input with the stored strings, so "0120" against a stored
                    // "120" counts as changed. It then parses to "120", is stored again and
                    // reports success.
                    if (preferences.getString("size_w", "0").equals(w) & preferences.getString("size_h", "0").equals(h)) {
                        showToast("長跟寬並未變動!");
                    } else {
                        String width, height;
                        try {
                            width = String.valueOf(Integer.parseInt(w)).toString();
                            height = String.valueOf(Integer.parseInt(h)).toString();
                        } catch (NumberFormatException e) {
                            showToast("輸入的數值無效");
                            return;
                        }

                        // commit writes synchronously, so the next crop task reads the new values.
                        preferences.edit().putString("size_w", width).putString("size_h", height).commit();

                        showToast("設定完成!");

                        // Writes the normalised numbers back into the inputs. For example, "0120"
                        // is shown as "120".
                        setWidthText(width);
                        setHeightText(height);
                    }
                } else {
                    showToast("輸入的數值不可為空白");
                }
            }
        });

        // All thirteen icons share one listener, which dispatches by view id.
        friendOnIcon.setOnClickListener(tabClickListener);
        friendOffIcon.setOnClickListener(tabClickListener);
        talkOnIcon.setOnClickListener(tabClickListener);
        talkOffIcon.setOnClickListener(tabClickListener);
        callOnIcon.setOnClickListener(tabClickListener);
        callOffIcon.setOnClickListener(tabClickListener);
        newsOnIcon.setOnClickListener(tabClickListener);
        newsOffIcon.setOnClickListener(tabClickListener);
        moreOnIcon.setOnClickListener(tabClickListener);
        moreOffIcon.setOnClickListener(tabClickListener);
        timelineOnIcon.setOnClickListener(tabClickListener);
        timelineOffIcon.setOnClickListener(tabClickListener);
        timelineNIcon.setOnClickListener(tabClickListener);

        // Loads the stored size into the inputs and the theme's current icons into the views in
        // the background. The view updates are posted through setWidthText, setHeightText and
        // setTabDrawable because doInBackground is off the UI thread.
        new AsyncTask<Void, Integer, String>(){
            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("讀取資料中");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected String doInBackground(Void... params) {
                // null means no width was ever stored. "0" is written so the crop task and the
                // size button find a value.
                final String width = preferences.getString("size_w", null);
                // load width
                if(width == null) {
                    preferences.edit().putString("size_w", "0").commit();
                    setWidthText("0");
                } else {
                    // Re-stores the stored width in parseInt form, for example "007" as "7".
                    String w = String.valueOf(Integer.parseInt(width)).toString();

                    preferences.edit().putString("size_w", w).commit();
                    setWidthText(w);
                }
                // load height
                final String height = preferences.getString("size_h", null);
                if(height == null) {
                    preferences.edit().putString("size_h", "0").commit();
                    setHeightText("0");
                } else {
                    String h = String.valueOf(Integer.parseInt(height)).toString();

                    preferences.edit().putString("size_h", h).commit();
                    setHeightText(h);
                }
                // load images
                for (int i = 1; i < (timelineNCode + 1); i++) {
                    BitmapDrawable drawable;
                    // The theme supplies the current file name for tab i. A null or empty name
                    // leaves the layout's default image in place.
                    String imageName = TabBarThemeReader.getTabBarItemImage(dataDir, i);
                    if ((imageName != null) & !"".equals(imageName)) {
                        try {
                            try {
                                // A ".9.png" name is decoded. If the bitmap carries a valid
                                // nine-patch chunk, it is shown as a NinePatchDrawable with empty
                                // padding, and otherwise it is loaded as a plain bitmap from the
                                // same path.
                                if (imageName.contains(".9.png")) {
                                    Bitmap bitmap = BitmapFactory.decodeFile(dataDir + File.separator + "images" + File.separator + imageName);
                                    // If decodeFile returns null, this throws
                                    // NullPointerException, which the outer catch swallows, and
                                    // that tab keeps its default image.
                                    byte[] chunk = bitmap.getNinePatchChunk();

                                    if (NinePatch.isNinePatchChunk(chunk)) {
                                        NinePatchDrawable nDrawable = new NinePatchDrawable(getResources(), bitmap,
                                                chunk, new Rect(), null);
                                        setTabDrawable(i, nDrawable);
                                    }else {
                                        drawable = new BitmapDrawable(getResources(), dataDir + File.separator + "images" + File.separator + imageName);
                                        setTabDrawable(i, drawable);
                                    }
                                }else{
                                    drawable = new BitmapDrawable(getResources(), dataDir + File.separator + "images" + File.separator + imageName);
                                    setTabDrawable(i, drawable);
                                };
                            } catch(IllegalArgumentException iae){

                            }
                        } catch (Exception e) {

                        }
                    }
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                progressDialog.setProgress(progress[0]);
            }

            @Override
            protected void onPostExecute(String result) {
                // The dialog closes after every tab has been tried, whether or not images loaded.
                progressDialog.dismiss();
                super.onPostExecute(result);
            }
        }.execute();

        // Native ad shown as one image. onReceiveAd reads the "ICONSQUARE" and "nurl" fields,
        // downloads the icon in the background and makes the image open the link.
        nativeAd = new TWMNativeAd(getActivity(), AdIds.twmTertiaryKey);
        nativeAd.setAdListener(new TWMAdViewListener(){
            @Override
            public void onDismissScreen(TWMAd arg0) {
            }

            @Override
            public void onFailedToReceiveAd(TWMAd arg0, ErrorCode arg1) {
            }

            @Override
            public void onLeaveApplication(TWMAd arg0) {
            }

            @Override
            public void onPresentScreen(TWMAd arg0) {
            }

            @Override
            public void onReceiveAd(TWMAd arg0) {
                // nativeAd is set before loadAd is called, so it is expected to be non-null here.
                // The check guards the callback anyway.
                if (nativeAd != null) {
                    nativeAdContent = nativeAd.getNativeAdContent();
                    try {
                        // A JSONException leaves iconUrl and clickUrl with their earlier values,
                        // null on first receipt. A null iconUrl makes downloadBitmap return null.
                        iconUrl = nativeAdContent.getString("ICONSQUARE");
                        clickUrl = nativeAdContent.getString("nurl");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    new AsyncTask<String, Integer, Bitmap>() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                        }

                        @Override
                        protected Bitmap doInBackground(String... params) {
                            // params[0] is the iconUrl passed to execute below.
                            String iconUrl = params[0];
                            Bitmap bitmap = downloadBitmap(iconUrl);
                            return bitmap;
                        }

                        @Override
                        protected void onPostExecute(Bitmap result) {
                            // A null result from a failed download clears the image.
                            nativeAdImage.setImageBitmap(result);

                            super.onPostExecute(result);
                        }
                    }.execute(iconUrl);

                    // The click opens clickUrl with ACTION_VIEW, and does nothing without one.
                    // FLAG_ACTIVITY_NEW_TASK is set because the activity is started from the
                    // view's context.
                    nativeAdImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (clickUrl == null) {
                                return;
                            }
                            Intent i = new Intent();
                            i.setAction(Intent.ACTION_VIEW);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.setData(Uri.parse(clickUrl));
                            v.getContext().startActivity(i);
                        }
                    });

                }
            }

        });

        nativeAd.loadAd(new TWMAdRequest());

        return rootView;
    }

    /**
     * Destroys each ad that exists. adView exists only after the TWM banner failed.
     */
    @Override
    public void onDestroy(){
        if(bannerAd != null){
            bannerAd.destroy();
        }

        if(adView != null){
            adView.destroy();
        }

        if(nativeAd != null){
            nativeAd.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The banners are paused before super.onPause. The native ad has no pause call here.
        if(bannerAd != null){
            bannerAd.pause();
        }

        if(adView != null){
            adView.pause();
        }

        super.onPause();
    }
    @Override
    public void onResume() {
        // The TWM banner resumes before super.onResume and the fallback banner after it. adView is
        // null unless the fallback was created.
        if(bannerAd != null){
            bannerAd.resume();
        }
        super.onResume();

        if(adView != null){
            adView.resume();
        }
    }
}
