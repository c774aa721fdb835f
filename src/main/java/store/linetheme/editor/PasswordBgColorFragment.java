/*
 * Edits the passcode-screen part of a theme through a live preview: its main background, top
 * background, five groups of text colours, and an optional target size for background images.
 * onCreateView wires the buttons, loads a banner ad with a second ad network as fallback, and
 * starts a background task that reads the theme's current values from the theme directory and
 * paints them onto the preview. A colour pick reaches onColorSelected, whose dialog id picks the
 * ThemeJsonEditor setter to run before the preview changes. An image pick goes through the system
 * picker, then a crop activity, then a task that stores the image in the theme's images folder,
 * scaled when a width and height are saved. The slot being edited is carried across those steps in
 * pendingImageSlot, and updates from worker threads are posted through runOnUiThread.
 */
package store.linetheme.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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
import android.os.Build;
import android.os.Bundle;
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
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.taiwanmobile.pt.adp.view.TWMAdRequest;
import com.taiwanmobile.pt.adp.view.TWMAdSize;
import com.taiwanmobile.pt.adp.view.TWMAdView;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import rapid.decoder.BitmapDecoder;

/**
 * Acts as the listener for every colour picker it opens, so all picks arrive in onColorSelected
 * and are told apart only by the dialog id each button sets.
 */
public class PasswordBgColorFragment extends Fragment implements ColorPickerDialogListener {
	/**
	 * bgLayout is slot 1 and topBgLayout slot 2 in every switch of this class, whether it sets a
	 * colour, a bitmap or a nine-patch.
	 */
	LinearLayout bgLayout, topBgLayout;
	Button mainBgButton, topBgButton, mainTextColorButton, infoTextColorButton, numberColorButton, cancelColorButton, closeColorButton;
	/**
	 * Preview labels that mirror the passcode screen; the ten digit views share one colour and are
	 * always recoloured together.
	 */
	TextView mainTextView, infoTextView,
		number1TextView, number2TextView, number3TextView, number4TextView, number5TextView,
		number6TextView, number7TextView, number8TextView, number9TextView, number0TextView,
		cancelTextView, closeTextView;
	/**
	 * Picker request codes: onActivityResult uses them to know which background slot an image was
	 * chosen for. They must differ from each other and from UCrop.REQUEST_CROP, since all three
	 * arrive in the same callback.
	 */
	private final int requestCodeBg = 201, requestCodeTop = 202;
	/**
	 * Theme directory taken once in onCreateView; every PasscodeTheme read and ThemeJsonEditor
	 * write in this class goes to it.
	 */
	String storageDir;
	/**
	 * Shared by all tasks: each onPreExecute replaces it with a fresh spinner and the same task's
	 * onPostExecute dismisses whatever it holds then, so two overlapping tasks would dismiss the
	 * same dialog.
	 */
	ProgressDialog progressDialog;
	EditText widthInput, heightInput;
	Button applySizeButton;
	GlobalVariable appContext;
	/**
	 * Private preferences file holding size_w and size_h as decimal strings; "0" in either means
	 * cropped images are stored without scaling.
	 */
	SharedPreferences prefs;
	LinearLayout adLayout;
	AdView adView;
	/**
	 * Stays null unless the AdMob banner fails to load, which is why the lifecycle methods test it
	 * before pause, resume and destroy.
	 */
	TWMAdView fallbackAdView = null;
	/**
	 * 0 until an image is picked, then 1 for the main background or 2 for the top. It is set in
	 * the picker result and read again in the later crop result and its task, so the crop step
	 * knows where the image belongs.
	 */
	int pendingImageSlot = 0;

	/**
	 * Posted to the UI thread because the loading task calls it from doInBackground. Type 1 is
	 * bgLayout and 2 is topBgLayout; other types and a null colour do nothing. A colour that
	 * Color.parseColor rejects, anything but "#RRGGBB", "#AARRGGBB" or a name, does nothing too.
	 */
	void applyBackgroundColor(final int type, final String color) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (color != null) {
						switch (type) {
							case 1:
								bgLayout
									.setBackgroundColor(Color.parseColor(color));
								break;
							case 2:
								topBgLayout
									.setBackgroundColor(Color.parseColor(color));
								break;
						}
					}
				} catch (IllegalArgumentException e) {
					// A colour Color.parseColor rejects leaves the preview as it is.
				}
			}
		});
	}

	/**
	 * Posts to the UI thread so the loading task can call it from doInBackground. A null drawable
	 * or a slot other than 1 or 2 leaves the preview unchanged.
	 */
	void applyBitmapBackground(final int slotId, final BitmapDrawable bitmapDrawable) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (bitmapDrawable != null) {
					switch (slotId) {
						case 1:
							bgLayout.setBackground(bitmapDrawable);
							break;
						case 2:
							topBgLayout.setBackground(bitmapDrawable);
							break;
					}
				}
			}
		});
	}

	/**
	 * Same dispatch as applyBitmapBackground, but for a drawable built from a decoded nine-patch
	 * chunk so the image stretches by its patch regions.
	 */
	void applyNinePatchBackground(final int slotId, final NinePatchDrawable ninePatchDrawable) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (ninePatchDrawable != null) {
					switch (slotId) {
						case 1:
							bgLayout.setBackground(ninePatchDrawable);
							break;
						case 2:
							topBgLayout.setBackground(ninePatchDrawable);
							break;
					}
				}
			}
		});
	}

	/**
	 * Type 1 is the main text, 2 the info text, 3 all ten digit views together, 4 cancel and 5
	 * close. Other types, a null colour and one Color.parseColor rejects do nothing.
	 */
	void applyTextColor(final int type, final String color) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (color != null) {
						switch (type) {
							case 1:
								mainTextView
									.setTextColor(Color.parseColor(color));
								break;
							case 2:
								infoTextView
									.setTextColor(Color.parseColor(color));
								break;
							case 3:
								number1TextView
									.setTextColor(Color.parseColor(color));
								number2TextView
									.setTextColor(Color.parseColor(color));
								number3TextView
									.setTextColor(Color.parseColor(color));
								number4TextView
									.setTextColor(Color.parseColor(color));
								number5TextView
									.setTextColor(Color.parseColor(color));
								number6TextView
									.setTextColor(Color.parseColor(color));
								number7TextView
									.setTextColor(Color.parseColor(color));
								number8TextView
									.setTextColor(Color.parseColor(color));
								number9TextView
									.setTextColor(Color.parseColor(color));
								number0TextView
									.setTextColor(Color.parseColor(color));
								break;
							case 4:
								cancelTextView
									.setTextColor(Color.parseColor(color));
								break;
							case 5:
								closeTextView
									.setTextColor(Color.parseColor(color));
								break;
						}
					}
				} catch (IllegalArgumentException e) {
					// A colour Color.parseColor rejects leaves the preview as it is.
				}
			}
		});
	}

	/**
	 * Runs its setup in this order: bind views, read the theme directory and preferences, attach
	 * listeners, start the banner ad, then launch the task that fills the preview. The view is
	 * returned before that task finishes, so the preview appears with layout defaults and changes
	 * as the posted updates run.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater
			.inflate(
				R.layout.password_bg_color_fragment,
				container, false);
		bgLayout = (LinearLayout) view
			.findViewById(R.id.lay_pass_bg);
		topBgLayout = (LinearLayout) view
			.findViewById(R.id.lay_pass_top_bg);
		mainBgButton = (Button) view
			.findViewById(R.id.button_pass_main_bg);
		topBgButton = (Button) view
			.findViewById(R.id.button_pass_top_bg);
		mainTextColorButton = (Button) view
			.findViewById(R.id.button_pass_maintext_color);
		infoTextColorButton = (Button) view
			.findViewById(R.id.button_pass_infotext_color);
		numberColorButton = (Button) view
			.findViewById(R.id.button_pass_number_color);
		cancelColorButton = (Button) view
			.findViewById(R.id.button_pass_cancel_color);
		closeColorButton = (Button) view
			.findViewById(R.id.button_pass_X_color);
		mainTextView = (TextView) view
			.findViewById(R.id.textView_pass_main);
		infoTextView = (TextView) view
			.findViewById(R.id.textView_pass_infotext);
		number1TextView = (TextView) view
			.findViewById(R.id.textView_number1);
		number2TextView = (TextView) view
			.findViewById(R.id.textView_number2);
		number3TextView = (TextView) view
			.findViewById(R.id.textView_number3);
		number4TextView = (TextView) view
			.findViewById(R.id.textView_number4);
		number5TextView = (TextView) view
			.findViewById(R.id.textView_number5);
		number6TextView = (TextView) view
			.findViewById(R.id.textView_number6);
		number7TextView = (TextView) view
			.findViewById(R.id.textView_number7);
		number8TextView = (TextView) view
			.findViewById(R.id.textView_number8);
		number9TextView = (TextView) view
			.findViewById(R.id.textView_number9);
		number0TextView = (TextView) view
			.findViewById(R.id.textView_number0);
		cancelTextView = (TextView) view
			.findViewById(R.id.textView_cancel);
		closeTextView = (TextView) view
			.findViewById(R.id.textView_x);
		// The cast requires the application object to be a GlobalVariable; it supplies both the
		// theme directory and the backup folder used as the crop target.
		appContext = (GlobalVariable) getActivity()
			.getApplicationContext();
		storageDir = appContext.getThemeDirectory();
		prefs = getActivity().getSharedPreferences("password_bg_img",
			Context.MODE_PRIVATE);
		widthInput = (EditText) view.findViewById(R.id.edit_password_bg_img_size_w);
		heightInput = (EditText) view.findViewById(R.id.edit_password_bg_img_size_h);
		applySizeButton = (Button) view.findViewById(R.id.button_password_bg_img_ch_pic_size);
		// Saves a new target size for later image picks; it has no effect on images already
		// stored.
		applySizeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String w = widthInput.getText().toString(),
					h = heightInput.getText().toString();
				// Blank or all-space input in either field stops here with a toast and nothing is
				// saved.
				if ((w.trim().equals("") || h.trim().equals(""))) {
					showToast("輸入的數值不可為空白");
				} else {
					// Compares the raw text with the stored strings, so "7" against a stored "7"
					// is rejected as unchanged, while "07" passes and is then saved as "7".
					if (prefs.getString("size_w", "0").equals(w) & prefs.getString("size_h", "0").equals(h)) {
						showToast("長跟寬並未變動!");
					} else {
						String newWidth, newHeight;
						// Parsing and printing back normalises the input, e.g. "0120" becomes
						// "120". Text that is not an integer, or lies outside the int range, shows
						// a toast and returns before anything is written.
						try {
							newWidth = String.valueOf(Integer.parseInt(w)).toString();
							newHeight = String.valueOf(Integer.parseInt(h)).toString();
						} catch (NumberFormatException e) {
							showToast("輸入的數值無效");
							return;
						}
						// commit writes synchronously, so a crop that finishes right after this
						// already sees the new size.
						prefs.edit().putString("size_w", newWidth).putString("size_h", newHeight).commit();
						showToast("設定完成!");
						// Writes the normalised values back into the fields so they match what was
						// stored.
						setWidthText(newWidth);
						setHeightText(newHeight);
					}
				}
			}

		});
		// Offers colour or image for the main background; the chosen route ends either in
		// onColorSelected with id 51 or in onActivityResult with requestCodeBg.
		mainBgButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(
					getActivity());
				dialog.setTitle("選擇更改的方式");
				// Index 0 of the item list opens the colour picker and index 1 the image picker;
				// the switch below depends on that order.
				dialog.setItems(new String[]{"顏色", "圖片"},
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
						                    int which) {
							switch (which) {
								case 0:
									// Id 51 routes the pick to the main-background case; the alpha
									// slider is on because background colours keep their alpha
									// when stored. The picker starts at blue whatever the current
									// colour is.
									ColorPickerDialog colorPicker = ColorPickerDialog.newBuilder()
										.setDialogType(ColorPickerDialog.TYPE_CUSTOM)
										.setAllowPresets(true)
										.setDialogId(51)
										.setColor(Color.BLUE)
										.setShowAlphaSlider(true).create();
									colorPicker
										.setColorPickerDialogListener(PasswordBgColorFragment.this);
									colorPicker
										.show(getActivity()
											.getFragmentManager(), "color");
									break;
								case 1:
									// Below API 19 ACTION_GET_CONTENT is used, and the chooser
									// opens only if some activity can handle an image request;
									// with none, the tap does nothing.
									if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
										PackageManager pManager = getActivity().getApplication().getApplicationContext().getPackageManager();
										Intent queryIntent = new Intent(Intent.ACTION_GET_CONTENT);
										queryIntent.setType("image/*");
										List<ResolveInfo> list = pManager.queryIntentActivities(queryIntent, PackageManager.MATCH_DEFAULT_ONLY);
										if (list.size() > 0) {
											Intent galIntent = new Intent(
												Intent.ACTION_GET_CONTENT);
											galIntent.setType("image/*");
											Intent chooser = Intent.createChooser(galIntent,
												getResources().getString(R.string.intent_select_png));
											startActivityForResult(chooser, requestCodeBg);
										}
									} else {
										// From API 19 the document picker is used, which can
										// return a URI whose access can be kept across restarts in
										// onActivityResult.
										Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
										intent.addCategory(Intent.CATEGORY_OPENABLE);
										intent.setType("image/*");
										startActivityForResult(intent, requestCodeBg);
									}
									break;
							}
						}
					});
				dialog.show();
			}

		});
		// Mirrors the main-background button, except that picks go to dialog id 61 and request
		// code requestCodeTop, so results land in slot 2.
		topBgButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(
					getActivity());
				dialog.setTitle("選擇更改的方式");
				dialog.setItems(new String[]{"顏色", "圖片"},
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
						                    int which) {
							switch (which) {
								case 0:
									ColorPickerDialog colorPicker = ColorPickerDialog
										.newBuilder()
										.setDialogType(ColorPickerDialog.TYPE_CUSTOM)
										.setAllowPresets(true)
										.setDialogId(61)
										.setColor(Color.BLUE)
										.setShowAlphaSlider(true).create();
									colorPicker
										.setColorPickerDialogListener(PasswordBgColorFragment.this);
									colorPicker
										.show(getActivity()
											.getFragmentManager(), "color2");
									break;
								case 1:
									if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
										PackageManager pManager = getActivity().getApplication().getApplicationContext().getPackageManager();
										Intent queryIntent = new Intent(Intent.ACTION_GET_CONTENT);
										queryIntent.setType("image/*");
										List<ResolveInfo> list = pManager.queryIntentActivities(queryIntent, PackageManager.MATCH_DEFAULT_ONLY);
										if (list.size() > 0) {
											Intent galIntent = new Intent(
												Intent.ACTION_GET_CONTENT);
											galIntent.setType("image/*");
											Intent chooser = Intent.createChooser(galIntent,
												getResources().getString(R.string.intent_select_png));
											startActivityForResult(chooser, requestCodeTop);
										}
									} else {
										Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
										intent.addCategory(Intent.CATEGORY_OPENABLE);
										intent.setType("image/*");
										startActivityForResult(intent, requestCodeTop);
									}
									break;
							}
						}
					});
				dialog.show();
			}

		});
		// Text colour buttons use dialog ids 20 to 24 (main text, info text, digits, cancel,
		// close) with the alpha slider off, because onColorSelected stores these colours as six
		// hex digits without alpha.
		mainTextColorButton
			.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ColorPickerDialog colorPicker = ColorPickerDialog
						.newBuilder()
						.setDialogType(ColorPickerDialog.TYPE_CUSTOM)
						.setAllowPresets(true).setDialogId(20)
						.setColor(Color.BLUE).setShowAlphaSlider(false).create();
					colorPicker
						.setColorPickerDialogListener(PasswordBgColorFragment.this);
					colorPicker.show(getActivity()
						.getFragmentManager(), "color");
				}

			});
		infoTextColorButton
			.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ColorPickerDialog colorPicker = ColorPickerDialog
						.newBuilder()
						.setDialogType(ColorPickerDialog.TYPE_CUSTOM)
						.setAllowPresets(true).setDialogId(21)
						.setColor(Color.BLUE).setShowAlphaSlider(false).create();
					colorPicker
						.setColorPickerDialogListener(PasswordBgColorFragment.this);
					colorPicker.show(getActivity()
						.getFragmentManager(), "color");
				}

			});
		numberColorButton
			.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ColorPickerDialog colorPicker = ColorPickerDialog
						.newBuilder()
						.setDialogType(ColorPickerDialog.TYPE_CUSTOM)
						.setAllowPresets(true).setDialogId(22)
						.setColor(Color.BLUE).setShowAlphaSlider(false).create();
					colorPicker
						.setColorPickerDialogListener(PasswordBgColorFragment.this);
					colorPicker.show(getActivity()
						.getFragmentManager(), "color");
				}

			});
		cancelColorButton
			.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ColorPickerDialog colorPicker = ColorPickerDialog
						.newBuilder()
						.setDialogType(ColorPickerDialog.TYPE_CUSTOM)
						.setAllowPresets(true).setDialogId(23)
						.setColor(Color.BLUE).setShowAlphaSlider(false).create();
					colorPicker
						.setColorPickerDialogListener(PasswordBgColorFragment.this);
					colorPicker.show(getActivity()
						.getFragmentManager(), "color");
				}

			});
		closeColorButton
			.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ColorPickerDialog colorPicker = ColorPickerDialog
						.newBuilder()
						.setDialogType(ColorPickerDialog.TYPE_CUSTOM)
						.setAllowPresets(true).setDialogId(24)
						.setColor(Color.BLUE).setShowAlphaSlider(false).create();
					colorPicker
						.setColorPickerDialogListener(PasswordBgColorFragment.this);
					colorPicker.show(getActivity()
						.getFragmentManager(), "color");
				}

			});
		// The layout is emptied before the AdMob banner is added so it holds only one ad view at a
		// time.
		adLayout = (LinearLayout) view.findViewById(R.id.password_bg_color_ad_layout);
		adView = new AdView(getActivity());
		adView.setAdUnitId(AdIds.admobBannerUnitId);
		adView.setAdSize(AdSize.BANNER);
		adLayout.removeAllViews();
		adLayout.addView(adView);
		// On an AdMob failure the banner is replaced by a TWM banner; fallbackAdView is then set
		// and joins the pause, resume and destroy calls below.
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				fallbackAdView = new TWMAdView(getActivity(), TWMAdSize.BANNER, AdIds.twmAdKey);
				adLayout.removeAllViews();
				adLayout.addView(fallbackAdView);
				fallbackAdView.loadAd(new TWMAdRequest());
				super.onAdFailedToLoad(errorCode);
			}
		});
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		// Loads the current theme into the preview off the UI thread. Each value found is handed
		// to an apply method that posts the view change back to the UI thread, and the spinner
		// stays up until this finishes.
		new AsyncTask<Void, Integer, String>() {
			@Override
			protected String doInBackground(Void... voids) {
				// A missing width is stored as "0" so the crop step reads a defined value; the
				// same is done for the height below.
				String storedWidth = prefs.getString("size_w", null);
				if (storedWidth == null) {
					prefs.edit().putString("size_w", "0").commit();
					setWidthText("0");
				} else {
					// Parsing and printing back strips leading zeros, e.g. a stored "0300" is
					// rewritten as "300" and shown in the field.
					String normalized = String.valueOf(Integer.parseInt(storedWidth)).toString();
					prefs.edit().putString("size_w", normalized).commit();
					setWidthText(normalized);
				}
				String storedHeight = prefs.getString("size_h", null);
				if (storedHeight == null) {
					prefs.edit().putString("size_h", "0").commit();
					setHeightText("0");
				} else {
					String normalized = String.valueOf(Integer.parseInt(storedHeight)).toString();
					prefs.edit().putString("size_h", normalized).commit();
					setHeightText(normalized);
				}
				// A background colour takes priority: the image is read only when the colour is
				// null or empty.
				String bgColor = PasscodeTheme.getPasscodeBackgroundColor(storageDir);
				if (bgColor != null & !"".equals(bgColor)) {
					try {
						// The colour is parsed later on the UI thread, so a bad colour string is
						// caught inside applyBackgroundColor, not by these catches.
						applyBackgroundColor(1, bgColor);
					} catch (IllegalArgumentException iae) {
					} catch (Exception e) {
					}
				} else {
					String bgImage = PasscodeTheme.getPasscodeBackgroundImage(storageDir);
					try {
						if (bgImage != null & !"".equals(bgImage)) {
							// Nine-patch images are drawn with their chunk when they carry one
							if (bgImage.contains(".9.png")) {
								// Reads the image from the theme's images folder. If the file is
								// missing or cannot be decoded, decodeFile returns null and the
								// exception from the next call is swallowed below, leaving this
								// area unchanged.
								Bitmap ninePatchBitmap = BitmapFactory.decodeFile(storageDir + File.separator + "images" + File.separator + bgImage);
								byte[] ninePatchChunk = ninePatchBitmap.getNinePatchChunk();
								// getNinePatchChunk returns a usable chunk only for a compiled
								// nine-patch; a file named .9.png without one falls back to a
								// plain bitmap drawable.
								if (NinePatch.isNinePatchChunk(ninePatchChunk)) {
									NinePatchDrawable ninePatchDrawable =
										new NinePatchDrawable(getResources(), ninePatchBitmap, ninePatchChunk, new Rect(), null);
									applyNinePatchBackground(1, ninePatchDrawable);
								} else {
									BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), storageDir + File.separator + "images" + File.separator + bgImage);
									applyBitmapBackground(1, bitmapDrawable);
								}
							} else {
								BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), storageDir + File.separator + "images" + File.separator + bgImage);
								applyBitmapBackground(1, bitmapDrawable);
							}
						}
					} catch (IllegalArgumentException iae) {
					} catch (Exception e) {
					}
				}
				// Same priority and nine-patch handling as the main background, applied to slot 2.
				String topBgColor = PasscodeTheme.getPasscodeTopBackgroundColor(storageDir);
				if (topBgColor != null & !"".equals(topBgColor)) {
					try {
						applyBackgroundColor(2, topBgColor);
					} catch (IllegalArgumentException iae) {
					} catch (Exception e) {
					}
				} else {
					String topBgImage = PasscodeTheme.getPasscodeTopBackgroundImage(storageDir);
					try {
						if (topBgImage != null & !"".equals(topBgImage)) {
							if (topBgImage.contains(".9.png")) {
								Bitmap ninePatchBitmap = BitmapFactory.decodeFile(storageDir + File.separator + "images" + File.separator + topBgImage);
								byte[] ninePatchChunk = ninePatchBitmap.getNinePatchChunk();
								if (NinePatch.isNinePatchChunk(ninePatchChunk)) {
									NinePatchDrawable ninePatchDrawable =
										new NinePatchDrawable(getResources(), ninePatchBitmap, ninePatchChunk, new Rect(), null);
									applyNinePatchBackground(2, ninePatchDrawable);
								} else {
									BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), storageDir + File.separator + "images" + File.separator + topBgImage);
									applyBitmapBackground(2, bitmapDrawable);
								}
							} else {
								BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), storageDir + File.separator + "images" + File.separator + topBgImage);
								applyBitmapBackground(2, bitmapDrawable);
							}
						}
					} catch (IllegalArgumentException iae) {
					} catch (Exception e) {
					}
				}
				// Each text colour has its own try block, so one that fails to load does not stop
				// the rest from being read.
				try {
					String mainTextColor = PasscodeTheme.getPasscodeTextColor(storageDir);
					if (mainTextColor != null & !"".equals(mainTextColor)) {
						applyTextColor(1, mainTextColor);
					}
				} catch (IllegalArgumentException iae) {
				} catch (Exception e) {
				}
				try {
					String infoTextColor = PasscodeTheme.getPasscodeInfoTextColor(storageDir);
					if (infoTextColor != null & !"".equals(infoTextColor)) {
						applyTextColor(2, infoTextColor);
					}
				} catch (IllegalArgumentException iae) {
				} catch (Exception e) {
				}
				try {
					String numberColor = PasscodeTheme.getPasscodeNumberTextTintColor(storageDir);
					if (numberColor != null & !"".equals(numberColor)) {
						// Type 3 recolours all ten digit views at once.
						applyTextColor(3, numberColor);
					}
				} catch (IllegalArgumentException iae) {
				} catch (Exception e) {
				}
				try {
					String cancelColor = PasscodeTheme.getPasscodeNumberCancelTextColor(storageDir);
					if (cancelColor != null & !"".equals(cancelColor)) {
						applyTextColor(4, cancelColor);
					}
				} catch (IllegalArgumentException iae) {
				} catch (Exception e) {
				}
				try {
					String closeColor = PasscodeTheme.getPasscodeNumberDeleteTintColor(storageDir);
					if (closeColor != null & !"".equals(closeColor)) {
						applyTextColor(5, closeColor);
					}
				} catch (IllegalArgumentException iae) {
				} catch (Exception e) {
				}
				// The result is unused; onPostExecute only dismisses the spinner.
				return null;
			}

			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setMessage("讀取資料中");
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				// The spinner cannot be cancelled, so the user waits until the theme values have
				// been read.
				progressDialog.setCancelable(false);
				progressDialog.show();
			}

			@Override
			protected void onPostExecute(String result) {
				progressDialog.dismiss();
				super.onPostExecute(result);
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				progressDialog.setProgress(values[0]);
			}

		}.execute();
		return view;
	}

	/**
	 * Posts to the UI thread because the loading task calls it from doInBackground. The click
	 * listener also calls it on the UI thread, where the post simply runs on a later pass.
	 */
	void setWidthText(final String w) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					widthInput.setText(w);
				} catch (IllegalArgumentException iae) {
				} catch (Exception e) {
				}
			}
		});
	}

	void setHeightText(final String h) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					heightInput.setText(h);
				} catch (IllegalArgumentException iae) {
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Posts to the UI thread, so it can be called from any thread; the toast uses the application
	 * context.
	 */
	void showToast(final String text) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getActivity().getApplicationContext(), text, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Dismissing a picker without a choice changes nothing.
	 */
	@Override
	public void onDialogDismissed(int dialogId) {
	}

	/**
	 * Dispatches by the dialog id set on each button. Each case builds the hex string first,
	 * writes it to the theme JSON on a worker thread, and updates the preview only if the write
	 * reports success. Ids with no case are ignored.
	 */
	@Override
	public void onColorSelected(int dialogId, final int color) {
		switch (dialogId) {
			case 20:
				// Masking with 0xFFFFFF drops alpha, so a picked 0xFF336699 is stored as
				// "#336699".
				final String textColorHex = String.format("#%06X", (0xFFFFFF & color));
				new AsyncTask<Void, Integer, Boolean>() {
					@Override
					protected Boolean doInBackground(Void... voids) {
						boolean result = false;
						try {
							// An exception from the setter leaves result false, which shows the
							// failure toast and leaves the preview unchanged.
							result = ThemeJsonEditor.setTextColor(storageDir, textColorHex);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return result;
					}

					@Override
					protected void onPreExecute() {
						progressDialog = new ProgressDialog(getActivity());
						progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progressDialog.setCancelable(false);
						progressDialog.show();
					}

					@Override
					protected void onPostExecute(Boolean result) {
						progressDialog.dismiss();
						// The preview uses the full int the picker returned, alpha included, while
						// only the six hex digits were stored.
						if (result) {
							mainTextView
								.setTextColor(color);
							Toast.makeText(getActivity().getApplication().getApplicationContext(),
								"完成", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getActivity().getApplication().getApplicationContext(),
								"失敗", Toast.LENGTH_LONG).show();
						}
						super.onPostExecute(result);
					}

				}.execute();
				break;
			case 21:
				final String infoTextColorHex = String.format("#%06X", (0xFFFFFF & color));
				new AsyncTask<Void, Integer, Boolean>() {
					@Override
					protected Boolean doInBackground(Void... voids) {
						boolean result = false;
						try {
							result = ThemeJsonEditor.setInfoTextColor(storageDir, infoTextColorHex);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return result;
					}

					@Override
					protected void onPreExecute() {
						progressDialog = new ProgressDialog(getActivity());
						progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progressDialog.setCancelable(false);
						progressDialog.show();
					}

					@Override
					protected void onPostExecute(Boolean result) {
						progressDialog.dismiss();
						if (result) {
							infoTextView
								.setTextColor(color);
							Toast.makeText(getActivity().getApplication().getApplicationContext(),
								"完成", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getActivity().getApplication().getApplicationContext(),
								"失敗", Toast.LENGTH_LONG).show();
						}
						super.onPostExecute(result);
					}

				}.execute();
				break;
			case 22:
				final String numberTintColorHex = String.format("#%06X", (0xFFFFFF & color));
				new AsyncTask<Void, Integer, Boolean>() {
					@Override
					protected Boolean doInBackground(Void... voids) {
						boolean result = false;
						try {
							result = ThemeJsonEditor.setNumberTintColor(storageDir, numberTintColorHex);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return result;
					}

					@Override
					protected void onPreExecute() {
						progressDialog = new ProgressDialog(getActivity());
						progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progressDialog.setCancelable(false);
						progressDialog.show();
					}

					@Override
					protected void onPostExecute(Boolean result) {
						// The digit tint is stored once but applied to all ten digit views,
						// matching type 3 in applyTextColor.
						progressDialog.dismiss();
						if (result) {
							number1TextView
								.setTextColor(color);
							number2TextView
								.setTextColor(color);
							number3TextView
								.setTextColor(color);
							number4TextView
								.setTextColor(color);
							number5TextView
								.setTextColor(color);
							number6TextView
								.setTextColor(color);
							number7TextView
								.setTextColor(color);
							number8TextView
								.setTextColor(color);
							number9TextView
								.setTextColor(color);
							number0TextView
								.setTextColor(color);
							Toast.makeText(getActivity().getApplication().getApplicationContext(),
								"完成", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getActivity().getApplication().getApplicationContext(),
								"失敗", Toast.LENGTH_LONG).show();
						}
						super.onPostExecute(result);
					}

				}.execute();
				break;
			case 23:
				final String numberCancelTextColorHex = String.format("#%06X", (0xFFFFFF & color));
				new AsyncTask<Void, Integer, Boolean>() {
					@Override
					protected Boolean doInBackground(Void... voids) {
						boolean result = false;
						try {
							result = ThemeJsonEditor.setNumberCancelTextColor(storageDir, numberCancelTextColorHex);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return result;
					}

					@Override
					protected void onPreExecute() {
						progressDialog = new ProgressDialog(getActivity());
						progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progressDialog.setCancelable(false);
						progressDialog.show();
					}

					@Override
					protected void onPostExecute(Boolean result) {
						progressDialog.dismiss();
						if (result) {
							cancelTextView
								.setTextColor(color);
							Toast.makeText(getActivity().getApplication().getApplicationContext(),
								"完成", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getActivity().getApplication().getApplicationContext(),
								"失敗", Toast.LENGTH_LONG).show();
						}
						super.onPostExecute(result);
					}

				}.execute();
				break;
			case 24:
				final String numberDeleteTintColorHex = String.format("#%06X", (0xFFFFFF & color));
				new AsyncTask<Void, Integer, Boolean>() {
					@Override
					protected Boolean doInBackground(Void... voids) {
						boolean result = false;
						try {
							result = ThemeJsonEditor.setNumberDeleteTintColor(storageDir, numberDeleteTintColorHex);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return result;
					}

					@Override
					protected void onPreExecute() {
						progressDialog = new ProgressDialog(getActivity());
						progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progressDialog.setCancelable(false);
						progressDialog.show();
					}

					@Override
					protected void onPostExecute(Boolean result) {
						progressDialog.dismiss();
						if (result) {
							closeTextView
								.setTextColor(color);
							Toast.makeText(getActivity().getApplication().getApplicationContext(),
								"完成", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getActivity().getApplication().getApplicationContext(),
								"失敗", Toast.LENGTH_LONG).show();
						}
						super.onPostExecute(result);
					}

				}.execute();
				break;
			case 51:
				// Background colours keep alpha as eight hex digits, e.g. a half-transparent red
				// 0x80FF0000 is written as "#80FF0000".
				final String backgroundColorHex = String.format("#%08X", (color & 0xFFFFFFFF));
				new AsyncTask<Void, Integer, Boolean>() {
					@Override
					protected Boolean doInBackground(
						Void... voids) {
						boolean result = false;
						try {
							result = ThemeJsonEditor.setBackgroundColor(storageDir, backgroundColorHex);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return result;
					}

					@Override
					protected void onPreExecute() {
						progressDialog = new ProgressDialog(getActivity());
						progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progressDialog.setCancelable(false);
						progressDialog.show();
					}

					@Override
					protected void onPostExecute(Boolean result) {
						progressDialog.dismiss();
						if (result) {
							// Like the text cases, the preview changes only after the theme file
							// accepted the colour.
							bgLayout.setBackgroundColor(color);
							Toast.makeText(getActivity().getApplication()
									.getApplicationContext(), "完成",
								Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getActivity().getApplication().getApplicationContext(),
								"失敗", Toast.LENGTH_LONG).show();
						}
						super.onPostExecute(result);
					}

				}.execute();
				break;
			case 61:
				// Same eight-digit form as the main background, written through the top-background
				// setter.
				final String topBackgroundColorHex = String.format("#%08X", (color & 0xFFFFFFFF));
				new AsyncTask<Void, Integer, Boolean>() {
					@Override
					protected Boolean doInBackground(
						Void... voids) {
						boolean result = false;
						try {
							result = ThemeJsonEditor.setTopBackgroundColor(storageDir, topBackgroundColorHex);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return result;
					}

					@Override
					protected void onPreExecute() {
						progressDialog = new ProgressDialog(getActivity());
						progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progressDialog.setCancelable(false);
						progressDialog.show();
					}

					@Override
					protected void onPostExecute(Boolean result) {
						progressDialog.dismiss();
						if (result) {
							topBgLayout
								.setBackgroundColor(color);
							Toast.makeText(getActivity().getApplication().getApplicationContext(), "完成",
								Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getActivity().getApplication().getApplicationContext(),
								"失敗", Toast.LENGTH_LONG).show();
						}
						super.onPostExecute(result);
					}

				}.execute();
				break;
		}

	}
	/**
	 * Handles three results in turn: a picked image (either slot) is handed to the crop activity,
	 * a finished crop is stored and shown, and a crop error is reported with a toast.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results and crop errors are handled. A cancelled picker or crop falls
		// through with nothing done.
		if (resultCode == Activity.RESULT_OK || resultCode == UCrop.RESULT_ERROR) {
			if (resultCode == Activity.RESULT_OK && requestCode == requestCodeBg) {
				if (data != null) {
					Uri selectedImage = data.getData();
					// The slot must be set before the crop starts, because the crop result carries
					// only the output URI and the later steps read the slot from here.
					pendingImageSlot = 1;
					final String fileName = ThemeImageNames.getPasscodeImage(pendingImageSlot);
					// A URI that cannot be turned into a file path stops here with a toast, since
					// the crop source is built from that path.
					final String filePath = UriPathResolver.getPath(getActivity(), selectedImage);
					if (filePath == null || filePath.isEmpty()) {
						Toast.makeText(getActivity().getApplication().getApplicationContext(), "圖片異常", Toast.LENGTH_LONG).show();
					} else {
						// Keeps only the read and write grant bits the picker returned, e.g. read
						// alone gives just FLAG_GRANT_READ_URI_PERMISSION; the same mask is used
						// for the persistable grant.
						final int granted = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION
								| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						getActivity().grantUriPermission(
							getActivity().getPackageName(),
							selectedImage,
							granted);
						// Keeps the access the picker granted beyond this session, so the URI
						// stays usable after a restart; from API 19 on, where the picker offers it.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (data.getFlags() & Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION) != 0) {
							getActivity().getContentResolver()
								.takePersistableUriPermission(selectedImage, granted);
						}
						UCrop.Options options = new UCrop.Options();
						// PNG at quality 100 keeps the crop lossless and preserves transparency
						// for the theme image.
						options.setCompressionFormat(Bitmap.CompressFormat.PNG);
						options.setCompressionQuality(100);
						options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
						options.setShowCropFrame(true);
						// The crop output goes into the backup folder under the slot's image name;
						// the crop result step copies or rescales from that file and then empties
						// the folder.
						UCrop.of(Uri.fromFile(new File(filePath)), Uri.fromFile(new File(appContext.getBackupPath() + File.separator + fileName)))
							.withOptions(options)
							.withMaxResultSize(android.R.attr.maxWidth, android.R.attr.maxHeight)
							.start(getActivity().getApplicationContext(), this);
					}
				}
			} else if (resultCode == Activity.RESULT_OK && requestCode == requestCodeTop) {
				if (data != null) {
					Uri selectedImage = data.getData();
					pendingImageSlot = 2;
					final String fileName = ThemeImageNames.getPasscodeImage(pendingImageSlot);
					final String filePath = UriPathResolver.getPath(getActivity(), selectedImage);
					if (filePath == null || filePath.isEmpty()) {
						// Same flow as the main-background branch, for slot 2; only the toast text
						// for an unusable path differs.
						Toast.makeText(getActivity().getApplication().getApplicationContext(), "空白", Toast.LENGTH_LONG).show();
					} else {
						final int granted = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION
								| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						getActivity().grantUriPermission(
							getActivity().getPackageName(),
							selectedImage,
							granted);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (data.getFlags() & Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION) != 0) {
							getActivity().getContentResolver()
								.takePersistableUriPermission(selectedImage, granted);
						}
						UCrop.Options options = new UCrop.Options();
						options.setCompressionFormat(Bitmap.CompressFormat.PNG);
						options.setCompressionQuality(100);
						options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
						options.setShowCropFrame(true);
						UCrop.of(Uri.fromFile(new File(filePath)), Uri.fromFile(new File(appContext.getBackupPath() + File.separator + fileName)))
							.withOptions(options)
							.withMaxResultSize(android.R.attr.maxWidth, android.R.attr.maxHeight)
							.start(getActivity().getApplicationContext(), this);
					}
				}
			} else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
				// Reached after either picker branch started the crop; pendingImageSlot still
				// holds the slot chosen then.
				final Uri resultUri = UCrop.getOutput(data);
				final String path = resultUri.toString().replace("file:///", "/");
				new AsyncTask<Void, Integer, Drawable>() {
					@Override
					protected Drawable doInBackground(Void... voids) {
						Drawable drawable = null;
						try {
							String w = prefs.getString("size_w", "0"),
								h = prefs.getString("size_h", "0");
							// A size with a 0 side keeps the cropped image as it is
							if (!(w.equals("0") | h.equals("0"))) {
								// Decodes the cropped PNG straight to the saved width and height,
								// parsed from strings that were normalised when stored.
								Bitmap resultBitmap = BitmapDecoder.from(path.toString())
									.scale(Integer.parseInt(w), Integer.parseInt(h)).decode();
								String dirPath = appContext.getThemeDirectory() + File.separator + "images";
								// Overwrites the slot's image in the theme's images folder, under
								// the same name used for the crop output.
								File file = new File(dirPath, ThemeImageNames.getPasscodeImage(pendingImageSlot));
								try {
									FileOutputStream fileOutputStream =
										new FileOutputStream(file);
									resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
									// The drawable wraps the in-memory bitmap, so clearing the
									// backup folder below does not affect the preview.
									drawable = new BitmapDrawable(getResources(), resultBitmap);
									fileOutputStream.flush();
									fileOutputStream.close();
									// Records the image name in the theme JSON for the matching
									// slot; a slot other than 1 or 2 writes the file but records
									// nothing.
									switch (pendingImageSlot) {
										case 1:
											ThemeJsonEditor.setBackgroundImage(storageDir, ThemeImageNames.getPasscodeImage(pendingImageSlot));
											break;
										case 2:
											ThemeJsonEditor.setTopBackgroundImage(storageDir, ThemeImageNames.getPasscodeImage(pendingImageSlot));
											break;
									}
									// Emptied only after the image is written, since the crop
									// output sits in this folder.
									ThemeFileUtils.clearDirectory(appContext.getBackupPath());
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
							} else {
								String targetPath = appContext.getThemeDirectory() +
									File.separator + "images" + File.separator + ThemeImageNames
									.getPasscodeImage(pendingImageSlot);
								File sourceFile = new File(appContext.getBackupPath() +
									File.separator + ThemeImageNames.getPasscodeImage(pendingImageSlot));
								File targetFile = new File(targetPath);
								// Without scaling, the crop output is copied as it is into the
								// theme's images folder.
								FileUtils.copyFile(sourceFile, targetFile);
								switch (pendingImageSlot) {
									case 1:
										ThemeJsonEditor.setBackgroundImage(storageDir, ThemeImageNames.getPasscodeImage(pendingImageSlot));
										break;
									case 2:
										ThemeJsonEditor.setTopBackgroundImage(storageDir, ThemeImageNames.getPasscodeImage(pendingImageSlot));
										break;
								}
								// The drawable must be built before the backup folder is cleared,
								// because the path still points at the crop output inside it.
								drawable = Drawable.createFromPath(path.toString());
								ThemeFileUtils.clearDirectory(appContext.getBackupPath());
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException ioe) {
							ioe.printStackTrace();
						}
						return drawable;
					}

					@Override
					protected void onProgressUpdate(Integer... values) {
						progressDialog.setProgress(values[0]);
					}

					@Override
					protected void onPreExecute() {
						progressDialog = new ProgressDialog(getActivity());
						progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progressDialog.setCancelable(false);
						progressDialog.show();
					}

					@Override
					protected void onPostExecute(Drawable drawable) {
						progressDialog.dismiss();
						if (drawable != null) {
							// Applies the new image to the slot chosen before cropping; a slot
							// other than 1 or 2 changes nothing on screen.
							switch (pendingImageSlot) {
								case 1:
									bgLayout.setBackground(drawable);
									break;
								case 2:
									topBgLayout.setBackground(drawable);
									break;
							}
							// Now and then show an interstitial ad after a change
							try {
								// Draws a number from 1 to 15: 1 shows a TWM interstitial and 5 a
								// Google one with fallback, each about one change in fifteen; any
								// failure is ignored so the completion toast still shows.
								int random_num = (int) (Math.random() * 15.0) + 1;
								if (random_num == 1) {
									InterstitialAds.showTwmInterstitial(getActivity());
								} else if (random_num == 5) {
									InterstitialAds.showGoogleInterstitialWithFallback(getActivity());
								}
							} catch (Exception e) {
							}
							Toast.makeText(getActivity().getApplication().getApplicationContext(), "完成",
								Toast.LENGTH_LONG).show();
						}
						super.onPostExecute(drawable);
					}

				}.execute();
			} else if (resultCode == UCrop.RESULT_ERROR) {
				// Only the toast is shown; the preview and the theme are left as they were.
				Toast.makeText(getActivity().getApplication().getApplicationContext(), "圖片異常", Toast.LENGTH_LONG).show();
				UCrop.getError(data);
			}
			// Reached only for a success or a crop error; other result codes skip the superclass
			// call too.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	@Override
	public void onDestroy() {
		// Both ad views are released here, the fallback only if AdMob failed and created it.
		if (fallbackAdView != null) {
			fallbackAdView.destroy();
		}
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
	@Override
	public void onPause() {
		// Both ad views are paused before the superclass pause.
		if (fallbackAdView != null) {
			fallbackAdView.pause();
		}
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}
	@Override
	public void onResume() {
		// The fallback resumes before the superclass call and the AdMob banner after it, the
		// reverse of the order used in onPause.
		if (fallbackAdView != null) {
			fallbackAdView.resume();
		}
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}
}
