// Replacement for CustomAlertDialogue (stream.customalert), which no registry here serves: a dialog
// with a title, a message and up to two buttons that call back.
package stream.customalert;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class CustomAlertDialogue {
    public enum Style {
        DIALOGUE
    }

    public interface OnPositiveClicked {
        void OnClick(View view, Dialog dialog);
    }

    public interface OnNegativeClicked {
        void OnClick(View view, Dialog dialog);
    }

    private final Dialog m_dialog;

    private CustomAlertDialogue(final Builder builder) {
        m_dialog = new Dialog(builder.m_activity);
        m_dialog.setCancelable(builder.m_cancelable);
        LinearLayout layout = new LinearLayout(builder.m_activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(40, 40, 40, 40);
        TextView title = new TextView(builder.m_activity);
        title.setText(builder.m_title);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        layout.addView(title);
        TextView message = new TextView(builder.m_activity);
        message.setText(builder.m_message);
        layout.addView(message);
        if (builder.m_negativeText != null) {
            Button negative = button(builder, builder.m_negativeText, builder.m_negativeColor, null);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (builder.m_onNegative != null) builder.m_onNegative.OnClick(view, m_dialog);
                    else m_dialog.dismiss();
                }
            });
            layout.addView(negative);
        }
        if (builder.m_positiveText != null) {
            Button positive = button(builder, builder.m_positiveText, builder.m_positiveColor, builder.m_positiveTypeface);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (builder.m_onPositive != null) builder.m_onPositive.OnClick(view, m_dialog);
                    else m_dialog.dismiss();
                }
            });
            layout.addView(positive);
        }
        m_dialog.setContentView(layout);
    }

    private static Button button(Builder builder, String text, int colorRes, Typeface typeface) {
        Button button = new Button(builder.m_activity);
        button.setText(text);
        if (colorRes != 0) button.setTextColor(ContextCompat.getColor(builder.m_activity, colorRes));
        if (typeface != null) button.setTypeface(typeface);
        return button;
    }

    public void show() {
        m_dialog.show();
    }

    public static class Builder {
        private final Activity m_activity;
        private boolean m_cancelable = true;
        private String m_title = "";
        private String m_message = "";
        private String m_positiveText;
        private int m_positiveColor;
        private Typeface m_positiveTypeface;
        private OnPositiveClicked m_onPositive;
        private String m_negativeText;
        private int m_negativeColor;
        private OnNegativeClicked m_onNegative;

        public Builder(Activity activity) {
            m_activity = activity;
        }

        public Builder setStyle(Style style) {
            // The style is ignored and every dialog gets one plain layout, unlike the library,
            // which lays out each style differently.
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            m_cancelable = cancelable;
            return this;
        }

        public Builder setTitle(String title) {
            m_title = title;
            return this;
        }

        public Builder setMessage(String message) {
            m_message = message;
            return this;
        }

        public Builder setPositiveText(String text) {
            m_positiveText = text;
            return this;
        }

        public Builder setPositiveColor(int colorRes) {
            m_positiveColor = colorRes;
            return this;
        }

        public Builder setPositiveTypeface(Typeface typeface) {
            m_positiveTypeface = typeface;
            return this;
        }

        public Builder setOnPositiveClicked(OnPositiveClicked listener) {
            m_onPositive = listener;
            return this;
        }

        public Builder setNegativeText(String text) {
            m_negativeText = text;
            return this;
        }

        public Builder setNegativeColor(int colorRes) {
            m_negativeColor = colorRes;
            return this;
        }

        public Builder setOnNegativeClicked(OnNegativeClicked listener) {
            m_onNegative = listener;
            return this;
        }

        /** The dialog shows over the activity's own window; the view is not needed for that. */
        public Builder setDecorView(View decorView) {
            return this;
        }

        public CustomAlertDialogue build() {
            return new CustomAlertDialogue(this);
        }
    }
}
