package com.belvedor.Model;

/**
 * A model that is written to and read back from a string.
 */
public abstract class BaseBean
{
	public abstract String beanToString();

	/**
	 * Subclasses pick the format; this reads the string form back into a bean.
	 */
	public abstract BaseBean stringToBean(String sbean);
}
