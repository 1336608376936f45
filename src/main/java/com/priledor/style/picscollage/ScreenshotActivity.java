/*
 * Takes one screenshot through the MediaProjection API and saves it as a JPEG, then plays a
 * preview animation before closing. onCreate asks for capture permission, and onActivityResult
 * stores the granted result, builds the projection, and mirrors the screen into an ImageReader
 * through a virtual display. captureScreenshot then takes the latest frame, strips row padding,
 * writes the file, and shows a ScreenshotPreview overlay with two animations played in sequence,
 * handing finish to the set's listener. The projection must exist before the virtual display is
 * made, and the reader must have a frame before capture. onPause releases the virtual display, and
 * onDestroy stops the projection and closes the reader.
 */
package com.priledor.style.picscollage;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ScreenshotActivity extends Activity {

    /**
     * Screen density and size used for both the ImageReader and the virtual display, so each frame
     * matches the reader's buffers.
     */
    private int densityDpi;
    private int width, height;
    private MediaProjection projection;
    private MediaProjectionManager projectionManager;
    private ImageReader imageReader;
    private VirtualDisplay virtualDisplay;
    /**
     * The permission result and its intent, kept so setUpMediaProjection can build the projection
     * from them.
     */
    private int resultCode;
    private Intent projectionIntent;

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources3.LayoutRes.screen_cap_activity);

        WindowManager windowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);

        width = ScreenUtils2.getScreenWidth(this);
        height = ScreenUtils2.getFullScreenHeight(this);

        // The RGBA_8888 format matches the byte order that an ARGB_8888 Bitmap copies from a
        // buffer. Two images may be held at once.
        densityDpi = dm.densityDpi;
        // 由 imageReader 接收虚拟显示的画面
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);

        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        // Reuses a projection or a stored permission result if one is held. Otherwise it asks the
        // user, and the answer returns to onActivityResult with request code 0.
        if (projection != null){
            createVirtualDisplay();
            captureScreenshot();
        } else if (resultCode != 0 && projectionIntent != null) {
            setUpMediaProjection();
            createVirtualDisplay();
            captureScreenshot();
        } else {
            startActivityForResult(projectionManager.createScreenCaptureIntent(), 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            // Projection, then virtual display, is the required order, because
            // createVirtualDisplay calls into the projection.
            if (resultCode == Activity.RESULT_OK) {
                this.resultCode = resultCode;
                projectionIntent = data;

                setUpMediaProjection();
                createVirtualDisplay();
                // 等待虚拟显示输出第一帧
                new Handler().postDelayed(() -> captureScreenshot(), 200);
                Analytics.logEvent("AssistiveKey_screenshot_permission","value", "yes");
                return;
            } else if(resultCode == Activity.RESULT_CANCELED) {
                Analytics.logEvent("AssistiveKey_screenshot_permission","value", "no");
            }
            finish();
            AssistiveKeyManager.getInstance().showBallView(false);
        }


    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void captureScreenshot() {
        // Returns null when no frame has arrived yet. The capture then runs again once the reader
        // has a frame.
        Image image = imageReader.acquireLatestImage();
        // The listener removes itself before retrying, so each empty read triggers exactly one
        // more attempt. The Handler runs it on the calling thread's looper.
        if (image == null) {
            imageReader.setOnImageAvailableListener(reader -> {
                reader.setOnImageAvailableListener(null, null);
                captureScreenshot();
            }, new Handler());
            return;
        }
        int width = image.getWidth();
        int height = image.getHeight();

        final Image.Plane[] planes = image.getPlanes();
        final ByteBuffer buffer = planes[0].getBuffer();
        // 每行末尾可能有填充字节，先按行宽创建位图，再裁剪到实际宽度
        int pixelStride = planes[0].getPixelStride();
        int rowStride = planes[0].getRowStride();
        // Rows may be longer than the visible width. For example, width 1080, pixelStride 4 and
        // rowStride 4352 give padding 32 and a bitmap width of 1088, which is then cropped back to
        // 1080.
        int rowPadding = rowStride - pixelStride * width;
        int bitmapWidth = width + rowPadding / pixelStride;
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);

        image.close();
        // Names have one-second resolution, so two captures in the same second share a path, and
        // the existing file is reused and overwritten.
        String mImageName = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date());
        String mImagePath = Environment.getExternalStorageDirectory().getPath() + "/Pictures/Screenshots";
        String imagePath = mImagePath + "/" + mImageName + ".jpeg";
        File fileImage = null;
        if (bitmap != null) {
            try {
                fileImage = new File(imagePath);
                // The Screenshots folder may not exist yet.
                fileImage.getParentFile().mkdirs();
                if (!fileImage.exists()) {
                    fileImage.createNewFile();
                }

                FileOutputStream out = new FileOutputStream(fileImage);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();

                final ScreenshotPreview preview = new ScreenshotPreview(this, bitmap);
                Runnable finisher = this::finish;
                preview.display.getRealMetrics(preview.metrics);
                float[] dims = {preview.metrics.widthPixels, preview.metrics.heightPixels};
                // 根据屏幕方向计算需要旋转的角度
                float degrees;
                // Each display rotation maps to the opposite angle. Any rotation other than 0 sets
                // requiresRotation.
                switch (preview.display.getRotation()) {
                    case Surface.ROTATION_90:
                        degrees = 270.0F;
                        break;
                    case Surface.ROTATION_180:
                        degrees = 180.0F;
                        break;
                    case Surface.ROTATION_270:
                        degrees = 90.0F;
                        break;
                    default:
                        degrees = 0.0F;
                        break;
                }
                boolean requiresRotation = degrees > 0.0F;
                if (requiresRotation) {
                    preview.transform.reset();
                    preview.transform.preRotate(-degrees);
                    preview.transform.mapPoints(dims);
                    dims[0] = Math.abs(dims[0]);
                    dims[1] = Math.abs(dims[1]);
                }
                if (preview.bitmap == null) {
                    finisher.run();
                    return;
                }
                // When rotated, the image is redrawn at the origin of a bitmap sized to the real
                // display metrics. The old bitmap is recycled and can no longer be used, so
                // preview.bitmap is replaced by the copy. setBitmap(null) detaches the canvas
                // first.
                if (requiresRotation) {
                    Bitmap screenCopy = Bitmap.createBitmap(preview.metrics.widthPixels,
                            preview.metrics.heightPixels, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(screenCopy);
                    canvas.drawBitmap(preview.bitmap, 0.0F, 0.0F, null);
                    canvas.setBitmap(null);
                    preview.bitmap.recycle();
                    preview.bitmap = screenCopy;
                }
                // Marks the image opaque and asks for it to be prepared before drawing.
                preview.bitmap.setHasAlpha(false);
                preview.bitmap.prepareToDraw();
                int widthPixels = preview.metrics.widthPixels;
                int heightPixels = preview.metrics.heightPixels;
                preview.screenshotView.setImageBitmap(preview.bitmap);
                preview.rootView.requestFocus();
                // Ends any earlier animation set and drops its listeners before a new set replaces
                // it, so old callbacks cannot fire.
                if (preview.animatorSet != null) {
                    preview.animatorSet.end();
                    preview.animatorSet.removeAllListeners();
                }
                preview.windowManager.addView(preview.rootView, preview.layoutParams);

                // 第一段动画：显示截图
                PreviewAnimatorHelper showScaleCurve = new PreviewAnimatorHelper(preview);
                PreviewUpdater showAlphaCurve = new PreviewUpdater(preview);
                ValueAnimator showAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
                // The show step runs from 0 to 1 over 430 ms. Each frame goes to
                // PreviewFrameListener along with the scale and alpha helpers.
                showAnimator.setDuration(430L);
                showAnimator.addListener(new PreviewStartListener(preview));
                showAnimator.addUpdateListener(new PreviewFrameListener(preview, showScaleCurve, showAlphaCurve));

                // 第二段动画：截图移向角落
                ValueAnimator moveAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
                moveAnimator.setStartDelay(500L);
                moveAnimator.addListener(new PreviewEndListener(preview));
                PreviewPositionHelper moveCurve = new PreviewPositionHelper(preview);
                // The target sits 0.55 of the half-size toward the top-left. With widthPixels 1080
                // and bgPadding 20, halfWidth is 520 and x is -520 + 234 = -286.
                float halfWidth = (widthPixels - preview.bgPadding * 2.0F) / 2.0F;
                float halfHeight = (heightPixels - preview.bgPadding * 2.0F) / 2.0F;
                PointF moveTarget = new PointF(-halfWidth + halfWidth * 0.45F, -halfHeight + halfHeight * 0.45F);
                moveAnimator.setDuration(430L);
                moveAnimator.addUpdateListener(new PreviewTranslateListener(preview, moveCurve, moveTarget));

                preview.animatorSet = new AnimatorSet();
                // The move waits its 500 ms start delay after the show step ends. The set's
                // listener receives finisher, which closes the activity.
                preview.animatorSet.playSequentially(showAnimator, moveAnimator);
                preview.animatorSet.addListener(new PreviewCaptureListener(preview, finisher));
                // Queued on the root view after it is added to the window manager.
                preview.rootView.post(new PreviewShutterRunnable(preview));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                finish();
            } catch (IOException e) {
                e.printStackTrace();
                finish();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void createVirtualDisplay() {
        // AUTO_MIRROR copies the default display into the reader's surface at the same size as the
        // reader. No callback or handler is given.
        virtualDisplay = projection.createVirtualDisplay("ScreenCapture",
                width, height, densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                imageReader.getSurface(), null, null);

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setUpMediaProjection() {
        // Keeps a single projection. Repeat calls after the first do nothing.
        if (projection != null) return;
        projection = projectionManager.getMediaProjection(resultCode, projectionIntent);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing the display stops frames flowing into the reader. The null reset lets later
        // pauses skip this step.
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (projection != null) {
            // Stopping ends the capture session. The reader is closed afterwards to free its image
            // buffers.
            projection.stop();
            projection = null;
        }
        if (imageReader != null) {
            imageReader.close();
        }
    }
}
