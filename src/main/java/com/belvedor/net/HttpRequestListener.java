package com.belvedor.net;

/**
 * Answer of a request: result 260 with the body on success, another code (258) otherwise; tag is
 * the caller's own request code.
 */
public interface HttpRequestListener {
	/**
	 * Called on the request's worker thread; move to the UI thread before touching views.
	 */
	void action(int result, Object response, int tag);
}
