/*
 * Lets one shape draw, create, animate and resize a list of children under its own transform. Each
 * override does the group's own work through super first, then visits the children in list order,
 * wrapping each child's GL work in a matrix push and pop.
 */
package ui.gl;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class GLShapeGroup extends GLShape {
	public final ArrayList<GLShape> children = new ArrayList<GLShape>(12);
	public GLShapeGroup() {
		super();
	}
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		super.onSurfaceChanged(gl, width, height);
		// Push and pop keep one child's matrix changes from reaching its siblings or the group.
		for (GLShape child : children) {
			gl.glPushMatrix();
			child.dispatchSurfaceChanged(gl, width, height);
			gl.glPopMatrix();
		}

	}
	@Override
	public void onSizeChanged(int width, int height) {
		super.onSizeChanged(width, height);
		for(final GLShape child : children) {
			child.onSizeChanged(width, height);
		}
	}
	@Override
	public void startAnimation() {
		super.startAnimation();
		for(final GLShape child : children) {
			child.startAnimation();
		}
	}
	public void addChild(GLShape shape) {
		children.add(shape);
	}
	public int getChildCount() {
		return children.size();
	}
	public GLShape getChild(int index) {
		return children.get(index);
	}
	public void drawChild(GL10 gl , int index , GLShape child) {
		child.draw(gl);
	}
	@Override
	public void onCreate(GL10 gl) {
		// The group's loaders and listener run, and its FLAG_CREATED is set, before any child is
		// created.
		super.onCreate(gl);
		for(final GLShape child : children) {
			gl.glPushMatrix();
			child.onCreate(gl);
			gl.glPopMatrix();
		}
	}
	@Override
	public void onDraw(GL10 gl) {
		super.onDraw(gl);
		final int count = getChildCount();
		// The count is read once, so a child added during drawing waits for the next frame.
		for(int index = 0 ; index < count ; index++) {
			gl.glPushMatrix();
			drawChild(gl, index, getChild(index));
			gl.glPopMatrix();
		}
	}
}
