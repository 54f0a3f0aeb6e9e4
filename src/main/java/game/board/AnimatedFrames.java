/*
 * Wraps one FrameTimer that turns accumulated time into a looping frame index. The timer is built
 * from the interval, frame count and start frame given to the constructor, and dispose drops it,
 * so getFrames returns null after that.
 */
package game.board;

import app.render.ResourceLoader;
import com.badlogic.gdx.utils.Disposable;

public class AnimatedFrames implements Disposable {
	
	private FrameTimer frames;

	public AnimatedFrames(ResourceLoader resourceLoader, float interval, int frameCount, int startFrame) {
		this.frames = new FrameTimer(interval, frameCount, startFrame);
	}

	public FrameTimer getFrames() {
		return this.frames;
	}

	@Override
	public void dispose() {
		this.frames = null;
	}

	public class FrameTimer {
		private int frameCount;
		private int startFrame;
		private float elapsed;
		private float interval;

		public FrameTimer(float interval, int frameCount, int startFrame) {
			this.interval = interval;
			setFrameCount(frameCount);
			setStartFrame(startFrame);
		}

		/**
		 * Adds delta to elapsed and returns startFrame plus the whole intervals passed, modulo
		 * frameCount: interval 0.1, count 4, start 2 and elapsed 0.55 give 2 + (5 % 4) = 3. A
		 * count of 1 or less returns 0 and leaves elapsed unchanged.
		 */
		public int currentFrame(float delta) {
			int frameCount = this.frameCount;
			if (frameCount <= 1) {
				return 0;
			}
			float elapsed = this.elapsed + delta;
			this.elapsed = elapsed;
			return this.startFrame + (((int) (elapsed / this.interval)) % frameCount);
		}

		public void setStartFrame(int startFrame) {
			this.startFrame = startFrame;
		}

		public void setFrameCount(int frameCount) {
			this.frameCount = frameCount;
		}

		public void setElapsed(float elapsed) {
			this.elapsed = elapsed;
		}
	}
}
