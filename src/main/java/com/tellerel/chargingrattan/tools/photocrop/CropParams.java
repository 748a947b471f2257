/*
 * Holds the settings for a photo capture or crop, with a target file URI that is created anew on
 * each refresh.
 */
package com.tellerel.chargingrattan.tools.photocrop;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * 拍照/选图裁剪的参数
 */
public class CropParams {

    private Context context;
    /** 图片保存位置 */
    public Uri uri;
    /** 是否裁剪 */
    public boolean enable = true;
    /** 是否压缩 */
    public boolean compress;

    /**
     * The URI is set once construction finishes, so `CropHelper` can use it right away.
     */
    public CropParams(Context context) {
        this.context = context;
        refreshUri();
    }

    /** 在外部缓存目录新建一个图片文件，相机和裁剪应用可以写入 */
    public void refreshUri() {
        // The millisecond timestamp in the name makes each refresh point to a new file, so results
        // from an earlier capture are not overwritten.
        uri = Uri.fromFile(new File(context.getExternalCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg"));
    }
}
