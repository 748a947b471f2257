/*
 * Runs once when the app process starts. It turns on push messages, sends custom ones to
 * ChargingPushIntentService, and sets up the shared image loader before any screen uses it.
 */
package com.tellerel.chargingrattan.application;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.tellerel.chargingrattan.service.ChargingPushIntentService;
import com.umeng.message.PushAgent;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        PushAgent.getInstance(this).onAppStart();

        //初始化友盟推送
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable();
        mPushAgent.setDebugMode(true);
        //设置自定义消息处理服务
        mPushAgent.setPushIntentServiceClass(ChargingPushIntentService.class);

        //初始化universalimageloader
        initImageLoader(this);
    }

    /**
     * Static and taking any Context, so it can set up the ImageLoader singleton from outside this
     * class. It must run before images load through ImageLoader.getInstance().
     */
    public static void initImageLoader(Context context) {
        // Memory cache is 5 MB, holding one size per image and decoding cached images to at most
        // 480x800. Disk cache is up to 50 MB and 100 files, named by the MD5 of the URI. Three
        // threads serve the newest request first (LIFO), and downloads use a 5 s connect timeout
        // and a 30 s read timeout.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(5 * 1024 * 1024))
                .memoryCacheSize(5 * 1024 * 1024)
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCacheFileCount(100) // 缓存的文件数量
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(context, 5*1000, 30*1000))
                .build();
        ImageLoader.getInstance().init(config);
    }

}
