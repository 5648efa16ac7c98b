/*
 * onCreate stores this Application in a static field and sets up the global image loader with an
 * unlimited disk cache, and the request queue is made on first use. getInstance returns null until
 * onCreate has run, so callers such as BusinessUtils need the Application to be up before they
 * queue work.
 */
package com.garsarel.yikeedu.services;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * Application: one Volley queue for the whole app, and the image loader set up once.
 */
public class CusQuesApplication extends Application {

    private static CusQuesApplication instance;

    private RequestQueue mRequestQueue;

    public static CusQuesApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initImageLoader();
    }

    private void initImageLoader() {
        // 图片缓存目录，系统设置中的“清除缓存”统计的就是这个目录
        File cacheDir = StorageUtils.getOwnCacheDirectory(this, "ykocc/cache");
        // UnlimitedDiskCache never evicts files, so the folder only shrinks when it is emptied by
        // hand.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        // 同一进程里再次创建 Application（如测试）时换成本次的配置
        if (imageLoader.isInited()) {
            imageLoader.destroy();
        }
        imageLoader.init(config);
    }

    /**
     * Created lazily from this Application context; later calls return the same queue.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // The tag lets a caller drop all requests of one kind with RequestQueue.cancelAll(tag).
        req.setTag(tag);
        getRequestQueue().add(req);
    }
}
