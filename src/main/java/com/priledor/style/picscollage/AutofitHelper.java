/*
 * Shrinks a TextView's font so its text fits the view's inner width within a line limit, never
 * going below a minimum size. create builds the helper from view attributes and enables it, which
 * registers a text watcher and a layout listener. Each text change or layout change then reruns
 * autofit. autofit passes the view, a reused TextPaint and the current limits to resizeText, which
 * lays the text out at the maximum size and, if it overflows, binary-searches a smaller size in
 * findMaxSize. The setters rerun autofit only when a value actually changes.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public final class AutofitHelper {
    /**
     * Kept as fields so setEnabled can later remove the same instances it added; the byte argument
     * just selects the package-visible constructor.
     */
    private TextWatcher textWatcher = new TextChangeListener((byte) 0);
    private View.OnLayoutChangeListener layoutListener = new LayoutChangeListener((byte) 0);
    /**
     * Pixel size read from the view at construction; restored when fitting is disabled and used as
     * the starting maxTextSize.
     */
    private float originalTextSize;
    /**
     * Created lazily by the first addOnResizeListener and null until then, which notifyListeners
     * checks before iterating.
     */
    private ArrayList<ResizeListener> resizeListeners;
    /**
     * Starts false, so the first setEnabled(true), from create, is what attaches the listeners.
     */
    private boolean sizeToFit;
    private TextPaint textPaint;
    public TextView textView;
    /**
     * Line limit to fit against; 0 or less, or Integer.MAX_VALUE, makes resizeText return without
     * touching the size.
     */
    private int maxLines;
    public float minTextSize;
    public float maxTextSize;
    /**
     * Width in pixels of the search range at which findMaxSize stops; smaller values cost more
     * layout passes.
     */
    public float precision;
    /**
     * True only while resizeText runs inside autofit, including its setTextSize call on the view.
     */
    public boolean inAutofit;

    public interface ResizeListener {
    }

    final class TextChangeListener implements TextWatcher {
        private TextChangeListener() {
        }

        TextChangeListener(byte marker) {
            this();
        }

        @Override
        public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence text, int start, int before, int count) {
            AutofitHelper.this.autofit();
        }

        @Override
        public final void afterTextChanged(Editable editable) {
        }
    }

    final class LayoutChangeListener implements View.OnLayoutChangeListener {
        private LayoutChangeListener() {
        }

        LayoutChangeListener(byte marker) {
            this();
        }

        @Override
        public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            AutofitHelper.this.autofit();
        }
    }

    private AutofitHelper(TextView view) {
        float scaledDensity = view.getContext().getResources().getDisplayMetrics().scaledDensity;
        this.textView = view;
        this.textPaint = new TextPaint();
        setOriginalTextSize(view.getTextSize());
        TransformationMethod transformationMethod = view.getTransformationMethod();
        // A single-line transformation forces a limit of 1. Otherwise the view's own max lines is
        // used where getMaxLines exists (API 16+). Below that the limit is -1, which turns fitting
        // off in resizeText.
        this.maxLines = (transformationMethod == null || !(transformationMethod instanceof SingleLineTransformationMethod)) ? Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? view.getMaxLines() : -1 : 1;
        // Default minimum is 8 scaled pixels, e.g. 16 px at a scaledDensity of 2.
        this.minTextSize = 8.0f * scaledDensity;
        this.maxTextSize = this.originalTextSize;
        this.precision = 0.5f;
    }

    /**
     * Listeners are attached only through setEnabled, so the helper stays inert until the final
     * call here.
     */
    public static AutofitHelper create(TextView view, AttributeSet attrs, int defStyle) {
        boolean enabled = true;
        AutofitHelper autofitHelper = new AutofitHelper(view);
        if (attrs != null) {
            Context context = view.getContext();
            // Truncated because getDimensionPixelSize takes an int default; attributes missing
            // from the XML keep the constructor defaults.
            int defaultMinTextSize = (int) autofitHelper.minTextSize;
            float defaultPrecision = autofitHelper.precision;
            TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.StyleableIds.AutofitTextView, defStyle, 0);
            enabled = typedArray.getBoolean(AppResources.StyleableIds.AutofitTextView_sizeToFit, true);
            int minTextSize = typedArray.getDimensionPixelSize(AppResources.StyleableIds.AutofitTextView_minTextSize, defaultMinTextSize);
            float precision = typedArray.getFloat(AppResources.StyleableIds.AutofitTextView_precision, defaultPrecision);
            typedArray.recycle();
            // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the pixel size just read passes through
            // applyDimension unchanged.
            autofitHelper.setMinTextSize(0, (float) minTextSize).setPrecision(precision);
        }
        // With enabled false nothing happens here, since sizeToFit already starts false.
        return autofitHelper.setEnabled(enabled);
    }

    public final AutofitHelper addOnResizeListener(ResizeListener resizeListener) {
        if (this.resizeListeners == null) {
            this.resizeListeners = new ArrayList<>();
        }
        this.resizeListeners.add(resizeListener);
        return this;
    }

    public final AutofitHelper setPrecision(float precision) {
        if (this.precision != precision) {
            this.precision = precision;
            autofit();
        }
        return this;
    }

    /**
     * Converts size from the given TypedValue unit to pixels with the view's display metrics, or
     * the system ones when the view has no context.
     */
    public final AutofitHelper setMinTextSize(int unit, float size) {
        Context context = this.textView.getContext();
        Resources system = Resources.getSystem();
        if (context != null) {
            system = context.getResources();
        }
        setMinTextSizeInternal(TypedValue.applyDimension(unit, size, system.getDisplayMetrics()));
        return this;
    }

    private void setMinTextSizeInternal(float size) {
        if (size != this.minTextSize) {
            this.minTextSize = size;
            autofit();
        }
    }

    public final AutofitHelper setMaxLines(int maxLines) {
        if (this.maxLines != maxLines) {
            this.maxLines = maxLines;
            autofit();
        }
        return this;
    }

    /**
     * Enabling attaches both listeners and fits at once; disabling detaches them and restores
     * originalTextSize, undoing any shrink.
     */
    public final AutofitHelper setEnabled(boolean enabled) {
        if (this.sizeToFit != enabled) {
            this.sizeToFit = enabled;
            if (this.sizeToFit) {
                this.textView.addTextChangedListener(this.textWatcher);
                this.textView.addOnLayoutChangeListener(this.layoutListener);
                autofit();
            } else {
                this.textView.removeTextChangedListener(this.textWatcher);
                this.textView.removeOnLayoutChangeListener(this.layoutListener);
                this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.originalTextSize);
            }
        }
        return this;
    }

    /**
     * Only records the value: autofit is not rerun and maxTextSize is not changed by this call.
     */
    public final void setOriginalTextSize(float size) {
        if (this.originalTextSize != size) {
            this.originalTextSize = size;
        }
    }

    public final void autofit() {
        // Size before fitting, compared afterwards so listeners are notified only when the size
        // really changed.
        float textSize = this.textView.getTextSize();
        this.inAutofit = true;
        resizeText(this.textView, this.textPaint, this.minTextSize, this.maxTextSize, this.maxLines, this.precision);
        this.inAutofit = false;
        if (this.textView.getTextSize() != textSize) {
            notifyListeners();
        }
    }

    // Shrinks the text of the view so that it fits the available width and line limit.
    private static void resizeText(TextView view, TextPaint paint, float minTextSize, float maxTextSize, int maxLines, float precision) {
        if (maxLines <= 0 || maxLines == Integer.MAX_VALUE) {
            return;
        }
        int width = (view.getWidth() - view.getPaddingLeft()) - view.getPaddingRight();
        // Width is zero or less before the view is laid out; the layout listener calls autofit
        // again once bounds change.
        if (width <= 0) {
            return;
        }
        CharSequence text = view.getText();
        TransformationMethod transformationMethod = view.getTransformationMethod();
        if (transformationMethod != null) {
            // Measure the text as it is displayed, e.g. after a single-line transformation has
            // replaced its line breaks.
            text = transformationMethod.getTransformation(text, view);
        }
        Context context = view.getContext();
        Resources system = Resources.getSystem();
        if (context != null) {
            system = context.getResources();
        }
        DisplayMetrics displayMetrics = system.getDisplayMetrics();
        float size = maxTextSize;
        // Copying the view's paint keeps typeface and other settings identical, so only the size
        // differs between measurements.
        paint.set(view.getPaint());
        paint.setTextSize(maxTextSize);
        // For one line a plain width measurement decides overflow; for more, a StaticLayout
        // wrapped at the inner width counts lines. The search runs only when the maximum size
        // overflows; otherwise size stays maxTextSize.
        if (maxLines == 1 && paint.measureText(text, 0, text.length()) > ((float) width)) {
            size = findMaxSize(text, paint, (float) width, maxLines, 0.0f, maxTextSize, precision, displayMetrics);
        } else {
            // Applying a PX dimension returns the value unchanged, so the paint gets maxTextSize.
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, maxTextSize, displayMetrics));
            if (new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true).getLineCount() > maxLines) {
                size = findMaxSize(text, paint, (float) width, maxLines, 0.0f, maxTextSize, precision, displayMetrics);
            }
        }
        // The minimum wins over fit: text that still overflows at the minimum is left at the
        // minimum size.
        if (size < minTextSize) {
            size = minTextSize;
        }
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    // Binary search between low and high for the largest text size that fits the target width and line limit.
    private static float findMaxSize(CharSequence text, TextPaint paint, float targetWidth, int maxLines, float low, float high, float precision, DisplayMetrics displayMetrics) {
        // Each pass halves [low, high]. With high 40 and precision 0.5 the range goes 40, 20, 10,
        // 5, 2.5, 1.25, 0.625, 0.3125, so seven halvings reach the stop.
        while (true) {
            float mid = (low + high) / 2.0f;
            StaticLayout staticLayout = null;
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mid, displayMetrics));
            int lineCount;
            // For a single line no layout is built and lineCount is fixed at 1, so the fit is
            // decided by width alone.
            if (maxLines != 1) {
                staticLayout = new StaticLayout(text, paint, (int) targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
                lineCount = staticLayout.getLineCount();
            } else {
                lineCount = 1;
            }
            if (lineCount <= maxLines) {
                // Fewer lines than allowed means the text can grow, so the lower bound rises.
                if (lineCount < maxLines) {
                    low = mid;
                    continue;
                }
                float maxLineWidth = 0.0f;
                if (maxLines == 1) {
                    maxLineWidth = paint.measureText(text, 0, text.length());
                } else {
                    for (int line = 0; line < lineCount; line++) {
                        if (staticLayout.getLineWidth(line) > maxLineWidth) {
                            maxLineWidth = staticLayout.getLineWidth(line);
                        }
                    }
                }
                // low is only ever raised to a size that fit, or is still 0, so it is the safe
                // answer once the range is narrower than precision.
                if (high - low < precision) {
                    return low;
                }
                // Widest line over the target lowers high; under it raises low; exactly equal
                // returns mid as a perfect fit.
                if (!(maxLineWidth > targetWidth)) {
                    if (!(maxLineWidth < targetWidth)) {
                        return mid;
                    }
                    low = mid;
                    continue;
                }
            } else if (high - low < precision) {
                return low;
            }
            high = mid;
        }
    }

    private void notifyListeners() {
        if (this.resizeListeners == null) {
            return;
        }
        for (ResizeListener resizeListener : this.resizeListeners) {
        }
    }
}
