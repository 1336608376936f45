package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The app's image loader shows a photo from a file path in its view. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoader2Test {

    @Test
    public void aPhotoFromAPlainPathLandsInTheView() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        ImageLoaderConfig.Builder builder = new ImageLoaderConfig.Builder(app);
        builder.taskExecutor = DefaultConfigurationFactory.createExecutor(builder.threadPoolSize, builder.threadPriority, builder.tasksProcessingType);
        builder.cachedTaskExecutor = DefaultConfigurationFactory.createExecutor(builder.threadPoolSize, builder.threadPriority, builder.tasksProcessingType);
        builder.memoryCache = DefaultConfigurationFactory.createMemoryCache(app, 0);
        builder.diskCache = DefaultConfigurationFactory.createDiskCache(app, DefaultConfigurationFactory.createFileNameGenerator(), 0, 0);
        builder.downloader = new BaseImageDownloader(app);
        builder.decoder = DefaultConfigurationFactory.createImageDecoder(false);
        ImageLoader2.getInstance().init(new ImageLoaderConfig(builder));

        File photo = new File(app.getCacheDir(), "photo.png");
        Bitmap source = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ImageView view = new ImageView(app);
        final List<Bitmap> loaded = new ArrayList<>();
        ImageOptions2.BitmapLoadOptionsBuilder options = new ImageOptions2.BitmapLoadOptionsBuilder();
        options.cacheInMemory = true;
        ImageLoader2.getInstance().displayImage(photo.getAbsolutePath(), new ImageViewAware(view), options.build(),
                new ImageLoadListener2() {
                    @Override
                    public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
                        loaded.add(loadedImage);
                    }
                });
        for (int i = 0; i < 500 && loaded.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, loaded.size());
        assertEquals(40, loaded.get(0).getWidth());
        assertNotNull(view.getDrawable());
        assertEquals(loaded.get(0), ((BitmapDrawable) view.getDrawable()).getBitmap());
    }
}
