/*
 * Holds one order's customer, shop, amounts, states, coordinates and food lines, which are kept as
 * FoodInOrderModel items in list. stringToBean parses text and hands the object to JSONToBean,
 * which fills the fields in place from fixed keys and rebuilds list; beanToString writes a subset
 * of the fields back out. The two use different key sets: JSONToBean reads "ReachTime",
 * "shopaddress" and "shoptel", while beanToString writes "eattime", "togoaddress" and "togotel".
 * As a result, beanToString output is not in the shape JSONToBean requires.
 */
package com.belvedor.Model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderModel extends BaseBean
{
	/**
	 * Filled from the capitalized "PayMode" key, unlike "paystate" below; beanToString writes
	 * neither of these two fields.
	 */
	private int						paymode;			// 付款方式
	private int						paystate;			// 付款状态
	public double getOrderTotal() {
		return OrderTotal;
	}
	public void setOrderTotal(double orderTotal) {
		OrderTotal = orderTotal;
	}

	/**
	 * Read as a number from "OrderTotal"; JSONToBean reads that same key a second time, as text,
	 * into togoPrice.
	 */
	private double					OrderTotal;			//合计钱
	/**
	 * Kept as the text sent under "isupdate"; beanToString does not write it.
	 */
	private String 				    isupdate;		//菜单是否变化
	/**
	 * Read with getInt from "SystemUserId" and not written back.
	 */
	private int 					SystemUserId;
	private String                  togoAddress;		//打包单商店地址
	private String                  togoTel;			//打包单商店电话
	private String                  orderid;			//打包单订单号
	
	public String getIsupdate() {
		return isupdate;
	}

	public void setIsupdate(String isupdate) {
		this.isupdate = isupdate;
	}

	public int getSystemUserId() {
		return SystemUserId;
	}

	public void setSystemUserId(int systemUserId) {
		SystemUserId = systemUserId;
	}

	public String getTogoAddress()
	{
		return togoAddress;
	}

	public void setTogoAddress(String togoAddress)
	{
		this.togoAddress = togoAddress;
	}

	public String getTogoTel()
	{
		return togoTel;
	}

	public void setTogoTel(String togoTel)
	{
		this.togoTel = togoTel;
	}

	public String getOrderid()
	{
		return orderid;
	}

	public void setOrderid(String orderid)
	{
		this.orderid = orderid;
	}

	/**
	 * Public, and written under the same "foodinorderString" key that JSONToBean reads.
	 */
	public String foodinorderString;		//所有食品信息(从服务器得到的字符串格式)
	
	public int getPeople()
	{
		return people;
	}

	public void setPeople(int people)
	{
		this.people = people;
	}

	public int getPaymode() {
		return paymode;
	}

	public void setPaymode(int paymode) {
		this.paymode = paymode;
	}

	public int getPaystate() {
		return paystate;
	}

	public void setPaystate(int paystate) {
		this.paystate = paystate;
	}

	@Override
	public String beanToString()
	{
		JSONObject obj = new JSONObject();
		try
		{
			// Fields that are still null are left out of the result, because put with a null value
			// removes the key instead of storing it.
			obj.put("foodinorderString", foodinorderString);
			obj.put("shopid", shopid);
			obj.put("shopname", shopname);
			obj.put("userid", userid);
			obj.put("username", username);
			obj.put("realname", realname);
			obj.put("note", note);
			obj.put("phone", phone);
			obj.put("address", address);
			obj.put("eattime", eattime);
			obj.put("addtime", addtime);
			obj.put("sentmoney", sentmoney);
			obj.put("OrderTotal", OrderTotal);
			obj.put("totalmoney", totalmoney);
			obj.put("state", state);
			obj.put("people", people);
			obj.put("orderid", orderid);
			obj.put("togoaddress", togoAddress);
			obj.put("togotel", togoTel);
			JSONArray jarry = new JSONArray();
			for (FoodInOrderModel model : list)
			{
				// Each food line goes in as its serialized string, so this array holds strings
				// rather than the nested objects FoodTypeListModel builds.
				jarry.put(model.beanToString());
			}
			obj.put("list", jarry);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		// A JSONException, for example from a NaN amount, which put rejects, stops the filling,
		// and the keys added up to that point are still returned.
		return obj.toString();
	}

	private String					shopid;
	private String					shopname;
	private String					userid;
	private String					username;
	private String					realname;
	private String					note;
	private String					phone;
	private String					address;
	private String					eattime;
	private String					addtime;
	private double					sentmoney;
	private double					totalmoney;
	private int						state;				//(0 正在等待商店确认，1 正在配送中，2  配送完成，3已经单结束)
	private int						sendstate;			//配送状态 0:正在配送中；1:配送完成，但自己没确认；2:自己确认完成，但商店没确认；3：完全完成
	private String					foodPrice;			//菜价
	private String					togoPrice;			//打包单价
	/**
	 * Defaults to 1 until set; JSONToBean replaces it with the "people" value.
	 */
	private int						people	= 1;
	/**
	 * Neither JSON method reads or writes this field, so only its setter changes it.
	 */
	private String					discountMonye;		//优惠金额
	/**
	 * Read from "paymoney" and not written back.
	 */
	private double					payMoney;
	private String                  OtherRemark;        //外卖备注内容
	private String                  Commission;         //公司提成     
	private String                  Advance;            //厂商垫付
	private int 					settlecycle;		//结算周期
	private String 					Mergeorderremark;
	
 
	/**
	 * Public; JSONToBean clears it and appends to it, and setList replaces the reference, so a
	 * list passed to setList is the one a later JSONToBean clears.
	 */
	public ArrayList<FoodInOrderModel>	list	= new ArrayList<FoodInOrderModel>();

	/**
	 * The four coordinates are read from "ulat", "ulng", "slat" and "slng", stay 0 when that text
	 * is empty, and are left out by beanToString.
	 */
	private double					uLat;				//用户所在纬度
	private double					uLon;				//用户所在经度
	private double					sLat;				//商店所在纬度
	private double					sLon;				//商店所在经度

	public String getFoodinorderString()
	{
		return foodinorderString;
	}

	public String getShopId()
	{
		return shopid;
	}

	public String getShopName()
	{
		return shopname;
	}

	public String getUserId()
	{
		return userid;
	}

	public String getUserName()
	{
		return username;
	}

	public String getRealname()
	{
		return realname;
	}

	public String getNote()
	{
		return note;
	}

	public String getPhone()
	{
		return phone;
	}

	public String getAddress()
	{
		return address;
	}

	public String getEattime()
	{
		return eattime;
	}

	public String getAddtime()
	{
		return addtime;
	}

	public double getSentmoney()
	{
		return sentmoney;
	}

	public double getTotalMoney()
	{
		return totalmoney;
	}

	public int getState()
	{
		return state;
	}

	public void setFoodinorderString(String foodinorderString)
	{
		this.foodinorderString = foodinorderString;
	}

	public void setShopId(String shopid)
	{
		this.shopid = shopid;
	}

	public void setShopName(String shopname)
	{
		this.shopname = shopname;
	}

	public void setUserid(String userid)
	{
		this.userid = userid;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public void setRealname(String realname)
	{
		this.realname = realname;
	}

	public void setNote(String note)
	{
		this.note = note;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public void setEattime(String eattime)
	{
		this.eattime = eattime;
	}

	public void setAddtime(String addtime)
	{
		this.addtime = addtime;
	}

	public void setSentmoney(double sentmoney)
	{
		this.sentmoney = sentmoney;
	}

	public void setTotalmoney(double totalmoney)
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

	public String getDiscountMonye() {
		return discountMonye;
	}

	public void setDiscountMonye(String discountMonye) {
		this.discountMonye = discountMonye;
	}

	public int getSendstate()
	{
		return sendstate;
	}

	public void setSendstate(int sendstate)
	{
		this.sendstate = sendstate;
	}

	public String getTogoPrice() {
		return togoPrice;
	}

	public void setTogoPrice(String togoPrice) {
		this.togoPrice = togoPrice;
	}

	public String getFoodPrice() {
		return foodPrice;
	}

	public void setFoodPrice(String foodPrice) {
		this.foodPrice = foodPrice;
	}

	public double getPayMoney()
	{
		return payMoney;
	}

	public void setPayMoney(double payMoney)
	{
		this.payMoney = payMoney;
	}

	public ArrayList<FoodInOrderModel> getList() {
		return list;
	}

	public void setList(ArrayList<FoodInOrderModel> list) {
		this.list = list;
	}

	/**
	 * This getter and setter act on the same field as getShopId and setShopId.
	 */
	public String getShopid()
	{
		return shopid;
	}

	public void setShopid(String shopid)
	{
		this.shopid = shopid;
	}

	/**
	 * This getter and setter act on the same field as getShopName and setShopName.
	 */
	public String getShopname()
	{
		return shopname;
	}

	public void setShopname(String shopname)
	{
		this.shopname = shopname;
	}

	public double getuLat()
	{
		return uLat;
	}

	public void setuLat(double uLat)
	{
		this.uLat = uLat;
	}

	public double getuLon()
	{
		return uLon;
	}

	public void setuLon(double uLon)
	{
		this.uLon = uLon;
	}

	public double getsLat()
	{
		return sLat;
	}

	public void setsLat(double sLat)
	{
		this.sLat = sLat;
	}

	public double getsLon()
	{
		return sLon;
	}

	public void setsLon(double sLon)
	{
		this.sLon = sLon;
	}
	
	/**
	 * These three return the same fields as getUserId, getUserName and getTotalMoney.
	 */
	public String getUserid() {
		return userid;
	}
	public String getUsername() {
		return username;
	}
	public double getTotalmoney() {
		return totalmoney;
	}
	
	public String getOtherRemark() {
		return OtherRemark;
	}

	public void setOtherRemark(String otherRemark) {
		OtherRemark = otherRemark;
	}

	public String getCommission() {
		return Commission;
	}

	public void setCommission(String commission) {
		Commission = commission;
	}

	public String getAdvance() {
		return Advance;
	}

	public void setAdvance(String advance) {
		Advance = advance;
	}

	public int getSettlecycle() {
		return settlecycle;
	}

	public void setSettlecycle(int settlecycle) {
		this.settlecycle = settlecycle;
	}

	public String getMergeorderremark() {
		return Mergeorderremark;
	}

	public void setMergeorderremark(String mergeorderremark) {
		Mergeorderremark = mergeorderremark;
	}

	/**
	 * Every key is required, because getString, getInt and getDouble throw JSONException when a
	 * key is missing or cannot be converted. Since fields are set in order, a failure leaves the
	 * list cleared and the earlier fields already overwritten.
	 */
	public void JSONToBean(JSONObject jo) throws JSONException
	{
		// Clearing first keeps a second call from appending to the food lines of an earlier one.
		list.clear();
		setFoodinorderString(jo.getString("foodinorderString"));
		setTotalmoney(jo.getDouble("totalmoney"));
		setAddress(jo.getString("address"));
		setPhone(jo.getString("phone"));
		setUserid(jo.getString("userid"));
		setUsername(jo.getString("username"));
		setAddtime(jo.getString("addtime"));
		setSentmoney(jo.getDouble("sentmoney"));
		setOrderTotal(jo.getDouble("OrderTotal"));
		// The arrival time is read from "ReachTime" and stored as eattime.
		setEattime(jo.getString("ReachTime"));
		setPeople(jo.getInt("people"));
		setOrderid(jo.getString("orderid"));
		setShopname(jo.getString("shopname"));
		setShopid(jo.getString("shopid"));
		setNote(jo.getString("note"));
		setSendstate(jo.getInt("sendstate"));
		setState(jo.getInt("state"));
		// The shop address and phone are read from "shopaddress" and "shoptel".
		setTogoAddress(jo.getString("shopaddress"));
		setTogoTel(jo.getString("shoptel"));
		setRealname(jo.getString("realname"));
		setPaymode(jo.getInt("PayMode"));
		setPaystate(jo.getInt("paystate"));
		setPayMoney(jo.getDouble("paymoney"));
		setIsupdate(jo.getString("isupdate"));
		setSystemUserId(jo.getInt("SystemUserId"));
		setOtherRemark(jo.getString("cardids"));//外卖备注内容
		setCommission(jo.getString("Commission"));//公司提成
		setAdvance(jo.getString("Advance"));//厂商垫付
		setSettlecycle(jo.getInt("settlecycle"));
		setMergeorderremark(jo.getString("Mergeorderremark"));
		// The four coordinates arrive as strings; an empty string means no position and is stored
		// as 0. Text that is not numeric throws a JSONException, like a missing key.
		String coordText = jo.getString("ulat");
		if (coordText.length() > 0)
		{
			setuLat(jo.getDouble("ulat"));
		}
		else
			setuLat(0);

		coordText = jo.getString("ulng");
		if (coordText.length() > 0)
		{
			setuLon(jo.getDouble("ulng"));
		}
		else
			setuLon(0);

		coordText = jo.getString("slat");
		if (coordText.length() > 0)
		{
			setsLat(jo.getDouble("slat"));
		}
		else
			setsLat(0);

		coordText = jo.getString("slng");
		if (coordText.length() > 0)
		{
			setsLon(jo.getDouble("slng"));
		}
		else
			setsLon(0);
		// Reads the same key as setOrderTotal above, this time as text.
		setTogoPrice(jo.getString("OrderTotal"));
		// The food price is read from the "oldprice" key.
		setFoodPrice(jo.getString("oldprice"));
		JSONArray jsons = jo.getJSONArray("list");
		int items = jsons.length();
		for (int j = 0; j < items; j++)
		{
			FoodInOrderModel model = new FoodInOrderModel();
			// The list stores whatever jsonToBean returns for each element.
			list.add(model.jsonToBean(jsons.getJSONObject(j)));
		}
		
	}

	/**
	 * Returns null for null or empty input, and on a parse failure.
	 */
	@Override
	public OrderModel stringToBean(String sbean)
	{
		if (sbean == null || sbean.equals(""))
			return null;
		if (sbean != null && !sbean.equals(""))
		{
			try
			{
				JSONObject jo = new JSONObject(sbean);
				// Parses into this same instance, so the caller's object is changed even when null
				// comes back after a failure part way through.
				JSONToBean(jo);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				return null;
			}
		}
		return this;
	}
}
