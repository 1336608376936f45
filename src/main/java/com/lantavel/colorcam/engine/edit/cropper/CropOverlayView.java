package com.lantavel.colorcam.engine.edit.cropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop window drawn over an image: the area outside the window is shaded, the window has a
 * border, corner marks and guidelines, and its corners, edges and inside can be dragged. The
 * window stays inside the image bounds (boundsPoints, the image corners in view pixels) and,
 * when fixedAspectRatio is set, keeps aspectRatioX:aspectRatioY.
 */
public class CropOverlayView extends View {

    public enum CropShape {
        RECTANGLE, OVAL
    }

    public enum TouchMode {
        OFF, ON_TOUCH, ON
    }

    /** When guidelines show. Stored as 1-based numbers; values() lists them in order. */
    public static final class GuidelinesMode {
        public static final int OFF = 1;
        public static final int ON_TOUCH = 2;
        public static final int ON = 3;
        public static final int DEFAULT = ON_TOUCH;

        private GuidelinesMode() {
        }

        public static int[] values() {
            return new int[]{OFF, ON_TOUCH, ON};
        }
    }

    /** How the cropped result is sized. Stored as 1-based numbers; values() lists them in order. */
    public static final class RequestSizeMode {
        public static final int NONE = 1;
        public static final int SAMPLING = 2;
        public static final int RESIZE_INSIDE = 3;
        public static final int RESIZE_FIT = 4;
        public static final int RESIZE_EXACT = 5;
        public static final int DEFAULT = NONE;

        private RequestSizeMode() {
        }

        public static int[] values() {
            return new int[]{NONE, SAMPLING, RESIZE_INSIDE, RESIZE_FIT, RESIZE_EXACT};
        }
    }

    private enum Handle {
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, LEFT, TOP, RIGHT, BOTTOM, CENTER
    }

    public final CropWindowHandler cropWindowHandler = new CropWindowHandler();
    /** The image corners in view pixels: top-left, top-right, bottom-right, bottom-left. */
    public final float[] boundsPoints = new float[8];
    public int viewWidth;
    public int viewHeight;
    public boolean fixedAspectRatio;

    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private float targetAspectRatio = 1;
    private CropShape cropShape = CropShape.RECTANGLE;
    private int guidelinesMode = GuidelinesMode.DEFAULT;
    private float touchRadius;
    private float initialCropWindowPaddingRatio;
    private float borderCornerOffset;
    private float borderCornerLength;
    private boolean initializedCropWindow;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint();

    private Handle moveHandle;
    private float touchOffsetX;
    private float touchOffsetY;

    public CropOverlayView(Context context) {
        this(context, null);
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInitialAttributeValues(new CropImageOptions());
    }

    public void setInitialAttributeValues(CropImageOptions options) {
        cropWindowHandler.setInitialAttributeValues(options);
        cropShape = options.cropShape;
        guidelinesMode = options.guidelinesMode;
        fixedAspectRatio = false;
        aspectRatioX = options.aspectRatioX;
        aspectRatioY = options.aspectRatioY;
        targetAspectRatio = (float) aspectRatioX / aspectRatioY;
        touchRadius = options.touchRadius;
        initialCropWindowPaddingRatio = options.initialCropWindowPaddingRatio;
        borderCornerOffset = options.borderCornerOffset;
        borderCornerLength = options.borderCornerLength;
        style(borderPaint, options.borderThickness, options.borderColor);
        style(cornerPaint, options.borderCornerThickness, options.borderColor);
        style(guidelinePaint, options.guidelinesThickness, options.guidelinesColor);
        backgroundPaint.setColor(options.backgroundColor);
    }

    private static void style(Paint paint, float width, int color) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setColor(color);
    }

    public void setCropShape(CropShape shape) {
        if (cropShape != shape) {
            cropShape = shape;
            invalidate();
        }
    }

    public int getAspectRatioX() {
        return aspectRatioX;
    }

    public int getAspectRatioY() {
        return aspectRatioY;
    }

    public void setAspectRatioX(int x) {
        if (x <= 0) {
            throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        if (aspectRatioX != x) {
            aspectRatioX = x;
            targetAspectRatio = (float) aspectRatioX / aspectRatioY;
            if (initializedCropWindow) {
                initCropWindow();
                invalidate();
            }
        }
    }

    public void setAspectRatioY(int y) {
        if (y <= 0) {
            throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        if (aspectRatioY != y) {
            aspectRatioY = y;
            targetAspectRatio = (float) aspectRatioX / aspectRatioY;
            if (initializedCropWindow) {
                initCropWindow();
                invalidate();
            }
        }
    }

    public void setFixedAspectRatio(boolean fixed) {
        if (fixedAspectRatio != fixed) {
            fixedAspectRatio = fixed;
            if (initializedCropWindow) {
                initCropWindow();
                invalidate();
            }
        }
    }

    public RectF getCropWindowRect() {
        return cropWindowHandler.getRect();
    }

    public void setCropWindowRect(RectF rect) {
        cropWindowHandler.setRect(rect);
        invalidate();
    }

    /** The image bounds in view pixels, from boundsPoints. */
    private RectF getBounds() {
        float left = Math.min(Math.min(boundsPoints[0], boundsPoints[2]), Math.min(boundsPoints[4], boundsPoints[6]));
        float top = Math.min(Math.min(boundsPoints[1], boundsPoints[3]), Math.min(boundsPoints[5], boundsPoints[7]));
        float right = Math.max(Math.max(boundsPoints[0], boundsPoints[2]), Math.max(boundsPoints[4], boundsPoints[6]));
        float bottom = Math.max(Math.max(boundsPoints[1], boundsPoints[3]), Math.max(boundsPoints[5], boundsPoints[7]));
        return new RectF(Math.max(0, left), Math.max(0, top),
                viewWidth > 0 ? Math.min(viewWidth, right) : right,
                viewHeight > 0 ? Math.min(viewHeight, bottom) : bottom);
    }

    /**
     * Puts the window over the image bounds, inset by the padding ratio. With a fixed ratio it is
     * the largest window of that ratio, centred.
     */
    public void initCropWindow() {
        RectF bounds = getBounds();
        float horizontalPadding = initialCropWindowPaddingRatio * bounds.width();
        float verticalPadding = initialCropWindowPaddingRatio * bounds.height();
        RectF rect = new RectF(bounds.left + horizontalPadding, bounds.top + verticalPadding,
                bounds.right - horizontalPadding, bounds.bottom - verticalPadding);
        if (fixedAspectRatio && rect.height() > 0) {
            if (rect.width() / rect.height() > targetAspectRatio) {
                float width = rect.height() * targetAspectRatio;
                float centerX = rect.centerX();
                rect.left = centerX - width / 2;
                rect.right = centerX + width / 2;
            } else {
                float height = rect.width() / targetAspectRatio;
                float centerY = rect.centerY();
                rect.top = centerY - height / 2;
                rect.bottom = centerY + height / 2;
            }
        }
        cropWindowHandler.setRect(rect);
        initializedCropWindow = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF rect = cropWindowHandler.getRect();
        RectF bounds = getBounds();
        canvas.drawRect(bounds.left, bounds.top, bounds.right, rect.top, backgroundPaint);
        canvas.drawRect(bounds.left, rect.bottom, bounds.right, bounds.bottom, backgroundPaint);
        canvas.drawRect(bounds.left, rect.top, rect.left, rect.bottom, backgroundPaint);
        canvas.drawRect(rect.right, rect.top, bounds.right, rect.bottom, backgroundPaint);
        if (guidelinesMode == GuidelinesMode.ON || (guidelinesMode == GuidelinesMode.ON_TOUCH && moveHandle != null)) {
            float thirdWidth = rect.width() / 3;
            float thirdHeight = rect.height() / 3;
            for (int i = 1; i <= 2; i++) {
                canvas.drawLine(rect.left + thirdWidth * i, rect.top, rect.left + thirdWidth * i, rect.bottom, guidelinePaint);
                canvas.drawLine(rect.left, rect.top + thirdHeight * i, rect.right, rect.top + thirdHeight * i, guidelinePaint);
            }
        }
        if (cropShape == CropShape.OVAL) {
            canvas.drawOval(rect, borderPaint);
        } else {
            canvas.drawRect(rect, borderPaint);
            float o = borderCornerOffset;
            float l = borderCornerLength;
            canvas.drawLine(rect.left - o, rect.top - o, rect.left - o + l, rect.top - o, cornerPaint);
            canvas.drawLine(rect.left - o, rect.top - o, rect.left - o, rect.top - o + l, cornerPaint);
            canvas.drawLine(rect.right + o, rect.top - o, rect.right + o - l, rect.top - o, cornerPaint);
            canvas.drawLine(rect.right + o, rect.top - o, rect.right + o, rect.top - o + l, cornerPaint);
            canvas.drawLine(rect.left - o, rect.bottom + o, rect.left - o + l, rect.bottom + o, cornerPaint);
            canvas.drawLine(rect.left - o, rect.bottom + o, rect.left - o, rect.bottom + o - l, cornerPaint);
            canvas.drawLine(rect.right + o, rect.bottom + o, rect.right + o - l, rect.bottom + o, cornerPaint);
            canvas.drawLine(rect.right + o, rect.bottom + o, rect.right + o, rect.bottom + o - l, cornerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moveHandle = findHandle(event.getX(), event.getY());
                if (moveHandle != null) {
                    RectF rect = cropWindowHandler.getRect();
                    touchOffsetX = handleX(moveHandle, rect) - event.getX();
                    touchOffsetY = handleY(moveHandle, rect) - event.getY();
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    invalidate();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (moveHandle != null) {
                    move(event.getX() + touchOffsetX, event.getY() + touchOffsetY);
                    invalidate();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (moveHandle != null) {
                    moveHandle = null;
                    invalidate();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private Handle findHandle(float x, float y) {
        RectF rect = cropWindowHandler.getRect();
        boolean nearLeft = Math.abs(x - rect.left) <= touchRadius;
        boolean nearRight = Math.abs(x - rect.right) <= touchRadius;
        boolean nearTop = Math.abs(y - rect.top) <= touchRadius;
        boolean nearBottom = Math.abs(y - rect.bottom) <= touchRadius;
        boolean withinX = x > rect.left && x < rect.right;
        boolean withinY = y > rect.top && y < rect.bottom;
        if (nearLeft && nearTop) {
            return Handle.TOP_LEFT;
        } else if (nearRight && nearTop) {
            return Handle.TOP_RIGHT;
        } else if (nearLeft && nearBottom) {
            return Handle.BOTTOM_LEFT;
        } else if (nearRight && nearBottom) {
            return Handle.BOTTOM_RIGHT;
        } else if (withinX && withinY && !fixedAspectRatio && nearLeft) {
            return Handle.LEFT;
        } else if (withinX && withinY && !fixedAspectRatio && nearRight) {
            return Handle.RIGHT;
        } else if (withinX && withinY && !fixedAspectRatio && nearTop) {
            return Handle.TOP;
        } else if (withinX && withinY && !fixedAspectRatio && nearBottom) {
            return Handle.BOTTOM;
        } else if (withinX && withinY) {
            return Handle.CENTER;
        }
        return null;
    }

    private static float handleX(Handle handle, RectF rect) {
        switch (handle) {
            case TOP_LEFT:
            case BOTTOM_LEFT:
            case LEFT:
                return rect.left;
            case TOP_RIGHT:
            case BOTTOM_RIGHT:
            case RIGHT:
                return rect.right;
            default:
                return rect.centerX();
        }
    }

    private static float handleY(Handle handle, RectF rect) {
        switch (handle) {
            case TOP_LEFT:
            case TOP_RIGHT:
            case TOP:
                return rect.top;
            case BOTTOM_LEFT:
            case BOTTOM_RIGHT:
            case BOTTOM:
                return rect.bottom;
            default:
                return rect.centerY();
        }
    }

    // Moves the touched handle to (x, y), keeping the window inside the bounds and its limits
    private void move(float x, float y) {
        RectF rect = cropWindowHandler.getRect();
        RectF bounds = getBounds();
        if (moveHandle == Handle.CENTER) {
            float dx = Math.max(bounds.left - rect.left, Math.min(bounds.right - rect.right, x - rect.centerX()));
            float dy = Math.max(bounds.top - rect.top, Math.min(bounds.bottom - rect.bottom, y - rect.centerY()));
            rect.offset(dx, dy);
            cropWindowHandler.setRect(rect);
            return;
        }
        float minWidth = cropWindowHandler.getMinCropWidth();
        float minHeight = cropWindowHandler.getMinCropHeight();
        float maxWidth = cropWindowHandler.getMaxCropWidth();
        float maxHeight = cropWindowHandler.getMaxCropHeight();
        boolean left = moveHandle == Handle.TOP_LEFT || moveHandle == Handle.BOTTOM_LEFT || moveHandle == Handle.LEFT;
        boolean right = moveHandle == Handle.TOP_RIGHT || moveHandle == Handle.BOTTOM_RIGHT || moveHandle == Handle.RIGHT;
        boolean top = moveHandle == Handle.TOP_LEFT || moveHandle == Handle.TOP_RIGHT || moveHandle == Handle.TOP;
        boolean bottom = moveHandle == Handle.BOTTOM_LEFT || moveHandle == Handle.BOTTOM_RIGHT || moveHandle == Handle.BOTTOM;
        if (left) {
            rect.left = clamp(x, Math.max(bounds.left, rect.right - maxWidth), rect.right - minWidth);
        }
        if (right) {
            rect.right = clamp(x, rect.left + minWidth, Math.min(bounds.right, rect.left + maxWidth));
        }
        if (top) {
            rect.top = clamp(y, Math.max(bounds.top, rect.bottom - maxHeight), rect.bottom - minHeight);
        }
        if (bottom) {
            rect.bottom = clamp(y, rect.top + minHeight, Math.min(bounds.bottom, rect.top + maxHeight));
        }
        if (fixedAspectRatio) {
            // The width leads; the height follows it, and when the height would leave the bounds
            // both shrink to fit, anchored at the corner opposite the handle.
            float height = rect.width() / targetAspectRatio;
            float room = top ? rect.bottom - bounds.top : bounds.bottom - rect.top;
            if (height > room) {
                height = room;
                float width = height * targetAspectRatio;
                if (left) {
                    rect.left = rect.right - width;
                } else {
                    rect.right = rect.left + width;
                }
            }
            if (top) {
                rect.top = rect.bottom - height;
            } else {
                rect.bottom = rect.top + height;
            }
        }
        cropWindowHandler.setRect(rect);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
