package com.belvedor.app;

/**
 * The app's image loader; the code only constructs it, no image is loaded through it.
 */
public class LazyImageLoader {
}
