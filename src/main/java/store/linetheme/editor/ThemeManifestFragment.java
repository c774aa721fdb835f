/*
 * Shows and edits four manifest values of the theme whose folder GlobalVariable holds: theme
 * version, theme name, provider name and provider URL, identified throughout by field codes 1 to
 * 4. onCreateView wires the views and starts an AdMob banner that is swapped for a TWMAdView if it
 * fails to load. It also runs a background task that reads the four values through ThemeManifest
 * and posts them to the views via updateThemeField. Tapping the version text or a change button
 * opens showEditDialog with the matching code. Confirming shows the new value at once and starts a
 * WriteDataTask that saves it through ThemeManifestEditor and shows a toast on failure. The load
 * task and every WriteDataTask share the progressDialog field.
 */
package store.linetheme.editor;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.taiwanmobile.pt.adp.view.TWMAdRequest;
import com.taiwanmobile.pt.adp.view.TWMAdSize;
import com.taiwanmobile.pt.adp.view.TWMAdView;

public class ThemeManifestFragment extends Fragment {
    /**
     * The application object, cast from the activity's application context; it supplies themeDir
     * in onCreateView.
     */
    GlobalVariable globalVariable;
    /**
     * Theme folder that the load task reads and each WriteDataTask writes; it is set once, in
     * onCreateView.
     */
    String themeDir;

    TextView themeVersionView;
    TextView themeNameView;
    TextView providerNameView;
    TextView providerUrlView;

    Button changeNameButton;
    Button changeProviderNameButton;
    Button changeProviderUrlButton;

    /**
     * Holds the most recently shown spinner. Each delayed dismiss closes whichever dialog this
     * field refers to when the dismiss runs, which need not be the one its own task opened.
     */
    ProgressDialog progressDialog;

    // 廣告
    LinearLayout adLayout;
    AdView adView;
    /**
     * Stays null until the AdMob banner fails to load, so the lifecycle methods check it before
     * use.
     */
    TWMAdView twmAdView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * type is a field code from 1 to 4 and chooses both whether the input is filtered and which
     * field is shown and saved on OK; orgText pre-fills the box with the value on screen.
     */
    private void showEditDialog(final int type, String orgText, String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.customDialog);
        final EditText editText = new EditText(getActivity());
        editText.setTextColor(Color.parseColor("#ffffff"));
        editText.setText(orgText);

        // 網址不用過濾，其它項目要過濾
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String inputName = editText.getText().toString();
                String outputName = editText.getText().toString();

                if (type != 4) { // 不是網址，要過濾
                    // For codes 1 to 3 the text goes through FileUtils.stripIllegalChars. If that
                    // changed it, the box is replaced and the cursor moved to the end. setText
                    // calls this listener again, and the nested call makes no further change once
                    // stripping leaves the text as it is.
                    outputName = FileUtils.stripIllegalChars(outputName.toString());
                    if (!inputName.equals(outputName)) {
                        editText.setText(outputName);
                        editText.setSelection(outputName.length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        editText.setLayoutParams(layoutParams);

        builder.setView(editText);
        builder.setTitle(title);
        builder.setMessage(msg);

        builder.setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // The on-screen view is updated before the write starts, so it shows the new value
                // even if WriteDataTask later reports a failure; a code outside 1 to 4 does
                // nothing.
                switch (type) {
                    case 1:
                        updateThemeField(1, editText.getText().toString());
                        new WriteDataTask(1, editText.getText().toString()).execute();
                        break;
                    case 2:
                        updateThemeField(2, editText.getText().toString());
                        new WriteDataTask(2, editText.getText().toString()).execute();
                        break;
                    case 3:
                        updateThemeField(3, editText.getText().toString());
                        new WriteDataTask(3, editText.getText().toString()).execute();
                        break;
                    case 4:
                        updateThemeField(4, editText.getText().toString());
                        new WriteDataTask(4, editText.getText().toString()).execute();
                }
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        // 秀出對話盒
        builder.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.manifest_fragment, container, false);
        themeVersionView = (TextView) rootView.findViewById(R.id.tv_manifest_theme_ver);
        themeNameView = (TextView) rootView.findViewById(R.id.tv_manifest_theme_name);
        providerNameView = (TextView) rootView.findViewById(R.id.tv_manifest_theme_provider_name);
        providerUrlView = (TextView) rootView.findViewById(R.id.tv_manifest_theme_provider_url);

        changeNameButton = (Button) rootView.findViewById(R.id.btn_mafest_change_theme_name);
        changeProviderNameButton = (Button) rootView.findViewById(R.id.btn_mafest_theme_change_provider_name);
        changeProviderUrlButton = (Button) rootView.findViewById(R.id.btn_mafest_theme_change_provider_url);

        // The cast requires the app's Application class to be GlobalVariable or a subclass;
        // otherwise it throws ClassCastException.
        globalVariable = (GlobalVariable) getActivity().getApplicationContext();
        themeDir = globalVariable.getThemeDirectory();

        adLayout = (LinearLayout) rootView.findViewById(R.id.manifest_ad_layout);

        // 放入admob
        adView = new AdView(getActivity());
        adView.setAdUnitId(AdIds.admobBannerUnitId);
        adView.setAdSize(AdSize.BANNER);
        // The container is emptied first so that it holds only the new banner.
        adLayout.removeAllViews();
        adLayout.addView(adView);

        // admob失敗時改用TWMAdView
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                // On an AdMob failure the container is emptied and a TWMAdView banner is built and
                // loaded in its place. adView is kept in its field, so the lifecycle methods still
                // pause, resume and destroy it.
                twmAdView = new TWMAdView(getActivity(), TWMAdSize.BANNER, AdIds.twmAdKey);
                adLayout.removeAllViews();
                adLayout.addView(twmAdView);
                twmAdView.loadAd(new TWMAdRequest());

                super.onAdFailedToLoad(i);
            }
        });

        // 設定AdRequest
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);



        // The version has no change button; tapping its text opens the editor with code 1.
        themeVersionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditDialog(1,
                        themeVersionView.getText().toString(),
                        getResources().getString(R.string.dialog_ch_theme_ver_title),
                        getResources().getString(R.string.dialog_ch_theme_ver_msg));
            }
        });

        changeNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditDialog(2,
                        themeNameView.getText().toString(),
                        getResources().getString(R.string.dialog_ch_theme_name_title),
                        getResources().getString(R.string.dialog_ch_theme_name_msg));
            }
        });

        changeProviderNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditDialog(3,
                        providerNameView.getText().toString(),
                        getResources().getString(R.string.dialog_ch_theme_provider_name_title),
                        getResources().getString(R.string.dialog_ch_theme_provider_name_msg));

            }
        });

        changeProviderUrlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditDialog(4,
                        providerUrlView.getText().toString(),
                        getResources().getString(R.string.dialog_ch_theme_provider_url_title),
                        getResources().getString(R.string.dialog_ch_theme_provider_url_msg));

            }
        });

        // Loads the four manifest values off the UI thread behind a non-cancelable spinner, so the
        // screen cannot be used until onPostExecute dismisses it.
        new AsyncTask<Void, Integer, String>() {

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getResources().getString(R.string.dialog_read_data));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected String doInBackground(Void... voids) {
                String tmp;

                // doInBackground runs off the UI thread, so each value goes to updateThemeField,
                // which posts the setText to the main looper instead of touching the views here.
                // Codes 1 to 4 follow the order of the four reads.
                tmp = ThemeManifest.getThemeVersion(themeDir);
                updateThemeField(1, tmp);
                tmp = ThemeManifest.getName(themeDir);
                updateThemeField(2, tmp);
                tmp = ThemeManifest.getProviderName(themeDir);
                updateThemeField(3, tmp);
                tmp = ThemeManifest.getProviderUrl(themeDir);
                updateThemeField(4, tmp);

                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // onPostExecute runs on the UI thread, so this Handler is bound to it, and the
                // spinner stays up 1000 ms after the reads finish.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                }, 1000);

                super.onPostExecute(result);
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                progressDialog.setProgress(values[0]);
            }
        }.execute();

        return rootView;
    }
    //===================================
    //更新主題資訊
    //===================================
    void updateThemeField(final int field, final String value) {
        // Posted through the main looper, not the activity, which is gone once the screen is left.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // field uses the same 1 to 4 codes as showEditDialog; any other value sets
                // nothing.
                switch (field) {
                    case 1:
                        themeVersionView.setText(value);
                        break;
                    case 2:
                        themeNameView.setText(value);
                        break;
                    case 3:
                        providerNameView.setText(value);
                        break;
                    case 4:
                        providerUrlView.setText(value);
                        break;
                }
            }
        });
    }

    //===================================
    //顯示訊息到畫面
    //===================================
    void showToast(final String msg) {
        // showToast is called from WriteDataTask.doInBackground, so the Toast is moved onto the UI
        // thread through the activity.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Saves one manifest value in the background; type is the field code and value is the text
     * confirmed in the dialog.
     */
    private class WriteDataTask extends AsyncTask<Void, Integer, Void> {
        int type;
        String value;

        private WriteDataTask(int type, String value) {
            this.type = type;
            this.value = value;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground and points the shared progressDialog
            // field at a new non-cancelable spinner.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getResources().getString(R.string.dialog_write_data));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // res starts true, so a type outside 1 to 4 saves nothing and shows no toast. For
            // codes 1 to 4, a false result from the ThemeManifestEditor setter raises the
            // write-error toast.
            boolean res = true;

            switch (type) {
                case 1:
                    res = ThemeManifestEditor.setManifestThemeVersion(themeDir, value);
                    if (!res) {
                        showToast(getResources().getString(R.string.toast_write_data_error));
                    }
                    break;
                case 2:
                    res = ThemeManifestEditor.setManifestThemeName(themeDir, value);
                    if (!res) {
                        showToast(getResources().getString(R.string.toast_write_data_error));
                    }
                    break;
                case 3:
                    res = ThemeManifestEditor.setManifestProviderName(themeDir, value);
                    if (!res) {
                        showToast(getResources().getString(R.string.toast_write_data_error));
                    }
                    break;
                case 4:
                    res = ThemeManifestEditor.setManifestProviderUrl(themeDir, value);
                    if (!res) {
                        showToast(getResources().getString(R.string.toast_write_data_error));
                    }
                    break;
            }

            return null;
        }

        /**
         * Called from onPostExecute on the UI thread. It keeps the spinner up for 500 ms and then
         * dismisses the dialog held in progressDialog at that moment, after passing the result to
         * the base onPostExecute.
         */
        protected void dismissProgressDelayed(Void avoid) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            }, 500);
            super.onPostExecute(avoid);
        }

        @Override
        protected void onPostExecute(Void avoid) {
            dismissProgressDelayed(avoid);
        }
    }

    @Override
    public void onDestroy() {
        // twmAdView is non-null only after an AdMob failure; the null checks let onDestroy release
        // whichever banners exist.
        if (twmAdView != null) twmAdView.destroy();
        if (adView != null) adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Both banners are paused before super.onPause; twmAdView is skipped while AdMob has not
        // failed.
        if (twmAdView != null) twmAdView.pause();
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        // The TWMAdView resumes before super.onResume and the AdMob view after it.
        if (twmAdView != null) twmAdView.resume();
        super.onResume();
        if (adView != null) adView.resume();
    }
}
