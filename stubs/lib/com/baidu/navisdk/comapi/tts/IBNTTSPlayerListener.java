// Stand-in for the Baidu navigation voice player listener.
package com.baidu.navisdk.comapi.tts;

public interface IBNTTSPlayerListener {
	int playTTSText(String speech, int timeout);

	void phoneHangUp();

	void phoneCalling();

	int getTTSState();
}
