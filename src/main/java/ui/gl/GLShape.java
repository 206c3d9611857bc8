package ui.gl;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.animation.AnimationUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Visibility, animation, creation and transform-skip state all share the one flags field, so each
 * setter masks only its own bits.
 */
@SuppressLint("WrongCall")
public class GLShape {
	/**
	 * visibility , VISIBLE = 0 , INVISIBLE = 256 , GONE = 512
	 */
	public static final int VISIBILITY_VISIBLE = 0;
	public static final int VISIBILITY_INVISIBLE = 1 << 8;
	public static final int VISIBILITY_GONE = 1 << 9;
	/**
	 * Covers both visibility bits; draw() skips the shape when either is set, so INVISIBLE and
	 * GONE behave the same here.
	 */
	public static final int VISIBILITY_MASK = 0x300;
	
	/**
	 * Animating flag , 애니메이션이 진행중이면 1.
	 */
	public static final int FLAG_ANIMATING = 1;
	/**
	 * Set after {@link #onCreate(GL10)}.
	 */
	public static final int FLAG_CREATED = 1 << 1;
	/**
	 * Flags that skip the translate , scale or rotate step in {@link #draw(GL10)}.
	 */
	public static final int FLAG_NO_TRANSLATE = 1 << 4;
	public static final int FLAG_NO_SCALE = 1 << 5;
	public static final int FLAG_NO_ROTATE = 1 << 6;
	/**
	 * Lets setTransformFlags replace all three skip bits at once without touching visibility or
	 * animation bits.
	 */
	public static final int MASK_NO_TRANSFORM = FLAG_NO_TRANSLATE | FLAG_NO_SCALE | FLAG_NO_ROTATE;
	/**
	 * this variable is the reference to the onCreate parameter.
	 */
	public GL10 gl;
	// state flags (animation , creation , transform , visibility)
	public int flags = 0;
	// offset applied after the transforms
	public Vector3 position = new Vector3(0,0,0);
	// translation
	public float translateX = 0, translateY = 0, translateZ = 0;
	/**
	 * Angles are passed straight to glRotatef, so they are in degrees.
	 */
	public float rotateX = 0, rotateY = 0, rotateZ = 0;
	public float scaleX = 1, scaleY = 1, scaleZ = 1;
	

	/**
	 * Must be assigned before onCreate; the setter throws once FLAG_CREATED is set.
	 */
	public GLTextureLoader textureLoader;
	/**
	 * @see GLVboLoader
	 */
	public GLVboLoader vboLoader;
	public ShapeListener listener;
	public Animation2 animation;

	/**
	 * Allocates short buffer.
	 * 
	 * @param length
	 *            number of elements.
	 * @return the buffer of shorts
	 */
	public static ShortBuffer allocateShorts(int length) {
		// allocateDirect doubles the count again, so this reserves 4 bytes per short;
		// asShortBuffer then yields 2 * length elements, not length.
		return allocateDirect(length * 2).asShortBuffer();
	}
	/**
	 * Copies the byte array into a direct byte buffer.
	 * 
	 * @param buf
	 * @return direct byte buffer
	 */
	public static ByteBuffer toByteBuffer(byte[] buf) {
		// allocateBytes also doubles, so the buffer is twice buf.length bytes and its capacity
		// exceeds the copied data.
		ByteBuffer out = allocateBytes(buf.length);
		out.put(buf);
		((Buffer) out).position(0);
		return out;
	}
	public static FloatBuffer toFloatBuffer(float[] buf) {
		// Capacity is 2 * buf.length floats; only the first buf.length are written, and position
		// is reset to 0 so the data reads from the start.
		FloatBuffer out = allocateFloats(buf.length);
		out.put(buf);
		((Buffer) out).position(0);
		return out;
	}
	public static IntBuffer toIntBuffer(int[] buf) {
		IntBuffer out = allocateInts(buf.length);
		out.put(buf);
		((Buffer) out).position(0);
		return out;
	}
	public static ShortBuffer toShortBuffer(short[] buf) {
		ShortBuffer out = allocateShorts(buf.length);
		out.put(buf);
		((Buffer) out).position(0);
		return out;
	}
	/**
	 * Allocates byte buffer.
	 * 
	 * @param length
	 *            number of elements
	 * @return the buffer
	 */
	public static ByteBuffer allocateDirect(int length) {
		// The doubling applies to every allocate helper: 10 floats -> 40 -> 80 bytes. Native order
		// is required for GL to read multi-byte values correctly.
		return ByteBuffer.allocateDirect(length * 2)
				.order(ByteOrder.nativeOrder());
	}
	public static ByteBuffer allocateBytes(int length) {
		return allocateDirect(length);
	}
	public static FloatBuffer allocateFloats(int length) {
		return allocateDirect(length * 4).asFloatBuffer();
	}
	public static IntBuffer allocateInts(int length) {
		return allocateDirect(length * 4).asIntBuffer();
	}
	
	public void onSurfaceChanged(GL10 gl , int width , int height) {
		
	}
	public void onSizeChanged(int width,int height) {
		
	}
	/**
	 * Sets rotation angles around each axis.
	 * 
	 * @param x
	 *            angle around x
	 * @param y
	 *            angle around y
	 * @param z
	 *            angle around z
	 */
	public void setRotation(float x, float y, float z) {
		this.rotateX = x;
		this.rotateY = y;
		this.rotateZ = z;
	}
	public void setUniformScale(float scale) {
		this.scaleX = scale;
		this.scaleY = scale;
		this.scaleZ = scale;
	}
	public void setScale(float scaleX , float scaleY , float scaleZ) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.scaleZ = scaleZ;
	}
	public void setAnimation(Animation2 animation) {
		this.animation = animation;
	}
	public void setPosition(float x , float y , float z) {
		this.position.coordX = x;
		this.position.coordY = y;
		this.position.coordZ = z;
	}
	public void setListener(ShapeListener listener) {
		this.listener = listener;
	}
	/**
	 * set the texture loader. this method must call before the {@link GLShape#onCreate(GL10)}
	 * 
	 * @param textureLoader
	 * @throws IllegalStateException
	 *             if this method called after {@link #onCreate(GL10)}
	 */
	public void setTextureLoader(GLTextureLoader textureLoader) {
		if ((flags & FLAG_CREATED) == FLAG_CREATED) {
			throw new IllegalStateException(
					"setTextureLoader MUST be called before GLShape#onCreate.");
		}
		this.textureLoader = textureLoader;
	}
	/**
	 * this method must call before the {@link GLShape#onCreate(GL10)}
	 * 
	 * @see #setTextureLoader(GLTextureLoader)
	 * @param loader
	 * @throws IllegalStateException
	 *             if this method called after {@link #onCreate(GL10)}
	 */
	public void setVboLoader(GLVboLoader loader) {
		if ((flags & FLAG_CREATED) == FLAG_CREATED) {
			throw new IllegalStateException(
					"setVBOLoader MUST be called before GLShape#onCreate.");
		}
		this.vboLoader = loader;
	}
	public void setVisibility2(int visible) {
		// Only bits 8 and 9 of the argument are kept; other bits passed in are dropped, e.g. 0x301
		// becomes 0x300.
		flags = (flags & ~VISIBILITY_MASK) | (visible & VISIBILITY_MASK);
	}

	/**
	 * Restarting cancels a running animation first; initialize runs only once per animation
	 * object, so later restarts reuse the start values captured then.
	 */
	public void startAnimation() {
		if (animation != null) {
			if (isAnimating()) {
				animation.cancel();
			}
			if (!animation.isInitialized()) {
				animation.initialize(this);
			}
			// The flag is set even if animation setup fails to change anything; draw() clears it
			// when update returns false.
			flags |= FLAG_ANIMATING;
			onAnimationStart();
		}
	}
	public void playAnimation(Animation2 a) {
		if (isAnimating()) {
			cancelAnimation();
			flags &= ~FLAG_ANIMATING;
		}
		setAnimation(a);
		startAnimation();
	}
	public void setTranslation(float transX, float transY, float transZ) {
		this.translateX = transX;
		this.translateY = transY;
		this.translateZ = transZ;
	}
	public void loadTextures(int start, Bitmap[] bitmaps,
			GLTextureLoader.TextureConfig config) {
		if (textureLoader == null) {
			throw new IllegalStateException("textureLoader is null , "
					+ "sets the textureLoader with GLShape.setTextureLoader");
		}
		textureLoader.load(start, bitmaps, config);
	}
	public void loadTextures(Bitmap[] bitmaps) {
		this.loadTextures(0, bitmaps, null);
	}
	public void uploadVertices(ByteBuffer vertexBuffer,
			ByteBuffer indexBuffer) {
		if (vboLoader == null) {
			throw new IllegalStateException("vboLoader is null , "
					+ "sets the vboLoader with GLShape.setVBOLoader");
		}
		vboLoader.load(vertexBuffer, indexBuffer);
	}
	/**
	 * returns false if the shape has finished its animation.
	 * 
	 * @return
	 */
	public boolean isAnimating() {
		return (flags & FLAG_ANIMATING) == FLAG_ANIMATING;
	}
	public void cancelAnimation() {
		if (animation != null) {
			animation.cancel();
		}
	}
	
	/**
	 * Dispatch event for {@link ShapeListener#onBeforeDraw(GLShape)}.
	 * 
	 * @param gl
	 */
	public final void draw(GL10 gl) {

		// Hidden shapes also skip pending uploads, listener callbacks and animation updates.
		if ((flags & VISIBILITY_MASK) != 0) {
			return;
		}
		// Uploads happen here, on the GL thread during draw, because load() only stores the data.
		if (vboLoader != null && vboLoader.isLoading()) {
			vboLoader.loadIfPending(gl);
		}
		if (textureLoader != null && textureLoader.isLoading()) {
			textureLoader.loadIfPending(gl);
		}
		if (listener != null) {
			listener.onBeforeDraw(this);
		}
		// advance the animation , it ends when update returns false.
		if (isAnimating() && animation != null) {
			// The animation is advanced before the transforms are applied, so this frame already
			// uses the updated values.
			long time = AnimationUtils.currentAnimationTimeMillis();
			boolean isMoreFrame = animation.update(time, this);
			if (!isMoreFrame) {
				flags &= ~FLAG_ANIMATING;
				onAnimationEnd();
			}
		}
		// Order is translate, scale, then X, Y, Z rotation, then position; in GL this means
		// position is applied to the vertices first, in the rotated and scaled space.
		if ((flags & FLAG_NO_TRANSLATE) == 0) {
			gl.glTranslatef(translateX, translateY, translateZ);
		}
		if ((flags & FLAG_NO_SCALE) == 0) {
			gl.glScalef(scaleX, scaleY, scaleZ);
		}
		if ((flags & FLAG_NO_ROTATE) == 0) {
			gl.glRotatef(rotateX, 1, 0, 0);
			gl.glRotatef(rotateY, 0, 1, 0);
			gl.glRotatef(rotateZ, 0, 0, 1);
		}
		gl.glTranslatef(position.coordX , position.coordY , position.coordZ);

		onDraw(gl);
	}
	/**
	 * Returns current animation.
	 * 
	 * @return
	 */
	public Animation2 getAnimation() {
		return animation;
	}

	/**
	 * returns an GL instance that used to draw.
	 * 
	 * @return GL
	 */
	public GL10 getGl() {
		return gl;
	}
	public final GLTextureLoader getTextureLoader() {
		return textureLoader;
	}
	/**
	 * returns texture name from {@link #getTextureLoader()}
	 * 
	 * @see GLTextureLoader#getTextureName(int)
	 * @param index
	 * @return
	 * @throws IllegalStateException
	 *             if this method was called before {@link #onCreate(GL10)}.
	 */
	public final int getTextureName(int index) {
		// Throws NullPointerException, not IllegalStateException, when no texture loader was set.
		return textureLoader.getTextureName(index);
	}
	public final GLVboLoader getVboLoader() {
		return vboLoader;
	}
	public final int getIndexBufferName() {
		return vboLoader.getIndexBufferName();
	}
	public final int getVertexBufferName() {
		return vboLoader.getVertexBufferName();
	}
	/**
	 * 게임으로 설정되도록하기위한 변환 비트설정
	 */
	public void setTransformFlags(int flags) {
		// Only the three skip bits are taken from the argument; other bits of both values are left
		// as they were.
		this.flags = (this.flags & ~MASK_NO_TRANSFORM)
				| (flags & MASK_NO_TRANSFORM);
	}
	public void setNoRotate(boolean noRotate) {
		if (noRotate) {
			flags |= FLAG_NO_ROTATE;
		} else {
			flags &= ~FLAG_NO_ROTATE;
		}
	}
	public void setNoScale(boolean noScale) {
		if (noScale) {
			flags |= FLAG_NO_SCALE;
		} else {
			flags &= ~FLAG_NO_SCALE;
		}
	}
	public void setNoTranslate(boolean noTranslate) {
		if (noTranslate) {
			flags |= FLAG_NO_TRANSLATE;
		} else {
			flags &= ~FLAG_NO_TRANSLATE;
		}
	}
	public void onDraw(GL10 gl) {

	}
	public void onAnimationStart() {
	}
	public void onAnimationEnd() {
	}
	/**
	 * you must call this method if you want to use the gl instance.
	 * 
	 */
	public void onCreate(GL10 gl) {
		this.gl = gl;
		if (vboLoader != null) {
			vboLoader.onCreate(gl);
		}
		if (textureLoader != null) {
			textureLoader.onCreate(gl);
		}
		if (listener != null) {
			listener.onCreated(this);
		}
		// gl is stored before the loaders and listener run, so getGl() returns the new value
		// inside onCreated.
		// Once set, setTextureLoader and setVboLoader refuse further changes.
		flags |= FLAG_CREATED;
	}

	/**
	 * this method called after GLRenderer#onSurfaceChanged(GL10,int,int) called.
	 * 
	 * @param gl
	 * @param width
	 * @param height
	 */
	public final void dispatchSurfaceChanged(GL10 gl, int width, int height) {
		onSurfaceChanged(gl, width, height);
		if (listener != null)
			listener.onSurfaceChanged(this, width, height);
	}
	/**
	 * Shape Listener
	 * 
	 *
	 */
	public interface ShapeListener {
		public void onBeforeDraw(GLShape drawable);
		
		public void onCreated(GLShape drawable);

		public void onSurfaceChanged(GLShape drawable, int width,
				int height);
	}
}
