package ui.gl;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A flat rectangle in the z = 0 plane, centred on the origin, with the given half width and half
 * height; drawn as one triangle fan whose corners run (x, y), (-x, y), (-x, -y), (x, -y).
 */
public class GLQuad extends GLShape {

    public FloatBuffer vertexBuffer;

    public GLQuad(float halfWidth, float halfHeight) {
        vertexBuffer = toFloatBuffer(new float[] {
                halfWidth, halfHeight, 0,
                -halfWidth, halfHeight, 0,
                -halfWidth, -halfHeight, 0,
                halfWidth, -halfHeight, 0});
    }

    @Override
    public void onDraw(GL10 gl) {
        super.onDraw(gl);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }
}
