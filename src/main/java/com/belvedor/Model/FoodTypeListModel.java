/*
 * Holds a list of FoodTypeModel entries together with an array of their names, and converts the
 * list to and from JSON text whose "foodtypelist" key holds an array of objects. beanToString
 * serializes each entry, stringToBean rebuilds both the list and the names from such text, and add
 * appends one entry and then rebuilds the names.
 */
package com.belvedor.Model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodTypeListModel
{
	public ArrayList<FoodTypeModel> list		= new ArrayList<FoodTypeModel>();
	/**
	 * typeName[i] mirrors list.get(i).getName(). Only stringToBean and UpdateTypeName rebuild it,
	 * so it is null until first filled and goes stale if list is edited directly.
	 */
	public String[]					typeName;

	public FoodTypeListModel()
	{
	}

	public String beanToString()
	{
		try
		{
			JSONObject jobj = new JSONObject();
			JSONArray jarry = new JSONArray();
			for (FoodTypeModel model : list)
			{
				// Each entry's text is parsed back into an object so that the array nests objects
				// rather than quoted strings.
				jarry.put(new JSONObject(model.beanToString()));
			}
			jobj.put("foodtypelist", jarry);
			return jobj.toString();
		}
		catch (JSONException e)
		{
		}
		return "";
	}

	public void stringToBean(String sbean)
	{
		if (sbean != null && !sbean.equals(""))
		{
			try
			{
				JSONObject jo = new JSONObject(sbean);
				JSONArray jtemp = jo.getJSONArray("foodtypelist");
				int items = jtemp.length();
				// An empty array leaves the earlier list and names untouched instead of clearing
				// them.
				if (items > 0)
				{
					typeName = new String[items];
					list.clear();
					for (int i = 0; i < items; i++)
					{
						FoodTypeModel model = new FoodTypeModel();
						model.jsonToBean(jtemp.getJSONObject(i));
						typeName[i] = model.getName();
						list.add(model);
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	public void add(FoodTypeModel nFoodTypeModel)
	{
		list.add(nFoodTypeModel);
		UpdateTypeName();
	}

	public void UpdateTypeName()
	{
		int items = list.size();
		// The same rule applies here: an empty list keeps the previous names.
		if (items > 0)
		{
			typeName = new String[items];
			for (int i = 0; i < items; i++)
			{
				FoodTypeModel model = list.get(i);
				typeName[i] = model.getName();
			}
		}
	}
}
