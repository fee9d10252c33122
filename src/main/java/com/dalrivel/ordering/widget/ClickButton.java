/*
 * Text view used as a button. When its XML sets no android:textColor, it falls back to the
 * R.drawable.btn_text color state list.
 */
package com.dalrivel.ordering.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.dalrivel.ordering.R;

public class ClickButton extends AppCompatTextView {
    public ClickButton(Context context) {
        super(context);
    }

    public ClickButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTextColor(context, attrs);
    }

    public ClickButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTextColor(context, attrs);
    }

    private void applyTextColor(Context context, AttributeSet attrs) {

        // Reads the raw attribute from the android namespace, and a missing attribute gives null,
        // which selects the fallback. The one-argument constructor has no attributes and skips
        // this.
        String textColorValue = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textColor");

        if (textColorValue == null || textColorValue.equals(""))
            setTextColor(context.getResources().getColorStateList(R.drawable.btn_text));
    }
}
