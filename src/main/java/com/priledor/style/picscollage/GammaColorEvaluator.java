/*
 * Interpolates between two ARGB colours for property animations, blending red, green and blue in
 * an approximately linear light space instead of on the stored gamma-encoded bytes. Each channel
 * is scaled to 0..1, raised to the power 2.2, blended linearly, then raised to 1/2.2 before being
 * packed back into an int. Alpha is blended directly. A single shared instance is exposed because
 * the evaluator keeps no state.
 */
package com.priledor.style.picscollage;

import android.animation.TypeEvaluator;

/**
 * This evaluator can be used to perform type interpolation between integer
 * values that represent ARGB colors.
 */
public final class GammaColorEvaluator implements TypeEvaluator {
	private static final GammaColorEvaluator INSTANCE = new GammaColorEvaluator();
	private static final double GAMMA = 2.2;

	public static GammaColorEvaluator getInstance() {
		return INSTANCE;
	}

	@Override
	public Object evaluate(float fraction, Object startValue, Object endValue) {
		float startA = toAlphaValue((Integer)startValue);
		float startR = toRedValue((Integer)startValue);
		float startG = toGreenValue((Integer)startValue);
		float startB = toBlueValue((Integer)startValue);
		float endA = toAlphaValue((Integer)endValue);
		float endR = toRedValue((Integer)endValue);
		float endG = toGreenValue((Integer)endValue);
		float endB = toBlueValue((Integer)endValue);

		// Example: halfway from black to white, linear red is 0.5, which converts back to about
		// 0.73, or 186 after scaling. A plain byte average would give 128.
		startR = (float) Math.pow(startR, GAMMA);
		startG = (float) Math.pow(startG, GAMMA);
		startB = (float) Math.pow(startB, GAMMA);

		endR = (float) Math.pow(endR, GAMMA);
		endG = (float) Math.pow(endG, GAMMA);
		endB = (float) Math.pow(endB, GAMMA);

		// compute the interpolated color in linear space
		float a = startA + fraction * (endA - startA);
		float r = startR + fraction * (endR - startR);
		float g = startG + fraction * (endG - startG);
		float b = startB + fraction * (endB - startB);

		// convert back to gamma
		r = (float) Math.pow(r, 1.0 / GAMMA);
		g = (float) Math.pow(g, 1.0 / GAMMA);
		b = (float) Math.pow(b, 1.0 / GAMMA);

		// Each channel is rounded back to 0..255 and shifted into place. An opaque alpha sets the
		// sign bit, which is still a normal ARGB int.
		return Math.round(a * 255) << 24 | Math.round(r * 255) << 16 | Math.round(g * 255) << 8 | Math.round(b * 255);
	}

	private static float toAlphaValue(int argbValue) {
		return ((argbValue >> 24) & 0xff) / 255.0f;
	}

	private static float toRedValue(int argbValue) {
		return ((argbValue >> 16) & 0xff) / 255.0f;
	}

	private static float toGreenValue(int argbValue) {
		return ((argbValue >> 8) & 0xff) / 255.0f;
	}

	private static float toBlueValue(int argbValue) {
		return (argbValue  & 0xff) / 255.0f;
	}
}
