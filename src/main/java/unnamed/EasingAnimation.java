/*
 * Produces an integer that moves from start toward end over time, in one of three modes chosen by
 * the factory methods. The modes are linear, ease-in-out (accelerate for the first half, then
 * decelerate) and a ballistic curve driven by an amplitude and a decay. start() stamps the clock,
 * then getValue() is polled. Each poll picks the mode's formula from the elapsed time and stores
 * the result in current, which isFinished compares with end.
 */
package unnamed;

public class EasingAnimation {

	private int mode;
	private int start;
	private int end;
	private int duration;
	private long startTime;
	private float amplitude;
	private float decay;
	private int current;
	/**
	 * -1 means the clock is live; when it is 0 or more, getElapsedTime returns this value instead
	 * of reading the clock.
	 */
	private long stopTime = -1;

	protected EasingAnimation(int start, int end, int duration) {
		this.start = start;
		this.end = end;
		this.duration = duration;
		current = start;
	}

	protected EasingAnimation(int start, float amplitude, float decay) {
		this.start = start;
		this.amplitude = amplitude;
		this.decay = decay;
		// For example, amplitude 2 with decay 0.01 gives 200 ms.
		this.duration = (int) (Math.abs(amplitude) / decay);
		current = start;
	}

	public static EasingAnimation createLinear(int from, int to, int duration) {
		EasingAnimation a = new EasingAnimation(from, to, duration);
		a.mode = 0;
		return a;
	}

	public static EasingAnimation createEased(int from, int to, int duration) {
		EasingAnimation a = new EasingAnimation(from, to, duration);
		a.mode = 1;
		return a;
	}

	public static EasingAnimation createBounce(int from, int to, float amplitude, float decay) {
		EasingAnimation a = new EasingAnimation(from, amplitude, decay);
		a.end = to;
		a.mode = 2;
		return a;
	}

	public void start() {
		startTime = System.currentTimeMillis();
	}

	public long getElapsedTime() {
		if (stopTime < 0) {
			return System.currentTimeMillis() - startTime;
		} else {
			return stopTime;
		}
	}

	public boolean isFinished() {
		if (stopTime < 0) {
			// Finishes either once the duration has passed or once the last value getValue stored
			// has reached end. current only changes inside getValue.
			return getElapsedTime() > duration || end == current;
		} else {
			return getElapsedTime() > duration || end == current;

		}
	}

	private int easedValue() {
		if (isFinished()) {
			return end;
		}
		float lengthOfAnimation = duration;
		float elapsedTime = (int) getElapsedTime();
		if (stopTime > -1) {
			elapsedTime = elapsedTime - startTime;
			lengthOfAnimation = lengthOfAnimation - startTime;
		}
		float runningTime = Math.min(elapsedTime, lengthOfAnimation);
		int range = Math.abs(end - start);
		float easingFactor;
		float halfTime;
		int results;
		halfTime = lengthOfAnimation / 2f;
		// Example: range 100 over 200 ms gives halfTime 100 and factor 0.01. At 50 ms this gives
		// 12, at 100 ms 50, at 150 ms 87, and at 200 ms 100.
		easingFactor = range / (halfTime * halfTime);
		if (start < end) {
			if (runningTime > halfTime) {
				results = start + (int) (easingFactor * (-halfTime * halfTime + 2 * halfTime * runningTime
								- (runningTime * runningTime / 2f)));
			} else {
				results = start + (int) (easingFactor * runningTime * runningTime / 2f);
			}
		} else {
			// For a falling animation, time is mirrored and the same curve is measured up from
			// end, so the value still eases out of start and into end.
			runningTime = lengthOfAnimation - runningTime;
			if (runningTime > halfTime) {
				results = end + (int) (easingFactor * (-halfTime * halfTime + 2 * halfTime * runningTime
								- (runningTime * runningTime / 2f)));
			} else {
				results = end + (int) (easingFactor * runningTime * runningTime / 2f);
			}
		}
		return results;
	}

	public int getValue() {
		// When a stop time is set and it is below startTime, the start value is returned without
		// computing any curve.
		if (stopTime > -1 && startTime > getElapsedTime()) {
			return start;
		}
		switch (mode) {
			case 1: {
				current = easedValue();
				break;
			}
			case 2: {
				current = bounceValue();
				break;
			}
			default: {
				current = linearValue();
				break;
			}
		}
		return current;
	}

	private int linearValue() {
		if (isFinished()) {
			return end;
		}
		float lengthOfAnimation = duration;
		float elapsedTime = (int) getElapsedTime();
		if (stopTime > -1) {
			elapsedTime = elapsedTime - startTime;
			lengthOfAnimation = lengthOfAnimation - startTime;
		}
		int range = end - start;
		// Example: 0 to 100 over 400 ms gives 25 at 100 ms. The clamp below keeps float rounding
		// from passing end.
		int elapsed = (int) (start + (elapsedTime / lengthOfAnimation) * range);
		if (end < start) {
			return Math.max(end, elapsed);
		} else {
			return Math.min(end, elapsed);
		}
	}

	private int bounceValue() {
		int time = (int) getElapsedTime();
		// The value is |a|·t − d·t²/2, which peaks at t = |a|/d, the duration. With amplitude 2
		// and decay 0.01 it gives 150 at 100 ms. The value is then clamped to end, and a negative
		// amplitude flips its direction.
		int value = (int) (Math.abs(amplitude) * time - decay * ((float) time * time / 2f));
		if (amplitude < 0) {
			value = value * -1;
		}
		value += start;
		if (end > start) {
			return Math.min(value, end);
		} else {
			return Math.max(value, end);
		}
	}

}
