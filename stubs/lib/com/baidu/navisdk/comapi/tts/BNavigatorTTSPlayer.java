// Stand-in for the Baidu navigation voice hook: keeps the listener.
package com.baidu.navisdk.comapi.tts;

public class BNavigatorTTSPlayer {
	private static IBNTTSPlayerListener listener;

	/**
	 * Kept but never called here; the SDK calls it to speak guidance.
	 */
	public static void setTTSPlayerListener(IBNTTSPlayerListener listener) {
		BNavigatorTTSPlayer.listener = listener;
	}
}
