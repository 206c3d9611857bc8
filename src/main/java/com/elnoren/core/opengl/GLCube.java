/*
 * Builds an axis-aligned box centred on the origin as six quad faces, each in its own vertex
 * buffer indexed by Plane.index, and onDraw draws each face as a four-vertex triangle fan after
 * the superclass draw. The no-argument constructor leaves vertexBuffers null, so nothing is drawn
 * until buildFaces runs.
 */
package com.elnoren.core.opengl;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import ui.gl.GLShape;

/**
 *
 * 用OpenGL ES3D绘制立方体
 *
 */
public class GLCube extends GLShape {

    /** 立方体的顶点缓存 */
    public FloatBuffer[] vertexBuffers;

    /**
     * 立方体中所有平面的枚举
     *
     */
    public enum Plane {
        /**
         * Each index must match its row in the sizes table in buildFaces, since onDraw uses it to
         * pick the buffer.
         */
        Top(0, 0), Bottom(1, 1), Front(2, 0), Back(3, 1), //
        Left(4, 0), Right(5, 1);
        public final int index, order;

        Plane(int value, int order) {
            this.index = value;
            this.order = order;
        }
    }

    public GLCube(float posX, float posY, float posZ) {
        buildFaces(posX, posY, posZ);
    }

    public GLCube() {

    }

    /**
     * 绘制立方体中的一个平面
     *
     * @param gl
     * @param plane
     */
    public void drawFace(GL10 gl, Plane plane) {
        // Uses whatever vertex pointer the caller bound; four corners make two triangles.
        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
    }

    /**
     * 创造立方体
     *
     * @param x X轴方向的半边长
     * @param y Y轴方向的半边长
     * @param z Z轴方向的半边长
     */
    public void buildFaces(float x, float y, float z) {
        // Each row holds four xyz corners, twelve floats; with x=y=z=1, every Top corner has y=1.
        float[][] sizes = new float[][] // 创造六个面的坐标
                {
                        { x, y, -z, -x, y, -z, -x, y, z, x, y, z }, // Top
                        { x, -y, z, -x, -y, z, -x, -y, -z, x, -y, -z }, // Bottom
                        { x, y, z, -x, y, z, -x, -y, z, x, -y, z }, // Front
                        { x, -y, -z, -x, -y, -z, -x, y, -z, x, y, -z }, // Back
                        { -x, y, z, -x, y, -z, -x, -y, -z, -x, -y, z }, // Left
                        { x, y, -z, x, y, z, x, -y, z, x, -y, -z }, // Right
                };
        vertexBuffers = new FloatBuffer[Plane.values().length]; // 创造缓存
        for (int i = 0; i < vertexBuffers.length; i++) {
            vertexBuffers[i] = toFloatBuffer(sizes[i]);
        }
    }

    @Override
    public void onDraw(GL10 gl) {
        super.onDraw(gl);
        if (vertexBuffers != null) {
            for (Plane p : Plane.values()) {
                gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                // Stride 0 means tightly packed, three floats per vertex.
                gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffers[p.index]);
                drawFace(gl, p);
                gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
            }
        }

    }

}
