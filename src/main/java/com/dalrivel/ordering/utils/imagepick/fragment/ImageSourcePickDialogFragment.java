/*
 * Dialog with two choices that reports the user's answer to an ImageSourcePickedListener. The
 * nested listener passes that answer on to ImagePickHelperFragment, turning a choice into pick and
 * a cancel into close.
 */
package com.dalrivel.ordering.utils.imagepick.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Asks whether the image comes from the camera or the gallery.
 */
public class ImageSourcePickDialogFragment extends DialogFragment {
    /**
     * Set by show, the way this dialog is opened; onCreateDialog's click handler and onCancel both
     * call it.
     */
    private ImageSourcePickedListener m_listener;

    public interface ImageSourcePickedListener {
        void onImageSourcePicked(boolean isCamera);

        void onImageSourcePickCanceled();
    }

    public static void show(FragmentManager manager, ImageSourcePickedListener listener) {
        ImageSourcePickDialogFragment fragment = new ImageSourcePickDialogFragment();
        fragment.m_listener = listener;
        fragment.show(manager, "ImageSourcePickDialogFragment");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setItems(new String[]{"Camera", "Gallery"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is "Camera", so which == 0 means camera and any other index means
                        // gallery.
                        m_listener.onImageSourcePicked(which == 0);
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back or a tap outside lands here. Choosing an item dismisses the dialog without calling
        // onCancel, so each showing reports one outcome.
        super.onCancel(dialog);
        m_listener.onImageSourcePickCanceled();
    }

    /**
     * Logs the choice and hands it to the helper fragment.
     */
    public static class LoggableActivityImageSourcePickedListener implements ImageSourcePickedListener {
        private final ImagePickHelperFragment m_fragment;

        public LoggableActivityImageSourcePickedListener(ImagePickHelperFragment fragment) {
            m_fragment = fragment;
        }

        @Override
        public void onImageSourcePicked(boolean isCamera) {
            Log.i("ImagePick", isCamera ? "camera" : "gallery");
            // pick is package-private, reachable because this class shares its package.
            m_fragment.pick(isCamera);
        }

        @Override
        public void onImageSourcePickCanceled() {
            Log.i("ImagePick", "canceled");
            m_fragment.close();
        }
    }
}
