/*
 * Decodes the image behind a content or file URI into a `Bitmap`.
 */
package com.tellerel.chargingrattan.tools.photocrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

/**
 * 图片工具
 */
public class BitmapUtil {

    /** 读取uri对应的图片，失败返回null */
    public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                // Closing in `finally` releases the stream even when decoding throws. Any
                // exception from opening, decoding or closing is logged and turned into a null
                // result.
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
