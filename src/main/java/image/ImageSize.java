/*
 * Immutable target width and height, swapped on construction when the rotation is a quarter turn,
 * with scaled and subsampled copies and a text form such as 1080x1920.
 */
package image;

public class ImageSize {
	/** {@code "x"} */
	public static final String SEPARATOR = "x";

	public static final int BUILDER_CAPACITY = 9;

	public final int width;
	public final int height;
	public final int rotation;

	public ImageSize(int targetWidth, int targetHeight) {
		this.width = targetWidth;
		this.height = targetHeight;
		this.rotation = 0;
	}

	public ImageSize(int targetWidth, int targetHeight, int rotation) {
		this.rotation = rotation;
		// Example: (1920, 1080, 90) gives width 1080 and height 1920; -90 also swaps, because -90
		// % 180 is -90.
		if (rotation % 180 == 0) {
			this.width = targetWidth;
			this.height = targetHeight;
		} else {
			// If rotation is 90 degree or 270 degree then width and height must be reversed
			this.width = targetHeight;
			this.height = targetWidth;
		}
	}

	public int getHeight() {
		return height;
	}

	public int getRotation() {
		return rotation;
	}

	public int getWidth() {
		return width;
	}

	public ImageSize scale(float scale) {
		// Truncates toward zero: 101 at scale 0.5 gives 50, and the copy has rotation 0.
		return new ImageSize((int) (width * scale), (int) (height * scale));
	}

	public ImageSize subsample(int subSize) {
		// Integer division; a subSize of 0 throws ArithmeticException.
		return new ImageSize(width / subSize, height / subSize);
	}
	
	@Override
	public String toString() {
		return new StringBuilder(BUILDER_CAPACITY).append(width).append(SEPARATOR).append(height).toString();
	}
}
