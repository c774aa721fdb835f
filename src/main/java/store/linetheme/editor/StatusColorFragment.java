/*
 * Lets the user pick a status colour for the navigation-bar theme stored in the theme directory
 * held by the application object, and shows it in a preview swatch. onCreateView inflates the
 * layout and reads the theme directory. It wires the colour button to a picker dialog with id 0
 * that reports back to this fragment, sets up a banner ad, and starts a task that loads the saved
 * colour into the swatch. onColorSelected turns the picked colour into hex and writes it through
 * ThemeFileEditor on a background thread. The swatch changes only when that write returns true.
 * The ad views are paused, resumed and destroyed along with the fragment lifecycle.
 */
package store.linetheme.editor;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.taiwanmobile.pt.adp.view.TWMAdRequest;
import com.taiwanmobile.pt.adp.view.TWMAdSize;
import com.taiwanmobile.pt.adp.view.TWMAdView;

public class StatusColorFragment extends Fragment implements ColorPickerDialogListener {
  ProgressDialog progressDialog;
  AdView adView;
  LinearLayout adLayout;
  GlobalVariable app;
  String themeDir;
  ImageView statusColorView;
  Button colorButton;
  TWMAdView twmAdView = null;

  @Override
  public void onDialogDismissed(int dialogId) {

  }

  @Override
  public void onColorSelected(int dialogId, final int color) {
    switch (dialogId) {
      case 0:
        // Only dialog id 0 is handled. Alpha is masked off and the RGB part is written as six
        // uppercase hex digits, so 0xFF3366CC becomes "#3366CC".
        final String colorHex = String.format("#%06X", (0xFFFFFF & color));
        new AsyncTask<Void, Void, Boolean>() {
          @Override
          protected Boolean doInBackground(Void... params) {
            boolean result = false;
            // An exception from the write leaves result false, so it is reported through the
            // failure toast instead of ending the task.
            try {
              result = ThemeFileEditor.setStatusBarColor(themeDir, colorHex);
            } catch (Exception e) {
              e.printStackTrace();
            }
            return result;
          }

          @Override
          protected void onPreExecute() {
            // A spinner that cannot be cancelled blocks input while the write runs.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
          }

          @Override
          protected void onPostExecute(Boolean b) {
            progressDialog.dismiss();
            // The swatch takes the picked int colour only after the write reports true, so the
            // preview never shows a colour that failed to save.
            if (b == true) {
              statusColorView.setBackgroundColor(color);
              Toast.makeText(getActivity().getApplication()
                      .getApplicationContext(),
                      "\u5b8c\u6210",
                      Toast.LENGTH_LONG).show();
            } else {
              Toast.makeText(getActivity().getApplication()
                      .getApplicationContext(),
                      "\u5931\u6557",
                      Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(b);
          }
        }.execute();
        break;
    }
  }

  /**
   * Called from a background thread, so the view change is posted to the UI thread. A string that
   * Color.parseColor rejects is ignored and the swatch keeps its current colour.
   */
  void setStatusColor(final String color) {
    getActivity().runOnUiThread(new Runnable() {

      @Override
      public void run() {
        try {
          statusColorView.setBackgroundColor(Color.parseColor(color));
        } catch (Exception e) {
        }
      }
    });
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.navigationbar_status_color,
            container, false);
    app = (GlobalVariable) getActivity().getApplicationContext();
    themeDir = app.getThemeDirectory();
    statusColorView = (ImageView) rootView
            .findViewById(R.id.navigationBar_status_color);
    colorButton = (Button) rootView
            .findViewById(R.id.button_navigationBar_status_color_ch);
    colorButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        // The picker opens on opaque blue, with presets and no alpha slider. Its id 0 routes the
        // result to the only case in onColorSelected, and this fragment receives the callback.
        ColorPickerDialog colorPicker = ColorPickerDialog.newBuilder()
                .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                .setAllowPresets(true)
                .setDialogId(0)
                .setColor(0xFF0000FF)
                .setShowAlphaSlider(false)
                .create();
        colorPicker.setColorPickerDialogListener(StatusColorFragment.this);
        colorPicker.show(getActivity().getFragmentManager(),
                "color");

      }
    });

    adLayout = (LinearLayout) rootView.findViewById(R.id.navigationbar_status_ad_layout);
    // The AdMob banner is built in code and placed as the only child of the ad container.
    adView = new com.google.android.gms.ads.AdView(getActivity());
    adView.setAdUnitId(AdIds.admobBannerUnitId);
    adView.setAdSize(AdSize.BANNER);
    adLayout.removeAllViews();
    adLayout.addView(adView);
    // Fall back to the TWM banner when the AdMob banner fails to load
    adView.setAdListener(new com.google.android.gms.ads.AdListener() {

      @Override
      public void onAdFailedToLoad(int errorCode) {
        // On AdMob failure a TWM banner replaces it in the same container. This is the only place
        // twmAdView is created.
        twmAdView = new TWMAdView(getActivity(), TWMAdSize.BANNER,
                AdIds.twmAdKey);
        adLayout.removeAllViews();
        adLayout.addView(twmAdView);
        TWMAdRequest twmAdRequest = new TWMAdRequest();
        twmAdView.loadAd(twmAdRequest);
        super.onAdFailedToLoad(errorCode);
      }
    });
    AdRequest adRequest = new AdRequest.Builder()
            .build();
    adView.loadAd(adRequest);

    // Reads the saved status colour off the UI thread. A null or empty value leaves the swatch
    // unchanged, and any exception is swallowed so the screen still opens.
    new AsyncTask<Void, Integer, String>() {
      @Override
      protected String doInBackground(Void... params) {
        try {
          String statusColor = NavigationBarTheme.getNavigationStatusBackgroundColor(themeDir);
          if (statusColor != null & !"".equals(statusColor))
            setStatusColor(statusColor);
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
    // twmAdView stays null unless the AdMob banner failed, so both views are null-checked before
    // release.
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
