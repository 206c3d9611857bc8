/*
 * Draws two textured panels side by side in GL, joined by a narrow shaded strip, and slides them
 * sideways to switch views forward or back. The GLViewSwitcher base class asks this class for the
 * shape to draw (SliderBackdrop), for the order of the captured bitmaps and for the next and
 * previous animations. SliderAnimation reads the outer zDistance and rotationAngle on every frame,
 * so changing those fields changes the animations that follow. SliderBackdrop.onSizeChanged must
 * run before textured drawing can happen, because drawChild draws plain quads while texCoords is
 * null.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.gartetor.R;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import ui.gl.Animation2;
import ui.gl.GLQuad;
import ui.gl.GLShape;
import ui.gl.GLShapeGroup;
import ui.gl.GLTextureLoader;
import ui.gl.ViewCapture;

public class SliderViewSwitcher extends GLViewSwitcher {
	
	/**
	 * Depth the moving shape sinks to at mid-animation. The three-argument constructor overwrites
	 * it from the animZ attribute, which defaults to the same 0.3.
	 */
	public float zDistance = 0.3f;
	/**
	 * Peak Y rotation reached halfway through a switch. The animAngle attribute overrides it and
	 * defaults to the same 15.
	 */
	public int rotationAngle = 15;

	@Override
	public void onBitmapsCaptured(Bitmap[] bitmaps, boolean swapOrder) {
		if (!swapOrder) {
			Bitmap tmp = bitmaps[0];
			bitmaps[0] = bitmaps[1];
			bitmaps[1] = tmp;
		}
	}

	@Override
	public GLShape createGLShape() {
		return new SliderBackdrop();
	}

	@Override
	public Animation2 createNextAnimation() {
		return new SliderAnimation(true);
	}

	@Override
	public Animation2 createPreviousAnimation() {
		return new SliderAnimation(false);
	}

	public SliderViewSwitcher(Context context) {
		this(context, null);
	}

	public SliderViewSwitcher(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SliderViewSwitcher(Context context, AttributeSet attrs,
			int defaultStyle) {
		super(context, attrs, defaultStyle);
		
		TypedArray a = context.obtainStyledAttributes(attrs, 
				R.styleable.SliderViewSwitcher, defaultStyle, 0);
		zDistance = a.getFloat(R.styleable.SliderViewSwitcher_animZ, 0.3f);
		rotationAngle = a.getInt(R.styleable.SliderViewSwitcher_animAngle, 15);
		a.recycle();

		setOrigin(0, 0, -1.208f);
	}
	
	public class SliderBackdrop extends GLShapeGroup {

		public FloatBuffer[] texCoords;
		public FloatBuffer colorBuffer;
		public GLTextureLoader texture;
		
		public static final float HALF_WIDTH = 0.5f, HALF_HEIGHT = 0.5f;
		public static final float CENTER_WIDTH = 0.02f;
		
		public SliderBackdrop() {
			// Left panel, child index 0, centred at x = -(0.5 + 0.02) so that its right edge meets
			// the strip.
			GLShape quad2 = new GLQuad(HALF_WIDTH, HALF_HEIGHT);
			quad2.setTranslation(-HALF_WIDTH - CENTER_WIDTH, 0, 0);
			addChild(quad2);

			// Right panel, child index 1, placed symmetrically at x = +0.52.
			GLShape quad3 = new GLQuad(HALF_WIDTH, HALF_HEIGHT);
			quad3.setTranslation(HALF_WIDTH + CENTER_WIDTH, 0, 0);
			addChild(quad3);

			// Centre strip, child index 2, 0.04 wide in total, drawn with colorBuffer instead of a
			// texture.
			GLShape quad = new GLQuad(CENTER_WIDTH, HALF_HEIGHT);
			addChild(quad);
			// One RGBA entry for each of the strip's four vertices, alternating between two shades
			// to give a gradient across it.
			colorBuffer = GLShape.toFloatBuffer(new float[] {
					0.46f, 0.3f, 0.18f, 1, 
					0.62f, 0.4f, 0.24f, 1, 
					0.46f, 0.3f, 0.18f, 1, 
					0.62f, 0.4f, 0.24f, 1});
			
			// Holds two textures, which drawChild looks up by child index 0 and 1 through
			// getTextureName.
			texture = new GLTextureLoader(2);
			setTextureLoader(texture);
			
			// Shifts the whole group right by 0.52, one panel plus the strip, so the left quad's
			// centre at -0.52 lands on x = 0.
			setTranslation(HALF_WIDTH + CENTER_WIDTH, 0f, 0f);
		}

		@Override
		public void onSizeChanged(int width, int height) {
			super.onSizeChanged(width, height);
			
			// Texture coordinates cover only the part of the power-of-two texture that the view
			// fills. For example, if nextPowerOfTwo gives 512 for a width of 480, coordX is
			// 480/512 = 0.9375.
			int textureWidth = ViewCapture.nextPowerOfTwo(width);
			int textureHeight = ViewCapture.nextPowerOfTwo(height);
			float coordX = (float) width / textureWidth;
			float coordY = (float) height / textureHeight;
			
			float[] coords = new float[] { 
					coordX, 0, 
					0, 0, 
					0, coordY,
					coordX, coordY};

			// Both side panels use identical coordinates, but each one gets its own buffer.
			texCoords = new FloatBuffer[2];
			texCoords[0] = toFloatBuffer(coords);
			texCoords[1] = toFloatBuffer(coords);
		}

		@Override
		public void drawChild(GL10 gl, int index, GLShape shape) {
			switch (index) {
			case 0:
			case 1: {
				// Draws the panel untextured while the loader is still loading, or before
				// onSizeChanged has built texCoords.
				if (texture == null || !!texture.isLoading() || texCoords == null || texCoords[index] == null) {
					shape.draw(gl);
				} else {
					// Texture state and the coordinate array are switched off again after the
					// draw, so the colour-only strip at index 2 is drawn without a texture.
					gl.glEnable(GL10.GL_TEXTURE_2D);
					gl.glBindTexture(GL10.GL_TEXTURE_2D, getTextureName(index));
					gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
					gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords[index]);
					shape.draw(gl);
					gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
					gl.glDisable(GL10.GL_TEXTURE_2D);
				}
				break;
			}

			case 2: {
				// The colour array is enabled only around the strip, so the side panels never pick
				// up colorBuffer.
				gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
				gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
				shape.draw(gl);
				gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
				break;
			}
			}
		}
	}

	public class SliderAnimation extends Animation2 {
		/**
		 * Equals HALF_WIDTH + CENTER_WIDTH, so one pass moves the shape by 1.04 in total, from one
		 * panel offset to the other.
		 */
		public static final float HALF_SPAN = 0.52f;
		public boolean reverse;
		
		public SliderAnimation(boolean reverse) {
			this.reverse = reverse;
		}

		@Override
		public void applyTransformation(float interpolatedTime,
				GLShape target) {
			// Forward runs x from -0.52 to +0.52, and reverse runs it the other way. Depth and
			// rotation follow sin(pi t), which is zero at both ends and peaks at t = 0.5. With the
			// defaults, translateZ is -0.3 and rotateY is 15 at that point, and rotateY is -15 in
			// reverse.
			if (!reverse) {
				target.translateX = -HALF_SPAN + 2 * HALF_SPAN * interpolatedTime;
				target.translateZ = - zDistance * (float) Math.sin(Math.PI * interpolatedTime);
				target.rotateY = rotationAngle * (float) Math.sin(Math.PI * interpolatedTime);
			} else {
				target.translateX = HALF_SPAN - 2 * HALF_SPAN * interpolatedTime;
				target.translateZ = - zDistance * (float) Math.sin(Math.PI * interpolatedTime);
				target.rotateY = - rotationAngle * (float) Math.sin(Math.PI * interpolatedTime);
			}
		}
	}
}
