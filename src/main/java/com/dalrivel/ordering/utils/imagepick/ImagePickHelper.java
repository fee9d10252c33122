/*
 * Starts an image pick for a host fragment or activity. Each overload first calls
 * ImagePickHelperFragment.start with the host and request code. It then shows an
 * ImageSourcePickDialogFragment on the host's fragment manager, with a listener that wraps the
 * helper fragment it got back. The helper must exist before the dialog because the listener is
 * built from it.
 */
package com.dalrivel.ordering.utils.imagepick;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dalrivel.ordering.utils.imagepick.fragment.ImagePickHelperFragment;
import com.dalrivel.ordering.utils.imagepick.fragment.ImageSourcePickDialogFragment;

public class ImagePickHelper {
    public void pickAnImage(Fragment fragment, int requestCode) {
        ImagePickHelperFragment imagePickHelperFragment = ImagePickHelperFragment.start(fragment, requestCode);
        // Uses the child fragment manager, so the dialog belongs to the given fragment rather than
        // its activity.
        showImageSourcePickerDialog(fragment.getChildFragmentManager(), imagePickHelperFragment);
    }

    public void pickAnImage(FragmentActivity activity, int requestCode) {
        ImagePickHelperFragment imagePickHelperFragment = ImagePickHelperFragment.start(activity, requestCode);
        showImageSourcePickerDialog(activity.getSupportFragmentManager(), imagePickHelperFragment);
    }

    /**
     * Shared by both overloads, which differ only in the fragment manager and host they pass here.
     */
    private void showImageSourcePickerDialog(@NonNull FragmentManager fragmentManager, @NonNull ImagePickHelperFragment imagePickHelperFragment) {
        ImageSourcePickDialogFragment.show(fragmentManager, new ImageSourcePickDialogFragment.LoggableActivityImageSourcePickedListener(imagePickHelperFragment));
    }
}
