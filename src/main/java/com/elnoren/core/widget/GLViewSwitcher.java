/*
 * Swaps the child view of a FrameLayout and, when animated, plays the change on a GLSurfaceView.
 * performSwitch captures the outgoing and incoming views as bitmaps, loads them as textures onto a
 * GLShape, and starts an Animation2; the end callback restores the real view and hides the
 * surface. The GL surface sits at child index 0 and the shown view at index 1, which is why
 * several steps read getChildAt(1). The flags field is shared state: FLAG_BUSY blocks new switches
 * until onAnimationEnd or clearBusy clears it, and FLAG_INITIALIZED makes the first onLayout build
 * the shape and animations. An animated switch therefore has to follow the first layout, since
 * that layout also sets the texture sizes.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elnoren.core.opengl.GLCube;
import com.gartetor.R;

import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import ui.gl.Animation2;
import ui.gl.GLRenderer;
import ui.gl.GLShape;
import ui.gl.GLTextureLoader;
import ui.gl.ViewCapture;
import ui.gl.Vector3;

public class GLViewSwitcher extends FrameLayout implements Animation2.AnimationListener {

	// Bits of the flags field
	public static final int FLAG_BUSY				= 0x01;
	/**
	 * When set, createGLSurface builds a new GLSurfaceView on every call and hideGLSurface removes
	 * it; when clear, one surface is kept and only toggled between VISIBLE and GONE.
	 */
	public static final int FLAG_DYNAMIC				= 0x04;
	public static final int FLAG_Z_ORDER_ON_TOP		= 0x08;
	/**
	 * Set once by the first onLayout, which then builds the shape and both animations.
	 */
	public static final int FLAG_INITIALIZED			= 0x10;
	
	/**
	 * Default for shortDelay, the milliseconds onAnimationEnd waits after showing the real view
	 * before it hides the GL surface and clears FLAG_BUSY.
	 */
	public static final int DEFAULT_SHORT_DELAY = 200;
	public static final int DEFAULT_DURATION = 700;
	
	/**
	 * Opaque black, passed to glFogfv so faces fade to black with distance.
	 */
	public static final FloatBuffer FOG_COLOR = GLShape.toFloatBuffer(new float[] {0, 0, 0, 1});

	/**
	 * Texture sizes, set in onLayout from ViewCapture.nextPowerOfTwo of the measured size and
	 * passed to ViewCapture by captureBitmap.
	 */
	public int textureWidth;
	public int textureHeight;
	public int duration;
	public int shortDelay = DEFAULT_SHORT_DELAY;

	/**
	 * Depth given to the TexturedCube that createGLShape builds; it is read only when the shape is
	 * created, so setZdeep after the first layout leaves an existing shape unchanged.
	 */
	public float zdeep;
	
	/**
	 * Camera offset that SceneRenderer.clearScreen applies each frame; its Z value also places the
	 * fog start and end.
	 */
	public Vector3 origin = new Vector3(0, 0, -1.26f);

	public volatile int flags;

	/**
	 * The view last passed to performSwitch; it stays null until the first switch, and that null
	 * is what selects the non-animated first path.
	 */
	public View currentView;

	public SceneRenderer renderer;

	public GLShape glShape;
	public Animation2 nextAnimation;
	public Animation2 previousAnimation;
	public GLSurfaceView glSurfaceView;

	public GLViewSwitcher(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public GLViewSwitcher(Context context) {
		this(context, null);
	}

	/**
	 * Reads the styled attributes, falling back to DEFAULT_DURATION, a zdeep of 0.04 and an origin
	 * Z of -1.26. The renderer is made here so createGLSurface can attach it before any layout.
	 */
	public GLViewSwitcher(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		flags = 0;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GLViewSwitcher, defStyle, 0);
		duration = a.getInt(R.styleable.GLViewSwitcher_animationDuration, DEFAULT_DURATION);
		if (a.getBoolean(R.styleable.GLViewSwitcher_dynamic, false)) {
			flags |= FLAG_DYNAMIC;
		}
		if (a.getBoolean(R.styleable.GLViewSwitcher_zOrderOnTop, false)) {
			flags |= FLAG_Z_ORDER_ON_TOP;
		}
		zdeep = a.getFloat(R.styleable.GLViewSwitcher_zdeep, 0.04f);
		origin.coordZ = a.getFloat(R.styleable.GLViewSwitcher_originZ, -1.26f);
		a.recycle();
		renderer = new SceneRenderer();
	}
	
	/**
	 * Creates the shape lazily through createGLShape, so an override can supply another shape; a
	 * shape set earlier by setGlShape is kept.
	 */
	public GLShape getGLShape() {
		if (glShape == null) {
			glShape = createGLShape();
		}
		return glShape;
	}

	@Override
	public void onAnimationEnd(Animation2 animation) {
		animation.setStartTime(0);
		animation.setFillEnabled(false);
		post(new Runnable() {
			public void run() {
				currentView.setVisibility(View.VISIBLE);
				// After a switch to a different view, the incoming view was never added and the
				// outgoing one was removed, so it is added here; after a switch to the same view
				// it is still a child, and adding it again would throw.
				if (currentView != getChildAt(1)) {
					addView(currentView);
				}
			}
		});
		postDelayed(new Runnable(){
			public void run() {
				hideGLSurface();
				flags = flags & ~FLAG_BUSY;
			}
		}, shortDelay);
	}

	@Override
	public void onAnimationStart(Animation2 animation) {
	}

	/**
	 * Called with the outgoing and incoming bitmaps just before they become textures; it is empty
	 * here, and an override may inspect or change them.
	 */
	public void onBitmapsCaptured(Bitmap[] bitmaps, boolean next) {
	}

	public Animation2 getNextAnimation() {
		if (nextAnimation == null) {
			nextAnimation = createNextAnimation();
		}
		return nextAnimation;
	}

	public Animation2 getPreviousAnimation() {
		if (previousAnimation == null) {
			previousAnimation = createPreviousAnimation();
		}
		return previousAnimation;
	}

	public float getZdeep() {
		return zdeep;
	}
	
	/**
	 * With FLAG_DYNAMIC, or before any surface exists, a new surface is inserted at child index 0
	 * beneath the content. Otherwise the kept surface is made visible again, and callers store the
	 * result in glSurfaceView.
	 */
	public final GLSurfaceView createGLSurface() {
		if ((flags & FLAG_DYNAMIC) != 0 || glSurfaceView == null) {
			GLSurfaceView view = new GLSurfaceView(getContext());
			if ((flags & FLAG_Z_ORDER_ON_TOP) == FLAG_Z_ORDER_ON_TOP) {
				view.setZOrderOnTop(true);
			}
			view.setRenderer(renderer);
			ViewGroup.LayoutParams layoutParams = generateDefaultLayoutParams();
			view.setLayoutParams(layoutParams);
			addView(view, 0);
			return view;
		}
		else {
			glSurfaceView.setVisibility(View.VISIBLE);
			return glSurfaceView;
		}
	}
	
	public void clearBusy() {
		flags &= ~FLAG_BUSY;
	}
	
	public GLShape createGLShape() {
		return new TexturedCube(0.5f, 0.5f, zdeep);
	}
	
	public Animation2 createNextAnimation() {
		return new FlipAnimation(true);
	}
	
	public Animation2 createPreviousAnimation() {
		return new FlipAnimation(false);
	}

	public boolean isIdle() {
		return (flags & FLAG_BUSY) == 0;
	}
	
	/**
	 * Renders the view at this widget's measured size into a textureWidth by textureHeight bitmap,
	 * so it relies on onLayout having set those fields.
	 */
	public Bitmap captureBitmap(View view) {
		return ViewCapture.renderViewToBitmap(view, getMeasuredWidth(), getMeasuredHeight(), textureWidth, textureHeight);
	}
	
	public void pauseRendering() {
		if (glSurfaceView != null) {
			glSurfaceView.onPause();
		}
	}
	
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// First layout only: gives both animations the duration and this widget as owner, and
		// hands the shape to the renderer. Animations passed to setAnimations before this point
		// are kept by the lazy getters.
		if ((flags & FLAG_INITIALIZED) == 0) {
			flags |= FLAG_INITIALIZED;
			glShape = getGLShape();
			nextAnimation = getNextAnimation();
			previousAnimation = getPreviousAnimation();
			nextAnimation.setDuration(duration);
			nextAnimation.setOwner(this);
			previousAnimation.setDuration(duration);
			previousAnimation.setOwner(this);
			renderer.setShape(glShape);
		}
		// Texture sizes follow each size change, so a resize between switches changes the size of
		// later captures.
		if (changed) {
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();
			glShape.onSizeChanged(width, height);
			textureWidth = ViewCapture.nextPowerOfTwo(width);
			textureHeight = ViewCapture.nextPowerOfTwo(height);
		}
	}
	
	public void resumeRendering() {
		if (glSurfaceView != null) {
			glSurfaceView.onResume();
		}
	}
	
	/**
	 * Marks the widget busy and shows the GL surface without starting any animation, then hides
	 * the index-1 child after 200 ms. It returns false and does nothing while busy, and only
	 * onAnimationEnd or clearBusy resets the flag.
	 */
	public boolean beginTransition() {
		if ((flags & FLAG_BUSY) == 0) {
			glSurfaceView = createGLSurface();
			flags |= FLAG_BUSY;
			postDelayed(new Runnable() {
				public void run() {
					View view = getChildAt(1);
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
			}, 200);
			return true;
		}
		return false;
	}
	
	/**
	 * Does nothing before any surface exists. removeViewInLayout detaches a dynamic surface
	 * without requesting a new layout.
	 */
	public final void hideGLSurface() {
		if (glSurfaceView == null) {
			return;
		}
		if ((flags & FLAG_DYNAMIC) == 0) {
			glSurfaceView.setVisibility(View.GONE);
		} else {
			removeViewInLayout(glSurfaceView);
		}
	}

	/**
	 * Animations set before the first layout receive the duration and owner there; after it they
	 * keep whatever duration and owner they already have.
	 */
	public void setAnimations(Animation2 nextAnimation, Animation2 previousAnimation) {
		this.nextAnimation = nextAnimation;
		this.previousAnimation = previousAnimation;
	}
	
	public void setAnimationDuration(int durationMillis) {
		this.duration = durationMillis;
		if (nextAnimation != null) {
			nextAnimation.setDuration(duration);
		}
		if (previousAnimation != null) {
			previousAnimation.setDuration(duration);
		}
	}
	
	/**
	 * Only the field changes; the renderer keeps the shape it received in the first onLayout.
	 */
	public void setGlShape(GLShape shape) {
		glShape = shape;
	}
	
	public void setShortDelay(int delay) {
		this.shortDelay = delay;
	}

	public void setZdeep(float zdeep) {
		this.zdeep = zdeep;
	}
	
	public void setOrigin(float originX, float originY, float originZ) {
		origin.set(originX, originY, originZ);
	}
	
	public boolean switchNext(View view) {
		return switchNext(view, null);
	}
	
	/**
	 * Starts a forward switch unless a transition is running, and reports whether it started.
	 */
	public boolean switchNext(View view, SwitchConfigurer configurer) {
		if ((flags & FLAG_BUSY) == 0) {
			performSwitch(view, true, configurer);
			return true;
		}
		return false;
	}
	
	public boolean switchPrevious(View view) {
		return switchPrevious(view, null);
	}
	
	public boolean switchPrevious(View view, SwitchConfigurer configurer) {
		if ((flags & FLAG_BUSY) == 0) {
			performSwitch(view, false, configurer);
			return true;
		}
		return false;
	}
	
	/**
	 * Three paths. With no current view, the view is added and the new surface is hidden at once.
	 * When a configurer disables animation, the views are swapped directly. Otherwise the surface
	 * is shown, both views are captured unless they are the same, and the default or overriding
	 * animation runs on the shape. In every case view becomes currentView.
	 */
	public void performSwitch(View view, boolean next, SwitchConfigurer configurer) {
		if (view == null) {
			throw new IllegalArgumentException();
		}

		// 根据下一个还是上一个，取得对应动画特效
		Animation2 anim = null;
		if (next) {
			anim = nextAnimation;
		} else {
			anim = previousAnimation;
		}
		if (anim != null) {
			anim.setStartTime(0);
		}

		// 是否执行动画特效
		boolean animated = true;
		if (configurer != null) {
			animated = configurer.isAnimated(anim, next);
		}

		// 是否显示的是相同视图
		boolean sameView = (currentView == view);

		if (currentView != null) {
			if (configurer == null || animated) {
				glSurfaceView = createGLSurface();
				// Set before textures load, so any switch call made meanwhile returns false until
				// onAnimationEnd clears it.
				flags |= FLAG_BUSY;
				// 如果显示的不是相同视图，则捕捉两个视图对应位图，供GLSurface使用
				if (!sameView) {
					Bitmap[] bitmaps =	new Bitmap[] {captureBitmap(currentView), captureBitmap(view)};
					onBitmapsCaptured(bitmaps, next);
					glShape.loadTextures(bitmaps);
				}
				// 如果配置了动画特效，则改用配置后动画特效
				if (configurer != null) {
					Animation2 temp = configurer.overrideAnimation(anim, next);
					if (temp != null) {
						anim = temp;
					}
				}
				glShape.cancelAnimation();
				glShape.setAnimation(anim);
				glShape.startAnimation();
				if (!sameView) {
					// Remove the previous view once the GL surface has taken over
					postDelayed(new Runnable() {
						public void run() {
							View childView = getChildAt(1);
							if (childView != null) {
								childView.setVisibility(View.GONE);
								removeViewInLayout(childView);
							}
						}
					}, 200);
				}
			} else {
				// On this path no surface is used and FLAG_BUSY is never set, so the next switch
				// can follow at once.
				currentView.setVisibility(View.GONE);
				removeViewInLayout(currentView);
				if (view.getVisibility() != View.VISIBLE) {
					view.setVisibility(View.VISIBLE);
				}
				addView(view);
			}
		} else {
			glSurfaceView = createGLSurface();
			if (view.getVisibility() != View.VISIBLE) {
				view.setVisibility(View.VISIBLE);
			}
			addView(view);
			hideGLSurface();
		}
		currentView = view;
	}
	
	/**
	 * Per-switch hooks: a false isAnimated selects the immediate swap, and a null from
	 * overrideAnimation keeps the default animation.
	 */
	public static interface SwitchConfigurer {
		
		boolean isAnimated(Animation2 defaultAnimation, boolean next);
		
		Animation2 overrideAnimation(Animation2 defaultAnimation, boolean next);
		
	}

	/**
	 * Turns the shape about Y by up to 180 degrees, negative forward and positive backward, while
	 * pushing it back along a sine arc. At time 0.5, translateZ is -0.5, and it is 0 at both ends.
	 */
	public static class FlipAnimation extends Animation2 {
		
		public static final int ROTATION_ANGLE = 180;
		public static final float DEPTH_OFFSET = 0.5f;

		public boolean forward;

		public FlipAnimation(boolean forward) {
			this.forward = forward;
		}

		@Override
		public void applyTransformation(float interpolatedTime, GLShape shape) {
			if (forward) {
				shape.rotateY = -ROTATION_ANGLE * interpolatedTime;
				shape.translateZ = DEPTH_OFFSET * (float)Math.sin(interpolatedTime * Math.PI) * -1;
			} else {
				shape.rotateY = ROTATION_ANGLE * interpolatedTime;
				shape.translateZ = DEPTH_OFFSET * (float)Math.sin(interpolatedTime * Math.PI) * -1;
			}
		}
	}

	/**
	 * Fog runs linearly from -origin.coordZ to one unit beyond it; with the default Z of -1.26 it
	 * spans 1.26 to 2.26. The fog range is set in initGl, while the translation by origin is
	 * applied again in every clearScreen.
	 */
	public class SceneRenderer extends GLRenderer {

		@Override
		public void initGl(GL10 gl, EGLConfig config) {
			super.initGl(gl, config);
			gl.glFogfv(GL10.GL_FOG_COLOR, FOG_COLOR);
			gl.glFogf(GL10.GL_FOG_DENSITY, 1);
			gl.glHint(GL10.GL_FOG_HINT, GL10.GL_DONT_CARE);
			gl.glFogf(GL10.GL_FOG_START, -origin.coordZ);
			gl.glFogf(GL10.GL_FOG_END, -origin.coordZ + 1);
			gl.glFogx(GL10.GL_FOG_MODE, GL10.GL_LINEAR);
			gl.glEnable(GL10.GL_FOG);
		}
		
		@Override
		public void clearScreen(GL10 gl) {
			super.clearScreen(gl);
			gl.glTranslatef(origin.coordX, origin.coordY, origin.coordZ);
		}
	}
	
	/**
	 * Cube whose Left and Right faces use fixed per-vertex colors, and whose Front and Back faces
	 * show the two loaded textures. The loader has two slots, indexed by each plane's order.
	 */
	public static class TexturedCube extends GLCube {
		
		public GLTextureLoader texture;
		public FloatBuffer[] colorBuffers;
		public FloatBuffer[] texCoords;
		
		public TexturedCube(float width, float height, float depth) {
			super(width, height, depth);
			float[][] colorArrays = {
					{0.970f, 0.840f, 0.590f, 1, 0.460f, 0.300f, 0.180f, 1, 0.620f, 0.400f, 0.240f, 1, 0.970f, 0.840f, 0.590f, 1},
					{0.460f, 0.300f, 0.180f, 1, 0.970f, 0.840f, 0.590f, 1, 0.970f, 0.840f, 0.590f, 1,	0.620f, 0.400f, 0.240f, 1}
			};
			colorBuffers = new FloatBuffer[2];
			colorBuffers[Plane.Left.order] = toFloatBuffer(colorArrays[0]);
			colorBuffers[Plane.Right.order] = toFloatBuffer(colorArrays[1]);
			texture = new GLTextureLoader(2);
			setTextureLoader(texture);
		}
		
		@Override
		public void onSizeChanged(int width, int height) {
			super.onSizeChanged(width, height);
			updateTexCoords(width, height);
		}
		
		@Override
		public void drawFace(GL10 gl, Plane plane) {
			switch (plane) {
			case Left:
			case Right:
				// 没有图像绘制则绘制颜色
				gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
				gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffers[plane.order]);
				super.drawFace(gl, plane);
				gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
				break;
			case Front:
			case Back:
				// 如果有图像绘制则绘制图像
				if (texture != null && !texture.isLoading() && texCoords != null && texCoords[plane.order] != null) {
					gl.glEnable(GL10.GL_TEXTURE_2D);
					gl.glBindTexture(GL10.GL_TEXTURE_2D, getTextureName(plane.order));
					gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
					gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords[plane.order]);
					super.drawFace(gl, plane);
					gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
					gl.glDisable(GL10.GL_TEXTURE_2D);
				} else {
					super.drawFace(gl, plane);
				}
				break;
			}
		}
		
		/**
		 * Textures are padded to power-of-two sizes, so coordinates reach only width/textureWidth
		 * and height/textureHeight. If nextPowerOfTwo gave 512 and 1024 for 480 by 800, right
		 * would be 0.9375 and bottom 0.78125. The Back face lists its corners in a different order
		 * from Front.
		 */
		public void updateTexCoords(int width, int height) {
			int textureWidth = ViewCapture.nextPowerOfTwo(width);
			int textureHeight = ViewCapture.nextPowerOfTwo(height);
			float right = (float)width / textureWidth;
			float bottom = (float)height / textureHeight;
			float[][] texCoordsArray = {
					{right, 0, 0, 0, 0, bottom, right, bottom},
					{0, bottom, right, bottom, right, 0, 0, 0}
			};
			texCoords = new FloatBuffer[2];
			texCoords[Plane.Front.order] = toFloatBuffer(texCoordsArray[0]);
			texCoords[Plane.Back.order] = toFloatBuffer(texCoordsArray[1]);
		}
	}
}
