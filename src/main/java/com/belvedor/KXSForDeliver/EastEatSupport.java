/*
 * Base that owns one HttpClient, created without credentials or with a user ID and password, and
 * exposes the client and its credentials; source and SSL use are read from Configuration whenever
 * an instance is built.
 */
package com.belvedor.KXSForDeliver;

import com.belvedor.common.Configuration;
import com.belvedor.http.HttpClient;

class EastEatSupport {
	protected HttpClient http = null;

	protected String source = Configuration.getSource(); 
	protected final boolean USE_SSL = Configuration.useSSL();

	EastEatSupport() {
		http = new HttpClient();
	}

	EastEatSupport(String userId, String password) {
		http = new HttpClient(userId, password);
	}

	public String getUserId() {
		return http.getUserId();
	}

	public String getPassword() {
		return http.getPassword();
	}

	public HttpClient getHttpClient() {
		return http;
	}

}
