package com.belvedor.util;

/**
 * APP配置类
 */
public class HJAppConfig {

	/**
	 * 应用的Web服务器端口
	 */
	public static String WEBPORT = "80";
	
	/**
	 * 应用域名
	 */
	public static String DOMAIN = "api.courier.example";
	/**
	 * WEBSOCKET服务域名
	 */
	public static String WEB_SOCKET_DOMAIN = DOMAIN;
	
	/**
	 * WEBSOCKET服务端口
	 */
	public static String WEB_SOCKET_PORT = "8888";
	
	/**
	 *应用服务器地址 */
	public static String HOST = DOMAIN + ":" + WEBPORT;

	
	/**
	 * 应用请求根地址
	 */
	public static String URL = "http://" + HOST;
	
	/**
	 * APK下载地址
	 */
	public static String APKURL = "http://apk.courier.example";
	
	/** 用户类型 */
	public static String TYPE = "1";
	
	/**
	 * 默认的WebSocket页面
	 */
	public static String DEFAULTWEBSOCKETPAGE = "/WebSocket.aspx";
	
	/**
	 * COOKIE名称，识别程序
	 */
	public static String CookieName = "KXSForDeliver";
	
	/**
	 * APK包的名字
	 */
	public static String APKNAME = "KXSForDeliver.apk";
	
	/**
	 * 程序名称
	 */
	public static String PRONAME = "KXSForDeliver";
	
	
	/**
	 * 所有的广播列表
	 */
						//AlarmManager相关的Action
	public static String ALARM_MANAGEER = "com.belvedor."+PRONAME;
						//无网络连接时候，显示的状态
	public static String NO_CONNECT = "com.belvedor."+CookieName+".no.net.connect";	
						//有网络连接时候，显示的状态
	public static String NET_OK = "com.belvedor."+CookieName+".net.ok";	
						//被踢下线，显示的状态
	public static String KICK_DOWN = "com.belvedor."+CookieName+".kick.down";	
						//登陆成功
	public static String LOGIN_SUCCESS = "com.belvedor."+CookieName+".login.success";
						//登陆失败
	public static String LOGIN_FAILD = "com.belvedor."+CookieName+".login.faild";
						//链接错误
	public static String NET_ERROR = "com.belvedor."+CookieName+".net.error";
						//刷新位置信息
	public static String RE_LOCATION = "com.belvedor."+CookieName+".reloadMyLocation";		
						//刷新图片
	public static String RE_LOCATION_PIC = "com.belvedor."+CookieName+".ReShowRefreshPicture";		
						//更新位置
	public static String UP_LOCATION = "com.belvedor."+CookieName+".updateMyLocation";	
						//软件退出
	public static String ACTIVITY_EXIT = "com.belvedor."+CookieName+".softwareHaveExit";	
						//获得新的订单
	public static String NEW_ORDER = "com.belvedor."+CookieName+".newOrder";
						//刷新订单列表
	public static String NEW_ORDER_FLUSH = "com.belvedor."+CookieName+".newOrderList";
						//获得消息
	public static String NEW_OTER_MSG = "com.belvedor."+CookieName+".otherMsg";
						//获得了新的程序
	public static String NEW_APP = "com.belvedor."+CookieName+".NewAPP";
						//启动服务
	public static String TIME_CHECK_RUN = "com.belvedor."+CookieName+".StartServer";
	
}
