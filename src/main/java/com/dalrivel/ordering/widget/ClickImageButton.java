package com.dalrivel.ordering.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

public class ClickImageButton extends AppCompatImageButton {
    public ClickImageButton(Context context) {
        super(context);
    }

    public ClickImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
