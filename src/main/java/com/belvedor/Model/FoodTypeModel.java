/*
 * A food type name that jsonToBean reads from JSON and beanToString writes back as a one-key JSON
 * string.
 */
package com.belvedor.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A food type: key "name".
 */
public class FoodTypeModel
{
	private String	name;

	public String getName()
	{
		return name;
	}

	/**
	 * A missing "name" throws JSONException; returns this so parsing can be chained.
	 */
	public FoodTypeModel jsonToBean(JSONObject jo) throws JSONException
	{
		name = jo.getString("name");
		return this;
	}

	public String beanToString()
	{
		JSONObject obj = new JSONObject();
		try
		{
			obj.put("name", name);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return obj.toString();
	}
}
