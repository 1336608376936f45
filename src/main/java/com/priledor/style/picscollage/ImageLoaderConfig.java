package com.priledor.style.picscollage;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.ImageDecoder;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.concurrent.Executor;

/**
 * The image loader's setup: caches, thread pools, downloader, decoder and the default options.
 * The application fills a Builder and ImageLoader2.init takes the result; the loading itself is
 * Universal Image Loader's.
 */
public final class ImageLoaderConfig {
    public final Context context;
    public final MemoryCache memoryCache;
    public final DiskCache diskCache;
    public final ImageOptions2 defaultOptions;
    final ImageLoaderConfiguration configuration;

    public ImageLoaderConfig(Builder builder) {
        context = builder.context;
        memoryCache = builder.memoryCache;
        diskCache = builder.diskCache;
        defaultOptions = builder.defaultOptions;
        ImageLoaderConfiguration.Builder uil = new ImageLoaderConfiguration.Builder(builder.context)
                .taskExecutor(builder.taskExecutor)
                .taskExecutorForCachedImages(builder.cachedTaskExecutor)
                .memoryCache(builder.memoryCache)
                .diskCache(builder.diskCache)
                .imageDownloader(builder.downloader)
                .imageDecoder(builder.decoder)
                .defaultDisplayImageOptions(ImageLoader2.toDisplayImageOptions(builder.defaultOptions));
        if (builder.writeLogs) {
            uil.writeDebugLogs();
        }
        configuration = uil.build();
    }

    public static final class Builder {
        public final Context context;
        public ImageOptions2 defaultOptions;
        public MemoryCache memoryCache;
        public int memoryCacheSize;
        public Executor taskExecutor;
        public Executor cachedTaskExecutor;
        public boolean customExecutor;
        public boolean customCachedExecutor;
        public int threadPoolSize = 3;
        public int threadPriority = Thread.NORM_PRIORITY - 2;
        public QueueProcessingType tasksProcessingType = QueueProcessingType.FIFO;
        public DiskCache diskCache;
        public FileNameGenerator fileNameGenerator;
        public long diskCacheSize;
        public int diskCacheFileCount;
        public boolean denyMultipleSizesInMemory;
        public ImageDownloader downloader;
        public ImageDecoder decoder;
        public boolean writeLogs;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }
    }
}
