/*
 * Shows a preview of a theme's chat-list rows and lets the user recolor the name, message and time
 * text. onCreateView reads the theme folder from the application object and wires three buttons to
 * color pickers, each with its own dialog id. It then loads a banner ad, and runs a background
 * task that reads the saved colors and images through FriendListTheme, ListDividerTheme and
 * ChatListItemTheme. That task pushes them onto the views through the set* helpers, which hop to
 * the UI thread. A picked color comes back in onColorSelected, which writes it with
 * ChatListColorWriter off the main thread and repaints the preview only if the write reports
 * success.
 */
package store.linetheme.editor;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

import java.io.File;

/*
 * LINE佈景編輯軟體<br>
 * 對話清單各項元件顏色變更<br>
 * */
public class ChatListItemFragment extends Fragment implements ColorPickerDialogListener {

	GlobalVariable globalVariable;
	/**
	 * Root folder of the theme being edited, set in onCreateView; image files are looked up as
	 * themeDir/images/<name>, and every write task passes it to ChatListColorWriter.
	 */
	String themeDir;
	/**
	 * One dialog field shared by the loader task and every write task; each onPreExecute replaces
	 * it and the matching onPostExecute dismisses whatever the field holds at that moment.
	 */
	ProgressDialog progressDialog;
	/**
	 * itemLayout takes the main background, while the three chatlist layouts are preview rows that
	 * all receive the same item background.
	 */
	LinearLayout itemLayout, chatlistLayout1, chatlistLayout2, chatlistLayout3;
	Button nameTextColorButton, timeTextColorButton, messageTextColorButton;
	/**
	 * Each of top, bottom and time has three views, one per preview row; lineText1 and lineText2
	 * are dividers whose background, not text, is colored.
	 */
	TextView topText1, topText2, topText3, bottomText1, bottomText2, bottomText3,
			timeText1, timeText2, timeText3, lineText1, lineText2;

	LinearLayout adLayout;
	AdView adView;
	/**
	 * Stays null unless the AdMob banner fails to load, which is why the lifecycle methods
	 * null-check it.
	 */
	TWMAdView twmAdView = null;

	/**
	 * Cancelling the picker leaves both the theme files and the preview unchanged.
	 */
	@Override
	public void onDialogDismissed(int dialogId) {
		
	}

	@Override
	public void onColorSelected(int dialogId, int color) {
		// The ids come from setDialogId in the three button listeners: 1040 name, 1050 message,
		// 1060 time; any other id is ignored.
		switch (dialogId) {
		case 1040:
			// Alpha is masked off before formatting, e.g. 0xFF3366CC & 0xFFFFFF = 0x3366CC, giving
			// "#3366CC"; %06X pads short values, so 0xFF0000FF becomes "#0000FF".
			final String nameColor = String.format("#%06X", (0xFFFFFF & color));
			new AsyncTask<Void, Void, Boolean>() {
				protected void onPreExecute() {
					progressDialog = new ProgressDialog(getActivity());
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setCancelable(false);
					progressDialog.show();
				}

				// Runs off the UI thread; any exception from the writer is printed and reported as
				// false, so the user sees the failure toast.
				protected Boolean doInBackground(Void... params) {
					Boolean success = false;
					try {
						success = ChatListColorWriter.setNameTextColor(themeDir, nameColor);
						return success;
					} catch (Exception e) {
						e.printStackTrace();
						return success;
					}

				}

				// Runs on the UI thread; the preview rows are recolored with the picked int only
				// after the writer returned true, so the preview never shows a color that was not
				// saved.
				protected void onPostExecute(Boolean result) {
					progressDialog.dismiss();
					if (result) {
						topText1.setTextColor(color);
						topText2.setTextColor(color);
						topText3.setTextColor(color);
						Toast.makeText(getActivity().getApplication().getApplicationContext(), "完成",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getActivity().getApplication().getApplicationContext(), "失敗",
								Toast.LENGTH_LONG).show();
					}
					super.onPostExecute(result);
				}
			}.execute();
			break;
		case 1050:
			// Same masking and zero padding as the name color above.
			final String messageColor = String.format("#%06X", (0xFFFFFF & color));
			new AsyncTask<Void, Void, Boolean>() {
				protected void onPreExecute() {
					progressDialog = new ProgressDialog(getActivity());
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setCancelable(false);
					progressDialog.show();
				}

				protected Boolean doInBackground(Void... params) {
					Boolean success = false;
					try {
						// Same pattern as the name case, but writes the message color and on
						// success recolors the three bottom rows.
						success = ChatListColorWriter.setMessageTextColor(themeDir, messageColor);
						return success;
					} catch (Exception e) {
						e.printStackTrace();
						return success;
					}

				}

				protected void onPostExecute(Boolean result) {
					progressDialog.dismiss();
					if (result) {
						bottomText1.setTextColor(color);
						bottomText2.setTextColor(color);
						bottomText3.setTextColor(color);
						Toast.makeText(getActivity().getApplication().getApplicationContext(), "完成",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getActivity().getApplication().getApplicationContext(), "失敗",
								Toast.LENGTH_LONG).show();
					}
					super.onPostExecute(result);
				}
			}.execute();
			break;
		case 1060:
			// Same masking and zero padding as the name color above.
			final String timeColor = String.format("#%06X", (0xFFFFFF & color));

			new AsyncTask<Void, Void, Boolean>() {
				protected void onPreExecute() {
					progressDialog = new ProgressDialog(getActivity());
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setCancelable(false);
					progressDialog.show();
				}

				protected Boolean doInBackground(Void... params) {
					Boolean success = false;
					try {
						// Same pattern again for the time color; on success it recolors the three
						// time views.
						success = ChatListColorWriter.setTimeTextColor(themeDir, timeColor);
						return success;
					} catch (Exception e) {
						e.printStackTrace();
						return success;
					}

				}

				protected void onPostExecute(Boolean result) {
					progressDialog.dismiss();
					if (result) {
						timeText1.setTextColor(color);
						timeText2.setTextColor(color);
						timeText3.setTextColor(color);
						Toast.makeText(getActivity().getApplication().getApplicationContext(), "完成",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getActivity().getApplication().getApplicationContext(), "失敗",
								Toast.LENGTH_LONG).show();
					}
					super.onPostExecute(result);
				}
			}.execute();
			break;
		default:
			break;
		}
	}

	/**
	 * Called from the loader's doInBackground, so the change is posted to the UI thread; any
	 * exception is swallowed and the layout keeps its previous background.
	 */
	void setItemBackground(final BitmapDrawable drawable) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				try {
					itemLayout.setBackground(drawable);
				} catch (IllegalArgumentException e) {
					return;
				} catch (Exception e) {
					return;
				}
			}
		});
	}

	/**
	 * Nine-patch overload of the method above, chosen when the image file carries a valid
	 * nine-patch chunk.
	 */
	void setItemBackground(final NinePatchDrawable drawable) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				try {
					itemLayout.setBackground(drawable);
				} catch (IllegalArgumentException e) {
					return;
				} catch (Exception e) {
					return;
				}
			}
		});
	}

	/**
	 * Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB"; an unparsable string throws
	 * IllegalArgumentException, which is caught so the old color stays.
	 */
	void setItemColor(final String color) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				try {
					itemLayout.setBackgroundColor(Color.parseColor(color));
				} catch (IllegalArgumentException e) {
					return;
				} catch (Exception e) {
					return;
				}
			}
		});
	}

	/**
	 * The same drawable instance is set on all three preview rows.
	 */
	void setChatlistBackground(final BitmapDrawable drawable) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				try {
					chatlistLayout1.setBackground(drawable);
					chatlistLayout2.setBackground(drawable);
					chatlistLayout3.setBackground(drawable);
				} catch (IllegalArgumentException e) {
					return;
				} catch (Exception e) {
					return;
				}
			}
		});
	}

	void setChatlistBackground(final NinePatchDrawable drawable) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				try {
					chatlistLayout1.setBackground(drawable);
					chatlistLayout2.setBackground(drawable);
					chatlistLayout3.setBackground(drawable);
				} catch (IllegalArgumentException e) {
					return;
				} catch (Exception e) {
					return;
				}
			}
		});
	}

	/**
	 * All three rows parse the same string, so if parsing fails it fails on the first row and none
	 * of them change.
	 */
	void setChatlistColor(final String color) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				try {
					chatlistLayout1.setBackgroundColor(Color.parseColor(color));
					chatlistLayout2.setBackgroundColor(Color.parseColor(color));
					chatlistLayout3.setBackgroundColor(Color.parseColor(color));
				} catch (IllegalArgumentException e) {
					return;
				} catch (Exception e) {
					return;
				}
			}
		});
	}

	/**
	 * Colors the divider views' background from the theme's divider color.
	 */
	void setLineColor(final String color) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				try {
					lineText1.setBackgroundColor(Color.parseColor(color));
					lineText2.setBackgroundColor(Color.parseColor(color));
				} catch (IllegalArgumentException e) {
					return;
				} catch (Exception e) {
					return;
				}
			}
		});
	}

	/**
	 * Text color for the name line of each preview row; it has the same parse-and-swallow behavior
	 * as the other helpers.
	 */
	void setTopTextColor(final String color) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				try {
					topText1.setTextColor(Color.parseColor(color));
					topText2.setTextColor(Color.parseColor(color));
					topText3.setTextColor(Color.parseColor(color));
				} catch (IllegalArgumentException e) {
					return;
				} catch (Exception e) {
					return;
				}
			}
		});
	}

	/**
	 * Text color for the message line of each preview row.
	 */
	void setBottomTextColor(final String color) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				try {
					bottomText1.setTextColor(Color.parseColor(color));
					bottomText2.setTextColor(Color.parseColor(color));
					bottomText3.setTextColor(Color.parseColor(color));
				} catch (IllegalArgumentException e) {
					return;
				} catch (Exception e) {
					return;
				}
			}
		});
	}

	/**
	 * Text color for the time label of each preview row.
	 */
	void setTimeTextColor(final String color) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				try {
					timeText1.setTextColor(Color.parseColor(color));
					timeText2.setTextColor(Color.parseColor(color));
					timeText3.setTextColor(Color.parseColor(color));
				} catch (IllegalArgumentException e) {
					return;
				} catch (Exception e) {
					return;
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.chatlist_item_fragment, container, false);
		// Requires the application class to be GlobalVariable; any other application type makes
		// this cast throw.
		globalVariable = (GlobalVariable) getActivity().getApplicationContext();
		// Read once per view creation, before the loader and any picker callback use it.
		themeDir = globalVariable.getThemeDirectory();
		itemLayout = (LinearLayout) v.findViewById(R.id.lay_chatlist_item_bg);
		chatlistLayout1 = (LinearLayout) v.findViewById(R.id.lay_chatlist1);
		chatlistLayout2 = (LinearLayout) v.findViewById(R.id.lay_chatlist2);
		chatlistLayout3 = (LinearLayout) v.findViewById(R.id.lay_chatlist3);
		nameTextColorButton = (Button) v.findViewById(R.id.button_chatlist_item_nameText_color);
		messageTextColorButton = (Button) v.findViewById(R.id.button_chatlist_item_messageText_color);
		timeTextColorButton = (Button) v.findViewById(R.id.button_chatlist_item_timeText_color);
		topText1 = (TextView) v.findViewById(R.id.textView_chatlist_top1);
		topText2 = (TextView) v.findViewById(R.id.textView_chatlist_top2);
		topText3 = (TextView) v.findViewById(R.id.textView_chatlist_top3);
		bottomText1 = (TextView) v.findViewById(R.id.textView_chatlist_buttom1);
		bottomText2 = (TextView) v.findViewById(R.id.textView_chatlist_buttom2);
		bottomText3 = (TextView) v.findViewById(R.id.textView_chatlist_buttom3);
		timeText1 = (TextView) v.findViewById(R.id.textView_chatlist_time1);
		timeText2 = (TextView) v.findViewById(R.id.textView_chatlist_time2);
		timeText3 = (TextView) v.findViewById(R.id.textView_chatlist_time3);
		lineText1 = (TextView) v.findViewById(R.id.textView_chatlist_line1);
		lineText2 = (TextView) v.findViewById(R.id.textView_chatlist_line2);
		adLayout = (LinearLayout) v.findViewById(R.id.chatlist_item_ad_layout);

		nameTextColorButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens with blue preselected and no alpha slider; id 1040 routes the result to
				// the name case of onColorSelected.
				final ColorPickerDialog drawerDialog = ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_CUSTOM).setAllowPresets(true).setDialogId(1040)
						.setColor(Color.BLUE).setShowAlphaSlider(false).create();
				// The fragment itself receives onColorSelected and onDialogDismissed.
				drawerDialog.setColorPickerDialogListener(ChatListItemFragment.this);
				drawerDialog.show(getActivity().getFragmentManager(), "color");

			}
		});
		messageTextColorButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Id 1050 routes the result to the message case.
				final ColorPickerDialog drawerDialog = ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_CUSTOM).setAllowPresets(true).setDialogId(1050)
						.setColor(Color.BLUE).setShowAlphaSlider(false).create();
				drawerDialog.setColorPickerDialogListener(ChatListItemFragment.this);
				drawerDialog.show(getActivity().getFragmentManager(), "color");

			}
		});
		timeTextColorButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Id 1060 routes the result to the time case.
				final ColorPickerDialog drawerDialog = ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_CUSTOM).setAllowPresets(true).setDialogId(1060)
						.setColor(Color.BLUE).setShowAlphaSlider(false).create();
				drawerDialog.setColorPickerDialogListener(ChatListItemFragment.this);
				drawerDialog.show(getActivity().getFragmentManager(), "color");

			}
		});

		// 以下載入廣告
		// 載入Admob banner
		adView = new AdView(getActivity());
		adView.setAdUnitId(AdIds.admobBannerUnitId);
		adView.setAdSize(AdSize.BANNER);
		// Cleared first so the layout holds exactly one banner.
		adLayout.removeAllViews();
		adLayout.addView(adView);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				// Fallback: when AdMob fails, a Taiwan Mobile banner replaces it in the same
				// layout and is kept in twmAdView so the lifecycle methods can pause, resume and
				// destroy it.
				twmAdView = new TWMAdView(getActivity(), TWMAdSize.BANNER, AdIds.twmAdKey);

				adLayout.removeAllViews();
				adLayout.addView(twmAdView);
				TWMAdRequest twmAdRequest = new TWMAdRequest();

				twmAdView.loadAd(twmAdRequest);
				super.onAdFailedToLoad(errorCode);
			}
		});
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// 在背景執行更新區塊
		new AsyncTask<Void, Integer, String>() {

			protected void onPreExecute() {
				// Blocks input with a non-cancelable spinner while the theme is read.
				progressDialog = new ProgressDialog(getActivity());
				// 設定讀取資料的訊息
				progressDialog.setMessage(getResources().getString(R.string.dialog_read_data));
				// 設定ProgressDialog 的進度條樣式
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				// 不可按返回鍵消失
				progressDialog.setCancelable(false);
				progressDialog.show();

			}

			// 在背景執行以下動作，其內無法動到UI
			protected String doInBackground(Void... params) {
				// 取得各區塊資料
				final String chatlistItemBackgroundColor = FriendListTheme.getMainBackgroundColor(themeDir);
				// A missing value leaves the layout's default color; present values are trimmed
				// before parsing.
				if (chatlistItemBackgroundColor != null) {
					setItemColor(chatlistItemBackgroundColor.trim().toString());
				}
				final String chatlistItemBackgroundImage = FriendListTheme.getMainBackgroundImage(themeDir);
				// Both checks are evaluated; an image is applied only when the name is non-null
				// and non-empty.
				if ((chatlistItemBackgroundImage != null) & (!"".equals(chatlistItemBackgroundImage))) {
					try {
						try {
							// Only names containing ".9.png" are decoded to look for a nine-patch
							// chunk; all other names go straight to a BitmapDrawable built from
							// the file path.
							if (chatlistItemBackgroundImage.contains(".9.png")) {
								Bitmap ninePatchBitmap = BitmapFactory.decodeFile(themeDir + File.separator + "images"
										+ File.separator + chatlistItemBackgroundImage);
								// If the file cannot be decoded, the bitmap is null and this call
								// throws, which the outer catch absorbs, leaving the background
								// unchanged.
								byte[] ninePatchChunk = ninePatchBitmap.getNinePatchChunk();
								// A ".9.png" file without a valid chunk falls back to a plain
								// BitmapDrawable, so it is drawn stretched without nine-patch
								// scaling.
								if (NinePatch.isNinePatchChunk(ninePatchChunk)) {
									NinePatchDrawable ninePatchDrawable = new NinePatchDrawable(getResources(),
											ninePatchBitmap, ninePatchChunk, new Rect(), null);
									setItemBackground(ninePatchDrawable);
								} else {
									BitmapDrawable drawable = new BitmapDrawable(getResources(), themeDir
											+ File.separator + "images" + File.separator + chatlistItemBackgroundImage);
									setItemBackground(drawable);
								}
							} else {
								BitmapDrawable drawable = new BitmapDrawable(getResources(), themeDir + File.separator
										+ "images" + File.separator + chatlistItemBackgroundImage);
								setItemBackground(drawable);
							}
						} catch (IllegalArgumentException e) {

						}
					} catch (Exception e) {
					}
				}

				// Same color-then-image sequence as above, applied to the three preview rows;
				// because the image is set after the color, an image replaces the color when both
				// exist.
				final String chatlistBackgroundColor = FriendListTheme.getFriendItemBackgroundColor(themeDir);
				if (chatlistBackgroundColor != null) {
					setChatlistColor(chatlistBackgroundColor.trim().toString());
				}
				
				final String chatlistBackgroundImage = FriendListTheme.getFriendItemBackgroundImage(themeDir);
				if ((chatlistBackgroundImage != null) & (!"".equals(chatlistBackgroundImage))) {
					try {
						try {
							if (chatlistBackgroundImage.contains(".9.png")) {
								Bitmap ninePatchBitmap = BitmapFactory.decodeFile(themeDir + File.separator + "images"
										+ File.separator + chatlistBackgroundImage);
								byte[] ninePatchChunk = ninePatchBitmap.getNinePatchChunk();
								if (NinePatch.isNinePatchChunk(ninePatchChunk)) {
									NinePatchDrawable ninePatchDrawable = new NinePatchDrawable(getResources(),
											ninePatchBitmap, ninePatchChunk, new Rect(), null);
									setChatlistBackground(ninePatchDrawable);
								} else {
									BitmapDrawable drawable = new BitmapDrawable(getResources(), themeDir
											+ File.separator + "images" + File.separator + chatlistBackgroundImage);
									setChatlistBackground(drawable);
								}
							} else {
								BitmapDrawable drawable = new BitmapDrawable(getResources(), themeDir + File.separator
										+ "images" + File.separator + chatlistBackgroundImage);
								setChatlistBackground(drawable);
							}
						} catch (IllegalArgumentException e) {

						}
					} catch (Exception e) {
					}
				}
				
				// Divider color comes from the list divider settings rather than the chat-list
				// item settings.
				final String chatItemLineColor = ListDividerTheme.getDividerBackgroundColor(themeDir);
				if (chatItemLineColor != null) {
					setLineColor(chatItemLineColor.trim().toString());
				}
				
				// The three text colors use the values last saved by ChatListColorWriter, so
				// reopening the screen shows earlier picks.
				final String chatlistItemNameColor = ChatListItemTheme.getItemNameColor(themeDir);
				if (chatlistItemNameColor != null) {
					setTopTextColor(chatlistItemNameColor.trim().toString());
				}
				
				final String chatlistItemMessageColor = ChatListItemTheme.getItemMessageColor(themeDir);
				if (chatlistItemMessageColor != null) {
					setBottomTextColor(chatlistItemMessageColor.trim().toString());
				}
				
				final String chatlistItemTimeColor = ChatListItemTheme.getItemTimeColor(themeDir);
				if (chatlistItemTimeColor != null) {
					setTimeTextColor(chatlistItemTimeColor.trim().toString());
				}

				// The result is not used; onPostExecute only closes the dialog.
				return null;
			}

			// 更新進度
			protected void onProgressUpdate(Integer... progress) {
				// Sets the spinner's progress value if publishProgress is called.
				progressDialog.setProgress(progress[0]);
			}

			// 背景執行完後，延遲一秒關閉對話框
			protected void onPostExecute(String result) {
				// onPostExecute runs on the UI thread, so this Handler posts to it; the spinner
				// stays one more second after loading finishes.
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
					}
				}, 1000);
				super.onPostExecute(result);
			}
		}.execute();

		return v;
	}

	@Override
	public void onDestroy() {
		// Destroys whichever banners were created; twmAdView exists only after an AdMob failure.
		if (twmAdView != null) {
			twmAdView.destroy();
		}
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Pauses both banners before the fragment itself pauses.
		if (twmAdView != null) {
			twmAdView.pause();
		}
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}
	
	@Override
	public void onResume() {
		// The fallback banner resumes before super.onResume and the AdMob banner after it.
		if (twmAdView != null) {
			twmAdView.resume();
		}
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}
}
