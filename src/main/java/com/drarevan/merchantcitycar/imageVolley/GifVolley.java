/*
 * Thin fluent wrapper over Universal Image Loader. with initializes the library singleton once
 * with a default configuration, and getImageLoader hands out one shared Loader. Each load call
 * builds a Request, whose into starts an asynchronous display. Every request carries one of two
 * shared option sets, and both cache in memory and on disk.
 */
package com.drarevan.merchantcitycar.imageVolley;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * 网络图片加载：GifVolley.with(context).getImageLoader().load(url).into(imageView)，
 * 由 universal-image-loader 异步下载并缓存
 */
public class GifVolley {
    private static final GifVolley INSTANCE = new GifVolley();
    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();
    private static final DisplayImageOptions CIRCLE_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).displayer(new CircleBitmapDisplayer()).build();
    private final Loader loader = new Loader();

    public static GifVolley with(Context context) {
        // Initialization happens once per process and later calls skip it, so the first caller's
        // application context decides the configuration.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return INSTANCE;
    }

    public Loader getImageLoader() {
        return loader;
    }

    public static class Loader {
        public Request load(String url) {
            return new Request(url, OPTIONS);
        }

        //circle 为 true 时把图片裁成圆形
        public Request loadCircle(String url, boolean circle) {
            // Circular cropping changes only the displayer; both choices share the same caching.
            return new Request(url, circle ? CIRCLE_OPTIONS : OPTIONS);
        }
    }

    public static class Request {
        private final String url;
        private final DisplayImageOptions options;

        Request(String url, DisplayImageOptions options) {
            this.url = url;
            this.options = options;
        }

        public void into(ImageView imageView) {
            // Returns at once; the image is fetched or read from cache and set on the view later.
            ImageLoader.getInstance().displayImage(url, imageView, options);
        }
    }
}
