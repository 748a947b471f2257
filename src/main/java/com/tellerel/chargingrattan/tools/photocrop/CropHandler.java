/*
 * Callbacks for a crop flow: supplies CropParams, then receives the cropped or compressed Uri,
 * cancellation or failure.
 */
package com.tellerel.chargingrattan.tools.photocrop;

import android.content.Intent;
import android.net.Uri;

public interface CropHandler {
	CropParams getCropParams();
	void onPhotoCropped(Uri uri);
	void onCompressed(Uri uri);
	void onCancel();
	void onFailed(String message);
	void handleIntent(Intent intent, int requestCode);
}
