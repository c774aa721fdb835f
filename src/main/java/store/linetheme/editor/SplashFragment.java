/*
 * Shows an editable preview of a theme's splash screen and saves a new cropped splash image into
 * that theme. onCreateView binds the views, wires the size and picture buttons, starts a TWM
 * banner with an AdMob fallback, and runs a background task that normalizes the stored size and
 * loads colour, image and layout pieces through SplashThemeReader. Each piece goes to a setter
 * that posts to the UI thread. onActivityResult runs two steps in order: the picked image goes to
 * UCrop, then the crop is optionally scaled, saved as splash_img.png and registered through
 * SplashThemeEditor. The "SPLASH" preferences and the bgColor field link these steps.
 */
package store.linetheme.editor;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import java.util.ArrayList;

import rapid.decoder.BitmapDecoder;

public class SplashFragment extends Fragment {

   
    /**
     * Root folder of the theme being edited; every image name the reader returns is resolved under
     * its "images" subfolder.
     */
    String themeDirectory;
    /**
     * Preferences file "SPLASH" holding size_w and size_h as decimal strings; "0" in either key
     * means the cropped image is saved without resizing.
     */
    SharedPreferences prefs;
    /**
     * Shared by the load task and the crop task; each task's onPreExecute replaces it with a new
     * dialog before showing it.
     */
    ProgressDialog progressDialog;
    GlobalVariable app;

    /**
     * Layouts whose backgrounds make up the preview: colour, full image, and the center and logo
     * pieces.
     */
    LinearLayout bgColorLayout, splashImageLayout, centerLayout, adLayout;
    RelativeLayout center2Layout, logoTopLayout, logoBottomLayout;
    Button chPicButton, chPicSizeButton;
    /**
     * Set by the load task from the theme; the crop task reads it later and uses "#00000000"
     * (transparent) while it is still null.
     */
    String bgColor = null;
    /**
     * The TWM banner is always created in onCreateView, so this is non-null once the view exists.
     */
    TWMAdView bannerAdView = null;
    /**
     * Created only when the TWM banner fails, which is why every lifecycle method checks it for
     * null.
     */
    AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.splashscreen_fragment, container, false);

        // The cast requires the application object to be a GlobalVariable; it supplies the theme
        // directory and the backup path.
        app = ((GlobalVariable) getActivity().getApplicationContext());
        themeDirectory = app.getThemeDirectory();
        bgColorLayout = (LinearLayout) rootView.findViewById(R.id.splash_bgcolor);
        splashImageLayout = (LinearLayout) rootView.findViewById(R.id.splash_img_normal);
        centerLayout = (LinearLayout) rootView.findViewById(R.id.theme_splash_center);
        center2Layout = (RelativeLayout) rootView.findViewById(R.id.theme_splash_center2);
        logoTopLayout = (RelativeLayout) rootView.findViewById(R.id.theme_splash_logo_top);
        logoBottomLayout = (RelativeLayout) rootView.findViewById(R.id.theme_splash_logo_bottom);
        chPicButton = (Button) rootView.findViewById(R.id.button_splash_ch_pic);
        chPicSizeButton = (Button) rootView.findViewById(R.id.button_splash_ch_pic_size);
        widthEdit = (EditText) rootView.findViewById(R.id.tv_size_w);
        heightEdit = (EditText) rootView.findViewById(R.id.tv_size_h);
        // The same preferences object is read and written by the size button, the load task and
        // the crop task.
        prefs = getActivity().getSharedPreferences("SPLASH", Context.MODE_PRIVATE);

        chPicSizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String temp_size_w = widthEdit.getText().toString();
                String temp_size_h = heightEdit.getText().toString();



                // Both fields must be non-blank after trimming; if either is blank, nothing is
                // saved and a toast is shown.
                if ( ! temp_size_w.trim().equals("") && ! temp_size_h.trim().equals("")) {
                    // The raw text is compared with the stored strings, so "640" against a stored
                    // "640" only shows the unchanged toast, while "0640" differs, passes on, and
                    // is saved as "640".
                    if ( prefs.getString("size_w", "0").equals(temp_size_w) &
                            prefs.getString("size_h", "0").equals(temp_size_h)  ) {
                        showToast("長跟寬並未變動!");
                    } else {

                        // The round trip through Integer.parseInt normalizes the text, e.g. "0640"
                        // is stored as "640". Non-numeric or out-of-int-range input only shows a
                        // toast, before anything is saved.
                        String set_temp_w, set_temp_h;
                        try {
                            set_temp_w = String.valueOf(Integer.parseInt(temp_size_w)).toString();
                            set_temp_h = String.valueOf(Integer.parseInt(temp_size_h)).toString();
                        } catch (NumberFormatException e) {
                            showToast("輸入的數值無效");
                            return;
                        }

                        // commit writes synchronously, so the new size is stored before the
                        // confirmation toast and before any later crop reads it.
                        prefs.edit()
                             .putString("size_w", set_temp_w)
                             .putString("size_h", set_temp_h)
                             .commit();

                        showToast("設定完成!");

                        // Writes the normalized values back into the fields, so the user sees
                        // "640" instead of the "0640" they typed.
                        setWidthText(set_temp_w);
                        setHeightText(set_temp_h);

                    }

                }else{
                    showToast("輸入的數值不可為空白");
                }

            }
        });


                chPicButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // ACTION_OPEN_DOCUMENT is the intent to choose a file via the system's file
                    // browser.
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

                    // Filter to only show results that can be "opened", such as a
                    // file (as opposed to a list of contacts or timezones)
                    intent.addCategory(Intent.CATEGORY_OPENABLE);

                    // Filter to show only images, using the image MIME data type.
                    intent.setType("image/*");

                    // The picker is started only if some activity can handle the intent; otherwise
                    // the click does nothing.
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        // The result returns to onActivityResult with imageRequestCode, which
                        // separates it from the UCrop result.
                        startActivityForResult(intent, imageRequestCode);
                    }
                }
            });





     adLayout = (LinearLayout) rootView.findViewById(R.id.splash_ad_layout);

     // The TWM banner is tried first; the container is emptied so only one ad view is shown at a
     // time.
     bannerAdView = new TWMAdView(getActivity(),
             TWMAdSize.BANNER, AdIds.twmAdKey);
     adLayout.removeAllViews();
     adLayout.addView(bannerAdView);
     bannerAdView.setAdListener(new TWMAdViewListener() {

         @Override
         public void onDismissScreen(TWMAd tWMAd) {

         }

         @Override
         public void onFailedToReceiveAd(TWMAd ad, TWMAdRequest.ErrorCode errorCode) {
             // Fall back to an AdMob banner when the TWM ad fails
             adView = new AdView(getActivity());
             adView.setAdUnitId(AdIds.admobBannerUnitId);
             adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
             // Removes the failed TWM banner so the AdMob view takes its place; bannerAdView stays
             // non-null and still receives the lifecycle calls.
             adLayout.removeAllViews();
             adLayout.addView(adView);

             adView.setAdListener(new AdListener() {

                 @Override
                 public void onAdFailedToLoad(int errorCode) {
                     // An AdMob failure is only passed to the superclass; there is no further
                     // fallback, so the container keeps an empty AdMob view.
                     super.onAdFailedToLoad(errorCode);
                 }
             });
             AdRequest adRequest = new AdRequest.Builder().build();
             adView.loadAd(adRequest);
         }

         @Override
         public void onLeaveApplication(TWMAd tWMAd) {

         }

         @Override
         public void onPresentScreen(TWMAd tWMAd) {

         }

         @Override
         public void onReceiveAd(TWMAd tWMAd) {

         }

     });
     TWMAdRequest request = new TWMAdRequest();
     // Loading starts after the listener is attached, so a failure reaches the AdMob fallback.
     bannerAdView.loadAd(request);


        // Loads the saved size and the theme's splash settings off the UI thread; every view
        // change goes through a setter that posts to the UI thread, because doInBackground can't
        // touch views.
        AsyncTask<Void, Integer, String> splashtask = new AsyncTask<Void, Integer, String>() {

			@Override
			protected void onPreExecute() {
				// A non-cancelable spinner blocks interaction until onPostExecute dismisses it.
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setMessage(getResources().getString(
						R.string.dialog_read_data));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(false);
				progressDialog.show();
			}

			@Override
			protected String doInBackground(Void... voids) {



                //取出 SharedPreferences 中 String 型別資料
                String temp_size_w  = prefs.getString("size_w", null);
                //如果取不到，代表沒存過資料
                if (temp_size_w == null) {
                    //存入 String 型別資料

                    prefs.edit()
                            .putString("size_w", "0")
                            .commit();

                    // A missing key means nothing was stored yet. Seeding "0" matters because the
                    // crop step skips resizing when a side is "0".
                    setWidthText("0");

                } else {
                    // Re-parsing normalizes the stored text, e.g. "0640" becomes "640", which is
                    // written back and shown in the field.
                    String set_temp_w = String.valueOf(Integer.parseInt(temp_size_w)).toString();
                    prefs.edit()
                            .putString("size_w", set_temp_w)
                            .commit();
                    setWidthText(set_temp_w);
                }

                String temp_size_h  = prefs.getString("size_h", null);
                //如果取不到，代表沒存過資料
                if (temp_size_h == null) {
                    //存入 String 型別資料

                    prefs.edit()
                            .putString("size_h", "0")
                            .commit();

                    setHeightText("0");
                } else {

                    String set_temp_h = String.valueOf(Integer.parseInt(temp_size_h)).toString();
                    prefs.edit()
                            .putString("size_h", set_temp_h)
                            .commit();

                    setHeightText(set_temp_h);

                }


				// Read background color
				bgColor = SplashThemeReader.getSplashBackgroundColor(themeDirectory);
				// The colour is applied only when the theme defines one; otherwise bgColor stays
				// null and the crop step falls back to transparent.
				if (bgColor != null) {
					setBgColor(bgColor);
				}

				// Read background image
				String bgImage = SplashThemeReader
						.getSplashBackgroundImage(themeDirectory);
				// A null or empty image name means the theme has no background image, and this
				// step is skipped.
				boolean isBgImageAvailable = (bgImage != null)
						& !("".equals(bgImage));

				if (isBgImageAvailable) {

                    try {

                        try {
                            // Names containing ".9.png" are decoded to read their nine-patch
                            // chunk; a valid chunk gives a stretchable NinePatchDrawable,
                            // otherwise the file is shown as a plain bitmap.
                            if ( bgImage.contains(".9.png")) {
                                Bitmap bMap = BitmapFactory.decodeFile(themeDirectory + File.separator
                                    + "images" + File.separator + bgImage);
                                // If the file can't be decoded, bMap is null, and the resulting
                                // exception falls to the outer catch, which leaves the preview
                                // without an image.
                                byte[] chunk = bMap.getNinePatchChunk();

                                if (NinePatch.isNinePatchChunk(chunk)) {
                                    // An empty Rect gives the drawable zero padding.
                                    NinePatchDrawable patchy = new NinePatchDrawable(getResources(), bMap, chunk, new Rect(), null);
                                    setSplashImageBackground(patchy);
                                } else {
                                    BitmapDrawable background = new BitmapDrawable(getResources(),
                                        themeDirectory + File.separator + "images" + File.separator + bgImage);
                                    setSplashImageBackground(background);
                                }

                            } else {

                                BitmapDrawable background = new BitmapDrawable(getResources(),
                                        themeDirectory + File.separator + "images" + File.separator + bgImage);
                                setSplashImageBackground(background);
                            }

                        }catch (IllegalArgumentException e){

                        }

                    }catch (Exception e){

                    }
                }


				// Read splash layout
				ArrayList<String> gravityList = new ArrayList<String>();
				gravityList = SplashThemeReader
						.getSplashGravity(themeDirectory);
				BitmapDrawable background;
				ArrayList<String> topList = new ArrayList<String>();
				topList = SplashThemeReader.getSplashTop(themeDirectory);

				// Both lists are required; an entry in topList is the image for the gravity entry
				// at the same index.
				if (gravityList != null && topList != null) {
					int size = topList.size();
					// With one gravity entry, topList index 0 fills center (only when the gravity
					// is "center"), and indices 1 and 2 both go to center2, so with three entries
					// the third image replaces the second. Entries past index 2 are ignored.
					if (gravityList.size() == 1) {
						for (int i = 0; i < size; i++) {
							switch (i) {
							case 0:
								if (gravityList.get(0).equals("center")) {

									String centerImage = topList.get(0);
									background = new BitmapDrawable(
											getResources(),
											themeDirectory + File.separator
													+ "images"
													+ File.separator
													+ centerImage);
									setCenterBackground(background);

								}
								break;
							case 1:

								String centerImage_c2 = topList.get(1);
								background = new BitmapDrawable(getResources(),
										themeDirectory + File.separator
												+ "images" + File.separator
												+ centerImage_c2);
								setCenter2Background(background);

								break;
							case 2:

								String centerImage_c3 = topList.get(2);
								background = new BitmapDrawable(getResources(),
										themeDirectory + File.separator
												+ "images" + File.separator
												+ centerImage_c3);
								setCenter2Background(background);

								break;
							}

						}
					} else {

						// Entries that are missing in either list are skipped: a missing index
						// ends the lookups.
						try {
							// With several gravities, each position expects a fixed keyword: 0
							// "center" fills center, 1 "bottom" fills the bottom logo, 2 "top"
							// fills the top logo. For example, ["center","bottom"] sets two
							// pieces, and get(2) then throws and is caught.
							String firstGravity = gravityList.get(0);
							if (firstGravity != null && firstGravity.equals("center")) {
								if (topList == null) return null;
									String centerImage = topList.get(0);

									background = new BitmapDrawable(getResources(),
											themeDirectory + File.separator
													+ "images" + File.separator
													+ centerImage);
									setCenterBackground(background);

							}

							String secondGravity = gravityList.get(1);
							if (secondGravity != null && secondGravity.equals("bottom")) {

								String centerImage = topList.get(1);
								background = new BitmapDrawable(getResources(),
										themeDirectory + File.separator + "images"
												+ File.separator + centerImage);
								setLogoBottomBackground(background);

							}

                        String thirdGravity = gravityList.get(2);
                            if (thirdGravity != null && thirdGravity.equals("top")) {

                                String centerImage = topList.get(2);
                                background = new BitmapDrawable(getResources(),
                                        themeDirectory + File.separator
                                                + "images" + File.separator
                                                + centerImage);
                                setLogoTopBackground(background);

                            }

                        }catch (IndexOutOfBoundsException e){

                        }
					}
				}
				// The result is not used; onPostExecute only closes the dialog.
				return null;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				progressDialog.setProgress(values[0]);
			}

			@Override
			protected void onPostExecute(String result) {
				// Keeps the spinner up for one more second after loading, so the background
				// setters posted to the UI thread have run before the dialog closes.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
					}
				}, 1000);
				super.onPostExecute(result);
			}

		};

		splashtask.execute();

        return rootView;
    }

    /**
     * Code 100 marks the picker result, so it can be told apart from UCrop.REQUEST_CROP in
     * onActivityResult.
     */
    private final int imageRequestCode = 100;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // First step: the picked image is turned into a file path and handed to UCrop.
        if (resultCode == Activity.RESULT_OK &&  requestCode ==  imageRequestCode) {

            Uri uri = data.getData();

            // UCrop's input is built with Uri.fromFile, so the content URI must be resolved to a
            // filesystem path; a null or empty path shows a toast and starts no crop.
            String selectedImagePath=UriPathResolver.getPath(getActivity(),uri);

            if(selectedImagePath == null || selectedImagePath.isEmpty()){
                Toast.makeText(getActivity().getApplication().getApplicationContext(),"圖片異常",Toast.LENGTH_LONG).show();
            }else {


                // Keeps only the read and write grant bits that the picker set on the result
                // intent.
                final int granted = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                getActivity().grantUriPermission(getActivity().getPackageName(),
                    uri, granted);

                // This keeps the granted access to the picked document across restarts. It
                // applies to URIs obtained through ACTION_OPEN_DOCUMENT that offer it.
                if ((data.getFlags() & Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION) != 0) {
                    getActivity().getContentResolver().takePersistableUriPermission(uri, granted);
                }



                // PNG at quality 100 keeps the cropped output lossless before any later scaling.
                UCrop.Options options = new UCrop.Options();
                options.setCompressionFormat(Bitmap.CompressFormat.PNG);
                options.setCompressionQuality(100);
                options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
                options.setShowCropFrame(true);

                // Crops the picked file into splash_img.png under the backup path; UCrop delivers
                // the result to this fragment with UCrop.REQUEST_CROP.
                UCrop.of(Uri.fromFile(new File(selectedImagePath)),
                    Uri.fromFile(new File(app.getBackupPath() + File.separator + "splash_img.png")))
                        .withOptions(options)
                        .withMaxResultSize(android.R.attr.maxWidth,android.R.attr.maxHeight)

                        .start(getActivity().getApplicationContext(), SplashFragment.this);
            }
        }


        // Second step: the crop output is saved into the theme on a background task.
        if (resultCode == Activity.RESULT_OK &&  requestCode == UCrop.REQUEST_CROP ) {
            final String mySplashPath = UCrop.getOutput(data).toString().replace("file:///","/");
            new AsyncTask<Void, Integer, Drawable>() {

                protected Drawable doInBackground(Void... unused) {

                    Drawable splash = null;

                    try {

                        String temp_size_w  = prefs.getString("size_w", "0");
                        String temp_size_h  = prefs.getString("size_h", "0");
                        // Resizing is skipped when a side is "0". Any other pair goes through
                        // BitmapDecoder.scale.
                        boolean size_check = temp_size_w.equals("0") | temp_size_h.equals("0");

                        // Both sides non-zero means the image is scaled: size_w "720" and size_h
                        // "1280" decode the crop at 720×1280. If either side is "0", the crop is
                        // copied unchanged.
                        if ( !size_check) {
                            Bitmap bmp = BitmapDecoder.from(mySplashPath.toString())
                                    .scale(Integer.parseInt(temp_size_w),
                                            Integer.parseInt(temp_size_h))
                                    .decode();




                            // The scaled bitmap overwrites splash_img.png in the theme's images
                            // folder, the same name passed to updateSplash below.
                            String path =
                                    app.getThemeDirectory() + File.separator + "images";
                            File fimg = new File(path, "splash_img.png");
                            FileOutputStream out;
                            out = new FileOutputStream(fimg);
                            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                            splash = new BitmapDrawable(getResources(), bmp);
                            out.flush();
                            out.close();

                            String bgColorNow = null;
                            // Without a colour read from the theme, the splash is registered with
                            // a transparent background.
                            if (bgColor == null)
                                bgColorNow = "#00000000";
                            else
                                bgColorNow = bgColor.trim().toString();
                            SplashThemeEditor.updateSplash(themeDirectory,
                                    bgColorNow, "splash_img.png", getActivity());
                            // Clears the cropped file from the backup folder after it has been
                            // saved into the theme.
                            ThemeFileUtils.clearDirectory(app.getBackupPath());
                        }else {

                            // Without resizing, the crop output is copied into the theme under the
                            // same file name as in the scaled branch.
                            String source = app.getBackupPath() + File.separator + "splash_img.png";
                            String dest = app.getThemeDirectory() + File.separator + "images" + File.separator + "splash_img.png";
                            FileUtils.copyFile(new File(source),new File(dest));
                            String bgColorNow = null;
                            if (bgColor == null)
                                bgColorNow = "#00000000";
                            else
                                bgColorNow = bgColor.trim().toString();
                            SplashThemeEditor.updateSplash(themeDirectory,
                                    bgColorNow, "splash_img.png", getActivity());
                            // The drawable must be built from the crop output before the next line
                            // deletes it from the backup folder.
                            splash = Drawable.createFromPath(mySplashPath.toString());
                            ThemeFileUtils.clearDirectory(app.getBackupPath());
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                    return splash;
                }

                protected void onPreExecute() {
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                }

                protected void onProgressUpdate(Integer... progress) {
                    progressDialog.setProgress(progress[0]);
                }

                protected void onPostExecute(Drawable splash) {
                    progressDialog.dismiss();
                    // Clears the four layout pieces to transparent, so only the new full splash
                    // image shows in the preview.
                    centerLayout.setBackgroundColor(
                            Color.parseColor("#00000000"));
                    center2Layout.setBackgroundColor(
                            Color.parseColor("#00000000"));
                    logoTopLayout.setBackgroundColor(
                            Color.parseColor("#00000000"));
                    logoBottomLayout.setBackgroundColor(
                            Color.parseColor("#00000000"));

                    // The success toast appears only when a drawable was produced.
                    if  (splash!= null) {
                        splashImageLayout.setBackground(splash);
                        Toast.makeText(getActivity().getApplication().getApplicationContext(), "完成",
                                Toast.LENGTH_LONG).show();
                    }

                    super.onPostExecute(splash);

                }
            }.execute();
        } else if (resultCode == UCrop.RESULT_ERROR) {
            Toast.makeText(getActivity().getApplication().getApplicationContext(),"圖片異常",Toast.LENGTH_LONG).show();
            final Throwable cropError = UCrop.getError(data);
        }
    }







    /**
     * Called from doInBackground, so the view change is posted to the UI thread; any exception
     * there is swallowed and leaves the old background.
     */
    void setSplashImageBackground(final BitmapDrawable background) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    splashImageLayout.setBackground(background);
                }catch (IllegalArgumentException e){

                }catch (Exception e){

                }
            }
        });
    }

    /**
     * Overload for nine-patch images, so they stretch by their patch chunk instead of scaling as a
     * whole.
     */
    void setSplashImageBackground(final NinePatchDrawable patchy) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                splashImageLayout.setBackground(patchy);
                }catch (IllegalArgumentException e){

                }catch (Exception e){

                }
            }
        });
    }

	/**
	 * Color.parseColor accepts forms like "#FF0000" or "#80FF0000"; an unparseable string throws,
	 * is caught, and leaves the background unchanged.
	 */
	void setBgColor(final String color) {

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
                try {
                    bgColorLayout.setBackgroundColor(Color.parseColor(color));
                }catch (IllegalArgumentException e){

                }catch (Exception e){

                }
			}
		});
	}

	void setCenterBackground(final BitmapDrawable background) {

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
                try {
                    centerLayout.setBackground(background);
                }catch (IllegalArgumentException e){

                }catch (Exception e){

                }
			}
		});
	}

    /**
     * Called from both the background task and the size button; posting through runOnUiThread
     * works from either thread.
     */
    void setWidthText(final String temp_w) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    widthEdit.setText(temp_w);
                }catch (IllegalArgumentException e){

                }catch (Exception e){

                }
            }
        });
    }

	void setCenter2Background(final BitmapDrawable background) {

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
                try {
                    center2Layout.setBackground(background);
                }catch (IllegalArgumentException e){

                }catch (Exception e){

                }
			}
		});
	}

    /**
     * Size fields bound in onCreateView; their text mirrors the size_w and size_h preferences.
     */
    EditText widthEdit, heightEdit;
    void setHeightText(final String temp_h) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    heightEdit.setText(temp_h);
                }catch (IllegalArgumentException e){

                }catch (Exception e){

                }
            }
        });
    }

	void setLogoTopBackground(final BitmapDrawable background) {

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

                try {
                    logoTopLayout.setBackground(background);
                }catch (IllegalArgumentException e){

                }catch (Exception e){

                }
			}
		});
	}

    /**
     * Posts the toast to the UI thread, so it can be called from the background task as well as
     * from click handlers.
     */
    void showToast(final String textmsg) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    Toast.makeText(getActivity().getApplicationContext(), textmsg, Toast.LENGTH_LONG).show();
                }catch (IllegalArgumentException e){

                }catch (Exception e){

                }
            }
        });
    }
	void setLogoBottomBackground(final BitmapDrawable background) {

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

                try {

                    logoBottomLayout.setBackground(background);
                }catch (IllegalArgumentException e){

                }catch (Exception e){

                }


			}
		});
	}

	/**
	 * Destroys whichever ad views exist; adView exists only if the TWM banner failed.
	 */
	@Override
	public void onDestroy() {
		if (bannerAdView != null) {
			bannerAdView.destroy();
		}
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		if (bannerAdView != null) {
			bannerAdView.pause();
		}
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if (bannerAdView != null) {
			bannerAdView.resume();
		}
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}


}
