/*
 * Holds one vertex buffer object and one index buffer object for a shape. onCreate generates both
 * names, load queues client buffers and sets FLAG_LOADING, and onLoad uploads them and clears the
 * flag. GLShape.draw checks isLoading before drawing.
 */
package ui.gl;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * VBO loader .
 * 
 *
 */
public class GLVboLoader extends GLResource {
	public static final int FLAG_LOADING = 1;
	public int flags = 0;
	public ByteBuffer vertexBuff, indexBuff;
	public int vertexBufferName, indexBufferName;
	@Override
	public boolean isLoading() {
		return (flags & FLAG_LOADING) == FLAG_LOADING;
	}
	@Override
	public void onCreate(GL10 gl) {
		GL11 gl11 = (GL11)gl;
		final int[] vbos = new int[2];
		// A single call yields both names: the first is the vertex buffer and the second the index
		// buffer. Both fields stay 0 until this runs.
		gl11.glGenBuffers(2, vbos, 0);
		vertexBufferName = vbos[0];
		indexBufferName = vbos[1];
	}
	@Override
	public void onLoad(GL10 gl) {
		if (vertexBuff == null || indexBuff == null) {
			throw new IllegalStateException(getClass( ).getSimpleName( ) + "#setVertexBuff() " +
					"and "+getClass().getSimpleName()+"#setVertexIndexBuff() should be called.");
		}
		uploadBuffers(gl, vertexBuff, indexBuff);
		// Dropping the references and clearing the flag lets the next load call be accepted
		// instead of throwing.
		vertexBuff = indexBuff = null;
		flags &= ~FLAG_LOADING;
	}
	/**
	 * sets buffer.
	 * @param vertexBuffer
	 * @param vertexIndexBuffer
	 * @throws IllegalStateException if it's in loading.
	 */
	public void load(ByteBuffer vertexBuffer, ByteBuffer vertexIndexBuffer) {
		// A second load before the pending one is uploaded is refused rather than replacing it.
		if ((flags & FLAG_LOADING) == FLAG_LOADING) {
			throw new IllegalStateException(
					"Wait for the other VBO loading.");
		}
		this.vertexBuff = vertexBuffer;
		this.indexBuff = vertexIndexBuffer;
		flags |= FLAG_LOADING;
	}
	public int getIndexBufferName() {
		return indexBufferName;
	}
	public int getVertexBufferName() {
		return vertexBufferName;
	}
	/**
	 * Binds buffer. you can override this method to use glMapBufferOES.
	 * @param gl GL10 as GL11
	 * @param vertexBuffer
	 * @param vertexIndexBuffer
	 */
	public void uploadBuffers(GL10 gl , ByteBuffer vertexBuffer ,ByteBuffer vertexIndexBuffer) {
		GL11 gl11 = (GL11)gl;
		// Each buffer is bound, rewound to position 0 and uploaded with its capacity as the byte
		// size, so the whole buffer goes up whatever its position or limit.
		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferName);
		((Buffer) vertexBuffer).position(0);
		// 버퍼 크기만큼 데이터를 올린다.
		gl11.glBufferData(GL11.GL_ARRAY_BUFFER, vertexBuffer.capacity(),
				vertexBuffer, GL11.GL_STATIC_DRAW);
		gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBufferName);
		((Buffer) vertexIndexBuffer).position(0);
		gl11.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, vertexIndexBuffer.capacity(),
				vertexIndexBuffer, GL11.GL_STATIC_DRAW);
	}
}
