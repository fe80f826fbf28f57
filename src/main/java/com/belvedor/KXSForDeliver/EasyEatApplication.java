/*
 * Sets up process-wide state when the app starts and keeps it in public fields and statics for
 * other classes to read. onCreate registers a receiver for map SDK broadcasts, initializes the
 * SDK, loads the saved user and builds the version string. It then creates the shared API client
 * and image loader, sets a proxy on cmwap networks, starts and binds OrderNoticeService, and
 * schedules a 30-second repeating alarm to Alarmreceiver. It also tracks registered activities so
 * they can be finished together, and holds a current activity set by callers.
 */
package com.belvedor.KXSForDeliver;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.belvedor.Model.MyLocationModel;
import com.belvedor.Model.UserDetail;
import com.belvedor.app.LazyImageLoader;
import com.belvedor.common.Configuration;
import com.belvedor.common.HjActivity;
import com.belvedor.common.OtherManager;
import com.belvedor.util.HJAppConfig;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class EasyEatApplication extends Application {

	public static final String TAG = "FsgApplication";
	
	public static final boolean DEBUG = Configuration.getDebug();
	public static EasyEatAndroid mApi;
	static EasyEatApplication mDemoApp;
	public static Context mContext;
	public static SharedPreferences mPref;
	public static LazyImageLoader mImageLoader;
	private BroadcastReceiver mBroadcastRec;
	private String mData;
	public static int networkType = 0;// 0-不是代理或wap；1-代理，cmnet；2-wap,cmwap
	private static EasyEatApplication instance;

	/**
	 * 百度sdkkey
	 */
	public String mStrKey = "YOUR_BAIDU_SDK_KEY";
	boolean m_bKeyRight = true;
	public String addressString = "";// 店家地址
	public String version = "1.0.8";
	public String cid = "1";
	public String userId = "0";
	public String userName = "";
	public String trueName = "";
	public UserDetail userInfo;// 用户资料
	/**
	 * 经纬度：经度+“,”+纬度 位置类型：myLocationType：gps获取=1,网络定位获取=0
	 */
	public int LocationType = 0;
	/**
	 * 存放当前用户位置（根据百度sdk得到的定位以数据结构的形式保存）
	 */
	public BDLocation myLocation;

	/**
	 * 位置提交，客户位置，商家位置，使用位置
	 */
	public MyLocationModel userLocation;// 用户位置信息
	public MyLocationModel shopLocation;// 商家位置信息
	public MyLocationModel useLocation;// 当前使用位置信息

	/**
	 * 连接管理员信息
	 */
	public ServiceConnection webServerConnecttion;
	public OrderNoticeService webSocketServer;
	/**
	 * Activities registered through addActivity, in insertion order; duplicates are kept, and only
	 * finishAllActivity empties the list.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();
	
	/**
	 * The application that onCreate registered; before that, a plain instance without context.
	 */
	public static EasyEatApplication getInstance(){
		if(instance==null)
			instance=new EasyEatApplication();
	return instance;
	}
	/**
	 * 添加Activity
	 * 
	 * @param activity
	 */
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 关闭所有Activity
	 * 
	 */
	public void exit() {

		// Each registered activity is finished before System.exit(0) ends the process, so the list
		// is not cleared here.
		for (Activity activity : activityList) {
			activity.finish();
			Log.v(TAG, activity.getPackageName());
		}
		System.exit(0);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 注册 SDK 广播监听者
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		// The receiver is registered before SDKInitializer.initialize runs, so SDK broadcasts sent
		// from then on reach SDKReceiver and show as toasts.
		mBroadcastRec = new SDKReceiver();
		registerReceiver(mBroadcastRec, iFilter);
		
		SDKInitializer.initialize(getApplicationContext());
		userInfo = OtherManager.getUserInfo(this);
		
		PackageManager pManager = getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = pManager.getPackageInfo(getPackageName(), 0);
			// Joins versionCode and versionName with a dot, e.g. code 12 and name "2.1" give
			// "12.2.1"; if the lookup fails, the default "1.0.8" stays.
			version = packInfo.versionCode + "." + packInfo.versionName;// 设置版本号及版本名
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// mApi must exist before the network check below, which sets the proxy on its HTTP client.
		mApi = new EasyEatAndroid();
		mContext = getApplicationContext();
		mImageLoader = new LazyImageLoader();

		// A null result means there is no active network, and then no proxy is set.
		String _type = getNetworkType();
		if (_type != null) {
			if (_type.equalsIgnoreCase("cmwap")) {
				Toast.makeText(this, "您当前正在使用cmwap网络上网.", Toast.LENGTH_SHORT).show();
				mApi.getHttpClient().setProxy("10.0.0.172", 80,
						"http");
			}
		}
		
		//添加后台运行的轮询服务，如果已经存在则不在启动。
		boolean serverIsRun = false;
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(30);

	    // Scans at most 30 running services for OrderNoticeService by class name and starts it
	    // only if it is not among them.
	    for(Iterator<ActivityManager.RunningServiceInfo> i=serviceList.iterator();i.hasNext();) {
	        ActivityManager.RunningServiceInfo runningServiceInfo = i.next();

	        if(runningServiceInfo.service.getClassName().equals("com.belvedor.KXSForDeliver.OrderNoticeService")) {
	        	serverIsRun = true;
	        	break;
	        }
	    }
	    
		Intent serviceIntent = new Intent(this,OrderNoticeService.class);
		if(!serverIsRun){			
			startService(serviceIntent);
		}
		// The service is bound whether or not it was started here; the connection sets
		// webSocketServer on connect and resets it to null on disconnect.
		webServerConnecttion = new ServiceConnection() {

			public void onServiceConnected(ComponentName name, IBinder service) {
				webSocketServer = ((OrderNoticeService.ServiceBinder) service)
						.getService();
			}

			public void onServiceDisconnected(ComponentName name) {
				webSocketServer = null;
			}

		};
		bindService(serviceIntent,webServerConnecttion, BIND_AUTO_CREATE);
		
		//进行闹钟设定，每30秒定时执行一次查询
		Intent intent = new Intent(this,Alarmreceiver.class);
		intent.setAction(HJAppConfig.TIME_CHECK_RUN);
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
		//设定执行周期
		long firstime = SystemClock.elapsedRealtime();
		// The alarm first fires now and then every 30 * 1000 ms = 30 s of elapsed time, waking the
		// device; each firing reaches Alarmreceiver with TIME_CHECK_RUN, which starts
		// OrderNoticeService.
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		//设定周期性执行，执行间隔可自定义
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime, 30 * 1000, sender);
	}

	/**
	 * Returns the active network's extra info, such as its APN name on mobile data, or null when
	 * there is no active network.
	 */
	public String getNetworkType() {
		ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.getExtraInfo();
		}
		return null;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * 关闭所有Activity
	 * 
	 */
	public void finishAllActivity() {
		// Finishes each registered activity and then empties the list, without ending the process.
		for (Activity activity : activityList) {
			activity.finish();
			Log.v(TAG, activity.getPackageName());
		}
		activityList.clear();
	}
	
	// 构造广播监听类，监听 SDK key 验证以及网络异常广播
	public class SDKReceiver extends BroadcastReceiver {
		/**
		 * Matches the action against three strings and shows a toast for each; any other action
		 * does nothing.
		 */
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			if (s.equals("permission check error")) {
				Toast.makeText(getApplicationContext(), 
						"Key 验证失败", 15).show();
			} else if (s.equals("network error")) {
				Toast.makeText(getApplicationContext(), "网络错误", 15)
						.show();
			}else if(s.equals("error_code")){
				Toast.makeText(getApplicationContext(), "Key 验证失败1", 15)
				.show();
			}
		}
	}
	
	public int OrderCount = 0;//记录执行订单数循环
	public int OtherMsgCount = 0;//记录服务器发送非订单消息数循环
	public boolean orderListRun = false;    //订单列表线程运行控制
	public boolean mainRun = false;         //首页订单线程运行控制
	public boolean isUpdateOrderStatus = false;
  
	private HjActivity currentActivity;

	public void setCurrentActivity(HjActivity currentActivity) {
		this.currentActivity = currentActivity;
	}

	public HjActivity getCurrentActivity() {
		return currentActivity;
	}
	/**
	 * False when no current activity has been set; otherwise true only if it is an OrderList or a
	 * subclass of it.
	 */
	public boolean currentActivityIsOrderList(){
		if(currentActivity!=null){
			return currentActivity instanceof OrderList;
		}
		return false;
	}

}
