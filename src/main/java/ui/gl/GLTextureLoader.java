package ui.gl;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

/**
 * Handles texture loading
 * 
 *
 */
public class GLTextureLoader extends GLResource {
	public static final int FLAG_LOADING = 1;
	public static final int FLAG_KEEP_BITMAPS = 1 << 1;
	public int flags = 0;
	/**
	 * 비트맵 .
	 */
	public Bitmap[] bitmaps;
	/**
	 * 텍스쳐들의 이름.
	 */
	public int[] textureNames;
	/**
	 * contains texture config.
	 */
	public TextureConfig textureConfig;
	/**
	 * 생성할 텍스쳐 개수.
	 */
	public int size;
	/**
	 * Starting texture index.(default 0)
	 */
	public int start = 0;
	/**
	 * Sets texture count.
	 * 
	 * @param size
	 */
	public GLTextureLoader(int size) {
		super();
		this.size = size;
	}
	/**
	 * load 중이면 true를 리턴한다.
	 */
	@Override
	public boolean isLoading() {
		// load 를 했다면 .
		return (flags & FLAG_LOADING) == FLAG_LOADING;
	}
	@Override
	public void onCreate(GL10 gl10) {
		// Names are regenerated each time onCreate runs, for example after the surface is
		// recreated.
		textureNames = new int[size];//여기서 텍스쳐의개수만큼 배정해줌
		gl10.glGenTextures(size, textureNames, 0);// 텍스쳐를 생산
	}
	@Override
	public void onLoad(GL10 gl) {
		// Runs from draw() on the GL thread; afterwards the pending data is cleared so the next
		// load() is accepted.
		try {
			uploadBitmaps(gl, bitmaps);
		} finally {
			if ((flags & FLAG_KEEP_BITMAPS) == 0) {
				// Bitmaps are recycled unless kept, so callers must not reuse them after upload.
				for (Bitmap bmp : bitmaps) {
					if (bmp != null && !bmp.isRecycled()) {
						bmp.recycle();
					}
				}
			}
			bitmaps = null;
			start = 0;
			textureConfig = null;
			flags &= ~FLAG_LOADING;
		}
	}
	/**
	 * @param start
	 *            texture's draw starting index.
	 * @param bitmaps
	 *            bitmaps to load
	 * @param config
	 *            texture's config
	 * @throws IllegalStateException
	 *             if texture is loading.
	 */
	public void load(int start, Bitmap[] bitmaps, TextureConfig config) {
		// Only one batch can be pending; a second load before the next draw throws.
		if ((flags & FLAG_LOADING) == FLAG_LOADING) {
			throw new IllegalStateException(
					"Wait for the other texture loading.");
		}
		this.bitmaps = bitmaps;
		this.start = start;
		this.textureConfig = config;
		flags |= FLAG_LOADING;
	}
	/**
	 * bind Texture parameters or {@link GLTextureLoader.TextureConfig}.
	 * 
	 * @param index
	 *            current index , start from 0
	 * @param gl
	 * @see GLUtils#texImage2D(int, int, Bitmap, int)
	 */
	public void applyTextureParams(int index, GL10 gl) {
		if (textureConfig != null) {
			textureConfig.configure(index, gl);
		} else {
			// 그림크기의 방식을 결정한다 .
			gl.glTexParameterx(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);// 그림을
																// 크게하는방식을//가깝게
			gl.glTexParameterx(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);// 그림을
																// 확대하는것이거나
																// 축소하는것에대한
																// 방식
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
					GL10.GL_CLAMP_TO_EDGE);// 한점이 두개로쓰일경우 수평면에서
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
					GL10.GL_CLAMP_TO_EDGE);// 한점이 수직면에서
		}
	}
	/**
	 * if true , the bitmaps will not recycled after bitmap has uploaded.
	 * 
	 * @param val
	 */
	public void setKeepBitmaps(boolean val) {
		if (val) {
			flags |= FLAG_KEEP_BITMAPS;
		} else {
			flags &= ~FLAG_KEEP_BITMAPS;
		}
	}
	/**
	 * index 위치의 텍스쳐 이름을 리턴한다.
	 * 
	 * @param index
	 * @return
	 * @throws IllegalStateException
	 *             if this method called before
	 *             {@link GLTextureLoader#onCreate(GL10)}.
	 */
	public int getTextureName(int index) {
		if (textureNames == null) {
			throw new IllegalStateException(
					"Call GLTextureLoader#getTextureName after "
							+ "GLTextureLoader#onCreate.");
		}
		return textureNames[index];
	}
	/**
	 * overriding this method if you want to more functionality.
	 * 
	 * @param gl
	 * @param bitmaps
	 */
	public void uploadBitmaps(GL10 gl, Bitmap[] bitmaps) {
		final int start = this.start;
		final int end = start + bitmaps.length;
		// you can support the other color format of openglES by use glTexImage2D method.
		if (end > size) {
			throw new ArrayIndexOutOfBoundsException("textures start+length (" + end + ") larger than size(" + size + ").");
		}
		for (int i = start; i < end; ++i) {
			// Null entries leave that texture slot untouched.
			if ( bitmaps [ i - start ] == null ) {
				continue;
			}
			gl.glBindTexture(GL10.GL_TEXTURE_2D, getTextureName(i));
			// The config receives the position within the bitmap array, not the texture slot
			// index.
			applyTextureParams(i-start, gl);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmaps[i - start], 0);
		}
	}
	/**
	 * Texture config like as scaling or repeating ,.. It called after glBindTexture with #texture id
	 * 
	 *
	 */
	public static interface TextureConfig {
		public void configure(int index, GL10 gl);
	}
}
