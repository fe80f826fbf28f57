package com.belvedor.KXSForDeliver;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Robolectric host part, not app code: SystemClock.sleep blocks the caller as on a device (Robolectric's
 * paused clock would only move on), then moves the clock on (registered in robolectric.properties).
 */
@Implements(SystemClock.class)
public class DeviceSleep extends ShadowPausedSystemClock {

	@Implementation
	protected static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// An interrupt cuts the wait short here; Android's sleep keeps waiting.
			Thread.currentThread().interrupt();
		}
		ShadowPausedSystemClock.sleep(millis);
	}
}
