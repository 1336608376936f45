package com.priledor.style.picscollage;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * The app's image loader: shows an image from a URI ("http://", "file://", "assets://",
 * "drawable://", or a plain file path) in a view, or loads it as a bitmap, with the app's options
 * and listeners. Loading, caching and decoding are Universal Image Loader's; init must come first.
 */
public final class ImageLoader2 {
    private static volatile ImageLoader2 instance;

    public ImageLoaderConfig config;

    private ImageLoader2() {
    }

    public static ImageLoader2 getInstance() {
        if (instance == null) {
            synchronized (ImageLoader2.class) {
                if (instance == null) {
                    instance = new ImageLoader2();
                }
            }
        }
        return instance;
    }

    public synchronized void init(ImageLoaderConfig config) {
        this.config = config;
        ImageLoader.getInstance().init(config.configuration);
    }

    public void displayImage(String uri, ImageViewAware imageAware, ImageOptions2 options, ImageSize targetSize, ImageLoadListener2 listener) {
        ImageView view = imageAware.getWrappedView();
        if (view == null) {
            return;
        }
        com.nostra13.universalimageloader.core.imageaware.ImageViewAware target =
                new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(view);
        com.nostra13.universalimageloader.core.assist.ImageSize size = targetSize == null
                ? null : new com.nostra13.universalimageloader.core.assist.ImageSize(targetSize.getWidth(), targetSize.getHeight());
        ImageLoader.getInstance().displayImage(toUri(uri), target, toDisplayImageOptions(options), size, toListener(listener), null);
    }

    public void displayImage(String uri, ImageViewAware imageAware, ImageOptions2 options, ImageLoadListener2 listener) {
        displayImage(uri, imageAware, options, null, listener);
    }

    public void displayImage(String uri, ImageView view, ImageOptions2 options, ImageLoadListener2 listener) {
        displayImage(uri, new ImageViewAware(view), options, null, listener);
    }

    public void displayImage(String uri, ImageViewAware imageAware, DisplayOptions options, ImageLoadListener2 listener) {
        ImageView view = imageAware.getWrappedView();
        if (view == null) {
            return;
        }
        ImageLoader.getInstance().displayImage(toUri(uri), new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(view),
                toDisplayImageOptions(options), toListener(listener));
    }

    public void displayImage(String uri, ImageView view, DisplayOptions options) {
        displayImage(uri, new ImageViewAware(view), options, null);
    }

    public void displayImageInto(String uri, ImageViewAware imageAware, ImageOptions2 options, ImageLoadListener2 listener) {
        displayImage(uri, imageAware, options, null, listener);
    }

    /** Loads on the calling thread; null when the image can't be had. */
    public Bitmap loadImageSync(String uri, ImageOptions2 options) {
        return ImageLoader.getInstance().loadImageSync(toUri(uri), toDisplayImageOptions(options));
    }

    public Bitmap loadBitmap(String uri, ImageOptions2 options) {
        return loadImageSync(uri, options);
    }

    public void clearMemoryCache() {
        ImageLoader.getInstance().clearMemoryCache();
    }

    // A plain absolute path is a file.
    private static String toUri(String uri) {
        if (uri != null && uri.startsWith("/")) {
            return ImageSource2.ImageSourceType.FILE.wrap(uri);
        }
        return uri;
    }

    static DisplayImageOptions toDisplayImageOptions(final ImageOptions2 options) {
        if (options == null) {
            return null;
        }
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(options.cacheInMemory)
                .cacheOnDisk(options.cacheOnDisk)
                .imageScaleType(toScaleType(options.scaleType))
                .decodingOptions(options.bitmapLoadOptions)
                .considerExifParams(options.considerExif)
                .displayer(new BitmapDisplayer() {
                    @Override
                    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                        View view = imageAware.getWrappedView();
                        if (view instanceof ImageView) {
                            options.displayer.display(bitmap, new ImageViewAware((ImageView) view));
                        }
                    }
                });
        if (options.placeholder != null) {
            builder.showImageOnLoading(options.placeholder);
        } else if (options.placeholderResId != 0) {
            builder.showImageOnLoading(options.placeholderResId);
        }
        return builder.build();
    }

    private static DisplayImageOptions toDisplayImageOptions(DisplayOptions options) {
        if (options == null) {
            return null;
        }
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(options.cacheInMemory)
                .cacheOnDisk(options.cacheOnDisk)
                .imageScaleType(toScaleType(options.scaleType));
        if (options.loadingImage != null) {
            builder.showImageOnLoading(new BitmapDrawable(AppContext.getContext().getResources(), options.loadingImage));
        } else if (options.loadingImageRes != 0) {
            builder.showImageOnLoading(options.loadingImageRes);
        }
        return builder.build();
    }

    private static com.nostra13.universalimageloader.core.assist.ImageScaleType toScaleType(ImageScaleType scaleType) {
        if (scaleType == null) {
            return com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_POWER_OF_2;
        }
        switch (scaleType) {
            case SAMPLED:
                return com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT;
            case SCALED:
                return com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY;
            case EXACTLY:
                return com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY_STRETCHED;
            default:
                return com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_POWER_OF_2;
        }
    }

    private static ImageLoadingListener toListener(final ImageLoadListener2 listener) {
        if (listener == null) {
            return null;
        }
        return new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.onLoadingStarted(view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                listener.onLoadingFailed(imageUri, view);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onLoadingCancelled(view);
            }
        };
    }
}
