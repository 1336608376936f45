package com.priledor.style.picscollage;

import android.content.Context;
import android.opengl.GLES20;

/**
 * The colour adjustments of the edit page's adjust panel and the camera's vignette: one shader
 * pass a type, and an adjuster that maps the panel's slider to the pass's strength. Brightness,
 * contrast, temperature and saturation take -100 to 100 with 0 as no change; sharpen, vignette and
 * fade take 0 to 100.
 */
public final class FilterFactory {

    public static final class FilterType {
        public static final int BRIGHTNESS = 0;
        public static final int CONTRAST = 1;
        public static final int TEMPERATURE = 2;
        public static final int SATURATION = 3;
        public static final int SHARPEN = 4;
        public static final int VIGNETTE = 5;
        public static final int FADE = 6;

        private FilterType() {
        }
    }

    public interface Adjuster {
        void adjust(int progress);
    }

    /** Holds the adjuster for a filter made here; adjuster is null for any other filter. */
    public static final class FilterAdjuster {
        public final Adjuster adjuster;

        public FilterAdjuster(ImageFilter2 filter) {
            if (filter instanceof AdjustableFilter) {
                adjuster = ((AdjustableFilter) filter)::adjust;
            } else {
                adjuster = null;
            }
        }
    }

    private FilterFactory() {
    }

    public static ImageFilter2 createFilter(Context context, int type) {
        switch (type) {
            case FilterType.BRIGHTNESS:
                // -100..100 becomes -0.25..0.25 added to each channel.
                return new AdjustableFilter(BRIGHTNESS_SHADER, "brightness", 0f, p -> p / 400f);
            case FilterType.CONTRAST:
                // -100..100 becomes 0.5..1.5.
                return new AdjustableFilter(CONTRAST_SHADER, "contrast", 1f, p -> 1f + p / 200f);
            case FilterType.TEMPERATURE:
                // -100..100 becomes -0.5 (cooler) .. 0.5 (warmer).
                return new AdjustableFilter(TEMPERATURE_SHADER, "temperature", 0f, p -> p / 200f);
            case FilterType.SATURATION:
                // -100..100 becomes 0 (grey) .. 2.
                return new AdjustableFilter(SATURATION_SHADER, "saturation", 1f, p -> 1f + p / 100f);
            case FilterType.SHARPEN:
                return new SharpenFilter();
            case FilterType.VIGNETTE:
                return new VignetteGPUFilter();
            case FilterType.FADE:
                // 0..100 lifts the blacks by up to 0.3.
                return new AdjustableFilter(FADE_SHADER, "fade", 0f, p -> p * 0.003f);
            default:
                throw new IllegalArgumentException("Unknown filter type " + type);
        }
    }

    interface Mapping {
        float map(int progress);
    }

    /** A one-uniform pass; adjust() maps the slider to the uniform. */
    static class AdjustableFilter extends GlFilter {
        private final String uniformName;
        private final Mapping mapping;
        private float value;
        private int location = -1;

        AdjustableFilter(String fragmentShader, String uniformName, float initial, Mapping mapping) {
            super(NO_FILTER_VERTEX_SHADER, fragmentShader);
            this.uniformName = uniformName;
            this.mapping = mapping;
            this.value = initial;
        }

        @Override
        public void onInit() {
            super.onInit();
            location = GLES20.glGetUniformLocation(programId, uniformName);
            setFloat(location, value);
        }

        void adjust(int progress) {
            value = mapping.map(progress);
            if (location != -1) {
                setFloat(location, value);
            }
        }

        float getValue() {
            return value;
        }
    }

    /** Sharpens with a 3x3 unsharp mask; 0..100 becomes an amount of 0..2. */
    static final class SharpenFilter extends AdjustableFilter {
        private int texelLocation = -1;

        SharpenFilter() {
            super(SHARPEN_SHADER, "sharpness", 0f, p -> p / 50f);
        }

        @Override
        public void onInit() {
            super.onInit();
            texelLocation = GLES20.glGetUniformLocation(programId, "texelSize");
        }

        @Override
        public void onOutputSizeChanged(int width, int height) {
            super.onOutputSizeChanged(width, height);
            if (texelLocation != -1 && width > 0 && height > 0) {
                setFloatVec2(texelLocation, new float[]{1f / width, 1f / height});
            }
        }
    }

    private static final String HEADER = "varying highp vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\n";

    static final String BRIGHTNESS_SHADER = HEADER + "uniform lowp float brightness;\n"
            + "void main() {\n lowp vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + " gl_FragColor = vec4(c.rgb + vec3(brightness), c.a);\n}";

    static final String CONTRAST_SHADER = HEADER + "uniform lowp float contrast;\n"
            + "void main() {\n lowp vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + " gl_FragColor = vec4((c.rgb - vec3(0.5)) * contrast + vec3(0.5), c.a);\n}";

    static final String TEMPERATURE_SHADER = HEADER + "uniform lowp float temperature;\n"
            + "void main() {\n lowp vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + " lowp vec3 warm = vec3(c.r + temperature * 0.2, c.g + temperature * 0.05, c.b - temperature * 0.2);\n"
            + " gl_FragColor = vec4(clamp(warm, 0.0, 1.0), c.a);\n}";

    static final String SATURATION_SHADER = HEADER + "uniform lowp float saturation;\n"
            + "const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n"
            + "void main() {\n lowp vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + " lowp float luminance = dot(c.rgb, luminanceWeighting);\n"
            + " gl_FragColor = vec4(mix(vec3(luminance), c.rgb, saturation), c.a);\n}";

    static final String SHARPEN_SHADER = HEADER + "uniform highp vec2 texelSize;\nuniform lowp float sharpness;\n"
            + "void main() {\n mediump vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + " mediump vec3 blur = (texture2D(inputImageTexture, textureCoordinate + vec2(texelSize.x, 0.0)).rgb"
            + " + texture2D(inputImageTexture, textureCoordinate - vec2(texelSize.x, 0.0)).rgb"
            + " + texture2D(inputImageTexture, textureCoordinate + vec2(0.0, texelSize.y)).rgb"
            + " + texture2D(inputImageTexture, textureCoordinate - vec2(0.0, texelSize.y)).rgb) * 0.25;\n"
            + " gl_FragColor = vec4(clamp(c.rgb + (c.rgb - blur) * sharpness, 0.0, 1.0), c.a);\n}";

    static final String VIGNETTE_SHADER = HEADER + "uniform lowp float strength;\n"
            + "void main() {\n lowp vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + " lowp float d = distance(textureCoordinate, vec2(0.5, 0.5));\n"
            + " lowp float percent = smoothstep(0.75 - strength * 0.5, 0.75 + strength * 0.25, d);\n"
            + " gl_FragColor = vec4(mix(c.rgb, vec3(0.0), percent * strength), c.a);\n}";

    static final String FADE_SHADER = HEADER + "uniform lowp float fade;\n"
            + "void main() {\n lowp vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + " gl_FragColor = vec4(vec3(fade) + c.rgb * (1.0 - fade), c.a);\n}";
}
