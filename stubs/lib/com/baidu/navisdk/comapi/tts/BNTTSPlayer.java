// Stand-in for the Baidu navigation voice player: no speech engine here, nothing is spoken.
package com.baidu.navisdk.comapi.tts;

public class BNTTSPlayer {
	public static void initPlayer() {
	}

	public static int playTTSText(String speech, int timeout) {
		return 0;
	}

	public static int getTTSState() {
		return 0;
	}
}
