/*
 * Shrinks a bitmap to fit a bounding box and leaves one that already fits untouched.
 */
package com.dalrivel.ordering.helper;

import android.graphics.Bitmap;

public class ImageHelper {
    /**
     * Scales the photo down to fit maxWidth by maxHeight, keeping its proportions; a smaller photo
     * is kept as it is. Null stays null.
     */
    public static Bitmap getPhoto(Bitmap photo, int maxWidth, int maxHeight) {
        if (photo == null)
            return null;
        // The smaller ratio makes both sides fit: 4000×3000 into 1000×1000 gives min(0.25, 0.333)
        // = 0.25, so the result is 1000×750.
        float scale = Math.min((float) maxWidth / photo.getWidth(), (float) maxHeight / photo.getHeight());
        if (scale >= 1)
            return photo;
        return Bitmap.createScaledBitmap(photo, Math.round(photo.getWidth() * scale), Math.round(photo.getHeight() * scale), true);
    }
}
