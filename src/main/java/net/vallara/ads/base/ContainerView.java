package net.vallara.ads.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The slot views an ad container fills with the ad's icon and main image. Each holds one
 * ImageView and loads the ad's image address into it off the main thread.
 */
public class ContainerView {

    static class AdImageView extends FrameLayout {
        private final ImageView imageView;
        private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
        private String loadingUrl;
        private View customView;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        AdImageView(Context context, AttributeSet attrs) {
            super(context, attrs);
            imageView = new ImageView(context);
            addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        public final ImageView getImageView() {
            return imageView;
        }

        /**
         * Shows a view the ad network draws itself (its media or icon view) in place of the
         * image; null goes back to the image.
         */
        public final void setCustomView(View view) {
            if (customView != null) {
                removeView(customView);
            }
            customView = view;
            imageView.setVisibility(view == null ? VISIBLE : GONE);
            if (view != null) {
                addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        public final void setBitmapConfig(Bitmap.Config config) {
            this.bitmapConfig = config;
        }

        public final void setImageViewScaleType(ImageView.ScaleType scaleType) {
            imageView.setScaleType(scaleType);
        }

        /**
         * Loads an http(s) address or a file path. Only the last address asked for is shown: a
         * slower earlier load that ends later is dropped. An empty address clears the image.
         */
        public final void loadImage(Context context, final String url) {
            loadingUrl = url;
            if (TextUtils.isEmpty(url)) {
                imageView.setImageDrawable(null);
                return;
            }
            final Bitmap.Config config = bitmapConfig;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = decode(url, config);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (url.equals(loadingUrl) && bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }, "AdImageLoad").start();
        }

        static Bitmap decode(String url, Bitmap.Config config) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = config;
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                return BitmapFactory.decodeFile(url, options);
            }
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                InputStream in = connection.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
                in.close();
                return bitmap;
            } catch (Exception e) {
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    public static class AcbNativeAdIconView extends AdImageView {
        public AcbNativeAdIconView(Context context) {
            super(context, null);
        }

        public AcbNativeAdIconView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }

    public static class AcbNativeAdPrimaryView extends AdImageView {
        public AcbNativeAdPrimaryView(Context context) {
            super(context, null);
        }

        public AcbNativeAdPrimaryView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
