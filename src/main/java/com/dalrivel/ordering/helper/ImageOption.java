/*
 * Holds one shared set of Universal Image Loader display options and one loading listener, both
 * built once in the private constructor and read through the static option() and
 * animateFirstListener() shortcuts. The options cache images in memory and on disk, respect EXIF
 * orientation, and draw images as circles with a white border of width 5. The listener fades an
 * image in only the first time its URI finishes loading.
 */
package com.dalrivel.ordering.helper;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageOption {

    private DisplayImageOptions displayImageOptions;
    private ImageLoadingListener animateFirstListener;

    private ImageOption() {

        animateFirstListener = new AnimateFirstDisplayListener();

        displayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new CircleBitmapDisplayer(Color.WHITE, 5))
                .build();
    }

    private static ImageOption instance;
    public static ImageOption getInstance() {
        if (instance == null)
            instance = new ImageOption();
        return instance;
    }

    public static DisplayImageOptions option() {
        return ImageOption.getInstance().getDisplayImageOptions();
    }

    public static ImageLoadingListener animateFirstListener() {
        return ImageOption.getInstance().getAnimateFirstListener();
    }

    private DisplayImageOptions getDisplayImageOptions() {
        return displayImageOptions;
    }

    private ImageLoadingListener getAnimateFirstListener() {
        return animateFirstListener;
    }

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Shared by every listener instance and wrapped in a synchronized list; URIs are only
         * added, so it grows by one for each distinct image.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // With a null bitmap nothing is animated or recorded.
            if (loadedImage != null) {
                // The view must be an ImageView; anything else makes the cast throw
                // ClassCastException.
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // A URI seen for the first time fades in over 500 ms; later loads of the same
                    // URI appear at once.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
