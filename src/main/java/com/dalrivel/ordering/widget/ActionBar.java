/*
 * Custom title bar that inflates R.layout.action_bar into itself and takes its title, left and
 * right icons and icon tints from the ActionBar styleable attributes. Each side has a button
 * container and an icon, and taps on either one go through onClick to a single listener that hears
 * only "left" or "right". The title and each button's visibility can be changed after
 * construction.
 */
package com.dalrivel.ordering.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrivel.ordering.R;

public class ActionBar extends LinearLayout implements View.OnClickListener {

    ImageView icLeft, icRight;
    TextView lblTitle;
    LinearLayout btnLeft, btnRight;
    /**
     * Null until setOnClickListener is called, and clicks before then are ignored.
     */
    OnClickListener m_listener = null;

    public ActionBar(Context context) {
        this(context, null);
    }

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ActionBar, 0, 0);
        String strTitle = a.getString(R.styleable.ActionBar_title);
        // -1 is returned when ic_left or ic_right is not set, and the checks below then skip
        // setImageResource for that side.
        int leftImageRscId = a.getResourceId(R.styleable.ActionBar_ic_left, -1);
        int rightImageRscId = a.getResourceId(R.styleable.ActionBar_ic_right, -1);
        ColorStateList leftTintColorStateList = a.getColorStateList(R.styleable.ActionBar_ic_left_tint);
        ColorStateList rightTintColorStateList = a.getColorStateList(R.styleable.ActionBar_ic_right_tint);
        // Recycled once every value has been read, and the TypedArray must not be used after this.
        a.recycle();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the returned view is this ActionBar itself and the lookups
        // below search its children.
        View view = inflater.inflate(R.layout.action_bar, this, true);
        btnLeft = view.findViewById(R.id.btn_left);
        icLeft = view.findViewById(R.id.ic_left);
        lblTitle = view.findViewById(R.id.lbl_title);
        btnRight = view.findViewById(R.id.btn_right);
        icRight = view.findViewById(R.id.ic_right);

        lblTitle.setText(strTitle);
        if (leftImageRscId > -1) {
            icLeft.setImageResource(leftImageRscId);
        }
        if (rightImageRscId > -1) {
            icRight.setImageResource(rightImageRscId);
        }

        // setImageTintList exists only from API 21 (Lollipop), so tints are skipped on older
        // devices and when no tint attribute was given.
        if(leftTintColorStateList !=null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            icLeft.setImageTintList(leftTintColorStateList);
        }

        if(rightTintColorStateList !=null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            icRight.setImageTintList(rightTintColorStateList);
        }

        // The container and its icon both get this listener, so a tap on either one counts as a
        // tap on that side.
        btnLeft.setOnClickListener(this);
        icLeft.setOnClickListener(this);

        btnRight.setOnClickListener(this);
        icRight.setOnClickListener(this);
    }

    /**
     * Takes ActionBar.OnClickListener, not View.OnClickListener, so this is an overload and sets
     * no click handler on the bar itself. It replaces any earlier listener, and passing null turns
     * reporting off.
     */
    public void setOnClickListener(OnClickListener listener) {
        m_listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Each side's two ids share one branch, so the container and its icon report the same
        // callback.
        switch (v.getId()){
            case R.id.btn_left:
            case R.id.ic_left:

                if(m_listener !=null){
                    m_listener.onClickedButtonLeft();
                }

                break;

            case R.id.btn_right:
            case R.id.ic_right:

                if(m_listener !=null){
                    m_listener.onClickedButtonRight();
                }

                break;
        }
    }

    //event listener
    public interface OnClickListener {
        void onClickedButtonLeft();

        void onClickedButtonRight();
    }

    public void setTitle(String strTitle) {
        lblTitle.setText(strTitle);
    }

    public void setTitle(int titleId) {
        lblTitle.setText(titleId);
    }

    public void showLeftButton() {
        btnLeft.setVisibility(View.VISIBLE);
    }

    public void hideLeftButton() {
        // GONE also gives up the button's space, unlike INVISIBLE, and showLeftButton brings it
        // back.
        btnLeft.setVisibility(View.GONE);
    }

    public void showRightButton() {
        btnRight.setVisibility(View.VISIBLE);
    }

    public void hideRightButton() {
        btnRight.setVisibility(View.GONE);
    }
}
