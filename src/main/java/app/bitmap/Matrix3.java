/*
 * Holds a 3×3 float matrix as nine row-major values, with copying, in-place multiplication and an
 * inverse for matrices that only scale and translate. getValues always returns a fresh array, so
 * copy, invert and multiply work on snapshots rather than on shared storage.
 */
package app.bitmap;

public class Matrix3 {
    /**
     * Row-major: index r*3+c holds row r, column c.
     */
    public float[] values;

    public Matrix3() {
        this.values = new float[9];
    }

    public Matrix3(float[] data) {
        this();
        setValues(data);
    }

    public Matrix3 copy() {
        return new Matrix3(getValues());
    }

    public float[] getValues() {
        float[] data = new float[9];
        System.arraycopy(values, 0, data, 0, 9);
        return data;
    }

    /**
     * Treats elements 0 and 4 as scale and 2 and 5 as translation, and resets the rest to the
     * identity layout, so the result is the true inverse only when elements 1, 3, 6 and 7 are zero
     * and 8 is one. Example: scale 2 with translate 10 becomes scale 0.5 with translate -5. A zero
     * scale gives Infinity or NaN.
     */
    public Matrix3 invert() {
        float[] elements = copy().getValues();
        float a = elements[0];
        float e = elements[4];
        elements[0] = 1 / a;
        elements[1] = 0.0f;
        elements[2] = (values[2] / a) * -1.0f;
        elements[3] = 0.0f;
        elements[4] = 1 / e;
        elements[5] = (values[5] / e) * -1.0f;
        elements[6] = 0.0f;
        elements[7] = 0.0f;
        elements[8] = 1.0f;
        return new Matrix3(elements);
    }

    public void multiply(Matrix3 other) {
        // The snapshots keep entries already written from feeding later sums, so m.multiply(m)
        // also works; values becomes this × other.
        float[] elements1 = copy().getValues();
        float[] elements2 = other.copy().getValues();
        values[0] = (elements1[0] * elements2[0]) + (elements1[1] * elements2[3]) + (elements1[2] * elements2[6]);
        values[1] = (elements1[0] * elements2[1]) + (elements1[1] * elements2[4]) + (elements1[2] * elements2[7]);
        values[2] = (elements1[0] * elements2[2]) + (elements1[1] * elements2[5]) + (elements1[2] * elements2[8]);
        values[3] = (elements1[3] * elements2[0]) + (elements1[4] * elements2[3]) + (elements1[5] * elements2[6]);
        values[4] = (elements1[3] * elements2[1]) + (elements1[4] * elements2[4]) + (elements1[5] * elements2[7]);
        values[5] = (elements1[3] * elements2[2]) + (elements1[4] * elements2[5]) + (elements1[5] * elements2[8]);
        values[6] = (elements1[6] * elements2[0]) + (elements1[7] * elements2[3]) + (elements1[8] * elements2[6]);
        values[7] = (elements1[6] * elements2[1]) + (elements1[7] * elements2[4]) + (elements1[8] * elements2[7]);
        values[8] = (elements1[6] * elements2[2]) + (elements1[7] * elements2[5]) + (elements1[8] * elements2[8]);
    }

    public void print() {
        System.out.println("data--->" + values[0] + "  " + values[1] + "  " + values[2]);
        System.out.println("              " + values[3] + "  " + values[4] + "  " + values[5]);
        System.out.println("              " + values[6] + "  " + values[7] + "  " + values[8]);
    }

    public void setValues(float[] data) {
        // More than nine entries throws ArrayIndexOutOfBoundsException; fewer leave the remaining
        // entries unchanged.
        for (int i = 0, length = data.length; i < length; i = i + 1) {
            values[i] = data[i];
        }
    }
}
