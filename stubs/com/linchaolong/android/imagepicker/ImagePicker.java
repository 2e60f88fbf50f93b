/*
 * Stand-in for the ImagePicker library (not served by Maven Central): picks an image from the
 * gallery with the system's pick activity and hands its Uri to the callback. This stand-in
 * doesn't crop.
 */
package com.linchaolong.android.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class ImagePicker {

    private static final int REQUEST_PICK_IMAGE = 0x1201;

    private boolean cropImage;
    private Callback callback;

    public static abstract class Callback {

        public abstract void onPickImage(Uri imageUri);
    }

    public void setCropImage(boolean cropImage) {
        this.cropImage = cropImage;
    }

    public void startGallery(Activity activity, Callback callback) {
        this.callback = callback;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    /** To be called from the activity's onActivityResult; passes a picked image on to the callback. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null
                && data.getData() != null && callback != null) {
            callback.onPickImage(data.getData());
        }
    }
}
