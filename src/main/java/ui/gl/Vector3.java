/*
 * Mutable three-component float vector used for shape positions. Its methods change the fields in
 * place rather than returning new vectors.
 */
package ui.gl;

public class Vector3 {
	
	public float coordX, coordY, coordZ;

	public static float length(float coordX, float coordY, float coordZ) {
		// Euclidean length: (3, 4, 0) gives sqrt(25) = 5.
		return (float) Math
				.sqrt(coordX * coordX + coordY * coordY + coordZ
						* coordZ);
	}
	public final boolean equalsXY(float x, float y) {
		if (coordX == x && coordY == y && coordZ == coordZ) {
			return true;
		}
		return false;
	}
	public Vector3() {
		super();
	}
	public final float length() {
		return length(coordX, coordY, coordZ);
	}
	public final void negate() {
		// flip the sign-bit
		coordX *= -1;
		coordY *= -1;
		coordZ *= -1;
	}
	public final void add(float x, float y, float z) {
		// Offsets each component in place: (1, 2, 3) plus (1, 1, 1) becomes (2, 3, 4).
		coordX += x;
		coordY += y;
		coordZ += z;
	}
	public final void set(float x, float y, float z) {
		coordX = x;
		coordY = y;
		coordZ = z;
	}
	public final void copyFrom(Vector3 src) {
		coordX = src.coordX;
		coordY = src.coordY;
		coordZ = src.coordZ;
	}
	public Vector3(Vector3 src) {
		super();
		// Copies the three fields, so later changes to src do not reach this vector.
		copyFrom(src);
	}

	public Vector3(float coordX, float coordY, float coordZ) {
		super();

		this.coordX = coordX;
		this.coordY = coordY;
		this.coordZ = coordZ;
	}

}
