/*
 * Renders one frame into the drawable's buffer and reschedules itself after the returned delay
 * while the drawable is visible, running and not paused. A negative delay stops the animation.
 */
package com.fenreria.sdk;

import android.os.Handler;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

class RefreshTask extends Task2 {
	@Override
	public void runTask() {
		long refreshTime = drawable.decoder.renderFrame(drawable.frameBuffer);
		if (refreshTime >= 0) {
			drawable.nextFrameTime = (SystemClock.uptimeMillis() + refreshTime);
			if (drawable.isVisible() && drawable.running && !drawable.schedulingPaused) {
				// Removes any queued copy first, so only one run stays pending.
				drawable.executor.remove(this);
				drawable.scheduledTask = drawable.executor.schedule(this, refreshTime, TimeUnit.MILLISECONDS);
			}
			if (!drawable.listeners.isEmpty() && drawable.decoder.getCurrentFrameIndex() == drawable.decoder.getFrameCount() - 1) {
				Handler handler = drawable.handler;
				int refreshDestination = drawable.decoder.getCurrentLoop();
				// On the final loop the posted loop number drops by one, e.g. loop 3 of 3 posts 2.
				if (refreshDestination != 0 && refreshDestination >= drawable.decoder.getLoopCount()) {
					refreshDestination--;
				}
				handler.sendEmptyMessageAtTime(refreshDestination, drawable.nextFrameTime);
			}
		} else {
			drawable.nextFrameTime = Long.MIN_VALUE;
			drawable.running = false;
		}
		if ((drawable.isVisible()) && (!drawable.handler.hasMessages(-1))) {
			// Posts message -1 for immediate delivery unless one is already queued.
			drawable.handler.sendEmptyMessageAtTime(-1, 0);
		}
	}

	RefreshTask(AnimatedDrawable adView) {
		super(adView);
	}
}
