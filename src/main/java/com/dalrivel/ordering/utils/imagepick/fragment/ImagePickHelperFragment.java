/*
 * Runs one image pick without a view. start adds the fragment to the host's fragment manager, pick
 * launches the camera or the gallery, and onActivityResult turns the result into a file in the
 * app's cache. The host hears the outcome through OnImagePickedListener: onImagePicked with the
 * file, onImagePickClosed when the user backs out, or onImagePickError. The caller's request code
 * travels in the arguments to every callback, while the activity codes 1 and 2 stay internal.
 */
package com.dalrivel.ordering.utils.imagepick.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dalrivel.ordering.utils.UriUtil;
import com.dalrivel.ordering.utils.imagepick.OnImagePickedListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A fragment without a view that starts the camera or the gallery and hands the picked image, as a
 * file, to its host (the parent fragment or the activity), which implements OnImagePickedListener.
 */
public class ImagePickHelperFragment extends Fragment {
    private static String TAG = "ImagePickHelperFragment";
    private static String REQUEST_CODE = "request_code";
    /**
     * Set in pick for the camera and in onActivityResult for the gallery.
     */
    private File m_file;

    public static ImagePickHelperFragment start(Fragment host, int requestCode) {
        // Adding through the child manager makes host the parent fragment, which listener() looks
        // for first.
        return start(host.getChildFragmentManager(), requestCode);
    }

    public static ImagePickHelperFragment start(FragmentActivity host, int requestCode) {
        return start(host.getSupportFragmentManager(), requestCode);
    }

    private static ImagePickHelperFragment start(FragmentManager manager, int requestCode) {
        ImagePickHelperFragment fragment = new ImagePickHelperFragment();
        Bundle args = new Bundle();
        args.putInt(REQUEST_CODE, requestCode);
        fragment.setArguments(args);
        // commitNow attaches the fragment before it is returned, so the caller can call pick right
        // away.
        manager.beginTransaction().add(fragment, TAG).commitNow();
        return fragment;
    }

    private int requestCode() {
        return getArguments().getInt(REQUEST_CODE);
    }

    private OnImagePickedListener listener() {
        if (getParentFragment() instanceof OnImagePickedListener)
            return (OnImagePickedListener) getParentFragment();
        return (OnImagePickedListener) getActivity();
    }

    void pick(boolean isCamera) {
        try {
            if (isCamera) {
                m_file = UriUtil.createTmpFileForPic();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full photo to this URI, so m_file already holds the image
                // when the result arrives.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtil.fromFile(requireContext(), m_file));
                startActivityForResult(intent, 1);
            } else {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
            }
        } catch (Exception e) {
            listener().onImagePickError(requestCode(), e);
        }
    }

    void close() {
        listener().onImagePickClosed(requestCode());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceling either app, or any other non-OK result, is reported as closed, not as an
        // error.
        if (resultCode != Activity.RESULT_OK) {
            close();
            return;
        }
        try {
            // Codes here are the internal 1 and 2. The gallery returns only a content URI, so it
            // is copied into a new cache file to give the host a File in both cases.
            if (requestCode == 2) {
                m_file = UriUtil.createTmpFileForPic();
                copy(data.getData(), m_file);
            }
            listener().onImagePicked(requestCode(), m_file);
        } catch (Exception e) {
            listener().onImagePickError(requestCode(), e);
        }
    }

    private void copy(Uri uri, File file) throws Exception {
        try (InputStream in = requireContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        }
    }
}
