package com.baidu.kuai.hybrid;

import android.net.Uri;

/**
 * Handles URL strings like hybrid://....
 */
public interface UrlHandler {
    /**
     * Scheme that marks URLs for this handler; the other constants name standard schemes a handler
     * can compare against.
     */
    final String HYBRID_SCHEME = "hybrid";
    final String HTTP = "http";
    final String HTTPS = "https";
    final String MAILTO = "mailto";
    final String TEL = "tel";
    final String SMSTO = "smsto";
    /**
     * @return url_host
     */
    String getHandledUrlHost();

    /**
     * @param uri
     * @return true if uri handled
     */
    boolean handleUrl(Uri uri);
}
