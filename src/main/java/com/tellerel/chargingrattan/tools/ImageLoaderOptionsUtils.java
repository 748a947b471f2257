/*
 * Builds Universal Image Loader display options with the given placeholder drawables, caching
 * images in memory and on disk.
 */
package com.tellerel.chargingrattan.tools;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 图片加载显示配置
 */
public class ImageLoaderOptionsUtils {

    /**
     * The three ids are drawable resources shown while loading, for an empty URI, and on failure.
     */
    public static DisplayImageOptions getDisplayImageOptions(int onLoading, int forEmptyUri, int onFail) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(onLoading)
                .showImageForEmptyUri(forEmptyUri)
                .showImageOnFail(onFail)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }
}
