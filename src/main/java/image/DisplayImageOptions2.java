/*
 * Immutable set of image display settings made through the nested Builder: placeholder resource
 * ids and drawables for the stub, loading and failure states, memory and disk caching flags,
 * bitmap decoding options, a delay and an ImageDisplayer. The Builder starts from zeros, nulls,
 * caching off and a fresh Options object; its setters chain, build copies each field into a new
 * instance through the Builder's static getters, and three static factories give ready presets.
 */
package image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

public class DisplayImageOptions2 {

	public final int stubImageRes;
	public final int loadingImageRes;
	public final int failImageRes;
	
	public final Drawable stubDrawable;
	public final Drawable loadingDrawable;
	public final Drawable failDrawable;
	
	public final boolean cacheInMemory;
	public final boolean cacheOnDisk;
	/**
	 * Never null, since the Builder starts with its own Options object and setDecodingOptions
	 * rejects null; the same object is held, not copied, so later changes to it show through.
	 */
	public final BitmapFactory.Options decodingOptions;
	public final int delayMillis;
	public final ImageDisplayer displayer;

	public static DisplayImageOptions2 createDefault() {
		// All Builder defaults: no placeholders, no caching, delay 0, no displayer and a default
		// Options.
		return new Builder().build();
	}
	
	public static DisplayImageOptions2 createDefaultRgb565() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 stores two bytes per pixel with no alpha, half the size of ARGB_8888.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Builder builder = new Builder();
		// Both caches are off, the same as the Builder defaults but stated outright.
		return builder.setDecodingOptions(options)
				.setCacheInMemory(false)
				.setCacheOnDisk(false)
				.build();
	}
	
	/**
	 * Same RGB_565 decoding as above, but memory caching follows the argument while disk caching
	 * stays off.
	 */
	public static DisplayImageOptions2 createRgb565WithCache(boolean cacheInMemory) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Builder builder = new Builder();
		return builder.setDecodingOptions(options)
				.setCacheInMemory(cacheInMemory)
				.setCacheOnDisk(false)
				.build();
	}
	
	public BitmapFactory.Options getDecodingOptions() {
		return decodingOptions;
	}

	public int getDelayMillis() {
		return delayMillis;
	}

	public ImageDisplayer getDisplayer() {
		return displayer;
	}
	
	public Drawable getLoadingDrawable() {
		return loadingDrawable;
	}
	
	public Drawable getFailDrawable() {
		return failDrawable;
	}
	
	public Drawable getStubDrawable() {
		return stubDrawable;
	}

	public int getLoadingImageRes() {
		return loadingImageRes;
	}

	public int getFailImageRes() {
		return failImageRes;
	}

	public int getStubImageRes() {
		return stubImageRes;
	}

	public boolean isCacheInMemory() {
		return cacheInMemory;
	}

	public boolean isCacheOnDisk() {
		return cacheOnDisk;
	}

	/**
	 * Int and boolean fields are fixed at build time, so later Builder changes do not reach this
	 * instance; the Options, Drawable and displayer objects are shared references.
	 */
	public DisplayImageOptions2(Builder builder) {
		this.stubImageRes = Builder.getStubImageRes(builder);
		this.loadingImageRes = Builder.getLoadingImageRes(builder);
		this.failImageRes = Builder.getFailImageRes(builder);
		
		this.stubDrawable = Builder.getStubDrawable(builder);
		this.loadingDrawable = Builder.getLoadingDrawable(builder);
		this.failDrawable = Builder.getFailDrawable(builder);
		
		this.cacheInMemory = Builder.getCacheInMemory(builder);
		this.cacheOnDisk = Builder.getCacheOnDisk(builder);
		this.decodingOptions = Builder.getDecodingOptions(builder);
		this.delayMillis = Builder.getDelayMillis(builder);
		this.displayer = Builder.getDisplayer(builder);
	}

	/**
	 * Mutable collector of settings; each setter returns this so calls can chain, and build may be
	 * called repeatedly, each time giving a new snapshot.
	 */
	public static class Builder {
		
		public int stubImageRes = 0;
		public int loadingImageRes = 0;
		public int failImageRes = 0;
		
		public Drawable stubDrawable = null;
		public Drawable loadingDrawable = null;
		public Drawable failDrawable = null;
		
		public boolean cacheInMemory = false;
		public boolean cacheOnDisk = false;
		public BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
		public int delayMillis = 0;
		public ImageDisplayer displayer = null;
		
		/**
		 * Static accessors that the outer constructor uses to read the Builder's fields.
		 */
		public static int getStubImageRes(Builder builder) {
			return builder.stubImageRes;
		}
		
		public static int getLoadingImageRes(Builder builder) {
			return builder.loadingImageRes;
		}
		
		public static ImageDisplayer getDisplayer(Builder builder) {
			return builder.displayer;
		}
		
		public static int getFailImageRes(Builder builder) {
			return builder.failImageRes;
		}
		
		public static Drawable getStubDrawable(Builder builder) {
			return builder.stubDrawable;
		}
		
		public static Drawable getLoadingDrawable(Builder builder) {
			return builder.loadingDrawable;
		}
		
		public static Drawable getFailDrawable(Builder builder) {
			return builder.failDrawable;
		}
		
		public static boolean getCacheInMemory(Builder builder) {
			return builder.cacheInMemory;
		}
		
		public static boolean getCacheOnDisk(Builder builder) {
			return builder.cacheOnDisk;
		}
		
		public static BitmapFactory.Options getDecodingOptions(Builder builder) {
			return builder.decodingOptions;
		}
		
		public static int getDelayMillis(Builder builder) {
			return builder.delayMillis;
		}
		
		public DisplayImageOptions2 build() {
			return new DisplayImageOptions2(this);
		}
		
		public Builder setCacheInMemory(boolean cacheInMemory) {
			this.cacheInMemory = cacheInMemory;
			return this;
		}
		
		public Builder setCacheOnDisk(boolean cacheOnDisk) {
			this.cacheOnDisk = cacheOnDisk;
			return this;
		}
		
		public Builder setDecodingOptions(BitmapFactory.Options decodingOptions) {
			// Rejecting null here keeps getDecodingOptions non-null for every built instance.
			if (decodingOptions == null) throw new IllegalArgumentException("decodingOptions can't be null");
			this.decodingOptions = decodingOptions;
			return this;
		}
		
		/**
		 * Stored as given with no range check, so zero or negative values pass through unchanged.
		 */
		public Builder setDelayMillis(int delayMillis) {
			this.delayMillis = delayMillis;
			return this;
		}
		
		/**
		 * Null is accepted and is also the default.
		 */
		public Builder setDisplayer(ImageDisplayer displayer) {
			this.displayer = displayer;
			return this;
		}

		public Builder setLoadingImageRes(int loadingImageRes) {
			this.loadingImageRes = loadingImageRes;
			return this;
		}

		public Builder setLoadingDrawable(Drawable loadingDrawable) {
			this.loadingDrawable = loadingDrawable;
			return this;
		}

		public Builder setFailImageRes(int failImageRes) {
			this.failImageRes = failImageRes;
			return this;
		}

		public Builder setFailDrawable(Drawable failDrawable) {
			this.failDrawable = failDrawable;
			return this;
		}

		public Builder setStubImageRes(int stubImageRes) {
			this.stubImageRes = stubImageRes;
			return this;
		}

		public Builder setStubDrawable(Drawable stubDrawable) {
			this.stubDrawable = stubDrawable;
			return this;
		}

	}
	
}
