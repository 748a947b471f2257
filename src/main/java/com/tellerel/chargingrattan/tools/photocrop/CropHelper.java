/*
 * Builds camera and gallery intents and routes activity results for taking, picking and cropping a
 * square photo. Each intent writes its output to the `CropParams` URI. A camera result with
 * cropping enabled is sent on to the system crop action, and the final image is reported back
 * through the handler at that same URI.
 */
package com.tellerel.chargingrattan.tools.photocrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

/**
 * 拍照、选图、裁剪
 */
public class CropHelper {

    /**
     * Callers must start camera intents with `REQUEST_CAMERA`, and `handleResult` uses
     * `REQUEST_CROP` for the crop step, so both codes must stay distinct from other request codes
     * in the calling activity.
     */
    public static final int REQUEST_CROP = 127;
    public static final int REQUEST_CAMERA = 128;

    /**
     * With cropping enabled, the picker is asked to crop in place and write to `params.uri`;
     * otherwise it simply returns the chosen content.
     */
    public static Intent buildGalleryIntent(CropParams params) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        if (params.enable) {
            putCropExtras(intent, params);
        }
        return intent;
    }

    public static Intent buildCameraIntent(CropParams params) {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
    }

    /**
     * Any non-OK result, including a cancelled crop, ends in `onCancel`. Result codes other than
     * the two constants are otherwise ignored.
     */
    public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            handler.onCancel();
            return;
        }
        CropParams params = handler.getCropParams();
        // The camera has written the full photo to `params.uri`, so the crop reads that file and
        // overwrites it with the 300x300 crop.
        if (requestCode == REQUEST_CAMERA && params.enable) {
            Intent intent = new Intent("com.android.camera.action.CROP").setDataAndType(params.uri, "image/*");
            handler.handleIntent(putCropExtras(intent, params), REQUEST_CROP);
        } else if (requestCode == REQUEST_CAMERA || requestCode == REQUEST_CROP) {
            handler.onPhotoCropped(params.uri);
            if (params.compress) {
                // No compression happens in this class; `onCompressed` gets the same URI just
                // after `onPhotoCropped`.
                handler.onCompressed(params.uri);
            }
        }
    }

    private static Intent putCropExtras(Intent intent, CropParams params) {
        // Requests a 1:1 crop scaled to 300x300 JPEG, written to the URI rather than returned as
        // intent data.
        return intent.putExtra("crop", "true")
                .putExtra("aspectX", 1)
                .putExtra("aspectY", 1)
                .putExtra("outputX", 300)
                .putExtra("outputY", 300)
                .putExtra("scale", true)
                .putExtra("return-data", false)
                .putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
                .putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
    }
}
