/*
 * Android Interpolator that maps animation progress to an elastic easing value, springing at the
 * start (IN), at the end (OUT) or both (INOUT). getInterpolation picks one of three private curve
 * functions by type; each returns 0 at progress 0 and 1 from progress 1 up. A period of 0 is
 * replaced by a default, and an amplitude below 1 is raised to 1 with a phase shift of a quarter
 * period.
 */
package com.elnoren.widget;

import android.view.animation.Interpolator;

public class ElasticInterpolator implements Interpolator {
	private EasingType.Type type;
	private float amplitude;
	private float period;

	/**
	 * 
	 * @param type
	 *            EasingType.Type.IN, EasingType.Type.OUT or EasingType.Type.INOUT
	 */
	public ElasticInterpolator(EasingType.Type type, float amplitude, float period) {
		this.type = type;
		this.amplitude = amplitude;
		this.period = period;
	}

	private float in(float t, float a, float p) {
		float s;
		if (t == 0)
			return 0;
		// Progress above 1 is clamped to 1, so overshooting input gives no extra bounce.
		if (t >= 1)
			return 1;
		if (p == 0) {
			p = (float) 0.3;
		}

		// With amplitude 1 or more, the shift s = p/(2π)·asin(1/a) sets the phase; below 1 the
		// amplitude is forced to 1 and s is a quarter period.
		if (a == 0 || (a < 1)) {
			a = 1;
			s = p / 4;
		} else
			s = (float) (p / (2 * Math.PI) * Math.asin(1 / a));
		return (float) -(a * Math.pow(2, 10 * (t -= 1)) * Math.sin((t - s)
				* (2 * Math.PI) / p));
	}

	private float inout(float t, float a, float p) {
		float s;
		if (t == 0)
			return 0;
		if (t >= 1)
			return 1;
		if (p == 0) {
			// INOUT stretches the default period by 1.5 because the curve runs over two halves.
			p = 0.3f * 1.5f;
		}

		if (a == 0 || (a < 1)) {
			a = 1;
			s = p / 4;
		} else
			s = (float) (p / (2 * Math.PI) * Math.asin(1 / a));
		// Progress is doubled so each half of the curve runs over 0 to 1; the first half is scaled
		// by -0.5 and the second half is centered on 1.
		if ((t *= 2) < 1)
			return (float) -.5
					* (float) (a * Math.pow(2, 10 * (t -= 1)) * Math
							.sin((t - s) * (2 * Math.PI) / p));
		else
			return (float) (1
					+ a
					* Math.pow(2, -10 * (t -= 1))
					* Math.sin((t - s) * (2 * Math.PI) / p) * .5);
	}

	private float out(float t, float a, float p) {
		float s;
		if (t == 0)
			return 0;
		if (t >= 1)
			return 1;
		if (p == 0) {
			p = 0.3f;
		}

		if (a == 0 || (a < 1)) {
			a = 1;
			s = p / 4;
		} else
			s = (float) (p / (2 * Math.PI) * Math.asin(1 / a));
		// Example with a=1, p=0.3, t=0.5: s=0.075, 2^-5=0.03125 and sin(0.425·2π/0.3)=0.5, so the
		// result is about 1.0156, just over the end value.
		return (float) (a * Math.pow(2, -10 * t)
				* Math.sin((t - s) * (2 * Math.PI) / p) + 1);
	}

	@Override
	public float getInterpolation(float input) {
		if (type==EasingType.Type.IN) {
			return in(input, amplitude, period);
		} else if (type==EasingType.Type.OUT) {
			return out(input, amplitude, period);
		} else if (type==EasingType.Type.INOUT) {
			return inout(input, amplitude, period);
		}
		// A null type, or any type other than the three handled, gives 0 for every input.
		return 0;
	}
}
