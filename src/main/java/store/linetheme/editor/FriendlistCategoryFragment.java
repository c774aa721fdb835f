/*
 * Lets the user restyle a friend list preview and saves each change into a theme directory. Colors
 * come from a color dialog, images come through the document picker and are cropped with UCrop and
 * sometimes rescaled, and rescale sizes are kept in SharedPreferences. onCreateView binds the
 * views, wires the buttons and starts a background task that reads the theme's current colors and
 * images and posts them to the preview through small run-on-UI-thread setters. Color choices
 * return to onColorSelected, keyed by the dialog id each button sets, and image choices pass
 * through onActivityResult twice: first with a picker code, then with the matching crop code. Each
 * color or image save runs in an AsyncTask that shows a spinner in the shared progressDialog
 * field, changes the preview only on success and ends with a done or failed toast.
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.taiwanmobile.pt.adp.view.TWMAd;
import com.taiwanmobile.pt.adp.view.TWMAdRequest;
import com.taiwanmobile.pt.adp.view.TWMAdSize;
import com.taiwanmobile.pt.adp.view.TWMAdView;
import com.taiwanmobile.pt.adp.view.TWMAdViewListener;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import rapid.decoder.BitmapDecoder;

/**
 * Implements ColorPickerDialogListener so every color dialog opened here reports back to this
 * instance. The dialog id set on each builder is the only thing that tells onColorSelected which
 * theme property to write, so a new color button needs its own id and its own case there.
 */
public class FriendlistCategoryFragment extends Fragment implements ColorPickerDialogListener {
    /**
     * Shared by every AsyncTask in this fragment. Each onPreExecute replaces it with a new
     * non-cancelable spinner, and each onPostExecute dismisses whatever dialog the field holds at
     * that moment.
     */
    ProgressDialog progressDialog;
    /**
     * The FRIENDLIST_CATEGORY preferences, opened in onCreateView. size_w and size_h hold the main
     * view size and l_size_w and l_size_h hold the item size, all as decimal strings. A stored "0"
     * in either key of a pair means a later crop is copied without rescaling.
     */
    SharedPreferences prefs;
    /**
     * Application object cast in onCreateView. It supplies the theme directory and the backup
     * folder, where UCrop writes its output before the file is copied or rescaled into the theme.
     */
    GlobalVariable globals;

    // request codes for picking a source image
    private final int mainViewRequestCode = 10000;
    /**
     * Picker code for the category background. A result with this code is passed on to UCrop,
     * which reports back with categoryCropSize.
     */
    private final int categoryRequestCode = 20000;
    /**
     * Picker code for the opened friend item background. Its crop comes back with itemCropSize.
     */
    private final int itemRequestCode = 30000;

    // request codes for the UCrop result
    private final int mainViewCropSize = 100;
    /**
     * Crop code for the category background. onActivityResult picks its branch by request code
     * alone, so these three values must stay distinct from each other and from the three picker
     * codes.
     */
    private final int categoryCropSize = 200;
    /**
     * Crop code for the item background. When the crop returns with this code, the save task
     * writes friendlistitemcommon.png.
     */
    private final int itemCropSize = 300;

    /**
     * Theme directory read from globals in onCreateView. Every editor and theme reader call here
     * receives it, and background images are read from its images subfolder.
     */
    String dataDir;

    /**
     * Holds the banner. It first holds the TWM view, and is emptied and refilled with the AdMob
     * view if the TWM ad fails.
     */
    LinearLayout adLayout;
    /**
     * AdMob fallback banner. It stays null unless the TWM ad failed, which is why the lifecycle
     * methods check it for null.
     */
    AdView adView;
    /**
     * TWM banner, created in onCreateView and then paused, resumed and destroyed along with the
     * fragment.
     */
    TWMAdView twmAdView;

    /**
     * Preview area for the main view background. Color id 1000, the main view crop and the
     * settings loader all set it.
     */
    LinearLayout mainViewBgLayout;
    /**
     * The five category rows of the preview. Every code path here that sets a category background
     * sets the same value on all five: category color, category crop, loaded color and loaded
     * image.
     */
    LinearLayout personalLayout;
    LinearLayout newDataLayout;
    LinearLayout newFriendLayout;
    LinearLayout groupLayout;
    LinearLayout friendLayout;
    /**
     * Preview of an opened friend item. It takes the item background from color id 3000, the item
     * crop or the loader.
     */
    LinearLayout openFriendLayout;

    /**
     * The four divider lines of the preview. These TextViews are only given background colors
     * here, from id 60 and from the loader.
     */
    TextView line1View;
    TextView line2View;
    TextView line3View;
    TextView line4View;
    /**
     * Right-hand text of each category row, tinted with the category arrow color (id 20). The
     * left-hand fields below take the category text color (id 10).
     */
    TextView personalRightText;
    TextView newDataRightText;
    TextView newFriendRightText;
    TextView groupRightText;
    TextView friendRightText;
    TextView personalLeftText;
    TextView newDataLeftText;
    TextView newFriendLeftText;
    TextView groupLeftText;
    TextView friendLeftText;
    /**
     * Name and status lines of the opened friend item, colored by ids 40 and 50 and by the loader.
     */
    TextView openFriendTopText;
    TextView openFriendBottomText;

    /**
     * Bound in onCreateView. The three background buttons offer either a color or an image, the
     * five color buttons open a picker directly, and the two size buttons save the typed width and
     * height.
     */
    Button mainViewButton;
    Button mainViewSizeButton;
    Button categoryBgButton;
    Button itemSizeButton;
    Button itemBgButton;
    Button categoryTextColorButton;
    Button categoryArrowColorButton;
    Button itemNameColorButton;
    Button itemStatusColorButton;
    Button dividerColorButton;

    /**
     * Width and height fields for the main view and item rescale sizes. The loader fills them from
     * preferences, and the size buttons put the normalized numbers back into them after saving.
     */
    EditText mainViewWidthEdit;
    EditText mainViewHeightEdit;
    EditText itemWidthEdit;
    EditText itemHeightEdit;


    /**
     * Nothing has to happen when a color dialog closes without a choice; only onColorSelected
     * changes anything.
     */
    @Override
    public void onDialogDismissed(int i) {

    }

    /**
     * Maps the dialog id to a theme property: 10 category text, 20 category arrow, 40 item name,
     * 50 item status, 1000 main background, 60 divider, 2000 category background, 3000 item
     * background. Any other id is ignored. Each case writes the theme on a background thread and
     * recolors the preview only after the editor returns true.
     */
    @Override
    public void onColorSelected(int id, int color) {
        String mHexColor;
        switch (id) {
            case 10: {
                // Drops the alpha byte, since this picker hides its alpha slider. For example
                // 0xFF3366CC is masked to 0x3366CC and formatted as "#3366CC".
                mHexColor = String.format("#%06X", 0xFFFFFF & color);
                AsyncTask<Void, Integer, Boolean> saveColor = new AsyncTask<Void, Integer, Boolean>() {
                    @Override
                    protected void onPreExecute() {
                        // Runs on the UI thread before the write. The spinner cannot be cancelled,
                        // so the user waits until onPostExecute dismisses it.
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }

                    ;

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        // An exception and a false return from the editor both end as false. The
                        // failure toast is then shown and the preview keeps its old color.
                        boolean change = false;
                        try {
                            if (ThemeBackgroundEditor.setFriendlistCategoryTextColor(dataDir, mHexColor)) {
                                change = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return change;
                    }

                    protected void onPostExecute(Boolean success) {
                        progressDialog.dismiss();
                        // The views receive the picker's int color, while the theme file received
                        // the formatted string.
                        if (success) {
                            personalLeftText.setTextColor(color);
                            newDataLeftText.setTextColor(color);
                            newFriendLeftText.setTextColor(color);
                            groupLeftText.setTextColor(color);
                            friendLeftText.setTextColor(color);
                            // getActivity() is dereferenced here, so the fragment has to still be
                            // attached when the task finishes. The toast text 完成 means done and 失敗
                            // means failed.
                            Toast.makeText(getActivity().getApplication().getApplicationContext(), "完成", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity().getApplication().getApplicationContext(), "失敗", Toast.LENGTH_LONG).show();
                        }
                        super.onPostExecute(success);
                    }
                };
                saveColor.execute();
                break;
            }
            // Same flow as id 10, but it saves the arrow tint and recolors the right-hand text of
            // the five category rows.
            case 20: {
                mHexColor = String.format("#%06X", 0xFFFFFF & color);
                AsyncTask<Void, Integer, Boolean> saveColor = new AsyncTask<Void, Integer, Boolean>() {
                    @Override
                    protected void onPreExecute() {
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }

                    ;

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        boolean change = false;
                        try {
                            if (ThemeBackgroundEditor.setFriendlistCategoryArrowCloseTintColor(dataDir, mHexColor)) {
                                change = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return change;
                    }

                    protected void onPostExecute(Boolean success) {
                        progressDialog.dismiss();
                        if (success) {
                            personalRightText.setTextColor(color);
                            newDataRightText.setTextColor(color);
                            newFriendRightText.setTextColor(color);
                            groupRightText.setTextColor(color);
                            friendRightText.setTextColor(color);
                            Toast.makeText(getActivity().getApplication().getApplicationContext(), "完成", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity().getApplication().getApplicationContext(), "失敗", Toast.LENGTH_LONG).show();
                        }
                        super.onPostExecute(success);
                    }
                };
                saveColor.execute();
                break;
            }
            // Item name color. The preview has a single opened item, so only its top line changes.
            case 40: {
                mHexColor = String.format("#%06X", 0xFFFFFF & color);
                AsyncTask<Void, Integer, Boolean> saveColor = new AsyncTask<Void, Integer, Boolean>() {
                    @Override
                    protected void onPreExecute() {
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }

                    ;

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        boolean change = false;
                        try {
                            if (ThemeBackgroundEditor.setFriendlistItemNameTextColor(dataDir, mHexColor)) {
                                change = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return change;
                    }

                    protected void onPostExecute(Boolean success) {
                        progressDialog.dismiss();
                        if (success) {
                            openFriendTopText.setTextColor(color);
                            Toast.makeText(getActivity().getApplication().getApplicationContext(), "完成", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity().getApplication().getApplicationContext(), "失敗", Toast.LENGTH_LONG).show();
                        }
                        super.onPostExecute(success);
                    }
                };
                saveColor.execute();
                break;
            }
            // Item status color, saved in the same six-digit form and shown on the item's bottom
            // line.
            case 50: {
                mHexColor = String.format("#%06X", 0xFFFFFF & color);
                AsyncTask<Void, Integer, Boolean> saveColor = new AsyncTask<Void, Integer, Boolean>() {
                    @Override
                    protected void onPreExecute() {
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }

                    ;

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        boolean change = false;
                        try {
                            if (ThemeBackgroundEditor.setFriendlistItemStatusTextColor(dataDir, mHexColor)) {
                                change = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return change;
                    }

                    protected void onPostExecute(Boolean success) {
                        progressDialog.dismiss();
                        if (success) {
                            openFriendBottomText.setTextColor(color);
                            Toast.makeText(getActivity().getApplication().getApplicationContext(), "完成", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity().getApplication().getApplicationContext(), "失敗", Toast.LENGTH_LONG).show();
                        }
                        super.onPostExecute(success);
                    }
                };
                saveColor.execute();
                break;
            }
            // Main background color. It is picked without an alpha slider and saved as six digits.
            case 1000: {
                mHexColor = String.format("#%06X", 0xFFFFFF & color);
                AsyncTask<Void, Integer, Boolean> saveColor = new AsyncTask<Void, Integer, Boolean>() {
                    @Override
                    protected void onPreExecute() {
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }

                    ;

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        boolean change = false;
                        try {
                            if (ThemeBackgroundEditor.setMainBackgroundColor(dataDir, mHexColor)) {
                                change = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return change;
                    }

                    protected void onPostExecute(Boolean success) {
                        progressDialog.dismiss();
                        if (success) {
                            // setBackgroundColor replaces any image background the main view got
                            // from the loader or from an earlier crop.
                            mainViewBgLayout.setBackgroundColor(color);
                            Toast.makeText(getActivity().getApplication().getApplicationContext(), "完成", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity().getApplication().getApplicationContext(), "失敗", Toast.LENGTH_LONG).show();
                        }
                        super.onPostExecute(success);
                    }
                };
                saveColor.execute();
                break;
            }
            // Divider color. This picker shows its alpha slider, so the full ARGB value is kept.
            case 60: {
                // Masking an int with 0xFFFFFFFF leaves it unchanged, and %08X prints a negative
                // int as unsigned hex. For example 0x80FF0000 gives "#80FF0000", with alpha first.
                mHexColor = String.format("#%08X", color & 0xFFFFFFFF);
                AsyncTask<Void, Integer, Boolean> saveColor = new AsyncTask<Void, Integer, Boolean>() {
                    @Override
                    protected void onPreExecute() {
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }

                    ;

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        boolean change = false;
                        try {
                            // This case saves through ThemeDividerEditor; every other case uses
                            // ThemeBackgroundEditor.
                            if (ThemeDividerEditor.setListDividerColor(dataDir, mHexColor)) {
                                change = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return change;
                    }

                    protected void onPostExecute(Boolean success) {
                        progressDialog.dismiss();
                        if (success) {
                            // All four divider lines take the same color.
                            line1View.setBackgroundColor(color);
                            line2View.setBackgroundColor(color);
                            line3View.setBackgroundColor(color);
                            line4View.setBackgroundColor(color);
                            Toast.makeText(getActivity().getApplication().getApplicationContext(), "完成", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity().getApplication().getApplicationContext(), "失敗", Toast.LENGTH_LONG).show();
                        }
                        super.onPostExecute(success);
                    }
                };
                saveColor.execute();
                break;
            }
            // Category background color with alpha. On success it replaces any category image on
            // all five preview rows.
            case 2000: {
                mHexColor = String.format("#%08X", color & 0xFFFFFFFF);
                AsyncTask<Void, Integer, Boolean> saveColor = new AsyncTask<Void, Integer, Boolean>() {
                    @Override
                    protected void onPreExecute() {
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }

                    ;

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        boolean change = false;
                        try {
                            if (ThemeBackgroundEditor.setFriendlistCategoryBackgroundColor(dataDir, mHexColor)) {
                                change = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return change;
                    }

                    protected void onPostExecute(Boolean success) {
                        progressDialog.dismiss();
                        if (success) {
                            personalLayout.setBackgroundColor(color);
                            newDataLayout.setBackgroundColor(color);
                            newFriendLayout.setBackgroundColor(color);
                            groupLayout.setBackgroundColor(color);
                            friendLayout.setBackgroundColor(color);
                            Toast.makeText(getActivity().getApplication().getApplicationContext(), "完成", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity().getApplication().getApplicationContext(), "失敗", Toast.LENGTH_LONG).show();
                        }
                        super.onPostExecute(success);
                    }
                };
                saveColor.execute();
                break;
            }
            // Item background color with alpha, applied to the opened friend item preview.
            case 3000: {
                mHexColor = String.format("#%08X", color & 0xFFFFFFFF);
                AsyncTask<Void, Integer, Boolean> saveColor = new AsyncTask<Void, Integer, Boolean>() {
                    @Override
                    protected void onPreExecute() {
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }

                    ;

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        boolean change = false;
                        try {
                            if (ThemeBackgroundEditor.setFriendlistItemBackgroundColor(dataDir, mHexColor)) {
                                change = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return change;
                    }

                    protected void onPostExecute(Boolean success) {
                        progressDialog.dismiss();
                        if (success) {
                            openFriendLayout.setBackgroundColor(color);
                            Toast.makeText(getActivity().getApplication().getApplicationContext(), "完成", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity().getApplication().getApplicationContext(), "失敗", Toast.LENGTH_LONG).show();
                        }
                        super.onPostExecute(success);
                    }
                };
                saveColor.execute();
                break;
            }
        }
    }

    /**
     * The setters below post to the UI thread because the settings loader calls them from
     * doInBackground. Each catches any exception thrown while applying its value, so a bad color
     * string or failed call leaves that part of the preview as it was.
     */
    void setMainViewBackground(final BitmapDrawable bg) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mainViewBgLayout.setBackground(bg);
                } catch (IllegalArgumentException e) {
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Nine-patch overload. The loader uses it when a .9.png file carries a valid chunk, so the
     * image stretches by its patches.
     */
    void setMainViewBackground(final NinePatchDrawable bg) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mainViewBgLayout.setBackground(bg);
                } catch (IllegalArgumentException e) {
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Writes the stored width back into the edit field. It is called with "0" when no width was
     * stored yet.
     */
    void setMainViewWidth(final String size) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mainViewWidthEdit.setText(size);
                } catch (IllegalArgumentException e) {
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Item background image from the loader's item image path.
     */
    void setOpenFriendBackground(final BitmapDrawable bg) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    openFriendLayout.setBackground(bg);
                } catch (IllegalArgumentException e) {
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Nine-patch overload for the item background.
     */
    void setOpenFriendBackground(final NinePatchDrawable bg) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    openFriendLayout.setBackground(bg);
                } catch (IllegalArgumentException e) {
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Height counterpart of setMainViewWidth.
     */
    void setMainViewHeight(final String size) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mainViewHeightEdit.setText(size);
                } catch (IllegalArgumentException e) {
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Sets one drawable instance on all five category rows.
     */
    void setFriendlistBackground(final BitmapDrawable bg) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    personalLayout.setBackground(bg);
                    newDataLayout.setBackground(bg);
                    newFriendLayout.setBackground(bg);
                    groupLayout.setBackground(bg);
                    friendLayout.setBackground(bg);
                } catch (IllegalArgumentException e) {
                } catch (Exception e) {
                }
            }
        });
    }

    void setFriendlistBackground(final NinePatchDrawable bg) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    personalLayout.setBackground(bg);
                    newDataLayout.setBackground(bg);
                    newFriendLayout.setBackground(bg);
                    groupLayout.setBackground(bg);
                    friendLayout.setBackground(bg);
                } catch (IllegalArgumentException e) {
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Item width field. Both the loader and the item size button write it through here.
     */
    void setItemWidth(final String size) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    itemWidthEdit.setText(size);
                } catch (IllegalArgumentException e) {
                } catch (Exception e) {
                }
            }
        });
    }

    void setItemHeight(final String size) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    itemHeightEdit.setText(size);
                } catch (IllegalArgumentException e) {
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB, so both formats written by
     * onColorSelected load back. Other text throws IllegalArgumentException, which is caught, and
     * the color stays unchanged.
     */
    void setMainViewColor(final String color) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mainViewBgLayout.setBackgroundColor(Color.parseColor(color));
                } catch (IllegalArgumentException e) {
                } catch (Exception e) {
                }
            }
        });
    }

    void setOpenFriendColor(final String color) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    openFriendLayout.setBackgroundColor(Color.parseColor(color));
                } catch (IllegalArgumentException e) {
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Parses the same string once per row. A bad string fails on the first row, so no row changes.
     */
    void setFriendlistColor(final String color) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    personalLayout.setBackgroundColor(Color.parseColor(color));
                    newDataLayout.setBackgroundColor(Color.parseColor(color));
                    newFriendLayout.setBackgroundColor(Color.parseColor(color));
                    groupLayout.setBackgroundColor(Color.parseColor(color));
                    friendLayout.setBackgroundColor(Color.parseColor(color));
                } catch (IllegalArgumentException e) {
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Divider color from the theme, applied to the four line views.
     */
    void setLineBackgroundColor(final String color) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    line1View.setBackgroundColor(Color.parseColor(color));
                    line2View.setBackgroundColor(Color.parseColor(color));
                    line3View.setBackgroundColor(Color.parseColor(color));
                    line4View.setBackgroundColor(Color.parseColor(color));
                } catch (IllegalArgumentException e) {
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * The category arrow tint from the theme, shown as the right-hand text color.
     */
    void setRightTextColor(final String color) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    personalRightText.setTextColor(Color.parseColor(color));
                    newDataRightText.setTextColor(Color.parseColor(color));
                    newFriendRightText.setTextColor(Color.parseColor(color));
                    groupRightText.setTextColor(Color.parseColor(color));
                    friendRightText.setTextColor(Color.parseColor(color));
                } catch (IllegalArgumentException e) {
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Category text color from the theme, shown on the left-hand text.
     */
    void setLeftTextColor(final String color) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    personalLeftText.setTextColor(Color.parseColor(color));
                    newDataLeftText.setTextColor(Color.parseColor(color));
                    newFriendLeftText.setTextColor(Color.parseColor(color));
                    groupLeftText.setTextColor(Color.parseColor(color));
                    friendLeftText.setTextColor(Color.parseColor(color));
                } catch (IllegalArgumentException e) {
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Item name color from the theme.
     */
    void setOpenFriendTopColor(final String color) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    openFriendTopText.setTextColor(Color.parseColor(color));
                } catch (IllegalArgumentException e) {
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Item status color from the theme.
     */
    void setOpenFriendBottomColor(final String color) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    openFriendBottomText.setTextColor(Color.parseColor(color));
                } catch (IllegalArgumentException e) {
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Used by the size buttons, which run on the UI thread. There, runOnUiThread runs the Runnable
     * at once instead of queueing it.
     */
    void showToast(final String text) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast.makeText(getActivity().getApplicationContext(), text, Toast.LENGTH_LONG).show();
                } catch (IllegalArgumentException e) {
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Handles two rounds of results. A picker result (10000, 20000 or 30000) starts UCrop with the
     * matching crop code (100, 200 or 300), and the crop result then saves the image in the
     * background. A non-OK picker result or a cancelled crop does nothing; only UCrop's error code
     * shows a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == mainViewRequestCode || requestCode == categoryRequestCode || requestCode == itemRequestCode) {
                String fileName = null;
                int cropSize = 0;
                // Each picker target fixes the file name used for the crop and the code UCrop
                // reports back with. For example a category pick gives friendlistcategory.png and
                // code 200.
                switch (requestCode) {
                    case mainViewRequestCode:
                        fileName = new String("main_view.png");
                        cropSize = mainViewCropSize;
                        break;
                    case categoryRequestCode:
                        fileName = new String("friendlistcategory.png");
                        cropSize = categoryCropSize;
                        break;
                    case itemRequestCode:
                        fileName = new String("friendlistitemcommon.png");
                        cropSize = itemCropSize;
                        break;
                }
                // UriPathResolver turns the picked content Uri into a file path, because UCrop is
                // given a file Uri built from that path. A null or empty path ends in the image
                // error toast.
                Uri uri = resultData.getData();
                String realPath = UriPathResolver.getPath(getActivity(), uri);
                if (realPath != null && !realPath.isEmpty()) {
                    // The read and write access the picker granted is kept on the picked Uri.
                    // takePersistableUriPermission keeps that access after this callback returns,
                    // across restarts, where the picker offers a persistable grant.
                    final int granted = resultData.getFlags() & (Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    getActivity().grantUriPermission(getActivity().getPackageName(), uri, granted);
                    if ((resultData.getFlags() & Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION) != 0) {
                        getActivity().getContentResolver().takePersistableUriPermission(uri, granted);
                    }
                    // PNG output at quality 100 is lossless and matches the .png names the theme
                    // stores.
                    UCrop.Options options = new UCrop.Options();
                    options.setCompressionFormat(Bitmap.CompressFormat.PNG);
                    options.setCompressionQuality(100);
                    options.setAllowedGestures(1, 2, 3);
                    options.setShowCropFrame(true);
                    // the cropped image is written to the backup folder first
                    UCrop.of(Uri.fromFile(new File(realPath)), Uri.fromFile(new File(globals.getBackupPath() + File.separator + fileName))).withOptions(options).withMaxResultSize(android.R.attr.maxWidth, android.R.attr.maxHeight).start(getActivity().getApplicationContext(), this, cropSize);
                } else {
                    // 圖片異常 means image error. It is shown when the picked Uri cannot be resolved
                    // to a file path.
                    Toast.makeText(getActivity().getApplication().getApplicationContext(), "圖片異常", Toast.LENGTH_LONG).show();
                }
            }
        }

        // A separate check rather than an else. The block above matches only picker codes and this
        // one only crop codes, so at most one of them runs for a given result.
        if (resultCode == Activity.RESULT_OK) {

            // Only the three crop codes start a save.
            if (requestCode == mainViewCropSize || requestCode == categoryCropSize || requestCode == itemCropSize) {

                String resultUri = UCrop.getOutput(resultData).toString().replace("file:///", "/");

                // requestCode is captured from the enclosing call, so both doInBackground and
                // onPostExecute switch on the same crop code.
                AsyncTask<Void, Integer, Drawable> saveImage = new AsyncTask<Void, Integer, Drawable>() {

                    @Override
                    protected void onPreExecute() {
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }

                    ;

                    // without a configured size the cropped file is copied as is, otherwise it is rescaled
                    @Override
                    protected Drawable doInBackground(Void... params) {
                        Drawable bg = null;
                        Bitmap result;
                        // Each crop code selects its size keys, file name and editor call. Apart
                        // from that, the three branches follow the same steps.
                        switch (requestCode) {
                            case mainViewCropSize:
                                try {
                                    // Main view size keys. The loader and the main size button
                                    // keep them as normalized integers, with "0" as the default.
                                    String setW = prefs.getString("size_w", "0");
                                    String setH = prefs.getString("size_h", "0");
                                    // The plain copy happens when a stored size is "0"; a resize
                                    // to a 0 side could not be made.
                                    if (setW.equals("0") | setH.equals("0")) {
                                        // Copy path: the cropped file in the backup folder is
                                        // copied under the same name into the theme's images
                                        // folder, and the theme is then pointed at that name.
                                        File out = new File(globals.getThemeDirectory() + File.separator + "images" + File.separator + "main_view.png");
                                        File in = new File(globals.getBackupPath() + File.separator + "main_view.png");
                                        FileUtils.copyFile(in, out);
                                        ThemeBackgroundEditor.setMainBackgroundImage(dataDir, "main_view.png");
                                        // The preview drawable is read from the backup copy. It
                                        // has to be created before clearDirectory empties that
                                        // folder, or the file would be gone.
                                        bg = Drawable.createFromPath(resultUri.toString());
                                        ThemeFileUtils.clearDirectory(globals.getBackupPath());
                                    } else {
                                        // Rescale path: the crop is decoded scaled to the stored
                                        // size. For example keys "720" and "1280" are parsed to
                                        // 720 and 1280, and the result is written over
                                        // images/main_view.png in the theme.
                                        result = BitmapDecoder.from(resultUri.toString()).scale(Integer.parseInt(setW), Integer.parseInt(setH)).decode();
                                        String outStr = globals.getThemeDirectory() + File.separator + "images";
                                        File file = new File(outStr, "main_view.png");
                                        FileOutputStream fOut = new FileOutputStream(file);
                                        result.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                                        // The preview uses the scaled bitmap itself, so it matches
                                        // the file written to the theme.
                                        bg = new BitmapDrawable(getResources(), result);
                                        try {
                                            // The theme entry is updated and the backup folder
                                            // cleared only after the stream has been flushed and
                                            // closed. If either step throws, both are skipped, but
                                            // bg is already set.
                                            fOut.flush();
                                            fOut.close();
                                            ThemeBackgroundEditor.setMainBackgroundImage(dataDir, "main_view.png");
                                            ThemeFileUtils.clearDirectory(globals.getBackupPath());
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                break;
                            // Category crop. It reads the l_size_w and l_size_h keys, the same
                            // keys the item size button saves.
                            case categoryCropSize:
                                try {
                                    String setW = prefs.getString("l_size_w", "0");
                                    String setH = prefs.getString("l_size_h", "0");
                                    if (setW.equals("0") | setH.equals("0")) {
                                        // Same copy step as the main view, for
                                        // friendlistcategory.png.
                                        File out = new File(globals.getThemeDirectory() + File.separator + "images" + File.separator + "friendlistcategory.png");
                                        File in = new File(globals.getBackupPath() + File.separator + "friendlistcategory.png");
                                        FileUtils.copyFile(in, out);
                                        ThemeBackgroundEditor.setFriendlistCategoryBackgroundImage(dataDir, "friendlistcategory.png");
                                        bg = Drawable.createFromPath(resultUri.toString());
                                        ThemeFileUtils.clearDirectory(globals.getBackupPath());
                                    } else {
                                        // Same rescale step as the main view, written to
                                        // images/friendlistcategory.png.
                                        result = BitmapDecoder.from(resultUri.toString()).scale(Integer.parseInt(setW), Integer.parseInt(setH)).decode();
                                        String outStr = globals.getThemeDirectory() + File.separator + "images";
                                        File file = new File(outStr, "friendlistcategory.png");
                                        FileOutputStream fOut = new FileOutputStream(file);
                                        result.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                                        bg = new BitmapDrawable(getResources(), result);
                                        try {
                                            fOut.flush();
                                            fOut.close();
                                            ThemeBackgroundEditor.setFriendlistCategoryBackgroundImage(dataDir, "friendlistcategory.png");
                                            ThemeFileUtils.clearDirectory(globals.getBackupPath());
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                break;
                            // Item crop. It reads the same l_size keys and is stored as
                            // friendlistitemcommon.png.
                            case itemCropSize:
                                try {
                                    String setW = prefs.getString("l_size_w", "0");
                                    String setH = prefs.getString("l_size_h", "0");
                                    if (setW.equals("0") | setH.equals("0")) {
                                        File out = new File(globals.getThemeDirectory() + File.separator + "images" + File.separator + "friendlistitemcommon.png");
                                        File in = new File(globals.getBackupPath() + File.separator + "friendlistitemcommon.png");
                                        FileUtils.copyFile(in, out);
                                        ThemeBackgroundEditor.setFriendlistItemBackgroundImage(dataDir, "friendlistitemcommon.png");
                                        bg = Drawable.createFromPath(resultUri.toString());
                                        ThemeFileUtils.clearDirectory(globals.getBackupPath());
                                    } else {
                                        // Same rescale step, written to
                                        // images/friendlistitemcommon.png.
                                        result = BitmapDecoder.from(resultUri.toString()).scale(Integer.parseInt(setW), Integer.parseInt(setH)).decode();
                                        String outStr = globals.getThemeDirectory() + File.separator + "images";
                                        File file = new File(outStr, "friendlistitemcommon.png");
                                        FileOutputStream fOut = new FileOutputStream(file);
                                        result.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                                        bg = new BitmapDrawable(getResources(), result);
                                        try {
                                            fOut.flush();
                                            fOut.close();
                                            ThemeBackgroundEditor.setFriendlistItemBackgroundImage(dataDir, "friendlistitemcommon.png");
                                            ThemeFileUtils.clearDirectory(globals.getBackupPath());
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                        // bg stays null whenever a FileNotFoundException or IOException was
                        // caught. onPostExecute then skips the view update and says it failed.
                        return bg;
                    }

                    @Override
                    protected void onProgressUpdate(Integer... values) {
                        progressDialog.setProgress(values[0]);
                    }

                    // Runs on the UI thread. The crop code again decides which preview views take
                    // the drawable.
                    protected void onPostExecute(Drawable bg) {
                        progressDialog.dismiss();
                        if (bg != null) {
                            switch (requestCode) {
                                case mainViewCropSize:
                                    mainViewBgLayout.setBackground(bg);
                                    break;
                                case categoryCropSize:
                                    // One drawable is set on all five category rows.
                                    personalLayout.setBackground(bg);
                                    newDataLayout.setBackground(bg);
                                    newFriendLayout.setBackground(bg);
                                    groupLayout.setBackground(bg);
                                    friendLayout.setBackground(bg);
                                    break;
                                case itemCropSize:
                                    openFriendLayout.setBackground(bg);
                                    break;
                            }
                            Toast.makeText(getActivity().getApplication().getApplicationContext(), "完成", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity().getApplication().getApplicationContext(), "失敗", Toast.LENGTH_LONG).show();
                        }
                        super.onPostExecute(bg);
                    }
                };
                saveImage.execute();
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // UCrop reports a failed crop with its own result code rather than RESULT_CANCELED, so
            // that case is checked apart from the OK branches.
            Toast.makeText(getActivity().getApplication().getApplicationContext(), "圖片異常", Toast.LENGTH_LONG).show();
            UCrop.getError(resultData);
        }
    }

    /**
     * Inflates the layout, binds every view and button, opens the preferences, wires the
     * listeners, then starts the ad and the settings loader. prefs and dataDir must be set before
     * the loader starts, because its background thread reads both at once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.friendlist_category_fragment, container, false);

        // The application context is cast to GlobalVariable; any other application class makes
        // this cast throw.
        globals = (GlobalVariable) getActivity().getApplicationContext();
        dataDir = globals.getThemeDirectory();

        mainViewWidthEdit = (EditText) rootView.findViewById(R.id.edit_main_view_common_size_w);
        mainViewHeightEdit = (EditText) rootView.findViewById(R.id.edit_main_view_common_size_h);
        itemWidthEdit = (EditText) rootView.findViewById(R.id.edit_friendlist_item_common_size_w);
        itemHeightEdit = (EditText) rootView.findViewById(R.id.edit_friendlist_item_common_size_h);

        mainViewBgLayout = (LinearLayout) rootView.findViewById(R.id.lay_main_view_common_bg);

        mainViewButton = (Button) rootView.findViewById(R.id.button_main_view_common);
        mainViewSizeButton = (Button) rootView.findViewById(R.id.button_main_view_common_ch_pic_size);
        categoryBgButton = (Button) rootView.findViewById(R.id.button_friendlist_category_bg);
        itemSizeButton = (Button) rootView.findViewById(R.id.button_friendlist_item_common_ch_pic_size);
        itemBgButton = (Button) rootView.findViewById(R.id.button_friendlist_item_common_bg);
        categoryTextColorButton = (Button) rootView.findViewById(R.id.button_friendlist_category_text_color);
        categoryArrowColorButton = (Button) rootView.findViewById(R.id.button_friendlist_category_arrowClose_color);
        itemNameColorButton = (Button) rootView.findViewById(R.id.button_friendlist_item_nameText_color);
        itemStatusColorButton = (Button) rootView.findViewById(R.id.button_friendlist_item_statusText_color);
        dividerColorButton = (Button) rootView.findViewById(R.id.button_list_common_divider_color);

        personalLayout = (LinearLayout) rootView.findViewById(R.id.lay_friendlist_personal);
        newDataLayout = (LinearLayout) rootView.findViewById(R.id.lay_friendlist_newdata);
        newFriendLayout = (LinearLayout) rootView.findViewById(R.id.lay_friendlist_newfriend);
        groupLayout = (LinearLayout) rootView.findViewById(R.id.lay_friendlist_group);
        friendLayout = (LinearLayout) rootView.findViewById(R.id.lay_friendlist_friend);
        openFriendLayout = (LinearLayout) rootView.findViewById(R.id.lay_friendlist_open_friend);

        line1View = (TextView) rootView.findViewById(R.id.textView_line1);
        line2View = (TextView) rootView.findViewById(R.id.textView_line2);
        line3View = (TextView) rootView.findViewById(R.id.textView_line3);
        line4View = (TextView) rootView.findViewById(R.id.textView_line4);
        personalRightText = (TextView) rootView.findViewById(R.id.textView_personal_right);
        newDataRightText = (TextView) rootView.findViewById(R.id.textView_newdata_right);
        newFriendRightText = (TextView) rootView.findViewById(R.id.textView_newfriend_right);
        groupRightText = (TextView) rootView.findViewById(R.id.textView_group_right);
        friendRightText = (TextView) rootView.findViewById(R.id.textView_friend_right);
        personalLeftText = (TextView) rootView.findViewById(R.id.textView_personal_left);
        newDataLeftText = (TextView) rootView.findViewById(R.id.textView_newdata_left);
        newFriendLeftText = (TextView) rootView.findViewById(R.id.textView_newfriend_left);
        groupLeftText = (TextView) rootView.findViewById(R.id.textView_group_left);
        friendLeftText = (TextView) rootView.findViewById(R.id.textView_friend_left);

        openFriendTopText = (TextView) rootView.findViewById(R.id.textView_open_friend_top);
        openFriendBottomText = (TextView) rootView.findViewById(R.id.textView_open_friend_buttom);

        adLayout = (LinearLayout) rootView.findViewById(R.id.friendlist_category_ad_layout);

        // Opened before the listeners and the loader that read it.
        prefs = getActivity().getSharedPreferences("FRIENDLIST_CATEGORY", Context.MODE_PRIVATE);

        mainViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Index 0 (顏色, color) opens the picker with id 1000, and index 1 (圖片, image) opens
                // the document picker with mainViewRequestCode.
                String[] type = {"顏色", "圖片"};
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle("選擇更改的方式").setItems(type, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        // The alpha slider is hidden, matching the six-digit
                                        // string that id 1000 saves. The dialog starts on blue.
                                        ColorPickerDialog color = ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_CUSTOM).setAllowPresets(true).setDialogId(1000).setColor(Color.BLUE).setShowAlphaSlider(false).create();
                                        // The choice returns through this fragment's
                                        // onColorSelected, not through the activity that owns the
                                        // fragment manager.
                                        color.setColorPickerDialogListener(FriendlistCategoryFragment.this);
                                        color.show(getActivity().getFragmentManager(), "color");
                                        break;
                                    case 1:
                                        Intent mainViewBg = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                                        mainViewBg.addCategory(Intent.CATEGORY_OPENABLE);
                                        mainViewBg.setType("image/*");
                                        // If no app can handle the intent, nothing opens and no
                                        // message is shown.
                                        if (mainViewBg.resolveActivity(getActivity().getPackageManager()) != null) {
                                            startActivityForResult(mainViewBg, mainViewRequestCode);
                                        }
                                        break;
                                }
                            }
                        }
                );
                dialog.show();
            }
        });

        // Category background: color id 2000 with the alpha slider, or an image picked with
        // categoryRequestCode.
        categoryBgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] type = {"顏色", "圖片"};
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle("選擇更改的方式").setItems(type, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        ColorPickerDialog color = ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_CUSTOM).setAllowPresets(true).setDialogId(2000).setColor(Color.BLUE).setShowAlphaSlider(true).create();
                                        color.setColorPickerDialogListener(FriendlistCategoryFragment.this);
                                        color.show(getActivity().getFragmentManager(), "color");
                                        break;
                                    case 1:
                                        Intent categoryBg = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                                        categoryBg.addCategory(Intent.CATEGORY_OPENABLE);
                                        categoryBg.setType("image/*");
                                        if (categoryBg.resolveActivity(getActivity().getPackageManager()) != null) {
                                            startActivityForResult(categoryBg, categoryRequestCode);
                                        }
                                        break;
                                }
                            }
                        }
                );
                dialog.show();
            }
        });

        // Item background: color id 3000 with alpha, or an image returned with itemRequestCode.
        itemBgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] type = {"顏色", "圖片"};
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle("選擇更改的方式").setItems(type, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        ColorPickerDialog color = ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_CUSTOM).setAllowPresets(true).setDialogId(3000).setColor(Color.BLUE).setShowAlphaSlider(true).create();
                                        color.setColorPickerDialogListener(FriendlistCategoryFragment.this);
                                        color.show(getActivity().getFragmentManager(), "color");
                                        break;
                                    case 1:
                                        Intent categoryBg = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                                        categoryBg.addCategory(Intent.CATEGORY_OPENABLE);
                                        categoryBg.setType("image/*");
                                        if (categoryBg.resolveActivity(getActivity().getPackageManager()) != null) {
                                            startActivityForResult(categoryBg, itemRequestCode);
                                        }
                                        break;
                                }
                            }
                        }
                );
                dialog.show();
            }
        });
        categoryTextColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Category text color, id 10, with no alpha.
                ColorPickerDialog color = ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_CUSTOM).setAllowPresets(true).setDialogId(10).setColor(Color.BLUE).setShowAlphaSlider(false).create();
                color.setColorPickerDialogListener(FriendlistCategoryFragment.this);
                color.show(getActivity().getFragmentManager(), "color");
            }
        });
        categoryArrowColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arrow tint, id 20. The saved value is shown as the right-hand text color.
                ColorPickerDialog color = ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_CUSTOM).setAllowPresets(true).setDialogId(20).setColor(Color.BLUE).setShowAlphaSlider(false).create();
                color.setColorPickerDialogListener(FriendlistCategoryFragment.this);
                color.show(getActivity().getFragmentManager(), "color");
            }
        });
        itemNameColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Item name color, id 40.
                ColorPickerDialog color = ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_CUSTOM).setAllowPresets(true).setDialogId(40).setColor(Color.BLUE).setShowAlphaSlider(false).create();
                color.setColorPickerDialogListener(FriendlistCategoryFragment.this);
                color.show(getActivity().getFragmentManager(), "color");
            }
        });
        itemStatusColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Item status color, id 50.
                ColorPickerDialog color = ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_CUSTOM).setAllowPresets(true).setDialogId(50).setColor(Color.BLUE).setShowAlphaSlider(false).create();
                color.setColorPickerDialogListener(FriendlistCategoryFragment.this);
                color.show(getActivity().getFragmentManager(), "color");
            }
        });
        dividerColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Divider color, id 60, with the alpha slider, so eight hex digits are saved.
                ColorPickerDialog color = ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_CUSTOM).setAllowPresets(true).setDialogId(60).setColor(Color.BLUE).setShowAlphaSlider(true).create();
                color.setColorPickerDialogListener(FriendlistCategoryFragment.this);
                color.show(getActivity().getFragmentManager(), "color");
            }
        });
        // Saves the main view size that later main view crops are rescaled to.
        mainViewSizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mainWStr = mainViewWidthEdit.getText().toString();
                String mainHStr = mainViewHeightEdit.getText().toString();
                // Blank or whitespace-only input in either field stops here, and nothing is
                // stored.
                if (mainWStr.trim().equals("") || mainHStr.trim().equals("")) {
                    showToast("輸入的數值不可為空白");
                } else {
                    // Compares the raw text with the stored strings. So "0720" against a stored
                    // "720" counts as a change and is saved again as "720".
                    if (prefs.getString("size_w", "0").equals(mainWStr) & prefs.getString("size_h", "0").equals(mainHStr)) {
                        showToast("長跟寬並未變動!");
                    } else {
                        String mWStr, mHStr;
                        try {
                            // parseInt normalizes the text, for example "0720" to "720". A
                            // non-number, or a value outside the int range, throws and is reported
                            // as invalid before anything is stored.
                            mWStr = String.valueOf(Integer.parseInt(mainWStr)).toString();
                            mHStr = String.valueOf(Integer.parseInt(mainHStr)).toString();
                        } catch (NumberFormatException e) {
                            showToast("輸入的數值無效");
                            return;
                        }
                        // commit writes synchronously, so a crop started afterwards reads the new
                        // size.
                        prefs.edit().putString("size_w", mWStr).putString("size_h", mHStr).commit();
                        showToast("設定完成!");
                        // Puts the normalized numbers back into the fields.
                        setMainViewWidth(mWStr);
                        setMainViewHeight(mHStr);
                    }
                }
            }
        });
        // Item size button. It stores l_size_w and l_size_h, which both the category and the item
        // crops read.
        itemSizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String itemWStr = itemWidthEdit.getText().toString();
                String itemHStr = itemHeightEdit.getText().toString();
                if (itemWStr.trim().equals("") || itemHStr.trim().equals("")) {
                    showToast("輸入的數值不可為空白");
                } else {
                    // Same unchanged check as the main size button, against the item keys.
                    if (prefs.getString("l_size_w", "0").equals(itemWStr) & prefs.getString("l_size_h", "0").equals(itemHStr)) {
                        showToast("長跟寬並未變動!");
                    } else {
                        String iWStr, iHStr;
                        try {
                            iWStr = String.valueOf(Integer.parseInt(itemWStr)).toString();
                            iHStr = String.valueOf(Integer.parseInt(itemHStr)).toString();
                        } catch (NumberFormatException e) {
                            showToast("輸入的數值無效");
                            return;
                        }
                        prefs.edit().putString("l_size_w", iWStr).putString("l_size_h", iHStr).commit();
                        showToast("設定完成!");
                        setItemWidth(iWStr);
                        setItemHeight(iHStr);
                    }
                }
            }
        });

        // The TWM banner is tried first. The layout is cleared so only one banner is ever present
        // in it.
        twmAdView = new TWMAdView(getActivity(), TWMAdSize.BANNER, AdIds.twmAdKey);
        adLayout.removeAllViews();
        adLayout.addView(twmAdView);

        // fall back to an AdMob banner when the TWM ad fails
        twmAdView.setAdListener(new TWMAdViewListener() {
            @Override
            public void onDismissScreen(TWMAd ad) {
            }

            // On failure the TWM view is removed and an AdMob banner is created, added and loaded
            // in its place. adView becomes non-null only here.
            @Override
            public void onFailedToReceiveAd(TWMAd ad, TWMAdRequest.ErrorCode error) {
                adView = new AdView(getActivity());
                adView.setAdUnitId(AdIds.admobBannerUnitId);
                adView.setAdSize(AdSize.BANNER);
                adLayout.removeAllViews();
                adLayout.addView(adView);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                    }
                });
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }

            @Override
            public void onLeaveApplication(TWMAd ad) {
            }

            @Override
            public void onPresentScreen(TWMAd ad) {
            }

            @Override
            public void onReceiveAd(TWMAd ad) {
            }
        });
        // Loading starts after the listener is set, so a failure is reported to it.
        TWMAdRequest request = new TWMAdRequest();
        twmAdView.loadAd(request);

        // Reads the sizes and current theme values on a background thread and pushes each to the
        // preview through the run-on-UI-thread setters. The posted updates run on the UI thread in
        // the order they were posted.
        AsyncTask<Void, Integer, String> loadSettings = new AsyncTask<Void, Integer, String>() {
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

                // A missing key is stored as "0", meaning no rescale. A present value is reparsed
                // and stored back in normalized form, for example "0720" becomes "720".
                String mainViewWidth = prefs.getString("size_w", null);
                if (mainViewWidth == null) {
                    prefs.edit().putString("size_w", "0").commit();
                    setMainViewWidth("0");
                } else {
                    String mainWStr = String.valueOf(Integer.parseInt(mainViewWidth)).toString();
                    prefs.edit().putString("size_w", mainWStr).commit();
                    setMainViewWidth(mainWStr);
                }

                String mainViewHeight = prefs.getString("size_h", null);
                if (mainViewHeight == null) {
                    prefs.edit().putString("size_h", "0").commit();
                    setMainViewHeight("0");
                } else {
                    String mainHStr = String.valueOf(Integer.parseInt(mainViewHeight)).toString();
                    prefs.edit().putString("size_h", mainHStr).commit();
                    setMainViewHeight(mainHStr);
                }

                String itemViewWidth = prefs.getString("l_size_w", null);
                if (itemViewWidth == null) {
                    prefs.edit().putString("l_size_w", "0").commit();
                    setItemWidth("0");
                } else {
                    String itemWStr = String.valueOf(Integer.parseInt(itemViewWidth)).toString();
                    prefs.edit().putString("l_size_w", itemWStr).commit();
                    setItemWidth(itemWStr);
                }

                String itemViewHeight = prefs.getString("l_size_h", null);
                if (itemViewHeight == null) {
                    prefs.edit().putString("l_size_h", "0").commit();
                    setItemHeight("0");
                } else {
                    String itemHStr = String.valueOf(Integer.parseInt(itemViewHeight)).toString();
                    prefs.edit().putString("l_size_h", itemHStr).commit();
                    setItemHeight(itemHStr);
                }

                // Each color is applied before the matching image. If the theme has both, the
                // image posted later replaces the color in the preview.
                String mainViewCommonColor = FriendListTheme.getMainBackgroundColor(dataDir);
                if (mainViewCommonColor != null) {
                    setMainViewColor(mainViewCommonColor.trim().toString());
                }

                String mainViewBgFileStr = FriendListTheme.getMainBackgroundImage(dataDir);
                // Both operands are evaluated, which does no harm here because "".equals(null)
                // returns false. An empty name counts as no image.
                boolean isMainViewBgImage = mainViewBgFileStr != null & !"".equals(mainViewBgFileStr);
                if (isMainViewBgImage) {
                    try {
                        try {
                            // A name containing .9.png is decoded to look for a nine-patch chunk.
                            // A valid chunk gives a stretchable NinePatchDrawable; anything else
                            // falls back to a plain BitmapDrawable.
                            if (mainViewBgFileStr.contains(".9.png")) {
                                // decodeFile returns null for a missing or unreadable file. The
                                // exception that follows is caught below, and the background stays
                                // as set so far.
                                Bitmap bitmap = BitmapFactory.decodeFile(dataDir + File.separator + "images" + File.separator + mainViewBgFileStr);
                                final byte[] chunk = bitmap.getNinePatchChunk();
                                if (NinePatch.isNinePatchChunk(chunk)) {
                                    // An empty Rect is passed as padding, so the drawable adds no
                                    // padding of its own.
                                    Rect padding = new Rect();
                                    NinePatchDrawable bgImage = new NinePatchDrawable(getResources(), bitmap, chunk, padding, null);
                                    setMainViewBackground(bgImage);
                                } else {
                                    // Fallback for a .9.png file without a valid chunk, loaded
                                    // straight from its path.
                                    BitmapDrawable bgImage = new BitmapDrawable(getResources(), (dataDir + File.separator + "images" + File.separator + mainViewBgFileStr));
                                    setMainViewBackground(bgImage);
                                }
                            } else {
                                BitmapDrawable bgImage = new BitmapDrawable(getResources(), (dataDir + File.separator + "images" + File.separator + mainViewBgFileStr));
                                setMainViewBackground(bgImage);
                            }
                        } catch (IllegalArgumentException e) {
                        }
                    } catch (Exception e) {
                    }
                }

                // Item background color and image, with the same order and nine-patch handling as
                // the main view.
                String openFriendColor = FriendListTheme.getFriendItemBackgroundColor(dataDir);
                if (openFriendColor != null) {
                    setOpenFriendColor(openFriendColor.trim().toString());
                }

                String friendlistItemBgFileStr = FriendListTheme.getFriendItemBackgroundImage(dataDir);
                boolean isFriendlistItemBgImage = friendlistItemBgFileStr != null & !"".equals(friendlistItemBgFileStr);
                if (isFriendlistItemBgImage) {
                    try {
                        try {
                            if (friendlistItemBgFileStr.contains(".9.png")) {
                                Bitmap bitmap = BitmapFactory.decodeFile(dataDir + File.separator + "images" + File.separator + friendlistItemBgFileStr);
                                final byte[] chunk = bitmap.getNinePatchChunk();
                                if (NinePatch.isNinePatchChunk(chunk)) {
                                    Rect padding = new Rect();
                                    NinePatchDrawable bgImage = new NinePatchDrawable(getResources(), bitmap, chunk, padding, null);
                                    setOpenFriendBackground(bgImage);
                                } else {
                                    BitmapDrawable bgImage = new BitmapDrawable(getResources(), (dataDir + File.separator + "images" + File.separator + friendlistItemBgFileStr));
                                    setOpenFriendBackground(bgImage);
                                }
                            } else {
                                BitmapDrawable bgImage = new BitmapDrawable(getResources(), (dataDir + File.separator + "images" + File.separator + friendlistItemBgFileStr));
                                setOpenFriendBackground(bgImage);
                            }
                        } catch (IllegalArgumentException e) {
                        }
                    } catch (Exception e) {
                    }
                }

                // Category background color and image, each applied to all five rows.
                String categoryColor = FriendListTheme.getCategoryBackgroundColor(dataDir);
                if (categoryColor != null) {
                    setFriendlistColor(categoryColor.trim().toString());
                }

                String categoryBgFileStr = FriendListTheme.getCategoryBackgroundImage(dataDir);
                boolean isCategoryBgImage = categoryBgFileStr != null & !"".equals(categoryBgFileStr);
                if (isCategoryBgImage) {
                    try {
                        try {
                            if (categoryBgFileStr.contains(".9.png")) {
                                Bitmap bitmap = BitmapFactory.decodeFile(dataDir + File.separator + "images" + File.separator + categoryBgFileStr);
                                final byte[] chunk = bitmap.getNinePatchChunk();
                                if (NinePatch.isNinePatchChunk(chunk)) {
                                    Rect padding = new Rect();
                                    NinePatchDrawable bgImage = new NinePatchDrawable(getResources(), bitmap, chunk, padding, null);
                                    setFriendlistBackground(bgImage);
                                } else {
                                    BitmapDrawable bgImage = new BitmapDrawable(getResources(), (dataDir + File.separator + "images" + File.separator + categoryBgFileStr));
                                    setFriendlistBackground(bgImage);
                                }
                            } else {
                                BitmapDrawable bgImage = new BitmapDrawable(getResources(), (dataDir + File.separator + "images" + File.separator + categoryBgFileStr));
                                setFriendlistBackground(bgImage);
                            }
                        } catch (IllegalArgumentException e) {
                        }
                    } catch (Exception e) {
                    }
                }

                // The divider color comes from ListDividerTheme; the values below come from
                // FriendListTheme and FriendItemTheme.
                String dividerColor = ListDividerTheme.getDividerBackgroundColor(dataDir);
                if (dividerColor != null) {
                    setLineBackgroundColor(dividerColor.trim().toString());
                }

                // The arrow tint is shown as the right-hand text color of the category rows.
                String rightColor = FriendListTheme.getCategoryArrowCloseTintColor(dataDir);
                if (rightColor != null) {
                    setRightTextColor(rightColor.trim().toString());
                }

                String leftColor = FriendListTheme.getCategoryTextColor(dataDir);
                if (leftColor != null) {
                    setLeftTextColor(leftColor.trim().toString());
                }

                // Name and status colors for the opened friend item.
                String nameColor = FriendItemTheme.getFriendItemNameTextColor(dataDir);
                if (nameColor != null) {
                    setOpenFriendTopColor(nameColor.trim().toString());
                }

                String statusColor = FriendItemTheme.getFriendItemStatusTextColor(dataDir);
                if (statusColor != null) {
                    setOpenFriendBottomColor(statusColor.trim().toString());
                }

                // The result carries nothing; onPostExecute only dismisses the spinner.
                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                progressDialog.setProgress(values[0]);
            }

            // The spinner is dismissed one second after loading ends, through a Handler created
            // here on the UI thread.
            protected void onPostExecute(String result) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                }, 1000);
                super.onPostExecute(result);
            }
        };
        loadSettings.execute();

        return rootView;
    }

    /**
     * Destroys whichever banners exist. adView exists only after a TWM failure.
     */
    @Override
    public void onDestroy() {
        if (twmAdView != null) twmAdView.destroy();
        if (adView != null) adView.destroy();
        super.onDestroy();
    }

    /**
     * Pauses both banners before the fragment itself pauses.
     */
    @Override
    public void onPause() {
        if (twmAdView != null) twmAdView.pause();
        if (adView != null) adView.pause();
        super.onPause();
    }

    /**
     * twmAdView resumes before super.onResume and adView after it. adView is resumed only if the
     * fallback banner was ever created.
     */
    @Override
    public void onResume() {
        if (twmAdView != null) twmAdView.resume();
        super.onResume();
        if (adView != null) adView.resume();
    }
}
