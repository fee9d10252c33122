// Replacement for KProgressHUD (com.kaopiz:kprogresshud), which no registry here serves: a dialog
// with a spinner and a label on a rounded panel of the given colour.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {
    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Dialog m_dialog;
    private final LinearLayout m_panel;
    private final TextView m_label;

    private KProgressHUD(Context context) {
        m_dialog = new Dialog(context);
        m_dialog.setCancelable(false);
        m_panel = new LinearLayout(context);
        m_panel.setOrientation(LinearLayout.VERTICAL);
        m_panel.setGravity(Gravity.CENTER);
        m_panel.setPadding(40, 40, 40, 40);
        m_panel.addView(new ProgressBar(context));
        m_label = new TextView(context);
        m_label.setTextColor(Color.WHITE);
        m_panel.addView(m_label);
        setBackgroundColor(Color.DKGRAY);
        m_dialog.setContentView(m_panel);
        if (m_dialog.getWindow() != null) {
            m_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /**
     * The style is ignored, and the spinner is always a default ProgressBar.
     */
    public KProgressHUD setStyle(Style style) {
        return this;
    }

    public KProgressHUD setLabel(String label) {
        m_label.setText(label);
        return this;
    }

    public KProgressHUD setBackgroundColor(int color) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(20);
        m_panel.setBackground(background);
        return this;
    }

    /**
     * Ignored, unlike the library, where this changes the spinner speed.
     */
    public KProgressHUD setAnimationSpeed(int speed) {
        return this;
    }

    public KProgressHUD show() {
        m_dialog.show();
        return this;
    }

    public void dismiss() {
        if (m_dialog.isShowing()) {
            m_dialog.dismiss();
        }
    }
}
