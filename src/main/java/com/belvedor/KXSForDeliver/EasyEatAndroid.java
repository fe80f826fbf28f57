package com.belvedor.KXSForDeliver;

/**
 * The app's API entry (EasyEatApplication.mApi): the shared HttpClient of EastEatSupport.
 */
public class EasyEatAndroid extends EastEatSupport {

	/**
	 * Only runs the EastEatSupport constructor; this class adds no state of its own.
	 */
	public EasyEatAndroid() {
		super();
	}
}
