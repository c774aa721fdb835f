/*
 * Lets the user pick an image, crop it with uCrop, optionally rescale it to a stored width and
 * height, and save it as the chat room background of the theme being edited, with a preview. The
 * pick button opens the document picker; onActivityResult then sends the picked file into uCrop,
 * whose output lands in the backup directory as chatroom_bg_normal.png; a second onActivityResult
 * pass copies or rescales that file into the theme's images directory and records it in the theme.
 * On view creation a background task loads the saved size, color and current image into the UI
 * through the runOnUiThread helpers. A TWM banner, replaced by an AdMob banner on failure, follows
 * the fragment's pause, resume and destroy.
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

import rapid.decoder.BitmapDecoder;

public class ChatroomBackgroundFragment extends Fragment {

	/**
	 * The request code of the image picker; onActivityResult tells its result apart by it.
	 */
	private final int pickImageRequestCode = 100;
	
	/**
	 * Application object cast in onCreateView; it supplies the theme directory and the backup
	 * directory used as uCrop's output location.
	 */
	GlobalVariable globalVariable;
	/**
	 * Shared by both background tasks: each onPreExecute replaces it, so a later dismiss acts on
	 * the most recently created dialog.
	 */
	ProgressDialog progressDialog;
	LinearLayout adContainer;
	TWMAdView twmAdView;
	/**
	 * Created only when the TWM banner fails to load, so it stays null until then; the lifecycle
	 * methods check for that.
	 */
	AdView googleAdView;
	
	Button pickImageButton;
	Button sizeButton;
	EditText widthInput;
	EditText heightInput;
	ImageView bgImageView;
	/**
	 * Holds "size_w" and "size_h" as decimal strings; "0" in either one means the crop is saved
	 * without rescaling.
	 */
	SharedPreferences prefs;
	String themePath;
	/**
	 * Read from the theme by the loader task and stays null until it runs; when writing the
	 * background, null is replaced by transparent "#00000000".
	 */
	String backgroundColor = null;
	LinearLayout bgColorLayout;

	/**
	 * Called from doInBackground, so the drawable is posted to the UI thread; any exception while
	 * setting it is swallowed and the old preview stays.
	 */
	void setPreviewBitmap(final BitmapDrawable previewThemeDrawable) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					bgImageView.setImageDrawable(previewThemeDrawable);
				} catch (IllegalArgumentException e) {
				} catch (Exception e) {
				}
			}
		});
	}

	void setPreviewNinePatch(final NinePatchDrawable previewThemeDrawable) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					bgImageView.setImageDrawable(previewThemeDrawable);
				} catch (IllegalArgumentException e) {
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Color.parseColor throws IllegalArgumentException on a string it can't parse; that is
	 * swallowed here, leaving the previous color in place.
	 */
	void setBackgroundColorOnUi(final String color) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					bgColorLayout.setBackgroundColor(Color.parseColor(color));
				} catch (IllegalArgumentException e) {
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Both size setters post to the UI thread because the loader task calls them from its worker
	 * thread.
	 */
	void setWidthText(final String sizeValue) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					widthInput.setText(sizeValue);
				} catch (IllegalArgumentException e) {
				} catch (Exception e) {
				}
			}
		});
	}

	void setHeightText(final String sizeValue) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					heightInput.setText(sizeValue);
				} catch (IllegalArgumentException e) {
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Also called from click handlers that already run on the UI thread, where runOnUiThread runs
	 * the toast at once.
	 */
	void showToast(final String message) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Toast.makeText(getActivity().getApplicationContext(),
							message, Toast.LENGTH_LONG).show();
				} catch (IllegalArgumentException e) {
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == pickImageRequestCode) {
			Uri imageUri = data.getData();
			// Turns the picker's content URI into a file path, because uCrop below is given a file
			// URI; a null or empty path ends the flow with an error toast.
			String sourcePath = UriPathResolver
					.getPath(getActivity(), imageUri);
			if (sourcePath == null || sourcePath.isEmpty()) {
				Toast.makeText(
						getActivity().getApplication()
								.getApplicationContext(), "圖片異常",
						Toast.LENGTH_LONG).show();
			} else {
				// Keeps only the read and write grant bits from the result's flags, so exactly
				// those are granted and persisted.
				final int modeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION
						| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				getActivity().grantUriPermission(
						getActivity().getPackageName(),
						imageUri,
						modeFlags);

				// Keeps the access the picker granted beyond the current activity, where it
				// offers a persistable grant.
				if ((data.getFlags() & Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION) != 0) {
					getActivity().getContentResolver().takePersistableUriPermission(
									imageUri, modeFlags);
				}

				// PNG at quality 100 keeps the crop lossless before any later rescale.
				UCrop.Options options = new UCrop.Options();
				options.setCompressionFormat(Bitmap.CompressFormat.PNG);
				options.setCompressionQuality(100);
				options.setAllowedGestures(UCropActivity.SCALE,
						UCropActivity.ROTATE, UCropActivity.ALL);
				options.setShowCropFrame(true);
				// The crop result comes back to this fragment through onActivityResult with
				// UCrop.REQUEST_CROP, handled below.
				UCrop.of(Uri.fromFile(new File(sourcePath)), Uri.fromFile(
						new File(globalVariable.getBackupPath() + File.separator + "chatroom_bg_normal.png")))
						.withOptions(options)
						.withMaxResultSize(android.R.attr.maxWidth,
								android.R.attr.maxHeight)
						.start(getActivity().getApplicationContext(),
								ChatroomBackgroundFragment.this);
			}
		}
		if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
			final String outputImagePath = UCrop.getOutput(data).toString()
					.replace("file:///", "/");
			
			// File work runs off the UI thread; the returned drawable is the new preview, or null
			// when writing failed.
			new AsyncTask<Void, Integer, Drawable>() {
				@Override
				protected Drawable doInBackground(Void... params) {
					Bitmap previewThemeBitmap = null;
					FileOutputStream out = null;
					Drawable d = null;
					try {
						String sizeWidth = prefs.getString("size_w", "0");
						String sizeHeight = prefs.getString("size_h", "0");
						
						// Resizing is skipped when a stored size is "0". Any other pair resizes to
						// those dimensions.
						if (!(sizeWidth.equals("0") | sizeHeight.equals("0"))) {
							
							// Decodes the cropped file scaled to the stored sizes, for example
							// "720" and "1280" give the size passed to scale.
							previewThemeBitmap = BitmapDecoder.from(outputImagePath.toString())
									.scale(Integer.parseInt(sizeWidth), Integer.parseInt(sizeHeight)).decode();
							
							String path = globalVariable.getThemeDirectory() + File.separator + "images";
							File file = new File(path, "chatroom_bg_normal.png");
							// Overwrites any existing chatroom_bg_normal.png in the theme's images
							// directory.
							out = new FileOutputStream(file);
							previewThemeBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
							d = new BitmapDrawable(getResources(), previewThemeBitmap);
							
							out.flush();
							out.close();
							
							String color = backgroundColor == null ? "#00000000" : backgroundColor.trim().toString();
							// Records the image name and the chosen color in the theme, so the
							// background survives after this screen closes.
							ChatViewBackgroundWriter.setChatViewBackground(themePath, "chatroom_bg_normal.png", color);
							// Clearing must come after decoding, because outputImagePath lies in
							// this backup directory.
							ThemeFileUtils.clearDirectory(globalVariable.getBackupPath());
						} else {
							String filePath = globalVariable.getThemeDirectory() 
									+ File.separator + "images" + File.separator + "chatroom_bg_normal.png";
							// Without a size, the cropped file is copied unchanged from the backup
							// directory.
							FileUtils.copyFile(new File(globalVariable.getBackupPath() + File.separator + "chatroom_bg_normal.png"), new File(filePath));
							
							String color = backgroundColor == null ? "#00000000" : backgroundColor.trim().toString();
							ChatViewBackgroundWriter.setChatViewBackground(themePath, "chatroom_bg_normal.png", color);
							// The preview is read before the backup directory is cleared on the
							// next line, since its source file is there.
							d = Drawable.createFromPath(outputImagePath.toString());
							ThemeFileUtils.clearDirectory(globalVariable.getBackupPath());
						}
							
							
					} catch (FileNotFoundException e) {
						// A failed write leaves d null, so onPostExecute shows neither a preview
						// nor the completion toast.
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					return d;
				}

				@Override
				protected void onPostExecute(Drawable result) {
					progressDialog.dismiss();
					// Clears the background color layout to transparent after every crop result,
					// even when no drawable came back.
					bgColorLayout.setBackgroundColor(Color.parseColor("#00000000"));
					if (result != null) {
						bgImageView.setImageDrawable(result);
						Toast.makeText(getActivity().getApplication().getApplicationContext(),
							"完成", Toast.LENGTH_LONG).show();
					}
					
					super.onPostExecute(result);
				}
				
				@Override
				protected void onPreExecute() {
					progressDialog = new ProgressDialog(getActivity());
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
				}

				@Override
				protected void onProgressUpdate(Integer... values) {
					progressDialog.setProgress(values[0]);
				}
				
			}.execute();
			
		} else if (resultCode == UCrop.RESULT_ERROR) {
			Toast.makeText(
					getActivity().getApplication()
							.getApplicationContext(), "圖片異常",
					Toast.LENGTH_LONG).show();
			UCrop.getError(data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.chathistory_view_common_image_fragment, container, false);
		// The application context is this app's GlobalVariable, which the theme and backup paths
		// come from.
		globalVariable = (GlobalVariable) getActivity().getApplicationContext();
		themePath = globalVariable.getThemeDirectory();
		
		bgColorLayout = (LinearLayout) rootView.findViewById(R.id.chathistory_view_common_bgcolor);
		bgImageView = (ImageView) rootView.findViewById(R.id.iv_chathistory_view_common_img);
		pickImageButton = (Button) rootView.findViewById(R.id.button_chathistory_view_common_ch_pic);
		sizeButton = (Button) rootView.findViewById(R.id.button_chathistory_view_common_ch_pic_size);
		widthInput = (EditText) rootView.findViewById(R.id.edit_chathistory_view_common_size_w);
		heightInput = (EditText) rootView.findViewById(R.id.edit_chathistory_view_common_size_h);
		// Private preference file shared by the size button and the loader task.
		prefs = getActivity().getSharedPreferences("chathistory_view_common_img", Context.MODE_PRIVATE);

		// Saves a new width and height after validation: blank input and unchanged input only show
		// a toast.
		sizeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String sizeWidth = widthInput.getText().toString();
				String sizeHeight = heightInput.getText().toString();
				if (sizeWidth.trim().equals("") || sizeHeight.trim().equals("")) {
					showToast("輸入的數值不可為空白");
				} else if (prefs.getString("size_w", "0").equals(sizeWidth) & prefs.getString("size_h", "0").equals(sizeHeight)) {
					showToast("長跟寬並未變動!");
				} else {
					String sizeWidthStr, sizeHeightStr;
					// The parseInt round trip normalises the numbers and rejects non-numeric or
					// out-of-int-range text with a toast, storing nothing.
					try {
						sizeWidthStr = String.valueOf(Integer.parseInt(sizeWidth)).toString();
						sizeHeightStr = String.valueOf(Integer.parseInt(sizeHeight)).toString();
					} catch (NumberFormatException e) {
						showToast("輸入的數值無效");
						return;
					}
					// commit writes synchronously, so the next crop reads the new size.
					prefs.edit().putString("size_w", sizeWidthStr).putString("size_h", sizeHeightStr).commit();
					showToast("設定完成!");
					// Writes the normalised values back, so the fields show what was stored.
					setWidthText(sizeWidthStr);
					setHeightText(sizeHeightStr);
				}
			}
		});

		pickImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the system document picker for images; without a matching app,
				// resolveActivity is null and the click does nothing.
				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
					startActivityForResult(intent, pickImageRequestCode);
				}
			}
		});
		
		adContainer = (LinearLayout) rootView.findViewById(R.id.chat_view_ad_layout);
		// The TWM banner is tried first and fills the container.
		twmAdView = new TWMAdView(getActivity(), TWMAdSize.BANNER, AdIds.twmAdKey);
		adContainer.removeAllViews();
		adContainer.addView(twmAdView);
		
		twmAdView.setAdListener(new TWMAdViewListener(){
			@Override
			public void onReceiveAd(TWMAd arg0) {}
			@Override
			public void onPresentScreen(TWMAd arg0) {}
			@Override
			public void onLeaveApplication(TWMAd arg0) {}
			// On TWM failure the container's contents are replaced by an AdMob banner created only
			// here.
			@Override
			public void onFailedToReceiveAd(TWMAd arg0, TWMAdRequest.ErrorCode arg1) {
				// Fall back to an AdMob banner when the TWM banner fails
				googleAdView = new AdView(getActivity());
				googleAdView.setAdUnitId(AdIds.admobBannerUnitId);
				googleAdView.setAdSize(AdSize.BANNER);
				adContainer.removeAllViews();
				adContainer.addView(googleAdView);
				googleAdView.setAdListener(new AdListener(){
					@Override
					public void onAdFailedToLoad(int arg0) {
						super.onAdFailedToLoad(arg0);
					}
				});
				AdRequest request = new AdRequest.Builder().build();
				googleAdView.loadAd(request);
			}
			@Override
			public void onDismissScreen(TWMAd arg0) {}
		});
		twmAdView.loadAd(new TWMAdRequest());
		
		// Loads saved sizes and the theme's current background into the UI behind a blocking
		// dialog.
		new AsyncTask<Void, Integer, String>() {
	        @Override
	        protected String doInBackground(Void... params) {
	        	
				// A missing size is stored as "0"; an existing one is re-parsed, so "007" is
				// stored back and shown as "7".
				String preference = prefs.getString("size_w", null);
				if (preference == null) {
					prefs.edit().putString("size_w", "0").commit();
					setWidthText("0");
				} else {
					String sizeWidthStr = String.valueOf(Integer.parseInt(preference)).toString();
					prefs.edit().putString("size_w", sizeWidthStr).commit();
					setWidthText(sizeWidthStr);
				}
				preference = prefs.getString("size_h", null);
				if (preference == null) {
					prefs.edit().putString("size_h", "0").commit();
					setHeightText("0");
				} else {
					String sizeHeightStr = String.valueOf(Integer.parseInt(preference)).toString();
					prefs.edit().putString("size_h", sizeHeightStr).commit();
					setHeightText(sizeHeightStr);
				}

				backgroundColor = ViewCommonTheme.getViewBackgroundColor(themePath);
				if (backgroundColor != null) {
					setBackgroundColorOnUi(backgroundColor);
				}

				String backgroundImage = ViewCommonTheme.getViewBackgroundImage(themePath);
				// The non-short-circuit & is still null-safe: with null, the first side is false
				// and "".equals(null) is false, so the result is false.
				boolean isImageExists = backgroundImage != null & !"".equals(backgroundImage);
				if (isImageExists) {
					try {
						try {
							// A name containing ".9.png" becomes a nine-patch preview only when
							// the decoded bitmap carries a valid chunk; otherwise it is shown as a
							// plain bitmap.
							if (backgroundImage.contains(".9.png")) {
								// If decoding returns null, the chunk call throws and the outer
								// catch leaves the preview unchanged.
								final Bitmap bitmap = 
										BitmapFactory.decodeFile(themePath + File.separator + "images" + File.separator + backgroundImage);
								final byte[] ninePatchChunk = bitmap.getNinePatchChunk();
								if (NinePatch.isNinePatchChunk(ninePatchChunk)) {
									final NinePatchDrawable previewNinePatchDrawable = 
											new NinePatchDrawable(getResources(), bitmap, ninePatchChunk, new Rect(), null);
									setPreviewNinePatch(previewNinePatchDrawable);
								} else {
									
									final BitmapDrawable previewThemeDrawable = new BitmapDrawable(getResources(),
											themePath + File.separator + "images" + File.separator + backgroundImage);	
									setPreviewBitmap(previewThemeDrawable);
								}
							} else {
								final BitmapDrawable previewThemeDrawable = new BitmapDrawable(getResources(),
										themePath + File.separator + "images" + File.separator + backgroundImage);	
								setPreviewBitmap(previewThemeDrawable);
							}
						} catch (IllegalArgumentException e) {
						}
					} catch (Exception e) {
					}
				}
				return null;
	        }
	        
	        @Override
	        protected void onPreExecute() {
	            progressDialog = new ProgressDialog(getActivity());
	            progressDialog.setMessage(
	            		getResources().getString(R.string.dialog_read_data));
	            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	            progressDialog.setCancelable(false);
	            progressDialog.show();
	        }
	 
	        @Override
	        protected void onProgressUpdate(Integer... progress) {
	            progressDialog.setProgress(progress[0]);
	        }
	 
	        @Override
	        protected void onPostExecute(String filePath) {
	        	// Keeps the dialog up one more second after loading ends.
	        	new Handler().postDelayed(new Runnable() {
					public void run() {
						progressDialog.dismiss();
					}
	            }, 1 * 1000L);
	        	
	            super.onPostExecute(filePath);
	        }
		}.execute();

		return rootView;
	}

	@Override
	public void onDestroy() {
		// Releases whichever ad views were created.
		if (twmAdView != null) {
			twmAdView.destroy();
		}
		if (googleAdView != null) {
			googleAdView.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		if (twmAdView != null) {
			twmAdView.pause();
		}
		if (googleAdView != null) {
			googleAdView.pause();
		}
		super.onPause();
	}
	
	@Override
	public void onResume() {
		if (twmAdView != null) {
			twmAdView.resume();
		}
		super.onResume();
		if (googleAdView != null) {
			googleAdView.resume();
		}
	}
}
