// Small working replacement for the KProgressHUD library (not served here): a dialog with a
// spinner on a coloured rounded window, only the members this app calls.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class KProgressHUD {
    public enum Style { SPIN_INDETERMINATE }

    private final Dialog dialog;
    private final FrameLayout window;

    private KProgressHUD(Context context) {
        dialog = new Dialog(context);
        window = new FrameLayout(context);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        window.setPadding(padding, padding, padding, padding);
        window.addView(new ProgressBar(context));
        setWindowColor(Color.parseColor("#B0000000"));
        dialog.setContentView(window);
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        // The style is ignored and the spinner is always shown, whereas the library shows the
        // indicator the style names.
        return this;
    }

    public KProgressHUD setWindowColor(int color) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(10 * window.getResources().getDisplayMetrics().density);
        window.setBackground(background);
        return this;
    }

    /** The spinner turns at the platform's own speed. */
    public KProgressHUD setAnimationSpeed(int scale) {
        return this;
    }

    public KProgressHUD show() {
        dialog.show();
        return this;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
