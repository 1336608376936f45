/*
 * Whitening shader pass driven by two uniforms, a level and its natural log, with the log computed
 * on the CPU.
 */
package com.priledor.style.picscollage;

import android.opengl.GLES20;

public final class WhitenFilter extends GlFilter {
    private int whitenLevelLocation;
    private int logWhitenLevelLocation;
    private float whitenLevel = 1.0f;
    private float logWhitenLevel = 0.0f;

    public WhitenFilter(float f) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}", ResourceReader.readRawResource(R.raw.ah));
        setWhitenLevel(f);
    }

    @Override
    public final void onInit() {
        super.onInit();
        this.whitenLevelLocation = GLES20.glGetUniformLocation(this.programId, "whitenLevel");
        this.logWhitenLevelLocation = GLES20.glGetUniformLocation(this.programId, "logWhitenLevel");
        // Pushes values set before the program existed, since setWhitenLevel can run first, as it
        // does in the constructor.
        setFloat(this.whitenLevelLocation, this.whitenLevel);
        setFloat(this.logWhitenLevelLocation, this.logWhitenLevel);
    }

    public final void setWhitenLevel(float f) {
        // Maps f to 1 + 4f, e.g. f = 0.2 gives level 1.8 and log about 0.588; f = 0 gives 1 and 0,
        // the field defaults.
        this.whitenLevel = (4.0f * f) + 1.0f;
        this.logWhitenLevel = (float) Math.log((double) this.whitenLevel);
        setFloat(this.whitenLevelLocation, this.whitenLevel);
        setFloat(this.logWhitenLevelLocation, this.logWhitenLevel);
    }
}
