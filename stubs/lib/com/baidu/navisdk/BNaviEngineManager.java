// Stand-in for the Baidu navigation engine manager: only its start-up listener type is used.
package com.baidu.navisdk;

public class BNaviEngineManager {
	public interface NaviEngineInitListener {
		void engineInitSuccess();

		void engineInitStart();

		void engineInitFail();
	}
}
