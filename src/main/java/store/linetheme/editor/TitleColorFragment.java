/*
 * Lets the user set two navigation-bar colours of a theme, the title text colour and the button
 * tint, and previews them on a mock bar with a background image, a title and three icons.
 * onCreateView binds the views and wires two buttons to picker dialogs with ids 0 and 1. Both
 * pickers call back onColorSelected. It also loads a TWM banner that falls back to AdMob on
 * failure, and starts a task that reads the saved background image, title colour and tint through
 * NavigationBarTheme and applies them. Writes go through ThemeFileEditor on background threads.
 * View updates and toasts from those threads go through the set and showToast helpers, which post
 * the work to the UI thread.
 */
package store.linetheme.editor;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.taiwanmobile.pt.adp.view.TWMAd;
import com.taiwanmobile.pt.adp.view.TWMAdRequest;
import com.taiwanmobile.pt.adp.view.TWMAdSize;
import com.taiwanmobile.pt.adp.view.TWMAdView;
import com.taiwanmobile.pt.adp.view.TWMAdViewListener;

import java.io.File;

public class TitleColorFragment extends Fragment implements
        ColorPickerDialogListener {
  ProgressDialog progressDialog;
  LinearLayout navigationBarLayout, titleAdLayout;
  ImageView addIcon, searchIcon, moreIcon;
  TextView titleText;
  GlobalVariable app;
  String themeDir;
  Button titleColorButton, buttonColorButton;
  /**
   * Created in onCreateView. adView stays null until the TWM banner fails, so the lifecycle
   * methods null-check both views.
   */
  TWMAdView twmAdView = null;
  com.google.android.gms.ads.AdView adView;

  /**
   * Wraps the drawable with DrawableCompat and tints it with the parsed colour. Color.parseColor
   * throws IllegalArgumentException for a string it cannot parse, and every caller catches that.
   * Callers pass a mutate()d drawable, so the tint does not carry over to other drawables that
   * share the same resource state.
   */
  public static Drawable tintDrawable(Drawable drawable, String colorString) {
    Drawable wrap = DrawableCompat.wrap(drawable);
    DrawableCompat.setTint(wrap, Color.parseColor(colorString));
    return wrap;
  }

  @Override
  public void onDialogDismissed(int dialogId) {

  }

  @Override
  public void onColorSelected(int dialogId, final int color) {
    switch (dialogId) {
      case 0:
        // Alpha is dropped before formatting, so 0x80FF0000 becomes "#FF0000".
        final String titleColorHex = String.format("#%06X", (0xFFFFFF & color));
        new AsyncTask<Void, Void, Void>() {

          @Override
          protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
          }

          @Override
          protected Void doInBackground(Void... params) {
            try {
              // The toast and the title preview are posted to the UI thread from this worker. The
              // title only changes when the write returns true, and an exception shows the failure
              // toast.
              if (ThemeFileEditor.setTitleTextColor(themeDir,
                      titleColorHex)) {
                showToast("\u5b8c\u6210");
                setTitleColor(titleColorHex);
              } else
                showToast("\u5931\u6557");
            } catch (Exception e) {
              e.printStackTrace();
              showToast("\u5931\u6557");
            }
            return null;
          }

          @Override
          protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            super.onPostExecute(result);
          }
        }.execute();
        break;
      case 1:
        // Dialog id 1 saves the button tint, using the same six-digit hex formatting.
        final String tintColorHex = String.format("#%06X", (0xFFFFFF & color));
        new AsyncTask<Void, Void, Void>() {
          @Override
          protected Void doInBackground(Void... params) {
            try {
              // On a false result or an exception the task returns early, so the icons are
              // retinted only after a successful save.
              if (ThemeFileEditor.setButtonTintColor(themeDir,
                      tintColorHex)) {
                showToast("\u5b8c\u6210");
              } else {
                showToast("\u5931\u6557");
                return null;
              }
            } catch (Exception e) {
              e.printStackTrace();
              showToast("\u5931\u6557");
              return null;
            }
            try {
              // Loads fresh copies of the three icon drawables, mutates and tints them with the
              // saved colour, then swaps them in on the UI thread.
              if ((tintColorHex != null) & (!"".equals(tintColorHex))) {
                Resources res = getResources();
                Drawable addDrawable = res.getDrawable(R.drawable.ic_person_add_black_48dp, null);
                Drawable filledAddDrawable = tintDrawable(addDrawable.mutate(), tintColorHex);
                Drawable searchDrawable = res.getDrawable(R.drawable.ic_search_black_48dp, null);
                Drawable filledSearchDrawable = tintDrawable(searchDrawable.mutate(), tintColorHex);
                Drawable moreDrawable = res.getDrawable(R.drawable.ic_more_vert_black_48dp, null);
                Drawable filledMoreDrawable = tintDrawable(moreDrawable.mutate(), tintColorHex);
                setIconDrawables(filledAddDrawable, filledSearchDrawable, filledMoreDrawable);
              }
            } catch (IllegalArgumentException e) {

            } catch (Exception e) {

            }

            return null;
          }

          @Override
          protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
          }

          @Override
          protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            super.onPostExecute(result);
          }
        }.execute();
        break;
    }
  }

  /**
   * Posts the background change to the UI thread and ignores null. It differs from
   * setNinePatchBackground only in the drawable type it accepts.
   */
  void setBitmapBackground(final BitmapDrawable background) {
    getActivity().runOnUiThread(new Runnable() {

      @Override
      public void run() {
        if (background != null)
          navigationBarLayout.setBackground(background);
      }
    });
  }

  /**
   * Sets the tinted drawables as backgrounds of the three icon views on the UI thread, skipping
   * any view that is null.
   */
  void setIconDrawables(final Drawable addDrawable, final Drawable searchDrawable, final Drawable moreDrawable) {
    getActivity().runOnUiThread(new Runnable() {

      @SuppressWarnings("deprecation")
      @Override
      public void run() {
        if (addIcon != null)
          addIcon.setBackground(addDrawable);
        if (searchIcon != null)
          searchIcon.setBackground(searchDrawable);
        if (moreIcon != null)
          moreIcon.setBackground(moreDrawable);
      }
    });
  }

  void setNinePatchBackground(final NinePatchDrawable background) {
    getActivity().runOnUiThread(new Runnable() {

      @Override
      public void run() {
        if (background != null)
          navigationBarLayout.setBackground(background);
      }
    });
  }

  /**
   * Lets worker threads change the title colour. The parse happens on the UI thread, where a bad
   * string is caught.
   */
  void setTitleColor(final String color) {
    getActivity().runOnUiThread(new Runnable() {

      @Override
      public void run() {
        try {
          if (titleText != null)
            titleText.setTextColor(Color.parseColor(color));
        } catch (IllegalArgumentException e) {
          // A colour Color.parseColor rejects leaves the title as it is.
        }
      }
    });
  }

  /**
   * Lets worker threads raise a toast by posting it to the UI thread. It uses the activity's
   * application context.
   */
  void showToast(final String msg) {
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(getActivity().getApplicationContext(), msg,
                Toast.LENGTH_LONG).show();

      }
    });
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.navigationbar_title_color,
            container, false);
    app = (GlobalVariable) getActivity().getApplicationContext();
    themeDir = app.getThemeDirectory();
    navigationBarLayout = (LinearLayout) rootView
            .findViewById(R.id.LinearLayout_navigationBar);
    addIcon = (ImageView) rootView.findViewById(R.id.iv_navigationBar_add);
    searchIcon = (ImageView) rootView
            .findViewById(R.id.iv_navigationBar_search);
    moreIcon = (ImageView) rootView.findViewById(R.id.iv_navigationBar_more);
    titleText = (TextView) rootView
            .findViewById(R.id.textView_navigationBar_title);
    titleColorButton = (Button) rootView
            .findViewById(R.id.button_navigationBar_title_color_ch);
    buttonColorButton = (Button) rootView
            .findViewById(R.id.button_navigationBar_button_color_ch);
    titleColorButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        // The title picker uses id 0 and opens on opaque blue without an alpha slider.
        ColorPickerDialog colorPicker = ColorPickerDialog.newBuilder()
                .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                .setAllowPresets(true)
                .setDialogId(0)
                .setColor(0xFF0000FF)
                .setShowAlphaSlider(false)
                .create();
        colorPicker.setColorPickerDialogListener(TitleColorFragment.this);
        colorPicker.show(getActivity().getFragmentManager(),
                "color");

      }
    });
    buttonColorButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The tint picker uses id 1, so its result takes the second case in onColorSelected.
        ColorPickerDialog colorPicker = ColorPickerDialog.newBuilder()
                .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                .setAllowPresets(true)
                .setDialogId(1)
                .setColor(0xFF0000FF)
                .setShowAlphaSlider(false)
                .create();
        colorPicker.setColorPickerDialogListener(TitleColorFragment.this);
        colorPicker.show(getActivity().getFragmentManager(),
                "color");

      }
    });
    titleAdLayout = (LinearLayout) rootView.findViewById(R.id.navigationbar_title_ad_layout);
    // The TWM banner is tried first and fills the ad container on its own.
    twmAdView = new TWMAdView(getActivity(), TWMAdSize.BANNER,
            AdIds.twmAdKey);
    titleAdLayout.removeAllViews();
    titleAdLayout.addView(twmAdView);
    // Fall back to the AdMob banner when the TWM banner fails to load
    twmAdView.setAdListener(new TWMAdViewListener() {

      @Override
      public void onReceiveAd(TWMAd ad) {
      }

      @Override
      public void onPresentScreen(TWMAd ad) {
      }

      @Override
      public void onLeaveApplication(TWMAd ad) {
      }

      @Override
      public void onFailedToReceiveAd(TWMAd ad,
                                      TWMAdRequest.ErrorCode errorCode) {
        // On TWM failure an AdMob banner replaces it in the same container. The AdMob listener
        // only defers to the default handler, so there is no further fallback.
        adView = new com.google.android.gms.ads.AdView(getActivity());
        adView.setAdUnitId(AdIds.admobBannerUnitId);
        adView.setAdSize(AdSize.BANNER);
        titleAdLayout.removeAllViews();
        titleAdLayout.addView(adView);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {

          @Override
          public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
          }
        });
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
      }

      @Override
      public void onDismissScreen(TWMAd ad) {
      }
    });
    TWMAdRequest twmAdRequest = new TWMAdRequest();
    twmAdView.loadAd(twmAdRequest);


    // Loads the saved theme values off the UI thread in three separate try blocks. A failure in
    // one step, such as an unparsable colour, does not stop the others.
    new AsyncTask<Void, Integer, String>() {
      @Override
      protected String doInBackground(Void... params) {
        // The background image name is resolved under themeDir/images. A null or empty name skips
        // the background step, and the layout keeps its own background.
        String backgroundName = NavigationBarTheme.getNavigationBackgroundImage(themeDir);
        if ((backgroundName != null) & (!"".equals(backgroundName))) {
          try {
            try {
              // A ".9.png" background is drawn as a nine-patch when its chunk is valid
              if (backgroundName.contains(".9.png")) {
                String ninePatchPath = themeDir + File.separator + "images"
                        + File.separator + backgroundName;
                // If decodeFile returns null, the next call throws inside the try and is
                // swallowed, leaving the layout's own background.
                Bitmap bitmap = BitmapFactory.decodeFile(ninePatchPath);
                byte[] chunk = bitmap.getNinePatchChunk();
                // A ".9.png" file whose chunk fails isNinePatchChunk is shown as a plain stretched
                // bitmap from the same path.
                if (NinePatch.isNinePatchChunk(chunk)) {
                  NinePatchDrawable d = new NinePatchDrawable(
                          getResources(), bitmap, chunk, new Rect(), null);
                  setNinePatchBackground(d);
                } else {
                  String background = themeDir + File.separator
                          + "images" + File.separator + backgroundName;
                  BitmapDrawable bitmapDrawable = new BitmapDrawable(
                          getResources(), background);
                  setBitmapBackground(bitmapDrawable);
                }
              } else {
                // Names without ".9.png" are always loaded as a plain BitmapDrawable from the
                // path.
                String background = themeDir + File.separator
                        + "images" + File.separator + backgroundName;
                BitmapDrawable bitmapDrawable = new BitmapDrawable(
                        getResources(), background);
                setBitmapBackground(bitmapDrawable);
              }
            } catch (IllegalArgumentException e) {
            }
          } catch (Exception e) {
          }
        }
        try {
          // Applied through setTitleColor, which ignores strings that Color.parseColor rejects.
          String sColor = NavigationBarTheme.getNavigationTitleTextColor(themeDir);
          if ((sColor != null) & (!"".equals(sColor))) {
            setTitleColor(sColor);
          }
        } catch (IllegalArgumentException e) {
        } catch (Exception e) {
        }
        try {
          // The tint is applied the same way as after a save with id 1. A bad colour string makes
          // tintDrawable throw, which is caught below, so the icons keep their layout drawables.
          String sColor = NavigationBarTheme.getNavigationButtonTintColor(themeDir);
          if ((sColor != null) & (!"".equals(sColor))) {
            Resources res = getResources();
            Drawable addDrawable = res.getDrawable(R.drawable.ic_person_add_black_48dp, null);
            Drawable filledAddDrawable = tintDrawable(addDrawable.mutate(), sColor);
            Drawable searchDrawable = res.getDrawable(R.drawable.ic_search_black_48dp, null);
            Drawable filledSearchDrawable = tintDrawable(searchDrawable.mutate(), sColor);
            Drawable moreDrawable = res.getDrawable(R.drawable.ic_more_vert_black_48dp, null);
            Drawable filledMoreDrawable = tintDrawable(moreDrawable.mutate(), sColor);
            setIconDrawables(filledAddDrawable, filledSearchDrawable, filledMoreDrawable);
          }
        } catch (IllegalArgumentException e) {

        } catch (Exception e) {

        }
        return null;
      }

      @Override
      protected void onProgressUpdate(Integer... values) {
        progressDialog.setProgress(values[0]);
      }

      @Override
      protected void onPreExecute() {
        // A spinner that cannot be cancelled stays up until onPostExecute, after all three loading
        // steps.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("\u8b80\u53d6\u8cc7\u6599\u4e2d");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
      }

      @Override
      protected void onPostExecute(String result) {
        progressDialog.dismiss();
        super.onPostExecute(result);
      }
    }.execute();

    return rootView;
  }

  @Override
  public void onDestroy() {
    // adView is null unless the TWM banner failed, so each view is released only if it exists.
    if (twmAdView != null)
      twmAdView.destroy();
    if (adView != null)
      adView.destroy();
    super.onDestroy();
  }

  @Override
  public void onPause() {
    if (twmAdView != null)
      twmAdView.pause();
    if (adView != null)
      adView.pause();
    super.onPause();
  }

  @Override
  public void onResume() {
    // The TWM view is resumed before super.onResume and the AdMob view after it.
    if (twmAdView != null)
      twmAdView.resume();
    super.onResume();
    if (adView != null)
      adView.resume();
  }
}
