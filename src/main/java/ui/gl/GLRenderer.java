package ui.gl;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLRenderer.
 */
public class GLRenderer implements GLSurfaceView.Renderer {

	public GLShape shape;

	public GLRenderer() {
	}
	/**
	 * 
	 * OpenGL's initialized.(shading mode...) this method reached before
	 * onSurfaceCreated.
	 * 
	 * @param gl
	 * @param config
	 */
	public void initGl(GL10 gl, EGLConfig config) {
		// Counter-clockwise vertices are front faces; with back-face culling below, clockwise
		// triangles are not drawn.
		gl.glFrontFace(GL10.GL_CCW);
		// Enable Smooth Shading, default not really needed.
		gl.glShadeModel(GL10.GL_SMOOTH);
		// Set the background color to black ( rgba ).
		gl.glClearColor(0, 0, 0, 0);
		// Enable Depth Testing and Depth Func(to be default).
		gl.glClearDepthf(1.0f);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		// LEQUAL lets a fragment at the same depth as the cleared value 1.0 still pass.
		gl.glDepthFunc(GL10.GL_LEQUAL);
		// Enables Back face culling. (cullFace's default is GL_BACK).
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glCullFace(GL10.GL_BACK);

		// Use the nicest perspective correction
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
	}
	public void clearScreen(GL10 gl) {
		// 화면과 깊이를 지운다.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT); // Clear
																			// Screen
																			// And
																			// Depth
																			// Buffer
		// 비운다.
		gl.glLoadIdentity();
	}
	/**
	 * Setup Projection matrix.
	 * 
	 * @param gl
	 * @param width
	 * @param height
	 */
	public void setupProjection(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height); // 화면전체에대한 넓이를 마련함
		gl.glMatrixMode(GL10.GL_PROJECTION); // 찍는 방식을 결정함
		gl.glLoadIdentity(); // 리셋한다.
		// 45도각도/화면비율/가까운점/먼점
		GLU.gluPerspective(gl, 45.0f, 1.0f, 0.01f, 100.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW); // 모델뷰 행렬로 돌아간다.
		gl.glLoadIdentity(); // 리셋한다.
	}
	/**
	 * 그려낼 shape를 지정한다.
	 * 
	 * @param view
	 */
	public void setShape(GLShape view) {
		this.shape = view;
	}
	/**
	 * 
	 * @see android.opengl.GLSurfaceView.Renderer#onDrawFrame(javax.microedition.khronos.opengles.GL10)
	 * @param gl
	 * @throws RuntimeException
	 *             if the opengl get an error.
	 */
	@Override
	public final void onDrawFrame(GL10 gl) {
		// Also resets the modelview matrix, so each frame starts from identity.
		clearScreen(gl);
		if (shape != null ) {
			shape.draw(gl);
		}
		// 오류가 나면 오류처리 !
		int error = gl.glGetError();
		// Any GL error raised during the frame ends rendering with an exception.
		if (error != GL10.GL_NO_ERROR) {
			throw new RuntimeException("Opengl got a error(" + error + ") "
					+ GLU.gluErrorString(error) + ".");
		}
	}
	/**
	 * Dispatch event for {@link GLShape.ShapeListener#onSurfaceChanged(GLShape, int,
	 * int)}.
	 * 
	 * @see android.opengl.GLSurfaceView.Renderer#onSurfaceChanged(javax.microedition.khronos.opengles.GL10,
	 *      int, int)
	 * @param gl
	 * @param width
	 * @param height
	 */
	@Override
	public final void onSurfaceChanged(GL10 gl, int width, int height) {
		// The projection is rebuilt before shapes are notified, and modelview is left at identity.
		this.setupProjection(gl, width, height);
		if (shape != null) {
			shape.dispatchSurfaceChanged(gl, width, height);
		}
	}
	/**
	 * @see android.opengl.GLSurfaceView.Renderer#onSurfaceCreated(javax.microedition.khronos.opengles.GL10,
	 * javax.microedition.khronos.egl.EGLConfig)
	 */
	@Override
	public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// State is initialized before shapes create resources, on every surface creation.
		this.initGl(gl, config);
		if (shape != null) {
			shape.onCreate(gl);
		}
	}

}
