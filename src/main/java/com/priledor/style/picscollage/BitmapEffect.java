package com.priledor.style.picscollage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import java.io.InputStream;

/**
 * A colour look-up filter: each colour is replaced by the one at its place in a 512x512 table
 * image (8x8 squares of 64x64, blue picking the square, red and green the place in it), mixed
 * with the original colour by the intensity.
 */
public class BitmapEffect extends GlLayer {

    private static final String LOOKUP_SHADER = "varying highp vec2 textureCoordinate;\n\nuniform sampler2D inputImageTexture;\nuniform sampler2D lookupTexture;\nuniform lowp float intensity;\n\nvoid main()\n{\n    highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n    highp float blueColor = textureColor.b * 63.0;\n    highp vec2 quad1;\n    quad1.y = floor(floor(blueColor) / 8.0);\n    quad1.x = floor(blueColor) - (quad1.y * 8.0);\n    highp vec2 quad2;\n    quad2.y = floor(ceil(blueColor) / 8.0);\n    quad2.x = ceil(blueColor) - (quad2.y * 8.0);\n    highp vec2 texPos1;\n    texPos1.x = (quad1.x * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.r);\n    texPos1.y = (quad1.y * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.g);\n    highp vec2 texPos2;\n    texPos2.x = (quad2.x * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.r);\n    texPos2.y = (quad2.y * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.g);\n    lowp vec4 newColor1 = texture2D(lookupTexture, texPos1);\n    lowp vec4 newColor2 = texture2D(lookupTexture, texPos2);\n    lowp vec4 newColor = mix(newColor1, newColor2, fract(blueColor));\n    gl_FragColor = mix(textureColor, vec4(newColor.rgb, textureColor.w), intensity);\n}";

    private static final String ASSETS_PREFIX = "assets://";
    private static final String FILE_PREFIX = "file://";

    private int lookupLocation;
    private int intensityLocation;
    private int lookupTextureId = -1;
    private float intensity = 1.0f;
    private Bitmap lookupBitmap;

    public BitmapEffect() {
        super(LOOKUP_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        lookupLocation = GLES20.glGetUniformLocation(programId, "lookupTexture");
        intensityLocation = GLES20.glGetUniformLocation(programId, "intensity");
        // Values set before the program existed are sent now.
        setIntensity(intensity);
        if (lookupBitmap != null) {
            setLookupBitmap(lookupBitmap);
        }
    }

    /**
     * Loads the table from "assets://path", "file://path" or a plain file path. A table that
     * cannot be read leaves the one before.
     */
    public final void loadImage(String uri) {
        Bitmap bitmap = decode(uri);
        if (bitmap != null) {
            setLookupBitmap(bitmap);
        }
    }

    static Bitmap decode(String uri) {
        if (uri == null) {
            return null;
        }
        try {
            if (uri.startsWith(ASSETS_PREFIX)) {
                InputStream in = AppContext.getContext().getAssets().open(uri.substring(ASSETS_PREFIX.length()));
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            }
            String path = uri.startsWith(FILE_PREFIX) ? uri.substring(FILE_PREFIX.length()) : uri;
            return BitmapFactory.decodeFile(path);
        } catch (Exception e) {
            return null;
        }
    }

    public final void setLookupBitmap(final Bitmap bitmap) {
        lookupBitmap = bitmap;
        runOnDraw(() -> {
            if (lookupTextureId != -1) {
                GLES20.glDeleteTextures(1, new int[]{lookupTextureId}, 0);
            }
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            lookupTextureId = GlShaderUtils.loadTexture(bitmap);
        });
    }

    /**
     * 1 shows the table's colours, 0 the original ones.
     */
    public final void setIntensity(float intensity) {
        this.intensity = intensity;
        setFloat(intensityLocation, intensity);
    }

    @Override
    public void onPreDraw(RenderPipeline.RenderFrame renderFrame) {
        super.onPreDraw(renderFrame);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookupTextureId);
        GLES20.glUniform1i(lookupLocation, 2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (lookupTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{lookupTextureId}, 0);
            lookupTextureId = -1;
        }
    }
}
