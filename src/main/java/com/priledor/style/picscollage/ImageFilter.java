/*
 * Draws a bitmap as a textured quad at caller-chosen clip-space corners, then passes the result
 * through an alpha layer driven by an opacity uniform. render first gives the incoming frame's
 * texture to the alpha layer as its second texture, then lets the group run the image layer and
 * the alpha layer, which were registered in that order. The image layer uploads its bitmap on the
 * GL thread and keeps the texture id until onDestroy. Opacity is cached in the alpha layer so that
 * it survives program creation.
 */
package com.priledor.style.picscollage;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class ImageFilter extends FilterBase {

	private ImageLayer imageLayer;
	private AlphaLayer alphaLayer;

	public ImageFilter() {
		imageLayer = new ImageLayer();
		alphaLayer = new AlphaLayer();
		addFilter(this.imageLayer);
		addFilter(this.alphaLayer);
	}

	/**
	 * Copy constructor: duplicates the source layer's bitmap and corner coordinates but builds a
	 * fresh alpha layer at opacity 1.0, so the source's opacity is not carried over.
	 */
	public ImageFilter(ImageFilter imageFilter) {
		imageLayer = new ImageLayer(imageFilter.imageLayer);
		alphaLayer = new AlphaLayer();
		addFilter(this.imageLayer);
		addFilter(this.alphaLayer);
	}

	@Override
	public RenderPipeline.RenderFrame render(RenderPipeline.RenderFrame inputFrame) {
		alphaLayer.setSecondTextureId(inputFrame.textureId);
		alphaLayer.setRotation(ImageTransform.fromInt(2));
		return super.render(inputFrame);
	}

	@Override
	public void setImage(Bitmap bitmap) {
		imageLayer.setImage(bitmap);
	}

	// Stored in triangle-strip order: the caller's third and fourth points are swapped.
	@Override
	public void setCoordinates(float[] src) {
		ImageLayer imageLayer2 = imageLayer;
		imageLayer2.coordinates[0] = src[0];
		imageLayer2.coordinates[1] = src[1];
		imageLayer2.coordinates[2] = src[2];
		imageLayer2.coordinates[3] = src[3];
		imageLayer2.coordinates[4] = src[6];
		imageLayer2.coordinates[5] = src[7];
		imageLayer2.coordinates[6] = src[4];
		imageLayer2.coordinates[7] = src[5];
	}

	@Override
	public void setOpacity(float frac) {
		// The value is kept in alpha as well as sent to the uniform, because onInit sends alpha
		// again once the program's uniform location is known.
		AlphaLayer alphaLayer1 = alphaLayer;
		alphaLayer1.alpha = frac;
		alphaLayer1.setFloat(alphaLayer1.alphaUniform, frac);
	}

	@Override
	public void setRatio(float f) {

	}

	@Override
	public float[] getCoordinates() {
		// Undoes the swap made by setCoordinates into a new array, so a round trip keeps the
		// caller's order: points A,B,C,D are stored as A,B,D,C and read back as A,B,C,D.
		ImageLayer imageLayer2 = imageLayer;
		float[] points = new float[8];
		points[0] = imageLayer2.coordinates[0];
		points[1] = imageLayer2.coordinates[1];
		points[2] = imageLayer2.coordinates[2];
		points[3] = imageLayer2.coordinates[3];
		points[6] = imageLayer2.coordinates[4];
		points[7] = imageLayer2.coordinates[5];
		points[4] = imageLayer2.coordinates[6];
		points[5] = imageLayer2.coordinates[7];
		return points;
	}

	final class ImageLayer extends GlFilter {

		/**
		 * Eight floats holding four x,y clip-space corners in strip order; render copies them into
		 * vertexBuffer2 on every draw, so any change shows on the next frame.
		 */
		float[] coordinates;
		private FloatBuffer vertexBuffer2;
		private int textureUniform;
		private Bitmap image;
		private int program;
		private int textureId;
		private FloatBuffer textureBuffer;

		ImageLayer() {
			super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}", "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = vec4(texture2D(inputImageTexture, textureCoordinate).rgb, 1.0);\n}");
			// The default quad spans x from -1.5 to 1.0 and y from -1.0 to 1.0, so its left edge
			// starts beyond the left side of the viewport.
			this.coordinates = new float[]{-1.5F, -1.0F, 1.0F, -1.0F, -1.5F, 1.0F, 1.0F, 1.0F};
			this.textureId = -1;
			// Each 32-byte direct, native-order buffer holds exactly eight floats, which
			// glVertexAttribPointer needs for client-side vertex arrays.
			this.vertexBuffer2 = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
			this.textureBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
		}

		ImageLayer(ImageLayer imageLayer2) {
			super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}", "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = vec4(texture2D(inputImageTexture, textureCoordinate).rgb, 1.0);\n}");
			this.coordinates = new float[]{-1.5F, -1.0F, 1.0F, -1.0F, -1.5F, 1.0F, 1.0F, 1.0F};
			this.textureId = -1;
			this.vertexBuffer2 = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
			this.textureBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
			// A mutable copy of the bitmap is taken so the new layer does not depend on the source
			// bitmap's lifetime; setImage only queues the upload.
			this.setImage(imageLayer2.image.copy(imageLayer2.image.getConfig(), true));
			float[] fArr = imageLayer2.coordinates;
			this.coordinates = fArr.clone();
		}

		@Override
		public final void onInit() {
			super.onInit();
			// Builds a separate program, and render draws with it rather than with the shaders
			// passed to the superclass.
			this.program = GlShaderUtils.loadProgram("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}", "varying highp vec2 textureCoordinate;\n\nuniform sampler2D inputImageTexture; \nuniform highp float alpha;\nvoid main()\n{\n    highp vec4 stickerColor = texture2D(inputImageTexture, textureCoordinate);\n    gl_FragColor = stickerColor;\n}\n");
			this.textureUniform = GLES20.glGetUniformLocation(this.program, "inputImageTexture");
			// An image set before init is queued for upload again now that the GL context exists.
			if (this.image != null && !this.image.isRecycled()) {
				this.setImage(this.image);
			}
		}

		/**
		 * A recycled bitmap is ignored and the previous image is kept; null clears the image so
		 * render stops drawing, though any uploaded texture stays until onDestroy.
		 */
		public final void setImage(Bitmap bitmap) {
			if (bitmap != null && bitmap.isRecycled()) {
				return;
			}

			this.image = bitmap;
			if (this.image == null) {
				return;
			}

			// The texture upload has to happen on the GL thread.
			this.runOnDraw(new Runnable() {
				public final void run() {
					// Checked again here because the bitmap may be recycled between queuing and
					// the GL thread running this.
					if (bitmap.isRecycled()) {
						return;
					}

					GLES20.glActiveTexture('蓃');
					ImageLayer.this.textureId = GlShaderUtils.loadTexture(bitmap);
				}
			});
		}

		@Override
		public final void onDestroy() {
			super.onDestroy();
			// -1 marks "no texture", so destroying twice, or before any upload, deletes nothing.
			if (this.textureId != -1) {
				int[] textures = new int[]{this.textureId};
				GLES20.glDeleteTextures(1, textures, 0);
				this.textureId = -1;
			}

		}

		@Override
		public final RenderPipeline.RenderFrame render(RenderPipeline.RenderFrame inputFrame) {
			// The superclass pass runs first and its frame is returned; the quad is drawn
			// afterwards only when an image is set, after clearing to transparent.
			RenderPipeline.RenderFrame outputFrame = super.render(inputFrame);
			if (this.image != null) {
				GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
				GLES20.glClear(16640);
				GLES20.glUseProgram(this.program);
				GLES20.glViewport(0, 0, this.outputWidth, this.outputHeight);
				this.vertexBuffer2.clear();
				this.vertexBuffer2.put(this.coordinates).position(0);
				GLES20.glVertexAttribPointer(this.positionAttrib, 2, 5126, false, 0, this.vertexBuffer2);
				GLES20.glEnableVertexAttribArray(this.positionAttrib);
				this.textureBuffer.clear();
				this.textureBuffer.put(this.textureCoords).position(0);
				GLES20.glVertexAttribPointer(this.texCoordAttrib, 2, 5126, false, 0, this.textureBuffer);
				GLES20.glEnableVertexAttribArray(this.texCoordAttrib);
				GLES20.glActiveTexture('蓃');
				GLES20.glBindTexture(3553, this.textureId);
				// The sampler index set here must match the texture unit activated just above.
				GLES20.glUniform1i(this.textureUniform, 3);
				// Four vertices drawn as one strip, which is why the coordinates are kept in strip
				// order.
				GLES20.glDrawArrays(5, 0, 4);
				GLES20.glDisableVertexAttribArray(this.positionAttrib);
				GLES20.glDisableVertexAttribArray(this.texCoordAttrib);
			}

			return outputFrame;
		}
	}

	final class AlphaLayer extends GlLayer {

		int alphaUniform;
		float alpha = 1.0F;

		/**
		 * The fragment shader source is read from a raw resource rather than written inline.
		 */
		AlphaLayer() {
			super(RawResourceReader.readRawResource(R.raw.a9));
		}

		@Override
		public final void onInit() {
			super.onInit();
			// Sends the cached alpha, so setOpacity calls made before init still take effect.
			this.alphaUniform = GLES20.glGetUniformLocation(programId, "alpha");
			this.setFloat(this.alphaUniform, this.alpha);
		}
	}
}
