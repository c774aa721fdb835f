/*
 * Lets the user preview and edit how a theme's chat-history screen looks, including a header
 * image, text colours and an image size, and writes each change into the theme directory kept by
 * the application object. When the view is created, a background task reads the saved size and
 * every theme value, then hands each one to an apply or set helper that posts the view update to
 * the UI thread. Each of six colour buttons opens a colour picker with its own dialog id, and
 * onColorSelected maps that id back to a theme writer and a preview view. The header image goes
 * through two activity results: a document pick starts a crop, and the crop result is resized to
 * the saved size or copied, then stored and recorded in the theme. All the tasks share one
 * progressDialog field, and a banner ad is shown, with a second ad view put in its place if the
 * first fails to load.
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import rapid.decoder.BitmapDecoder;

/**
 * Implements ColorPickerDialogListener so that every colour dialog it opens reports back through
 * onColorSelected.
 */
public class ChatHistoryHeaderFragment extends Fragment implements ColorPickerDialogListener {

	/**
	 * themeDir is read from the application object in onCreateView and passed to every theme
	 * reader and writer. backgroundColor is filled in by the loader task.
	 */
	String themeDir, backgroundColor = null;
	
    /**
     * Opened in onCreateView. It holds "size_w" and "size_h" as decimal strings, where "0" on
     * either side means the cropped header image is copied without resizing.
     */
    SharedPreferences prefs;
    
    /**
     * adLayout holds whichever banner is showing. backgroundLayout takes the theme's view
     * background colour or image.
     */
    LinearLayout adLayout, backgroundLayout;
   
    /**
     * The primary banner, created and loaded in onCreateView, and paused, resumed and destroyed
     * with the fragment.
     */
    AdView adView;
    /**
     * Stays null unless the primary banner fails to load. The lifecycle methods check it before
     * use.
     */
    TWMAdView twmAdView = null;
    
    GlobalVariable globalVariable;
    /**
     * Shared by every AsyncTask here. Each task's onPreExecute assigns a new dialog, and its
     * onPostExecute dismisses the dialog the field holds at that moment.
     */
    ProgressDialog progressDialog;
    /**
     * Request code for the image picker. onActivityResult uses it to tell the pick result apart
     * from UCrop.REQUEST_CROP.
     */
    private final int imagePickRequest = 100;
    
    Button attachBgButton,
           picSizeButton,
           attachTextColorButton,
           recvMsgColorButton,
           sendMsgColorButton,
           commonNameColorButton,
           commonTimeColorButton,
           dateTextColorButton;
    
    ImageView attachHeaderImage,
              sendBgImage,
              recvBgImage,
              datebarImage;
    
    TextView  attachHeaderText,
              sendMsgText,
              recvMsgText,
              datebarText,
              sendTimeText,
              recvTimeText,
              sendReadText,
              nameText;
    
    /**
     * Show the saved header image size. They are filled through setWidthText and setHeightText and
     * read by the size confirm button.
     */
    EditText widthInput,heightInput;
    
    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public ChatHistoryHeaderFragment() {
    }

	/**
	 * Nothing to undo on dismiss, because only a selected colour changes the theme.
	 */
	@Override
	public void onDialogDismissed(int dialogId) { }

	/**
	 * Runs on the UI thread when a picker closes with a colour. The dialog id chosen in
	 * onCreateView picks the theme writer and the preview view. An id not listed here does
	 * nothing.
	 */
	@Override
	public void onColorSelected(int dialogId, final int color) {
		switch (dialogId) {
		// Attach header text colour. Masking with 0xFFFFFF drops the alpha byte, and %06X pads to
		// six hex digits. For example, 0xFF0000FF gives "#0000FF".
		case 6401:
		    //drop the alpha channel
			final String hexColor_att = String.format("#%06X", (0xFFFFFF & color)); 
			
			//write the text color into the theme
			new AsyncTask<Void, Integer, Boolean>() {

				@Override
				protected Boolean doInBackground(Void... params) {
                    // Starts false so that an exception from the writer is reported as a failure.
                    boolean status = false;
                    
					try { 
						// Runs off the UI thread because it edits theme files. The boolean it
						// returns decides the preview update.
						status = ThemeJsonEditor2.setTextColor(themeDir, hexColor_att);
					} catch (Exception e) {				
					    e.printStackTrace();
					}
					
					return status;
				}

				// On the UI thread. The dialog is dismissed first, and the preview takes the
				// picked int only when the write succeeded, so the preview never shows a colour
				// that was not saved.
				protected void onPostExecute(Boolean success) {
					progressDialog.dismiss();
				    
					if(success) {
						attachHeaderText.setTextColor(color);
						Toast.makeText(getActivity().getApplication().getApplicationContext(), "完成", Toast.LENGTH_LONG).show();
					} else
						Toast.makeText(getActivity().getApplication().getApplicationContext(), "失敗", Toast.LENGTH_LONG).show();
					super.onPostExecute(success);
				}

				// A non-cancelable spinner keeps the user from starting another change until this
				// write has finished.
				protected void onPreExecute() {
					progressDialog = new ProgressDialog(getActivity());
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			 		progressDialog.setCancelable(false);
			 		progressDialog.show();
				}

			}.execute();
			break;
			
		// Receive-message text colour. It follows the same pattern as 6401, but writes through
		// RecvMessageColorWriter and updates recvMsgText.
		case 6402:
		    //drop the alpha channel
			final String hexColor_recv = String.format("#%06X", (0xFFFFFF & color)); 
			
			//write the text color into the theme
			new AsyncTask<Void, Integer, Boolean>() {

				@Override
				protected Boolean doInBackground(Void... params) {
                    boolean status = false;
                    
					try {
						// The writer reports success as a boolean. Any exception leaves status
						// false.
						status = RecvMessageColorWriter.setRecvTextColor(themeDir, hexColor_recv);
					} catch (Exception e) {	
						e.printStackTrace();
					}
					return status;
				}

				protected void onPostExecute(Boolean success) {
					progressDialog.dismiss();
										
					if(success) {
						recvMsgText.setTextColor(color);
						Toast.makeText(getActivity().getApplication().getApplicationContext(), "完成", Toast.LENGTH_LONG).show();
					} else
						Toast.makeText(getActivity().getApplication().getApplicationContext(), "失敗", Toast.LENGTH_LONG).show();
					
					super.onPostExecute(success);
				}

				protected void onPreExecute() {
					progressDialog = new ProgressDialog(getActivity());
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			 		progressDialog.setCancelable(false);
			 		progressDialog.show();
				}

			}.execute();
			break;
			
		// Send-message text colour, written through SendMessageColorWriter and shown on
		// sendMsgText.
		case 6403:
			//drop the alpha channel
			final String hexColor_send = String.format("#%06X", (0xFFFFFF & color)); 
			
			//write the text color into the theme
			new AsyncTask<Void, Integer, Boolean>() {

				@Override
				protected Boolean doInBackground(Void... params) {
                    boolean status = false;
                    
					try {
						status = SendMessageColorWriter.setSendTextColor(themeDir, hexColor_send); 
					} catch (Exception e) {	
						e.printStackTrace();
					}
					return status;
				}

				protected void onPostExecute(Boolean success) {
					progressDialog.dismiss();
					
					if(success) {
						sendMsgText.setTextColor(color);
						Toast.makeText(getActivity().getApplication().getApplicationContext(), "完成", Toast.LENGTH_LONG).show();
					} else
						Toast.makeText(getActivity().getApplication().getApplicationContext(), "失敗", Toast.LENGTH_LONG).show();
					
					super.onPostExecute(success);
				}

				protected void onPreExecute() {
					progressDialog = new ProgressDialog(getActivity());
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			 		progressDialog.setCancelable(false);
			 		progressDialog.show();
				}

			}.execute();
			break;
			
		// Name text colour, written through ChatHistoryColorWriter.setNameColor.
		case 6404:
			//drop the alpha channel
			final String hexColor_name = String.format("#%06X", (0xFFFFFF & color)); 
			
			//write the text color into the theme
			new AsyncTask<Void, Integer, Boolean>() {

				@Override
				protected Boolean doInBackground(Void... params) {
                    boolean status = false;
            	    
					try {
						status = ChatHistoryColorWriter.setNameColor(themeDir, hexColor_name); 
					} catch (Exception e) {	
						e.printStackTrace();
					}
					return status;
				}

				protected void onPostExecute(Boolean success) {
					progressDialog.dismiss();
					
					if(success) {
						nameText.setTextColor(color);
						Toast.makeText(getActivity().getApplication().getApplicationContext(), "完成", Toast.LENGTH_LONG).show();
					} else
						Toast.makeText(getActivity().getApplication().getApplicationContext(), "失敗", Toast.LENGTH_LONG).show();
					
					super.onPostExecute(success);
				}

				protected void onPreExecute() {
					progressDialog = new ProgressDialog(getActivity());
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			 		progressDialog.setCancelable(false);
			 		progressDialog.show();
				}

			}.execute();
			break;
			
		// Time colour. One theme value drives three preview views: send time, receive time and
		// send-read text.
		case 6405:
			//drop the alpha channel
			final String hexColor_time = String.format("#%06X", (0xFFFFFF & color)); 
			
			//write the text color into the theme
			new AsyncTask<Void, Integer, Boolean>() {

				@Override
				protected Boolean doInBackground(Void... params) {
                    boolean status = false;

					try {
						status = ChatHistoryColorWriter.setTimeColor(themeDir, hexColor_time); 
					} catch (Exception e) {	
						e.printStackTrace();
					}
					return status;
				}

				protected void onPostExecute(Boolean success) {
					progressDialog.dismiss();
					
					if(success) {
					    // Applied to all three views that show time-style text, matching
					    // applyTimeTextColor.
					    sendTimeText.setTextColor(color);
					    recvTimeText.setTextColor(color);
					    sendReadText.setTextColor(color);
						Toast.makeText(getActivity().getApplication().getApplicationContext(), "完成", Toast.LENGTH_LONG).show();
					} else
						Toast.makeText(getActivity().getApplication().getApplicationContext(), "失敗", Toast.LENGTH_LONG).show();
					
					super.onPostExecute(success);
				}

				protected void onPreExecute() {
					progressDialog = new ProgressDialog(getActivity());
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			 		progressDialog.setCancelable(false);
			 		progressDialog.show();
				}

			}.execute();
			break;
			
		// Date bar text colour, written through ChatHistoryColorWriter.setDatebarTextColor.
		case 6406:
			//drop the alpha channel
			final String hexColor_datebar = String.format("#%06X", (0xFFFFFF & color)); 
			
			//write the text color into the theme
			new AsyncTask<Void, Integer, Boolean>() {

				@Override
				protected Boolean doInBackground(Void... params) {
                    boolean status = false;

					try {
						status = ChatHistoryColorWriter.setDatebarTextColor(themeDir, hexColor_datebar); 
					} catch (Exception e) {	
						e.printStackTrace();
					}
					return status;
				}

				protected void onPostExecute(Boolean success) {
					progressDialog.dismiss();
					
					if(success) {
					    datebarText.setTextColor(color);
						Toast.makeText(getActivity().getApplication().getApplicationContext(), "完成", Toast.LENGTH_LONG).show();
					} else
						Toast.makeText(getActivity().getApplication().getApplicationContext(), "失敗", Toast.LENGTH_LONG).show();
					
					super.onPostExecute(success);
				}

				protected void onPreExecute() {
					progressDialog = new ProgressDialog(getActivity());
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			 		progressDialog.setCancelable(false);
			 		progressDialog.show();
				}

			}.execute();
			break;
		}
		
		
	}
	
	/**
	 * Called from the loader task's background thread, so the view change is posted to the UI
	 * thread. An exception is swallowed and leaves the old background.
	 */
	void applyBackground(final BitmapDrawable bgr) {
		
		this.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					backgroundLayout.setBackground(bgr);
				} catch (IllegalArgumentException e) {
				} catch (Exception e) {}
			}
		});
	}
	
	/**
	 * Overload for nine-patch images. The compiler picks the overload from the drawable's static
	 * type at each call site.
	 */
	void applyBackground(final NinePatchDrawable bgr) {
		
		this.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				
				try {
					backgroundLayout.setBackground(bgr);
				} catch (IllegalArgumentException e) {
				} catch (Exception e) {}
			}
		});
	}
	
	/**
	 * Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
	 * IllegalArgumentException otherwise. That exception is swallowed here, so an unparsable theme
	 * value leaves the background unchanged.
	 */
	void applyBackgroundColor(final String backgroundColor) {
		
		this.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					backgroundLayout.setBackgroundColor(Color.parseColor(backgroundColor));
				} catch (IllegalArgumentException e) {
				} catch (Exception e) {}
			}
		});
	}
	
	/**
	 * Sets the send balloon preview image from the UI thread. Failures leave the previous image.
	 */
	void applySendBgImage(final BitmapDrawable bgr) {
		
		this.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
				    sendBgImage.setImageDrawable(bgr);
				} catch (IllegalArgumentException e) {
				} catch (Exception e) {}
			}
		});
	}
	
	/**
	 * Nine-patch variant of applySendBgImage. It keeps the stretch areas the theme image defines.
	 */
	void applySendBgImage(final NinePatchDrawable bgr) {
		
		this.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
				    sendBgImage.setImageDrawable(bgr);
				} catch (IllegalArgumentException e) {
				} catch (Exception e) {}
			}
		});
	}
	
	/**
	 * Posts the attach header text colour to the UI thread. Parsing happens there, so a bad value
	 * fails inside this runnable and not in the caller.
	 */
	void applyAttachTextColor(final String color) {
		
		this.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				// A null color is skipped. A non-null string is passed to Color.parseColor as is,
				// and one it rejects is skipped too.
				try {
				    if(color!=null) {
				        attachHeaderText.setTextColor(Color.parseColor(color));
				    }
				} catch (IllegalArgumentException e) {}
			}
		});
	}
	
	/**
	 * Receive balloon preview image, set from the UI thread.
	 */
	void applyRecvBgImage(final BitmapDrawable bgr) {
		
		this.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
				    recvBgImage.setImageDrawable(bgr);
				} catch (IllegalArgumentException e) {
				} catch (Exception e) {}
			}
		});
	}
	
	/**
	 * Nine-patch variant for the receive balloon.
	 */
	void applyRecvBgImage(final NinePatchDrawable bgr) {
		
		this.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
				    recvBgImage.setImageDrawable(bgr);
				} catch (IllegalArgumentException e) {
				} catch (Exception e) {}
			}
		});
	}
	
	/**
	 * Send message text colour. A null value is skipped and a rejected string is ignored, as in
	 * applyAttachTextColor.
	 */
	void applySendTextColor(final String color) {
		
		this.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
				    if(color!=null) {
				        sendMsgText.setTextColor(Color.parseColor(color));
				    }
				} catch (IllegalArgumentException e) {}
			}
		});
	}
	
	/**
	 * Shows a header image decoded by the loader task in the attach header preview.
	 */
	void applyHeaderImage(final BitmapDrawable bgr) {
		
		this.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
				    attachHeaderImage.setImageDrawable(bgr);
				} catch (IllegalArgumentException e) {
				} catch (Exception e) {}
			}
		});
	}
	
	/**
	 * Nine-patch variant of applyHeaderImage.
	 */
	void applyHeaderImage(final NinePatchDrawable bgr) {
		
		this.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
				    attachHeaderImage.setImageDrawable(bgr);
				} catch (IllegalArgumentException e) {
				} catch (Exception e) {}
			}
		});
	}
	
	/**
	 * Receive message text colour, with the same null and parse handling as the other text colour
	 * helpers.
	 */
	void applyRecvTextColor(final String color) {
		
		this.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
				    if(color!=null) {
				        recvMsgText.setTextColor(Color.parseColor(color));
				    }
				} catch (IllegalArgumentException e) {}
			}
		});
	}
	
	/**
	 * Date bar background image, set from the UI thread.
	 */
	void applyDatebarImage(final BitmapDrawable bgr) {
		
		this.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
				    datebarImage.setImageDrawable(bgr);
				} catch (IllegalArgumentException e) {
				} catch (Exception e) {}
			}
		});
	}
	
	/**
	 * Nine-patch variant of applyDatebarImage.
	 */
	void applyDatebarImage(final NinePatchDrawable bgr) {
		
		this.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
				    datebarImage.setImageDrawable(bgr);
				} catch (IllegalArgumentException e) {
				} catch (Exception e) {}
			}
		});
	}
	
	/**
	 * Date bar text colour, parsed and applied on the UI thread.
	 */
	void applyDatebarTextColor(final String color) {
		
		this.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
				    if(color!=null) {
				        datebarText.setTextColor(Color.parseColor(color));
				    }
				} catch (IllegalArgumentException e) {}
			}
		});
	}
	
	/**
	 * One string colours the three time-style views. If parsing fails on the first view, none of
	 * the three changes.
	 */
	void applyTimeTextColor(final String color) {
		
		this.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
				    if(color!=null) {
				        sendTimeText.setTextColor(Color.parseColor(color));
				        recvTimeText.setTextColor(Color.parseColor(color));
				        sendReadText.setTextColor(Color.parseColor(color));
				    }
				} catch (IllegalArgumentException e) {}
			}
		});
	}
	
	/**
	 * Name text colour, parsed and applied on the UI thread.
	 */
	void applyNameTextColor(final String color) {
		
		this.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
				    if(color!=null) {
				        nameText.setTextColor(Color.parseColor(color));
				    }
				} catch (IllegalArgumentException e) {}
			}
		});
	}
	
	/**
	 * Posted to the UI thread, so the loader task can call it from doInBackground and the click
	 * handler can call it as well.
	 */
	void setWidthText(final String width) {
		
		this.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
				    widthInput.setText(width);
				} catch (IllegalArgumentException e) {
				} catch (Exception e) {}
			}
		});
	}
	
	/**
	 * Height counterpart of setWidthText.
	 */
	void setHeightText(final String height) {
		
		this.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
				    heightInput.setText(height);
				} catch (IllegalArgumentException e) {
				} catch (Exception e) {}
			}
		});
	}
	
	/**
	 * Lets background code show a toast by posting it to the UI thread. It uses the activity's
	 * application context.
	 */
	void showToast(final String message) {
		
		this.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();
				} catch (IllegalArgumentException e) {
				} catch (Exception e) {}
			}
		});
	}
    
    /**
     * Handles two results in turn. The image pick starts a UCrop session, and the crop result
     * writes the header image into the theme. Both are checked against RESULT_OK and their request
     * code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == imagePickRequest) {
        	// The document Uri returned by ACTION_OPEN_DOCUMENT.
        	final Uri imageUri = data.getData();
        	// UCrop is given a file path, so a Uri that UriPathResolver cannot map to a path stops
        	// here with a toast.
        	final String filePath = UriPathResolver.getPath(getActivity(), imageUri);
        	
        	if(filePath == null || filePath.isEmpty()) {
        		Toast.makeText(getActivity().getApplication().getApplicationContext(), "圖片異常", Toast.LENGTH_LONG).show();
        	} else {
        		// Keeps only the read and write grant bits from the result. For example, flags
        		// that carry only FLAG_GRANT_READ_URI_PERMISSION give granted equal to that one
        		// flag.
        		final int granted = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        		// Grants the same access to this app's own package for the picked Uri.
        		getActivity().grantUriPermission(getActivity().getPackageName(), imageUri, granted);
                // The picker uses ACTION_OPEN_DOCUMENT, so a persistable permission can be taken
                // on the Uri it returns, for the access it granted, where it offers one.
                if ((data.getFlags() & Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION) != 0) {
                    getActivity().getContentResolver().takePersistableUriPermission(imageUri, granted);
                }
        		
        		// PNG output keeps the crop lossless. Bitmap.compress ignores the quality value
        		// for PNG.
        		UCrop.Options options = new UCrop.Options();
    	        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
    	        options.setCompressionQuality(100);
    	        options.setAllowedGestures( 1, 
    	        							2,
    	        		                    3);
    	        options.setShowCropFrame( true );
    	        
    	        
    	        // Crops the picked file into the backup directory as header_bg_pattern.png.
    	        // Passing this fragment routes the result back here with UCrop.REQUEST_CROP.
    	        UCrop.of( Uri.fromFile(new File(filePath)), Uri.fromFile(new File(globalVariable.getBackupPath() + File.separator + "header_bg_pattern.png")) )
    	              .withOptions( options )
    	              .withMaxResultSize( android.R.attr.maxWidth, android.R.attr.maxHeight )
    	              .start(getActivity().getApplicationContext(), this);
        	}
        } 
        
        // Second stage, on a crop that succeeded. Any other result code falls through to the
        // RESULT_ERROR check.
        if(resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
        	// The output Uri is the backup file given as the crop destination.
        	final Uri imageUri = UCrop.getOutput(data);
        	final String path = imageUri.toString().replace("file:///", "/");
        	
        	new AsyncTask<Void, Integer, Drawable>() {

				@Override
				protected Drawable doInBackground(Void... params) {
					
					// Stays null if either branch fails, which tells onPostExecute not to update
					// the preview.
					Drawable bgr = null;
					
					try {
						// The same keys the size button saves. "0" is both the default and the
						// value for no resize.
						final String prefWidth = prefs.getString("size_w", "0");
						final String prefHeight = prefs.getString("size_h", "0");
						
						// The crop is resized unless a size is "0". For example, "300"/"0" and
						// "0"/"0" take the copy branch. Both sides are always evaluated, but
						// neither can throw.
						if(!(prefWidth.equals("0") | prefHeight.equals("0"))) {
							// Decodes the crop output scaled to the saved width and height. For
							// example, "300" and "120" become ints 300 and 120 before decoding.
							Bitmap bm = BitmapDecoder.from(path.toString()).scale(Integer.parseInt(prefWidth), Integer.parseInt(prefHeight)).decode();
							
							// The resized image goes into the theme's images folder under a fixed
							// name, overwriting any earlier header image.
							String filePath = globalVariable.getThemeDirectory() + File.separator + "images";
							File file = new File(filePath,"header_bg_pattern.png");
							FileOutputStream fOut = new FileOutputStream(file);
							
							// The drawable wraps the same in-memory bitmap, so the preview does
							// not need to read the file back.
							bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
							bgr = new BitmapDrawable(getResources(),bm);
							
							fOut.flush();
							fOut.close();
						    
							// Records the file name in the theme JSON only after the image file
							// has been written.
							ThemeJsonEditor2.setBackgroundImage(themeDir, "header_bg_pattern.png");
							// Empties the backup directory. This is safe to do here because the
							// crop output was already decoded.
							ThemeFileUtils.clearDirectory(globalVariable.getBackupPath());
						} else {
							// The unresized branch stores the crop output as is, under the same
							// name as the resize branch.
							final String savePath = globalVariable.getThemeDirectory() + File.separator + "images" + File.separator + "header_bg_pattern.png";
		        	        
		        			FileUtils.copyFile(new File(globalVariable.getBackupPath() + File.separator + "header_bg_pattern.png") , new File(savePath));
		        			ThemeJsonEditor2.setBackgroundImage(themeDir, "header_bg_pattern.png");
		        			// The preview is decoded from the backup file before the next line
		        			// clears that directory. Swapping the two lines would leave nothing to
		        			// decode.
		        			bgr = Drawable.createFromPath(path.toString());
		        			ThemeFileUtils.clearDirectory(globalVariable.getBackupPath());
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					return bgr;
				}

				// With a null drawable, only the dialog is dismissed and no toast is shown.
				protected void onPostExecute(Drawable bgr) {
					progressDialog.dismiss();
					
					if(bgr != null) {
						attachHeaderImage.setImageDrawable(bgr);
						Toast.makeText(getActivity().getApplication().getApplicationContext(), "完成", Toast.LENGTH_LONG).show();
					} 
					
					super.onPostExecute(bgr);
				}

				protected void onProgressUpdate(Integer... values) {
					progressDialog.setProgress(values[0]);
				}

				protected void onPreExecute() {
					progressDialog = new ProgressDialog(getActivity());
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			 		progressDialog.setCancelable(false);
			 		progressDialog.show();
				}

			}.execute();
        }
        else if(resultCode == UCrop.RESULT_ERROR) {
            // Shown when UCrop reports an error for the crop session.
            Toast.makeText(getActivity().getApplication().getApplicationContext(), "圖片異常", Toast.LENGTH_LONG).show();
            UCrop.getError(data);
        }
    }
    
    /**
     * Only delegates. All setup is in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	/**
	 * Inflates the layout, binds the views, wires the buttons, starts the banner and launches the
	 * loader task. It returns before that task has finished.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.chathistory_header_text_fragment, container, false);
        
        // The application object is a GlobalVariable that supplies the theme and backup
        // directories.
        globalVariable = (GlobalVariable) getActivity().getApplicationContext();
        // Cached here for every later read and write. The theme directory is taken once, when the
        // view is created.
        themeDir = globalVariable.getThemeDirectory();
        
        // The outer preview layout, which takes the theme's view background.
        backgroundLayout = (LinearLayout) rootView.findViewById(R.id.lay_chathistory_ht);
        
        attachHeaderImage = (ImageView) rootView.findViewById(R.id.imv_chathistory_attach_header_img);
        datebarImage = (ImageView) rootView.findViewById(R.id.imv_chathistory_datebar_img);
        sendBgImage = (ImageView) rootView.findViewById(R.id.imv_chathistory_balloon_send_bg);
        recvBgImage = (ImageView) rootView.findViewById(R.id.imv_chathistory_balloon_recv_bg);
        
        attachBgButton = (Button) rootView.findViewById(R.id.button_chathistory_attach_header_bg);
        picSizeButton = (Button) rootView.findViewById(R.id.button_chathistory_ht_ch_pic_size);
        
        attachTextColorButton = (Button) rootView.findViewById(R.id.button_chathistory_attach_header_text_color);
        recvMsgColorButton = (Button) rootView.findViewById(R.id.button_chathistory_text_recv_msg_color);
        sendMsgColorButton = (Button) rootView.findViewById(R.id.button_chathistory_text_send_msg_color);
        commonNameColorButton = (Button) rootView.findViewById(R.id.button_chathistory_common_name_color);
        commonTimeColorButton = (Button) rootView.findViewById(R.id.button_chathistory_common_time_color);
        dateTextColorButton = (Button) rootView.findViewById(R.id.button_chathistory_common_date_text_color);
        
        widthInput = (EditText) rootView.findViewById(R.id.edit_chathistory_ht_size_w);
        heightInput = (EditText) rootView.findViewById(R.id.edit_chathistory_ht_size_h);
        
        attachHeaderText = (TextView) rootView.findViewById(R.id.tv_chathistory_attach_header_text_color);
        sendMsgText = (TextView) rootView.findViewById(R.id.tv_chathistory_text_send_msg);
        recvMsgText = (TextView) rootView.findViewById(R.id.tv_chathistory_text_recv_msg);
        datebarText = (TextView) rootView.findViewById(R.id.tv_chathistory_datebar_text_color);
        sendTimeText = (TextView) rootView.findViewById(R.id.tv_chathistory_common_send_time);
        recvTimeText = (TextView) rootView.findViewById(R.id.tv_chathistory_common_recv_time);
        sendReadText = (TextView) rootView.findViewById(R.id.tv_chathistory_common_send_read);
        nameText = (TextView) rootView.findViewById(R.id.tv_chathistory_common_name);
        
        //saved chathistory's header image size
        prefs = getActivity().getSharedPreferences("chathistory_attach_header_img", Context.MODE_PRIVATE); 
        
        //click chathistory message to change size - width, height input confirm button
        picSizeButton.setOnClickListener(new View.OnClickListener() {
			// Saves the width and height typed by the user after checking that neither is blank,
			// that one of them changed, and that both parse as ints.
			@Override
			public void onClick(View v) {
				final String prefWidth = widthInput.getText().toString();
				final String prefHeight = heightInput.getText().toString();
				
				// Whitespace-only input counts as blank. For example, " " and "" are both
				// rejected.
				if(prefWidth.trim().equals("") || prefHeight.trim().equals("")) {
					showToast("輸入的數值不可為空白");
					
				} else {
					
					// Compares the raw text with the saved strings. For example, typed "0300"
					// against saved "300" is not equal, so it goes on to save "300" again.
					if(prefs.getString("size_w", "0").equals(prefWidth) &
					   prefs.getString("size_h", "0").equals(prefHeight))
					{
						showToast("長跟寬並未變動!");
						
					} else {
						// The value is round-tripped through Integer.parseInt, which drops leading
						// zeros. For example, "0300" becomes "300". Text that is no int only shows a toast.
						final String newW, newH;
						try {
							newW = String.valueOf(Integer.parseInt(prefWidth)).toString();
							newH = String.valueOf(Integer.parseInt(prefHeight)).toString();
						} catch (NumberFormatException e) {
							showToast("輸入的數值無效");
							return;
						}
						
						// commit() writes synchronously, so the crop branch reads the new size at
						// once.
						prefs.edit().putString("size_w", newW).putString("size_h", newH).commit();
						showToast("設定完成!");
						
						// Replaces the typed text with the normalized value. For example, "0300"
						// is shown as "300".
						setWidthText(newW);
						setHeightText(newH);
					}
				}
			}
		});
        
        //click chathistory message to change attach header image
        attachBgButton.setOnClickListener(new View.OnClickListener() {
			
			// Opens the system document picker for openable images. The result arrives in
			// onActivityResult with imagePickRequest.
			@Override
			public void onClick(View v) {
				Intent backgroundIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		    	backgroundIntent.addCategory(Intent.CATEGORY_OPENABLE);
		    	backgroundIntent.setType("image/*");

				// When no activity handles the intent, the click does nothing.
				if (backgroundIntent.resolveActivity(getActivity().getPackageManager()) != null) {
					startActivityForResult(backgroundIntent, imagePickRequest);	        
				}
			}
		});
        
        //click chathistory message to change attach text color
        attachTextColorButton.setOnClickListener(new View.OnClickListener() {	
			// Dialog id 6401 selects the attach header text case in onColorSelected. Every picker
			// here starts at blue, allows presets and hides the alpha slider.
			@Override
			public void onClick(View v) {
				ColorPickerDialog colorPickerDialog = ColorPickerDialog.newBuilder()
						    .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
						    .setAllowPresets(true)
						    .setDialogId(6401)
						    .setColor(Color.BLUE)
						    .setShowAlphaSlider(false)
						    .create();
				colorPickerDialog.setColorPickerDialogListener(ChatHistoryHeaderFragment.this);
				colorPickerDialog.show(getActivity().getFragmentManager(), "color");
			}
		});
        
        //click chathistory message to change receive message text color
        recvMsgColorButton.setOnClickListener(new View.OnClickListener() {	
			// Dialog id 6402 routes to the receive-message text colour.
			@Override
			public void onClick(View v) {
				ColorPickerDialog colorPickerDialog = ColorPickerDialog.newBuilder()
					    .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
					    .setAllowPresets(true)
					    .setDialogId(6402)
					    .setColor(Color.BLUE)
					    .setShowAlphaSlider(false)
					    .create();
		        colorPickerDialog.setColorPickerDialogListener(ChatHistoryHeaderFragment.this);
		        colorPickerDialog.show(getActivity().getFragmentManager(), "color");
			}
		});
        
        //click chathistory message to change send message text color
        sendMsgColorButton.setOnClickListener(new View.OnClickListener() {	
			// Dialog id 6403 routes to the send-message text colour.
			@Override
			public void onClick(View v) {
				ColorPickerDialog colorPickerDialog = ColorPickerDialog.newBuilder()
					    .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
					    .setAllowPresets(true)
					    .setDialogId(6403)
					    .setColor(Color.BLUE)
					    .setShowAlphaSlider(false)
					    .create();
				colorPickerDialog.setColorPickerDialogListener(ChatHistoryHeaderFragment.this);
				colorPickerDialog.show(getActivity().getFragmentManager(), "color");
			}
		});
        
        //click chathistory message to change name text color
        commonNameColorButton.setOnClickListener(new View.OnClickListener() {	
			// Dialog id 6404 routes to the name colour.
			@Override
			public void onClick(View v) {
				ColorPickerDialog colorPickerDialog = ColorPickerDialog.newBuilder()
					    .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
					    .setAllowPresets(true)
					    .setDialogId(6404)
					    .setColor(Color.BLUE)
					    .setShowAlphaSlider(false)
					    .create();
			    colorPickerDialog.setColorPickerDialogListener(ChatHistoryHeaderFragment.this);
			    colorPickerDialog.show(getActivity().getFragmentManager(), "color");
			}
		});
        
        //click chathistory message to change time text color
        commonTimeColorButton.setOnClickListener(new View.OnClickListener() {	
			// Dialog id 6405 routes to the time colour, which covers three preview views.
			@Override
			public void onClick(View v) {
				ColorPickerDialog colorPickerDialog = ColorPickerDialog.newBuilder()
				        .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
				        .setAllowPresets(true)
				        .setDialogId(6405)
				        .setColor(Color.BLUE)
				        .setShowAlphaSlider(false)
				        .create();
			    colorPickerDialog.setColorPickerDialogListener(ChatHistoryHeaderFragment.this);
			    colorPickerDialog.show(getActivity().getFragmentManager(), "color");
			}
		});
        
        //click chathistory message to change datebar text color
        dateTextColorButton.setOnClickListener(new View.OnClickListener() {	
			// Dialog id 6406 routes to the date bar text colour.
			@Override
			public void onClick(View v) {
				ColorPickerDialog colorPickerDialog = ColorPickerDialog.newBuilder()
						    .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
						    .setAllowPresets(true)
						    .setDialogId(6406)
						    .setColor(Color.BLUE)
						    .setShowAlphaSlider(false)
						    .create();
				colorPickerDialog.setColorPickerDialogListener(ChatHistoryHeaderFragment.this);
				colorPickerDialog.show(getActivity().getFragmentManager(), "color");
			}
		});
        
        // The ad container in the layout, where this code adds the banner.
        adLayout = (LinearLayout) rootView.findViewById(R.id.chathistory_ht_ad_layout);
        adView = new AdView(this.getActivity());
		adView.setAdUnitId(AdIds.admobBannerUnitId);
		adView.setAdSize(AdSize.BANNER);
		// Clears the container so that only this banner is in it.
		adLayout.removeAllViews();
		adLayout.addView(adView);
		
		// On load failure, the same container is cleared and given a TWMAdView. Once that is set,
		// twmAdView is non-null and the lifecycle methods manage it.
		adView.setAdListener(new AdListener() {
			
			@Override
			public void onAdFailedToLoad(int errorCode) {
				twmAdView = new TWMAdView(getActivity(), TWMAdSize.BANNER, AdIds.twmAdKey);
				adLayout.removeAllViews();
				adLayout.addView(twmAdView);
			    twmAdView.loadAd(new TWMAdRequest());
			    super.onAdFailedToLoad(errorCode);
			}
		});
		
		// Loading starts only after the listener is set, so a failure is always routed to the
		// fallback.
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		//create progress dialog and do work
		new AsyncTask<Void, Integer, String>() {

			// Runs off the UI thread. It normalizes the saved size, then reads each theme value
			// and hands any value that is present to its apply helper.
			@Override
			protected String doInBackground(Void... params) {
			    // Null means the width was never saved, so "0" is stored. A saved value is
			    // round-tripped through Integer.parseInt, so "0300" is written back as "300".
			    final String sw = prefs.getString("size_w", null);
				
				if(sw == null) {
					prefs.edit().putString("size_w", "0").commit();
					// Posted to the UI thread by setWidthText, because EditText may not be touched
					// from this thread.
					setWidthText("0");
				} else {
					final String newW = String.valueOf(Integer.parseInt(sw)).toString();
					prefs.edit().putString("size_w", newW).commit();
					setWidthText(newW);
				}
				
				// Same handling for the height as for the width above.
				final String sh = prefs.getString("size_h", null);
				
				if(sh == null) {
					prefs.edit().putString("size_h", "0").commit();
					setHeightText("0");
				} else {
					final String newH = String.valueOf(Integer.parseInt(sh)).toString();
					prefs.edit().putString("size_h", newH).commit();
					setHeightText(newH);
				}
				
				//main background color and image theme
				backgroundColor = ViewCommonTheme.getViewBackgroundColor(themeDir);
				
				// A null colour skips the background colour. applyBackgroundColor parses the
				// string on the UI thread.
				if(backgroundColor != null) {
					applyBackgroundColor(backgroundColor);
				}
				
				final String bgPath = ViewCommonTheme.getViewBackgroundImage(themeDir);
				
				// The non-short-circuit & is harmless here, because "".equals(null) is false. A
				// null path gives false & true, which skips the block.
				if(bgPath != null & !"".equals(bgPath)) {
					try {
						// Only file names containing ".9.png" are checked for a nine-patch chunk.
						// Any other name is wrapped directly as a BitmapDrawable.
						if(bgPath.contains(".9.png")) {
							Bitmap bitmap = BitmapFactory.decodeFile(themeDir + File.separator + "images" + File.separator + bgPath);
						    byte[] chunk = bitmap.getNinePatchChunk();
						    
						    // A .9.png name whose decoded bitmap has no valid chunk falls back to
						    // a plain BitmapDrawable of the same file.
						    if (NinePatch.isNinePatchChunk(chunk)) {
						        // An empty Rect gives the drawable zero padding.
						        NinePatchDrawable drawable = new NinePatchDrawable(getResources(), bitmap, chunk, new Rect(), null);
						        applyBackground(drawable);

						    } else {
						        BitmapDrawable bd = new BitmapDrawable(getResources(),themeDir + File.separator + "images" + File.separator + bgPath);
			 			        applyBackground(bd);
						    }
						} else {
						    BitmapDrawable bd = new BitmapDrawable(getResources(),themeDir + File.separator + "images" + File.separator + bgPath);
 			                applyBackground(bd);
						}
					} catch (IllegalArgumentException e) {
					} catch (Exception e) {}
				}
				
				// Header image from the theme, decoded the same way as the view background and
				// shown through applyHeaderImage.
				final String attachBackground = AttachHeaderTheme.getAttachBackground(themeDir);
				
				if(attachBackground != null & !"".equals(attachBackground)) {
					try {
						if(attachBackground.contains(".9.png")) {
							Bitmap bitmap = BitmapFactory.decodeFile(themeDir + File.separator + "images" + File.separator + attachBackground);
							byte[] chunk = bitmap.getNinePatchChunk();
					            
					        if (NinePatch.isNinePatchChunk(chunk)) {
					            final NinePatchDrawable drawable = new NinePatchDrawable(getResources(), bitmap, chunk, new Rect(), null);
					            applyHeaderImage(drawable);
					        } else {
					            final BitmapDrawable bd = new BitmapDrawable(getResources(),themeDir + File.separator + "images" + File.separator + attachBackground);
 				                applyHeaderImage(bd);
					        }
				        } else {
				        	final BitmapDrawable bd = new BitmapDrawable(getResources(),themeDir + File.separator + "images" + File.separator + attachBackground);
				            applyHeaderImage(bd);
				        }
				    } catch (IllegalArgumentException e) {
				    } catch (Exception e) {}
				}
				
				// Send balloon background, with the same nine-patch check.
				final String sendBg = SendBalloonTheme.getSendBalloonBackground(themeDir);
				
				if(sendBg != null & !"".equals(sendBg)) {
					try {
						if(sendBg.contains(".9.png")) {
							Bitmap bitmap = BitmapFactory.decodeFile(themeDir + File.separator + "images" + File.separator + sendBg);
							byte[] chunk = bitmap.getNinePatchChunk();
					            
					        if (NinePatch.isNinePatchChunk(chunk)) {
					            final NinePatchDrawable drawable = new NinePatchDrawable(getResources(), bitmap, chunk, new Rect(), null);
					            applySendBgImage(drawable);
					        } else {
					            final BitmapDrawable bd = new BitmapDrawable(getResources(),themeDir + File.separator + "images" + File.separator + sendBg);
 				                applySendBgImage(bd);
					        }
				        } else {
				        	final BitmapDrawable bd = new BitmapDrawable(getResources(),themeDir + File.separator + "images" + File.separator + sendBg);
				            applySendBgImage(bd);
				        }
				    } catch (IllegalArgumentException e) {
				    } catch (Exception e) {}
				}
				
				// Receive balloon background, with the same nine-patch check.
				final String recvBg = RecvBalloonTheme.getRecvBalloonBackground(themeDir);
				
				if(recvBg != null & !"".equals(recvBg)) {
					try {
						if(recvBg.contains(".9.png")) {
							Bitmap bitmap = BitmapFactory.decodeFile(themeDir + File.separator + "images" + File.separator + recvBg);
							byte[] chunk = bitmap.getNinePatchChunk();
					            
					        if (NinePatch.isNinePatchChunk(chunk)) {
					            final NinePatchDrawable drawable = new NinePatchDrawable(getResources(), bitmap, chunk, new Rect(), null);
					            applyRecvBgImage(drawable);
					        } else {
					            final BitmapDrawable bd = new BitmapDrawable(getResources(),themeDir + File.separator + "images" + File.separator + recvBg);
 				                applyRecvBgImage(bd);
					        }
				        } else {
				        	final BitmapDrawable bd = new BitmapDrawable(getResources(),themeDir + File.separator + "images" + File.separator + recvBg);
				            applyRecvBgImage(bd);
				        }
				    } catch (IllegalArgumentException e) {
				    } catch (Exception e) {}
				}
				
				// This try only guards the posting. Color parsing happens later inside the
				// runnable on the UI thread, where applyAttachTextColor catches its own errors.
				final String attachTextColor = AttachHeaderTheme.getAttachTextColor(themeDir);
				
				if(attachTextColor!=null && !"".equals(attachTextColor))
					try {
						applyAttachTextColor(attachTextColor);
					} catch (IllegalArgumentException e) {
				    } catch (Exception e) {}
				
				final String sendTextColor = SendMsgTheme.getSendTextColor(themeDir);
				
				if(sendTextColor!=null && !"".equals(sendTextColor))
					try {
						applySendTextColor(sendTextColor);
					} catch (IllegalArgumentException e) {
				    } catch (Exception e) {}
				
				final String recvTextColor = RecvMsgTheme.getRecvTextColor(themeDir);
				
				if(recvTextColor!=null && !"".equals(recvTextColor))
					try {
						applyRecvTextColor(recvTextColor);
					} catch (IllegalArgumentException e) {
				    } catch (Exception e) {}
				
				// Date bar background image, with the same nine-patch check.
				final String datebarBackground = CommonChatTheme.getDateBarBackground(themeDir);
				
				if(datebarBackground != null & !"".equals(datebarBackground)) {
					try {
						if(datebarBackground.contains(".9.png")) {
							Bitmap bitmap = BitmapFactory.decodeFile(themeDir + File.separator + "images" + File.separator + datebarBackground);
							byte[] chunk = bitmap.getNinePatchChunk();
					            
					        if (NinePatch.isNinePatchChunk(chunk)) {
					            final NinePatchDrawable drawable = new NinePatchDrawable(getResources(), bitmap, chunk, new Rect(), null);
					            applyDatebarImage(drawable);
					        } else {
					            final BitmapDrawable bd = new BitmapDrawable(getResources(),themeDir + File.separator + "images" + File.separator + datebarBackground);
 				                applyDatebarImage(bd);
					        }
				        } else {
				        	final BitmapDrawable bd = new BitmapDrawable(getResources(),themeDir + File.separator + "images" + File.separator + datebarBackground);
				            applyDatebarImage(bd);
				        }
				    } catch (IllegalArgumentException e) {
				    } catch (Exception e) {}
				}
				
				final String datebarTextColor = CommonChatTheme.getDateBarTextColor(themeDir);
				
				if(datebarTextColor!=null && !"".equals(datebarTextColor))
					try {
						applyDatebarTextColor(datebarTextColor);
					} catch (IllegalArgumentException e) {
				    } catch (Exception e) {}
				
				// One time colour is applied to the send time, receive time and send-read preview
				// texts.
				final String timeColor = CommonChatTheme.getTimeColor(themeDir);
				
				if(timeColor!=null && !"".equals(timeColor))
					try {
						applyTimeTextColor(timeColor);
					} catch (IllegalArgumentException e) {
				    } catch (Exception e) {}
				
				final String nameColor = CommonChatTheme.getNameColor(themeDir);
				
				if(nameColor!=null && !"".equals(nameColor))
					try {
						applyNameTextColor(nameColor);
					} catch (IllegalArgumentException e) {
				    } catch (Exception e) {}
				
				// The result is not used. onPostExecute only dismisses the dialog.
				return null;
			}
			
			// The Handler is created on the UI thread, so the dismiss runs there about 1000 ms
			// later, after the posted view updates.
			@Override
			protected void onPostExecute(String s) {
				 final Handler handler = new Handler();
			     handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							progressDialog.dismiss();
						}
			     }, 1000);
				super.onPostExecute(s);
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				progressDialog.setProgress(values[0]);
			}

			// Shown before doInBackground starts, with a loading message. It can't be cancelled,
			// so it blocks input while the theme loads.
			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setMessage(getResources().getString(R.string.dialog_read_data));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		 		progressDialog.setCancelable(false);
		 		progressDialog.show();
			}

		}.execute();
		
        // The loader task may still be running. Its view updates reach these views through
        // runOnUiThread.
        return rootView;
    }
    
    /**
     * Releases whichever ad views were created. twmAdView exists only after a failed primary load.
     */
    @Override
	public void onDestroy() {
		if (twmAdView != null) {
			twmAdView.destroy();
		}
		
		if (adView != null) {
            adView.destroy();
	    }
		
	    super.onDestroy();
	}

	/**
	 * Both banners are paused before the fragment pauses.
	 */
	@Override
	public void onPause() {
		if (twmAdView != null) {
			twmAdView.pause();
		}
		
	    if (adView != null) {
	    	adView.pause();
	    }
	    super.onPause();
	}

	/**
	 * The fallback banner is resumed before super.onResume() and the primary banner after it.
	 */
	@Override
	public void onResume() {
		if (twmAdView != null) {
			twmAdView.resume();
		}
		
	    super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}
}
