/*
 * One food line of an order. jsonToBean fills it from a JSON object, and beanToString writes it
 * back as a JSON string with the same three keys.
 */
package com.belvedor.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One food row of an order: keys "name", "price", "count".
 */
public class FoodInOrderModel
{
	private String	name;
	private double	price;
	private int		count;

	public String getName()
	{
		return name;
	}

	public double getPrice()
	{
		return price;
	}

	public int getCount()
	{
		return count;
	}

	/**
	 * Throws JSONException if a key is missing or cannot be converted; fields set before the
	 * failure keep their new values. Returns this so parsing can be chained.
	 */
	public FoodInOrderModel jsonToBean(JSONObject jo) throws JSONException
	{
		name = jo.getString("name");
		price = jo.getDouble("price");
		count = jo.getInt("count");
		return this;
	}

	public String beanToString()
	{
		JSONObject obj = new JSONObject();
		try
		{
			obj.put("name", name);
			obj.put("price", price);
			obj.put("count", count);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return obj.toString();
	}
}
