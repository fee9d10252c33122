// Replacement for SimpleRatingBar (com.iarcuschin:simpleratingbar), which no registry here serves:
// five stars, as many filled as the rating.
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

public class SimpleRatingBar extends TextView {
    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.rgb(0xF5, 0xA6, 0x23));
        setRating(0);
    }

    public void setRating(float rating) {
        // Whole stars only, unlike the library: 3.5 shows four, and 7 shows five.
        int full = Math.round(Math.max(0, Math.min(5, rating)));
        StringBuilder stars = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            stars.append(i < full ? '\u2605' : '\u2606');
        }
        setText(stars);
    }
}
