/*
 * Shows the source theme path and file name saved in the "THEME" shared preferences, above a
 * banner ad. onCreateView inflates the layout and places a TWMAdView banner in the ad container.
 * If that banner fails to load, its listener swaps in an AdView banner in the same container.
 * onCreateView then starts an AsyncTask that shows a spinner, reads the two preference strings on
 * a worker thread and posts them to the labels through setLabelText. The lifecycle callbacks pass
 * pause, resume and destroy on to whichever ad views exist.
 */
package store.linetheme.editor;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.taiwanmobile.pt.adp.view.TWMAd;
import com.taiwanmobile.pt.adp.view.TWMAdRequest;
import com.taiwanmobile.pt.adp.view.TWMAdSize;
import com.taiwanmobile.pt.adp.view.TWMAdView;
import com.taiwanmobile.pt.adp.view.TWMAdViewListener;

public class HomeFragment2 extends Fragment 
{
	
	GlobalVariable globalVariable;
	String themeName;
	String packagePath;
	
	TextView pathView;
	TextView fileNameView;
	ProgressDialog progressDialog;
    private SharedPreferences prefs;
	TWMAdView twmAdView = null;
    LinearLayout adLayout;
	AdView adMobView;

	
	
	/**
	 * Selector 1 sets the path label and 2 sets the file-name label; any other value does nothing.
	 * Posting through runOnUiThread lets doInBackground call this from its worker thread, because
	 * views may only be changed on the UI thread.
	 */
	void setLabelText (final int i, final String label) {
		getActivity().runOnUiThread(new Runnable() {
			
			public void run() {
				switch (i) {
				case 1:
					pathView.setText(label);
					break;
				case 2:
					fileNameView.setText(label);
					break;
				}
			}
		});	
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_fragment2, container, false);

		
		globalVariable = (GlobalVariable) getActivity().getApplicationContext();
		themeName = globalVariable.getThemeName();
		packagePath = globalVariable.getPackagePath();

		pathView = (TextView)view.findViewById(R.id.tv_themepath);
		fileNameView = (TextView)view.findViewById(R.id.tv_themefilename);

		adLayout = (LinearLayout) view.findViewById(R.id.home2_ad_layout);
		
		
		// Banner ad; falls back to AdMob when it fails to load
		twmAdView = new TWMAdView(getActivity(), TWMAdSize.BANNER, AdIds.twmAdKey);
		// Clearing the container first keeps exactly one ad view in it.
		adLayout.removeAllViews();
		adLayout.addView(twmAdView);
		
		twmAdView.setAdListener(new TWMAdViewListener(){


			public void onDismissScreen(TWMAd twmad) {
				
			}

			// Fallback path: replaces the TWMAdView in adLayout with a new AdView and requests an
			// ad for it. adMobView is kept in a field so the lifecycle methods below can pause,
			// resume and destroy it.
			public void onFailedToReceiveAd(TWMAd twmad,
					TWMAdRequest.ErrorCode errorcode) {
					adMobView = new AdView(getActivity());
					adMobView.setAdUnitId(AdIds.admobBannerUnitId);
					adMobView.setAdSize(AdSize.BANNER);
					adLayout.removeAllViews();
					adLayout.addView(adMobView);
					
					adMobView.setAdListener(new AdListener() {
					    @Override
					    public void onAdFailedToLoad(int errorCode) {
					        super.onAdFailedToLoad(errorCode);
					    }
					});
					
					AdRequest request = new AdRequest.Builder().build();
					adMobView.loadAd(request);
					
			}

			public void onLeaveApplication(TWMAd twmad) {
				
			}

			public void onPresentScreen(TWMAd twmad) {
				
			}

			public void onReceiveAd(TWMAd twmad) {
				
			}
			
		});
		
		// The request goes out after the listener is attached, so a load failure reaches the
		// fallback above.
		TWMAdRequest adRequest = new TWMAdRequest();
		twmAdView.loadAd(adRequest);
		
		
		// Reads the saved labels on a background thread while a non-cancelable spinner covers the
		// screen. The task returns null because the values go straight to the labels through
		// setLabelText.
		new AsyncTask<Void, Integer, String>(){
			
			@Override
		    protected void onPreExecute() {
				progressDialog = new ProgressDialog(getActivity());
		        progressDialog.setMessage(getResources().getString(R.string.dialog_read_data));
			    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			    progressDialog.setCancelable(false);
			    progressDialog.show();
		    }	
			
			
			@Override
			protected String doInBackground(Void... params) {
				
				// Both keys are read from the private "THEME" preferences file and passed
				// unchanged to the two labels.
				prefs = getActivity().getSharedPreferences("THEME", Context.MODE_PRIVATE);
				
				String sourceThemePath = prefs.getString("source_theme_path", "");
				String sourceThemeName = prefs.getString("source_theme_name", "");
				setLabelText(1,sourceThemePath);
				setLabelText(2,sourceThemeName);
				
				return null;
			}
			@Override
			protected void onProgressUpdate(Integer... values) {
				progressDialog.setProgress(values[0]);
			}
			@Override
			protected void onPostExecute(String result) {
				// The spinner is dismissed 500 ms after the task finishes, not at once.
				new Handler().postDelayed(new Runnable() {
						
					@Override
					public void run() {
						progressDialog.dismiss();				
					}
				}, 500);
				super.onPostExecute(result);
			}
		}.execute();

		return view;
	}

	
	@Override
	public void onDestroy() {
		// Either ad view can be null here, because adMobView is created only after the TWMAdView
		// failed to load.
		if (twmAdView != null) {
			twmAdView.destroy();
		}
		if (adMobView != null) {
			adMobView.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		// Pauses each ad view that has been created before the fragment itself pauses.
		if (twmAdView != null) {
			twmAdView.pause();
		}
		
		if (adMobView != null) {
			adMobView.pause();
		}
		super.onPause();
	}
	@Override
	public void onResume() {
		// The TWMAdView resumes before super.onResume and the AdView after it.
		if (twmAdView != null) {
			twmAdView.resume();
		}
		super.onResume();
		if (adMobView != null) {
			adMobView.resume();
		}
	}
}
