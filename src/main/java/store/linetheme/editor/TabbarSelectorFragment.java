/*
 * Shows and edits the colour of the tab bar selector bar in the current theme. onCreateView binds
 * the preview and the button and starts a banner ad that has a fallback. It also reads the saved
 * colour on a background task and posts it to the preview through setSelectorColor. The button
 * opens a colour picker with dialog id 0. onColorSelected then writes the choice as a #RRGGBB
 * string through TabBarThemeEditor off the UI thread, and the preview changes only when that write
 * reports success.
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.taiwanmobile.pt.adp.view.TWMAd;
import com.taiwanmobile.pt.adp.view.TWMAdRequest;
import com.taiwanmobile.pt.adp.view.TWMAdSize;
import com.taiwanmobile.pt.adp.view.TWMAdView;
import com.taiwanmobile.pt.adp.view.TWMAdViewListener;

public class TabbarSelectorFragment extends Fragment implements com.jaredrummler.android.colorpicker.ColorPickerDialogListener
{
    /**
     * Application object, cast in onCreateView; it supplies the theme directory.
     */
    GlobalVariable appState;
    /**
     * Theme directory captured once in onCreateView and used by both the reader and the editor.
     */
    String appDir;

    ImageView selectorBarImage;
    Button colorButton;
    /**
     * Shared by the load task and the save task; each assigns a new dialog here and dismisses this
     * field's dialog when done.
     */
    ProgressDialog progressDialog;
    LinearLayout adLayout;
    /**
     * Fallback banner, assigned only when the first banner fails, hence the null checks in the
     * lifecycle methods.
     */
    AdView adView;
    TWMAdView bannerAd = null;

    /**
     * Parses a string such as #1E88E5 and paints the preview on the UI thread; a string
     * Color.parseColor rejects is swallowed inside the runnable and the preview is unchanged.
     */
    void setSelectorColor(final String colorString)
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    selectorBarImage.setBackgroundColor(Color.parseColor(colorString));
                }
                catch (Exception ex)
                {}
            }
        });
    }

    /**
     * Closing the picker without choosing changes nothing.
     */
    @Override
    public void onDialogDismissed(int dialogId)
    {

    }

    /**
     * Only dialog id 0, the id the colour button sets, is handled; other ids are ignored.
     */
    @Override
    public void onColorSelected(final int dialogId, final int color)
    {
        switch (dialogId)
        {
            case 0:
                // Masks off alpha and formats six hex digits, e.g. 0xFF1E88E5 gives #1E88E5 and
                // 0x80000010 gives #000010.
                final String hexColor = String.format("#%06X", (0xFFFFFF & color));
                new AsyncTask<Void, Void, Boolean>()
                {
                    @Override
                    protected void onPreExecute()
                    {
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }

                    // Runs on the worker; any exception from the editor is logged and reported as
                    // false, which shows the failure toast.
                    protected Boolean saveColor(Void... params)
                    {
                        Boolean result = false;
                        try
                        {

                            result = TabBarThemeEditor
                                    .setSelectorBarColor(appDir, hexColor);
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                        return result;
                    }

                    protected void showSaveResult(Boolean result)
                    {
                        progressDialog.dismiss();
                        if (result)
                        {
                            // Paints the picked int directly rather than re-parsing hexColor.
                            selectorBarImage.setBackgroundColor(color);
                            Toast.makeText(getActivity().getApplication().getApplicationContext(), "完成", Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            Toast.makeText(getActivity().getApplication().getApplicationContext(), "失敗", Toast.LENGTH_LONG).show();
                        }
                        super.onPostExecute(result);
                    }

                    @Override
                    protected Boolean doInBackground(Void... params)
                    {
                        return saveColor(params);
                    }

                    @Override
                    protected void onPostExecute(Boolean result)
                    {
                        showSaveResult(result);
                    }
                }.execute();

                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {

        View fragmentView = inflater.inflate(R.layout.tabbar_selectorbar_fragment, container, false);
        appState = ((GlobalVariable) getActivity().getApplicationContext());
        appDir = appState.getThemeDirectory();

        selectorBarImage = (ImageView) fragmentView.findViewById(R.id.tabBar_selectorBar_bg);
        colorButton = (Button) fragmentView.findViewById(R.id.button_tabbar_selectorBar_bg_ch);
        colorButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Custom picker with presets, starting at 0xFF0000FF, without an alpha slider
                // since alpha is dropped when saving.
                com.jaredrummler.android.colorpicker.ColorPickerDialog dialog = com.jaredrummler.android.colorpicker.ColorPickerDialog.newBuilder()
                        .setDialogType(com.jaredrummler.android.colorpicker.ColorPickerDialog.TYPE_CUSTOM)
                        .setAllowPresets(true)
                        .setDialogId(0)
                        .setColor(0xFF0000FF)
                        .setShowAlphaSlider(false)
                        .create();
                // Routes the picker's callbacks to this fragment's onColorSelected and
                // onDialogDismissed.
                dialog.setColorPickerDialogListener(TabbarSelectorFragment.this);
                dialog.show(getActivity().getFragmentManager(), "color");
            }
        });

        adLayout = (LinearLayout) fragmentView.findViewById(R.id.tabbar_selectorbar_ad_layout);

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

        // Reads the saved colour off the UI thread behind a non-cancelable spinner.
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

            protected String loadColor(Void... params)
            {
                // Saved colour string from the theme's tab bar definition; null or empty leaves
                // the preview's layout colour.
                String color = TabBarThemeReader
                        .getTabBarSelectorBarColor(appDir);

                if (color != null&!"".equals(color))
                {
                    try
                    {
                        setSelectorColor(color);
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
                // Only dismisses the spinner; the colour was already posted from the worker.
                progressDialog.dismiss();
                super.onPostExecute(result);
            }

            @Override
            protected String doInBackground(Void... params)
            {
                return loadColor(params);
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
