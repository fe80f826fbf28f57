/*
 * Keeps the summary of one order for a list row: its id, shop, address, time, total (as text) and
 * state flags. The two-argument constructor reads a server object, with a flag that chooses
 * between two sets of delivery fields. beanToString and stringToBean write and read the same seven
 * keys, so a model with all seven set round-trips.
 */
package com.belvedor.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleOrderModel
{
	private String	isupdate;		//菜单是否发生变化
	
	public String getIsupdate() {
		return isupdate;
	}

	public void setIsupdate(String isupdate) {
		this.isupdate = isupdate;
	}

	private String	orderid;
	private String	shopname;
	private String	address;
	private String	addtime;
	/**
	 * Kept as text, unlike the double total in OrderModel.
	 */
	private String	totalmoney;
	private int		state;				//(0 正在等待商店确认，1 正在配送中，2  配送完成，3已经单结束)

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	//---------------------------------------
	//非持久化字段
	
	private int isfile;			//0为外卖订单，1为打包单
	/**
	 * Narrowed to float from the double read from "delivergivemoney".
	 */
	private float delivergivemoney;
	public int getIsfile() {
		return isfile;
	}

	public void setIsfile(int isfile) {
		this.isfile = isfile;
	}

	public float getDelivergivemoney() {
		return delivergivemoney;
	}

	public void setDelivergivemoney(float delivergivemoney) {
		this.delivergivemoney = delivergivemoney;
	}

	public String getTotalmoney() {
		return totalmoney;
	}

	/**
	 * An issendstate of 0 reads "sendstate", and any other value reads "isfile" and
	 * "delivergivemoney" instead. A JSONException is caught inside, so the throws clause never
	 * fires for it; a missing key just stops the reading and leaves the later fields at their
	 * defaults.
	 */
	public SimpleOrderModel(JSONObject jobj,int issendstate) throws JSONException
	{
		try
		{
			
			setOrderId(jobj.getString("orderid"));
			setShopName(jobj.getString("shopname"));
			setAddtime(jobj.getString("addtime"));
			setTotalmoney(jobj.getString("totalmoney"));
			setState(jobj.getInt("state"));
			setIsupdate(jobj.getString("isupdate"));
			if(issendstate == 0)
			{
				sendstate = jobj.getInt("sendstate");
			}
			else
			{
				setIsfile(jobj.getInt("isfile"));
				setDelivergivemoney((float)jobj.getDouble("delivergivemoney"));
			}
			// Read last, so any earlier missing key leaves address null.
			setAddress(jobj.getString("address"));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private int	sendstate;	//配送状态 0:正在配送中；1:配送完成，但自己没确认；2:自己确认完成，但商店没确认；3:完全完成

	public SimpleOrderModel()
	{
	}

	public int getSendstate()
	{
		return sendstate;
	}

	public void setSendstate(int sendstate)
	{
		this.sendstate = sendstate;
	}

	/**
	 * Only the seven summary keys are written; sendstate, isfile and delivergivemoney are left
	 * out. A null field is dropped by put, and stringToBean then stops at the first missing key.
	 */
	public String beanToString()
	{
		JSONObject obj = new JSONObject();
		try
		{
			obj.put("orderid", orderid);
			obj.put("shopname", shopname);
			obj.put("address", address);
			obj.put("addtime", addtime);
			obj.put("totalmoney", totalmoney);
			obj.put("state", state);
			obj.put("isupdate", isupdate);
			return obj.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return "";
	}

	public String getOrderId()
	{
		return orderid;
	}

	public String getShopName()
	{
		return shopname;
	}

	public String getAddress()
	{
		return address;
	}

	public String getAddtime()
	{
		return addtime;
	}

	public String getTotalMoney()
	{
		return totalmoney;
	}

	public int getState()
	{
		return state;
	}

	public void setOrderId(String orderid)
	{
		this.orderid = orderid;
	}

	public void setShopName(String shopname)
	{
		this.shopname = shopname;
	}

	public void setAddtime(String addtime)
	{
		this.addtime = addtime;
	}

	public void setTotalmoney(String totalmoney)
	{
		this.totalmoney = totalmoney;
	}

	public void setState(int state)
	{
		this.state = state;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	/**
	 * Unlike OrderModel, a parse failure still returns this, with the fields set before the
	 * failing key already changed.
	 */
	public SimpleOrderModel stringToBean(String sbean)
	{
		if (sbean == null || sbean.equals(""))
			return null;
		if (sbean != null && !sbean.equals(""))
		{
			try
			{
				JSONObject jo = new JSONObject(sbean);
				setOrderId(jo.getString("orderid"));
				setShopName(jo.getString("shopname"));
				setAddtime(jo.getString("addtime"));
				setTotalmoney(jo.getString("totalmoney"));
				setState(jo.getInt("state"));
				setIsupdate(jo.getString("isupdate"));
				setAddress(jo.getString("address"));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return this;
	}
}
