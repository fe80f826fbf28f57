/*
 * Plain holder of one user's account, profile, balance and courier work fields, all public. The
 * long constructor copies its fourteen arguments into those fields.
 */
package com.belvedor.Model;

public class UserDetail
{
	/**
	 * Neither constructor sets this field; it stays 0 unless assigned directly.
	 */
	public int		nUserId	 = 0;
	public String	userId;
	public String	userName;
	public String	password;
	public String	email;
	public String	trueName;
	public String	tell;
	public String	phone;
	public int point;
	public float userMoney;
	public boolean	bAutoLogin; //是否自动登录
	public String	gid;		//用户类型(0：个人用户 1:工作室用户 2:代理商 3:打印店)
	public String   cityid;		//专送员所在城市
	public int wkState;			//0:表示非专送员;1:表示忙3空闲（待开放）
	public int workState;//专送员数否上班(0 未上班，1 已上班)
	
	public UserDetail()
	{
	}
	/**
	 * Argument order differs from field order: gid and cid come before point and userMoney, and
	 * work and wk go to workState and wkState.
	 */
	public UserDetail(String _uid,String _userName,String _passWord,String _email,String trueName,
			String tell, String phone, String gid,String cid, int point, float userMoney,
			boolean autoLogin,int work,int wk)
	{
		this.userId = _uid;
		this.userName = _userName;		
		this.password = _passWord;		
		this.email = _email;	
		this.trueName = trueName;			
		this.tell = tell;	
		this.phone = phone;
		this.point = point;
		this.userMoney = userMoney;
		this.bAutoLogin = autoLogin;
		this.gid = gid;
		this.cityid = cid;
		workState = work;
		wkState = wk;
	}
}
