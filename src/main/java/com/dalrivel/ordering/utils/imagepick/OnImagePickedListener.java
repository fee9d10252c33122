/*
 * Receives an image pick's result, error or close, each tagged with the request code that started
 * it.
 */
package com.dalrivel.ordering.utils.imagepick;

import java.io.File;

public interface OnImagePickedListener {
    void onImagePicked(int requestCode, File imagePickedFile);

    void onImagePickError(int requestCode, Exception error);

    void onImagePickClosed(int requestCode);
}
