// Stand-in for the Baidu key check listener.
package com.baidu.lbsapi.auth;

public interface LBSAuthManagerListener {
	void onAuthResult(int status, String message);
}
