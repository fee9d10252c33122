/*
 * An image button that carries its visibility over to every sibling in the same parent whose
 * labelFor is this button's id, so a caption laid over it appears and disappears with it. The
 * constructors only pass through to the AppCompat base.
 */
package com.dalrivel.ordering.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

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

    /** The word that the layout lays over this button (android:labelFor) shows and hides with it. */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Before the view is attached, getParent() is null, so only the button itself changes.
        if (getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) getParent();
            for (int i = 0; i < parent.getChildCount(); i++) {
                if (parent.getChildAt(i).getLabelFor() == getId()) parent.getChildAt(i).setVisibility(visibility);
            }
        }
    }
}
