/*
 * Builds a separable Gaussian blur as two shader passes whose fragment source is generated from a
 * kernel computed in Java. The constructor fixes sigma at 10, and blurSize derives the tap count,
 * the normalised weights and the shader text. It then replaces all existing programs with a first
 * and a second pass that share the same sources and differ only in the boolean passed to
 * ProgramSource.
 */
package com.priledor.style.picscollage;

import java.util.Locale;

public final class GaussianBlurFilter extends ProgramFilter {
    private int blurRadius = 4;

    public GaussianBlurFilter() {
        super(null, null, null, null);
        blurSize(10.0F);
    }

    private void blurSize(float blurSize) {
        // The int field starts at 4, so the constructor's 10 always differs and triggers the
        // build.
        if(this.blurRadius != blurSize) {
            this.blurRadius = (int)blurSize;

            // If sigma is zero or above about 102.1 (256 over the square root of 2π), the square
            // root below receives NaN, the int cast yields 0, and the pass-through shader is used.
            float sigma = blurSize;
            // Number of taps needed before the Gaussian weight drops below 1/256
            int n = (int)Math.floor(Math.sqrt(Math.pow((double)sigma, 2.0D) * -2.0D * Math.log(Math.sqrt(Math.pow((double)sigma, 2.0D) * 6.283185307179586D) * 0.00390625D)));
            // Rounding up to an even count lets makeOffsetsForKernel pair every tap; with sigma 10
            // the expression gives 21, so n becomes 22 and the kernel holds 23 weights.
            n += n % 2;
            String fragmentShader;
            if(n <= 0) {
                // Pass-through that copies colour and forces alpha to 1.
                fragmentShader = "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = vec4(texture2D(inputImageTexture, textureCoordinate).rgb, 1.0);\n}";
            } else {
                float[] peak1 = new float[n + 1];
                float sum = 0.0F;

                for(int i = 0; i < n + 1; ++i) {
                    peak1[i] = (float)(1.0D / Math.sqrt(Math.pow((double)sigma, 2.0D) * 6.283185307179586D) * Math.exp(-Math.pow((double)i, 2.0D) / (Math.pow((double)sigma, 2.0D) * 2.0D)));
                    // Every weight except the centre one is counted twice because it is applied on
                    // both sides, so after dividing by sum the full symmetric kernel adds up to 1.
                    sum = sum + (float)((i == 0?1:2) * (double)peak1[i]);
                }

                for(int i = 0; i < peak1.length; ++i) {
                    peak1[i] = peak1[i] / sum;
                }

                fragmentShader = makeOffsetsForKernel(n, peak1);
            }

            this.programs.clear();
            if(fragmentShader != null) {
                this.firstPass = new ProgramSource("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}", fragmentShader, true);
                this.addProgram(this.firstPass);
            }

            if(fragmentShader != null) {
                this.secondPass = new ProgramSource("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}", fragmentShader, false);
                this.addProgram(this.secondPass);
            }
        }

    }

    // Builds a shader that samples between texel pairs, merging two kernel weights per lookup
    private static String makeOffsetsForKernel(int radius, float[] kernel) {
        // Expects an even radius and radius plus one weights, so index i*2+2 stays in range;
        // radius 22 gives 11 taps and 23 coordinates. Each offset is the weight-averaged position
        // of two neighbouring texels: weights 0.1 at 1 and 0.05 at 2 give offset 4/3 with combined
        // weight 0.15, and a linearly filtered lookup there blends both texels. Locale.US keeps a
        // dot as the decimal mark, which GLSL needs.
        int linearTaps = radius / 2 + radius % 2;
        StringBuilder shaderString = new StringBuilder();
        float[] glslOffsets = new float[linearTaps];

        for(int i = 0; i < linearTaps; ++i) {
            float firstWeight = kernel[i * 2 + 1];
            float secondWeight = kernel[i * 2 + 2];
            float combinedWeight = firstWeight + secondWeight;
            glslOffsets[i] = (firstWeight * (float)(i * 2 + 1) + secondWeight * (float)(i * 2 + 2)) / combinedWeight;
        }

        shaderString.append(String.format(Locale.US, "\nvarying highp vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\nuniform highp float texelWidthOffset;\nuniform highp float texelHeightOffset;\n\n\nvoid main()\n{\n    highp vec2 blurCoordinates[%d];\n    highp vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n    lowp vec4 sum = vec4(0.0);\n", new Object[]{Integer.valueOf(1 + linearTaps * 2)}));
        shaderString.append(String.format(Locale.US, "blurCoordinates[0] = textureCoordinate;\n", new Object[0]));

        for(int i = 0; i < linearTaps; ++i) {
            shaderString.append(String.format(Locale.US, "\nblurCoordinates[%d] = textureCoordinate + singleStepOffset * %f;\nblurCoordinates[%d] = textureCoordinate - singleStepOffset * %f;", new Object[]{Integer.valueOf(i * 2 + 1), Float.valueOf(glslOffsets[i]), Integer.valueOf(i * 2 + 2), Float.valueOf(glslOffsets[i])}));
        }

        shaderString.append(String.format(Locale.US, "sum += texture2D(inputImageTexture, blurCoordinates[0]) * %f;\n", new Object[]{Float.valueOf(kernel[0])}));

        for(int i = 0; i < linearTaps; ++i) {
            float firstWeight = kernel[i * 2 + 1];
            float secondWeight = kernel[i * 2 + 2];
            float combinedWeight = firstWeight + secondWeight;
            shaderString.append(String.format(Locale.US, "sum += texture2D(inputImageTexture, blurCoordinates[%d]) * %f;\n", new Object[]{Integer.valueOf(i * 2 + 1), Float.valueOf(combinedWeight)}));
            shaderString.append(String.format(Locale.US, "sum += texture2D(inputImageTexture, blurCoordinates[%d]) * %f;\n", new Object[]{Integer.valueOf(i * 2 + 2), Float.valueOf(combinedWeight)}));
        }

        shaderString.append("gl_FragColor = sum;\n}\n");
        return shaderString.toString();
    }
}
