package com.belvedor.common;

/**
 * Client settings: the source name sent with requests, SSL (the backend is plain http) and debug.
 */
public class Configuration {

	public static String getSource() {
		return "android";
	}

	/**
	 * Always false, so requests use plain http.
	 */
	public static boolean useSSL() {
		return false;
	}

	public static boolean getDebug() {
		// Reads the mutable OtherManager.DEBUG on every call.
		return OtherManager.DEBUG;
	}
}
