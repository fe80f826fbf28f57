/*
 * Runs as a long-lived background service that keeps a WebSocket login to the order server,
 * streams the device's location to it, and turns server replies into notifications, sounds and
 * broadcasts. onCreate wires everything together: receivers for connectivity, call state and app
 * broadcasts, a location client that feeds app.useLocation, four MediaPlayers, and four Timers.
 * The timers retry the connection every 15 s, send GPS every 30 s, re-raise order and message
 * notifications every 10 s, and report a lost login every 30 s. Replies from WebSocketClient
 * arrive in action(), which updates shared flags (isLogining, workMode, isKickDown, isLogFaild,
 * isPush) and posts codes to UIHandler, which builds the notifications on the main looper.
 * Activities reach the instance through ServiceBinder and call ConnectServer, ONRun/NORun, LogoOut
 * and CheckState.
 */
package com.belvedor.KXSForDeliver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.belvedor.Model.MyLocationModel;
import com.belvedor.Model.UserDetail;
import com.belvedor.common.OtherManager;
import com.belvedor.net.HttpManager;
import com.belvedor.net.HttpRequestListener;
import com.belvedor.net.WebSocketClient;
import com.belvedor.util.HJAppConfig;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service passes itself to WebSocketClient when it builds the client, and action() is the
 * callback that receives the typed replies that drive login state and notifications.
 */
public class OrderNoticeService extends Service  implements HttpRequestListener,Serializable{

	private static long serialVersionUID = 8260008310800692798L;
	private static String TAG = "OrderNoticeService";
	EasyEatApplication app;
	/**
	 * Cancelled and cleared when a logged-in connection drops (action types 257/258 with workMode
	 * 1).
	 */
	TimerTask GPStask;
	/**
	 * Cancelled and cleared when a login reply reports state 1.
	 */
	TimerTask connectTask;
	/**
	 * Runs UpdataLoca every GPSSendTime ms; this and the other three timers are cancelled in
	 * onDestroy.
	 */
	private Timer timer = null;
	/**
	 * Re-posts order and group-message notifications every 10 s while their counts are above zero.
	 */
	private Timer timerOrder = null;
	/**
	 * Periodically starts a ConnectWebSocketAgain thread when the socket has dropped after a
	 * successful login.
	 */
	private Timer timerLogin;
	private int icon = 0;
	private int myLocationTime = 5000;
	
	private NotificationManager mNM;
	/**
	 * Set by reflection in onStartForeground; when the lookup fails both handles become null and
	 * the compat methods fall back to plain notify/cancel.
	 */
	private Method mStartForeground;
	private Method mStopForeground;
	
	private boolean isOpenLocation = false;
	/**
	 * Set to true once openLocationServer has registered the receiver and started the location
	 * client.
	 */
	private boolean isOpenLocationServer;
	
	/**
	 * Parameter types used to look up startForeground(int, Notification) by reflection; the stop
	 * signature below matches stopForeground(boolean).
	 */
	private static final Class[] mStartForegroundSignature = new Class[] {
	    int.class, Notification.class};
	private static final Class[] mStopForegroundSignature = new Class[] {
	    boolean.class};
		
	/**
	 * Each of the four players has a flag (isPlay, isGPlay, isNoNetPlay, isMsgPlay) that is set
	 * when it starts and cleared on completion or error, so a sound is not restarted while it is
	 * still playing.
	 */
	public MediaPlayer orderNotice;
    public MediaPlayer groupOrderNotice;
    public MediaPlayer noNetNotice;
    public MediaPlayer msgNoticeMP;
    
    String host;
	String port;
	Handler handler;
	/**
	 * Period of the GPS timer in ms (30 s); connectAgainTime below is the reconnect-check period,
	 * 1000 * 15 = 15000 ms.
	 */
	long GPSSendTime = 30000;
	long connectAgainTime = 1000 * 15;
	
	/**
	 * Created in onCreate, so it is bound to the main looper; timer tasks, worker threads and
	 * action() post codes here, so notification and broadcast work runs on that one thread.
	 */
	private UIHandler hander;
	private HttpManager httpManager;
    /**
     * Created lazily the first time UIHandler posts a notification; until then it is null, which
     * is why the timers and NO_ORDER test it before cancelling.
     */
    private NotificationManager notificationManager;
    /**
     * A non-null OrderNotificationIntent marks that an order notification (id 0) has been posted;
     * timerOrder and NO_ORDER clear it when they cancel that notification.
     */
    public Intent OrderNotificationIntent;
    public Intent otherNotificationIntent;
    public Intent NoNetConnectNotificationIntent;
    public PendingIntent WordNoticeIntent;
    
    private Location androidLocation;
    
    /**
     * Set by the outgoing-call broadcast and by PhoneStateReceiver; while true, the order, group
     * and no-network sounds are skipped, but the notifications are still posted.
     */
    public boolean isInCalling;
    protected boolean isNoNetPlay; 
    private String orderid;
    /**
     * Toggled by ONRun/NORun and by ACTIVITY_EXIT (handler code 4); while false, NEW_ORDER and
     * NEW_OTER_MSG broadcasts open MainActivity instead of relying on the notification alone.
     */
    private boolean isSoftwareRunning = false;
    private BroadcastReceiver connectionReceiver;
    /**
     * Text taken from a type-262 reply whose msgtype is not 0; it is shown by the OTHER_MSG_NOTICE
     * notification.
     */
    private String msgNotice;
    
    MyReceiver myReceiver;
    private PhoneStateReceiver phoneStateReceiver;
    private ServiceBinder myBinder = new ServiceBinder();
    
    /**
     * Refreshed on every location fix and written to preferences by setLocalLocation in onDestroy.
     */
    public String addressString = "";
    
    public String mCity ="杭州市";
    
    /**
     * 0 until a login reply reports state 1, which sets it to 1; it drops back to 0 when a
     * logged-in connection closes. GPS sending, GetLoginState and noNetTimer all test it.
     */
    int workMode = 0;
    private int mcount;
    public WebSocketClient webClient;
    
    private String mData;
    
    /**
     * Set by ConnectWebSocketAgain before it reconnects, so that a state -2 reply to that
     * reconnect is ignored instead of being treated as a kick-down.
     */
    public boolean isLoginAgain = false;
    /**
     * Becomes true after the first successful login; timerLogin attempts reconnects only once it
     * is set.
     */
    public boolean isRunLogin = false;
    /**
     * True while ConnectServer is opening a connection and until the server's reply arrives in
     * action(); it stops a second login or reconnect from starting meanwhile.
     */
    public boolean isLogining = false;
    /**
     * Stops overlapping reconnect threads; it holds the last OpenConnect result, and timerLogin
     * clears it before it starts a new reconnect thread.
     */
    boolean isConnectAgain = false;
    /**
     * Set when a state -2 reply arrives outside a reconnect; it blocks automatic reconnects until
     * ConnectServer clears it, and CheckState reports it ahead of lost network.
     */
    boolean isKickDown = false; 
    boolean isNETOK = true;
    
    /**
     * Makes RE_LOCATION fire only after the first successful GPS send; NORun resets it so the next
     * send broadcasts again.
     */
    private boolean isUpdateLocation = false;
    
    public LocationClient mLocationClient = null;
    public LocationChageListener updateLocationChageListener;
	LocationClientOption option;

	/**
	 * The listener is created here, before onCreate, so that openLocationServer can register it
	 * with the location client.
	 */
	public OrderNoticeService()
    {
        super();
        this.updateLocationChageListener = new LocationChageListener();
    }
	
	private Timer noNetTimer;
	/**
	 * Set after a login failure so that a later connection close does not also post NET_ERROR;
	 * ConnectServer clears it.
	 */
	private boolean isLogFaild = false;
	private boolean isCheck;
	/**
	 * Set by every action() type except 260; a type-260 update check waits for it before it
	 * broadcasts NEW_APP.
	 */
	private boolean isSendUpdate;
	/**
	 * Set when the server pushes counts or messages; UIHandler consumes it to send NEW_ORDER_FLUSH
	 * a single time.
	 */
	public boolean isPush = false;
	public PendingIntent OtherContentIntent = null;
	public PendingIntent OrderContentIntent = null;
	public PendingIntent NoNetConnectContentIntent = null;
	public boolean isGPlay = false;
	public boolean isPlay = false;
	public boolean isMsgPlay = false;
	
	public final long getSerialVersionUID() {
		return serialVersionUID;
	}
	
	public final void setSerialVersionUID(long serialVersionUID) {
		OrderNoticeService.serialVersionUID = serialVersionUID;
	}
	
	/**
	 * Registers myReceiver for RE_LOCATION, tries to switch GPS on if it is off, then starts the
	 * location client in high-accuracy mode with bd09ll coordinates, address and direction. Fixes
	 * arrive in LocationChageListener. myReceiver must already be assigned, which onCreate does
	 * before calling this.
	 */
	private void openLocationServer(){//初始化打开定位
	    this.isOpenLocationServer=true;
	    IntentFilter filter = new IntentFilter(HJAppConfig.RE_LOCATION);
	    registerReceiver(myReceiver, filter);
		boolean gps_is_able = Settings.Secure.isLocationProviderEnabled(getContentResolver(), "gps");
		if(!gps_is_able){
			this.toggleGPS();
		}
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(updateLocationChageListener);
		this.option = new LocationClientOption();
		this.option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//高精度定位模式：这种定位模式下，会同时使用网络定位和GPS定位，优先返回最高精度的定位结果；
		this.option.setCoorType("bd09ll");//设置返回值的坐标类型。
		// Requests a new fix every 1000 ms.
		this.option.setScanSpan(1000);
		this.option.setIsNeedAddress(true);
		this.option.setNeedDeviceDirect(true);
		this.option.setOpenGps(true);
		this.option.setProdName(HJAppConfig.CookieName);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	/**
	 * Looks up startForeground/stopForeground by reflection and starts the service in the
	 * foreground under id 9 with an empty Notification.
	 */
	private void onStartForeground(){  //让程序提高优先级别 防止被杀 
		mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

	    try {
	        mStartForeground = OrderNoticeService.class.getMethod("startForeground", mStartForegroundSignature);
	        mStopForeground = OrderNoticeService.class.getMethod("stopForeground", mStopForegroundSignature);
	    } catch (NoSuchMethodException e) {
	        // On a platform without these methods both handles become null, and the compat methods
	        // use NotificationManager instead.
	        mStopForeground = mStartForeground = null;
	    }

	    Notification notification = new Notification();
	    startForegroundCompat(9, notification);
	}
	
	/**
	 * Fills the shared argument array and invokes startForeground; reflection errors are only
	 * printed. It returns after the invoke, so notify is used only when the method could not be
	 * found.
	 */
	private void startForegroundCompat(int id, Notification notification) {
	    if (mStartForeground != null) {
	        mStartForegroundArgs[0] = Integer.valueOf(id);
	        mStartForegroundArgs[1] = notification;
	        try {
	            mStartForeground.invoke(this, mStartForegroundArgs);
	        } catch (IllegalArgumentException e) {
	            e.printStackTrace();
	        } catch (IllegalAccessException e) {
	            e.printStackTrace();
	        } catch (InvocationTargetException e) {
	            e.printStackTrace();
	        }
	        return;
	    }

	    mNM.notify(id, notification);


	}

	/**
	 * Passes TRUE to stopForeground so that the foreground notification is removed as well;
	 * without the method it cancels the given id directly.
	 */
	private void stopForegroundCompat(int id) {
	    if (mStopForeground != null) {
	        mStopForegroundArgs[0] = Boolean.TRUE;
	        try {
	            mStopForeground.invoke(this, mStopForegroundArgs);
	        } catch (IllegalArgumentException e) {
	            e.printStackTrace();
	        } catch (IllegalAccessException e) {
	            e.printStackTrace();
	        } catch (InvocationTargetException e) {
	            e.printStackTrace();
	        }
	        return;
	    }

	    mNM.cancel(id);

	}

	/**
	 * Argument arrays sized to the two signatures (2 and 1) and reused on every compat call.
	 */
	private Object[] mStartForegroundArgs = new Object[2];
	private Object[] mStopForegroundArgs = new Object[1];
	
	@SuppressWarnings("rawtypes")
	/**
	* 设置手机的移动数据
	*/
	public static void setMobileData(Context context, boolean enabled) {
	 
	   // Calls ConnectivityManager.setMobileDataEnabled(boolean) by reflection; any exception is
	   // printed and swallowed, so callers get no indication of failure.
	   try {
	  
	    ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
	    Class ownerClass = mConnectivityManager.getClass();
	    Class[] argsClass = new Class[1];
	    argsClass[0] = boolean.class;
	
	    Method method = ownerClass.getMethod("setMobileDataEnabled", argsClass);
	    method.invoke(mConnectivityManager, enabled);
	   } catch (Exception e) {
		   e.printStackTrace();
	    System.out.println("移动数据设置错误: " + e.toString());
	   }
	}
	
	/**
	* 检测手机上的移动数据服务是否开启
	*/
	public static boolean getMobileDataState(Context context, Object[] arg) {
	  // Looks up getMobileDataEnabled by reflection; with a null arg it finds the no-argument
	  // form. Any exception yields false, so the NO_CONNECT path treats a failed check as "mobile
	  // data off" and tries to enable it.
	  try {
	   ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
	   Class ownerClass = mConnectivityManager.getClass();
	   Class[] argsClass = null;
	   if (arg != null) {
	    argsClass = new Class[1];
	    argsClass[0] = arg.getClass();
	   }

	   Method method = ownerClass.getMethod("getMobileDataEnabled", argsClass);
       return (Boolean) method.invoke(mConnectivityManager, arg);
     } catch (Exception e) {
    	 System.out.println("得到移动数据状态出错");
     }
     return false;
	 }
	
	
	/**
	 * The order matters here: foreground first, then myReceiver is created before
	 * openLocationServer registers it. Then app and the handler are set up, the receivers and call
	 * listener are registered, saved credentials are restored, and finally the sound players and
	 * the four timers are started.
	 */
	public void onCreate() {	    	    		
		super.onCreate();
		onStartForeground();
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter(HJAppConfig.ACTIVITY_EXIT);
        registerReceiver(myReceiver, filter);
        
        this.openLocationServer();
		icon = R.drawable.icon;
		
		app = (EasyEatApplication)getApplication();
		hander = new UIHandler();
		
		// On every connectivity change it checks whether any network is available and updates
		// isNETOK and the UI broadcasts to match.
		connectionReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
            	if(OtherManager.isNetworkAvailable(OrderNoticeService.this) == 0)
            	{
            		Log.i(TAG,"unconnect");
            		isNETOK = false;
            		Intent broadcast =  new Intent(HJAppConfig.NO_CONNECT);
            		sendBroadcast(broadcast);
            		// The no-network notification is raised only when a user id is known (nUserId
            		// > 0).
            		if(app.userInfo.nUserId > 0)
            		{
            			Message msg = new Message();
	            		msg.what = UIHandler.NO_CONNECT;
	            		hander.sendMessage(msg);
            		}
            	}
            	else
            	{
	            	isNETOK = true;
	            	Intent broadcast =  new Intent(HJAppConfig.NET_OK);
    	            sendBroadcast(broadcast);
            		Message message = new Message();
            		// LOGIN_AGAIN is handled as a no-op by UIHandler, so reconnecting after the
            		// network returns is left to timerLogin.
            		message.what = UIHandler.LOGIN_AGAIN;
            		hander.sendMessage(message);
            	}	
            }
        };
        
        IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectionReceiver, intentFilter);
		
		IntentFilter intentFilter1 = new IntentFilter(HJAppConfig.NEW_ORDER);
		registerReceiver(myReceiver, intentFilter1);
		
		IntentFilter intentFilter2 = new IntentFilter(HJAppConfig.NEW_OTER_MSG);
		registerReceiver(myReceiver, intentFilter2);
		
		// An outgoing call sets isInCalling through MyReceiver, so order sounds stay silent during
		// the call.
		IntentFilter phoneIntent = new IntentFilter("android.intent.action.NEW_OUTGOING_CALL");
		registerReceiver(myReceiver, phoneIntent);
		
		TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Service.TELEPHONY_SERVICE); 
		// The listener is removed in onDestroy by calling listen again with LISTEN_NONE.
		telephonyManager.listen(phoneStateReceiver = new PhoneStateReceiver(), PhoneStateListener.LISTEN_CALL_STATE);
		
		// Auto-login runs on a LoginThread, and only when both the saved password and user name
		// are non-empty, because ConnectServer sleeps for 2 s and does network work.
		app.userInfo = OtherManager.getUserInfo(this);
		if(app.userInfo != null && !app.userInfo.password.equals("") && !app.userInfo.userName.equals(""))
			new LoginThread().start();
		
		StartLocation();
		
		// MediaPlayer.create returns a player that is already prepared; UIHandler calls stop()
		// then prepare() before each start so the same player can replay.
		noNetNotice = MediaPlayer.create(app, R.raw.no_net_connect);
		noNetNotice.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

			@Override
			public void onCompletion(MediaPlayer mp) {
				isNoNetPlay = false;
			}
			
		});
		
		noNetNotice.setOnErrorListener(new MediaPlayer.OnErrorListener(){

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning false from onError makes MediaPlayer also call the completion
				// listener; the flag is cleared here either way.
				isNoNetPlay = false;
		            return false;
			}
			
		});
		
		msgNoticeMP = MediaPlayer.create(app, R.raw.notify);
		msgNoticeMP.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

			@Override
			public void onCompletion(MediaPlayer mp) {
				isMsgPlay = false;
			}
			
		});
		
		msgNoticeMP.setOnErrorListener(new MediaPlayer.OnErrorListener(){

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				isMsgPlay = false;
				return false;
			}
			
		});
		
		orderNotice = MediaPlayer.create(app, R.raw.order);
		orderNotice.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

			@Override
			public void onCompletion(MediaPlayer mp) {
				isPlay = false;
			}
			
		});
		
		orderNotice.setOnErrorListener(new MediaPlayer.OnErrorListener(){

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				isPlay = false;
		        return false;
			}
			
		});
		
		groupOrderNotice = MediaPlayer.create(app, R.raw.group_order);
		groupOrderNotice.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

			@Override
			public void onCompletion(MediaPlayer mp) {
				isGPlay = false;
			}
			
		});
		
		groupOrderNotice.setOnErrorListener(new MediaPlayer.OnErrorListener(){

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				isGPlay = false;
		        return false;
			}
			
		});
		
		timerLogin = new Timer();
		// First run after 3 s, then every 15 s. It reconnects only after a successful login, with
		// no login in progress, no kick-down, and the socket reporting disconnected; it clears
		// isConnectAgain so the new thread's guard passes.
		timerLogin.schedule(new TimerTask(){

			@Override
			public void run() {	
				
				if(isRunLogin && !isLogining && !isKickDown)
				{
					if(webClient != null)
					{
						if(!webClient.GetConnectState())
						{
							isConnectAgain = false;
							new ConnectWebSocketAgain().start();
						}
					}
				}
			}
			
		}, 3000,connectAgainTime);
		
		timer = new Timer();
		// First run after 5 s, then every 30 s; UpdataLoca runs on the timer's own thread.
		timer.schedule(new TimerTask(){

			@Override
			public void run() {	
				UpdataLoca();
			}
			
		}, 5000,GPSSendTime);
		
		timerOrder = new Timer();
		// Every 10 s: while OrderCount > 0 it cancels id 0 and re-posts NEW_ORDER, so the
		// notification and sound repeat until the count reaches zero. For example, a login reply
		// with newordercount 3 keeps this repeating. At zero it removes the notification and stops
		// the sound. The same logic applies to OtherMsgCount and id 1.
		timerOrder.schedule(new TimerTask(){

			@Override
			public void run() {	
				if(app.OrderCount > 0)
    			{
					if(notificationManager != null)
						notificationManager.cancel(0);
        			
					Message msg = new Message();
	        		msg.what = UIHandler.NEW_ORDER;
	        		hander.sendMessage(msg);
    			}
    			else
    			{
    				if(notificationManager != null && OrderNotificationIntent != null)
    				{
    					notificationManager.cancel(0);
    					OrderContentIntent.cancel();
    					OrderNotificationIntent = null;
    				}
    				try
    				{
	    				// stop() can throw in some player states; the exception is ignored and the
	    				// flag is reset only when the stop succeeds.
	    				orderNotice.stop();
	    				isPlay = false;
    				}catch(Exception ex)
    				{
    					
    				}
    			}
    		
    			
    			if(app.OtherMsgCount > 0)
    			{
    				if(notificationManager != null)
    					notificationManager.cancel(1);
    				
    				Message msg = new Message();
	        		msg.what = UIHandler.OTHER_MSG;
	        	    hander.sendMessage(msg);
	        	    
    			}  
    			else
    			{
    				if(notificationManager != null && otherNotificationIntent != null)
    				{
    					notificationManager.cancel(1);
    					OtherContentIntent.cancel();
    					otherNotificationIntent = null;
    				}
    			}
			}
			
		}, 10000,10000);
		
		noNetTimer = new Timer();
		// First run after 1 s, then every 30 s: while not logged in (workMode 0) but with a known
		// user id, it re-posts NO_CONNECT so the "tap to log in again" notification and sound
		// repeat.
		noNetTimer.schedule(new TimerTask(){

			@Override
			public void run() {	
				if(workMode == 0 && app.userInfo.nUserId > 0)
        		{
        			Message msg = new Message();
	        		msg.what = UIHandler.NO_CONNECT;
	        		hander.sendMessage(msg);
        		} 
			}
			
		}, 1000,30000);
	}
	

	/**
	 * Sends a broadcast to the system settings widget provider through a PendingIntent; what
	 * happens is decided by that receiver. A cancelled PendingIntent is only printed.
	 */
	private void toggleGPS() {//通过系统设置小部件切换GPS开关
		 Intent gpsIntent = new Intent();  
		 gpsIntent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");  
		 gpsIntent.addCategory("android.intent.category.ALTERNATIVE");  
		 gpsIntent.setData(Uri.parse("custom:3"));  
		 try {  
		     PendingIntent.getBroadcast(this, 0, gpsIntent, 0).send();  
		 } catch (PendingIntent.CanceledException e) {  
		     e.printStackTrace();  
		 }  
	}
	
	public boolean GetLoginState()
	{
		// True once a login reply has set workMode to 1.
		return workMode != 0;
	}
	
	/**
	 * Clears the order count and every notification before asking the socket to log out; webClient
	 * must exist, so a connect must have happened first.
	 */
	public void LogoOut()
	{
		app.OrderCount = 0;
		if(notificationManager != null)
			notificationManager.cancelAll();
		webClient.LogOut();
	}
	
	/**
	 * Re-broadcasts the current problem to the UI: kick-down takes priority over lost network, and
	 * nothing is sent when neither applies.
	 */
	public void CheckState()
	{
		if(isKickDown)
		{
			Intent broadcast =  new Intent(HJAppConfig.KICK_DOWN);
	        sendBroadcast(broadcast);
		}	
		else
			if(!isNETOK)
			{
				Intent broadcast =  new Intent(HJAppConfig.NO_CONNECT);
				sendBroadcast(broadcast);
			}
	}
	
	/**
	 * Returns true without doing anything if a login is already running, so callers do not report
	 * an error. Otherwise it resets the failure and kick flags, stores the user, waits 2 s and, if
	 * a network is available, opens the socket (creating WebSocketClient on first use). No network
	 * returns false. The 2 s wait blocks the caller, so it is run from LoginThread.
	 */
	public boolean ConnectServer(String host,String port,UserDetail user)
	{
		boolean flag = false;
		if(!isLogining)
		{
			isLogFaild = false;
			isKickDown = false;
			isLogining = true;
			app.userInfo = user;
			SystemClock.sleep(2000);
			if(OtherManager.isNetworkAvailable(this) != 0)
			{
				isNETOK = true;
		     	if(webClient == null)
		     	{
		     		webClient = new WebSocketClient(HJAppConfig.WEB_SOCKET_DOMAIN,HJAppConfig.WEB_SOCKET_PORT,this);
			    	// OpenConnect's result becomes both the return value and isLogining; the login
			    	// outcome itself arrives later in action() type 263, which clears isLogining.
			    	flag = isLogining = webClient.OpenConnect(app.userInfo);
		     	}
		     	else	    	
		     		flag = isLogining = webClient.OpenConnect(app.userInfo);	    	
			}
			else
			{
				flag = isLogining = false;
				isNETOK = false;
			}
		}
		else flag = true;
		return flag;
	}
	
	private class UpdateLocation extends Thread
	{
		public void run()
		{
			UpdataLoca();
		}
	}
	
	/**
	 * Sends longitude, latitude, speed and bearing as strings, but only when logged in, with a
	 * client and with at least one fix in app.useLocation. The first send in each run broadcasts
	 * RE_LOCATION.
	 */
	public void UpdataLoca()
	{
		if(workMode != 0 && webClient != null)
		{
			if(app.useLocation != null)
			{
				webClient.SendGPS(String.valueOf(app.useLocation.getLon()), String.valueOf(app.useLocation.getLat()), String.valueOf(app.useLocation.getSpeed()), String.valueOf(app.useLocation.getBear()));
				if(!isUpdateLocation)
				{
					Intent broadcast =  new Intent(HJAppConfig.RE_LOCATION);
					sendBroadcast(broadcast);
					isUpdateLocation = true;
				}
			}
		}
		
	}

	@Override
	public void action(int type, Object response, int tag) {  // 回传结果JSON数据判断
		// Any reply except 260 sets isSendUpdate, which releases a pending update check; a tag of
		// 1 clears isCheck.
		if(type != 260)
		{
			isSendUpdate = true;
		}
		if(tag == 1)
		{
			isCheck = false;
		}
		switch (type) {
		// The connection closed: close the socket and clear isLogining. When logged in, drop to
		// workMode 0 so timerLogin and noNetTimer take over. Otherwise report NET_ERROR unless a
		// login failure was already reported.
		case 257:
		case 258:
			webClient.closeConnect();
			isLogining = false;
			if(workMode == 1)
			{
				if(GPStask != null)
				{
					GPStask.cancel();
					GPStask = null;
				}
				
				Message msg = new Message();
	    		msg.what = UIHandler.LOGIN_AGAIN;
	    		hander.sendMessage(msg);		
				workMode = 0;
			}
			else
			{
				if(!isLogFaild)
				{
					Message message = new Message();
					message.what = UIHandler.NET_ERROR;
					hander.sendMessage(message);
				}
			}
			break;
		// Login failure: isLogFaild stops the close that follows from also posting NET_ERROR.
		case 259:
		{
			isLogining = false;
			isLogFaild = true;
			Intent broadcast =  new Intent(HJAppConfig.LOGIN_FAILD);
            sendBroadcast(broadcast);
			break;
		}
		// Login reply JSON. State 1 copies the user fields, turns newordercount into OrderCount
		// and a NEW_ORDER or NO_ORDER message, saves the user, enables reconnects (isRunLogin),
		// sets workMode 1, broadcasts LOGIN_SUCCESS and removes the no-network notification (id
		// 2).
		case 263:
			isLogining = false;
			String jsonString = (String) response;
			int state = 0;
            try {
                final JSONObject json = new JSONObject(jsonString);  
                state = json.getInt("state");
                if(state == 1)
                {
                	if(connectTask != null)
            		{
            			connectTask.cancel();
            			connectTask = null;
            		}
                	app.userInfo.userId=json.getString("userid");
                	app.userInfo.nUserId=json.getInt("userid");
                	app.userInfo.trueName=json.getString("name");//姓名
                	app.userInfo.gid=json.getString("gid");//工组ID
                	app.userInfo.cityid=json.getString("cityid");//城市ID
                	app.userInfo.workState=json.getInt("workstate"); //是否接单
                	app.userInfo.point = json.getInt("havenotice");
                	
                	// With workstate 0 the user id is zeroed, which keeps noNetTimer and the
                	// connectivity receiver from raising no-network notifications.
                	if(app.userInfo.workState == 0)
                	{
                		app.userInfo.nUserId = 0;
                	}
                	app.userInfo.wkState = json.getInt("jobstate"); // 工作状态
                	
                	mcount = 0;
                	mcount = json.getInt("newordercount"); //未接订单数量
                	Message message = new Message();
                	isPush = true;
                	if(mcount > 0)
					{
                			
                		app.OrderCount = mcount;
                		message.what = UIHandler.NEW_ORDER;	    			
					}
					else
					{
						app.OrderCount = 0;
	            		message.what = UIHandler.NO_ORDER;
	            			
	            	}	
					hander.sendMessage(message);
                	
                	OtherManager.saveUserInfo(this, app.userInfo);
                	isRunLogin = true;
					workMode = 1;
					Intent loginSuccessIntent = new Intent(HJAppConfig.LOGIN_SUCCESS);   	
					sendBroadcast(loginSuccessIntent);
					if(notificationManager !=null && NoNetConnectContentIntent != null)
					{
						notificationManager.cancel(2);
						NoNetConnectContentIntent.cancel();
						NoNetConnectContentIntent = null;
					}
					
                }
                else
                {
                	Intent broadcast;
                	// State -2 during a reconnect (isLoginAgain) is dropped; otherwise it marks a
                	// kick-down, which blocks reconnects and zeroes the user id. Any other state
                	// broadcasts LOGIN_FAILD.
                	if(state == -2)
                	{
                		if(isLoginAgain)
                		{
                			isLoginAgain = false;
                			break;
                		}
                		
                		broadcast =  new Intent(HJAppConfig.KICK_DOWN);
                		isKickDown = true;
                		app.userInfo.nUserId = 0;
                	}
                	else
                	{
                	    isLogFaild = true;
                	    broadcast =  new Intent(HJAppConfig.LOGIN_FAILD);
                	}
                	
	                sendBroadcast(broadcast);
                }
            }
            catch (Exception e) {
            	Log.v(TAG, e.getMessage());
            	Intent broadcast =  new Intent(HJAppConfig.NET_ERROR);
                sendBroadcast(broadcast);
        	}
            // Reset after every handled reply so that a later -2 is treated as a kick-down.
            isLoginAgain = false;
			break;
		// On invalid JSON the error is only printed: mcount stays 0 but OrderCount keeps its
		// previous value, because the exception comes before it is assigned.
		case 261:  //新订单数量
			String jsonText = (String) response;
			
			if(OtherManager.DEBUG)
				Log.e(TAG, "jsonString:" + jsonText);
			
			mcount = 0;
			if(jsonText!=null)
			{
				try {
					final JSONObject json = new JSONObject(jsonText);
					mcount = json.getInt("newordercount");
                	Message message = new Message();
                	isPush = true;
                	if(mcount > 0)
					{
                		app.OrderCount = mcount;
                		message.what = UIHandler.NEW_ORDER;    			
					}
					else
					{
						app.OrderCount = 0;
	            		message.what = UIHandler.NO_ORDER;
	            	}	
					hander.sendMessage(message);
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}			
			break;
		case 260: // 检测更新
			// With tag 1 and state 1, it polls once a second until some other reply type sets
			// isSendUpdate, then broadcasts NEW_APP; the thread that delivered this reply is held
			// until then.
			if(tag == 1)
			{
				try {
					final JSONObject json = new JSONObject((String) response); 
					if(json.getInt("state") == 1)
					{
						while(true)
						{
							if(isSendUpdate)
							{
								
								break;
							}
							SystemClock.sleep(1000);
						}
						Intent broadcastInfo =  new Intent(HJAppConfig.NEW_APP);
		                sendBroadcast(broadcastInfo);
					}
				} catch (JSONException e) {
					
					e.printStackTrace();
				}

			}
			break;
		// msgtype missing or 0 sets the group-message count to 1 and posts OTHER_MSG. Any other
		// msgtype needs msg and orderid and posts OTHER_MSG_NOTICE. Malformed messages are dropped
		// silently.
		case 262:
			try
			{
				String msgText = (String) response;
				Message message;
				final JSONObject msgJson = new JSONObject(msgText);
				if(msgJson.optInt("msgtype", 0) == 0)
				{
					isPush = true;
					app.OtherMsgCount = 1;
					message = new Message();
					message.what = UIHandler.OTHER_MSG;
					hander.sendMessage(message);
					
				}
				else
				{
					message = new Message();
					msgNotice = msgJson.getString("msg");
					orderid = msgJson.getString("orderid");
					message.what = UIHandler.OTHER_MSG_NOTICE;
					hander.sendMessage(message);
				}
			}
			catch(Exception ex)
			{
				
			}
			 
			break;
		default:
			break;
		}
	}
	
	public void StopGPS()
	{
		if(isOpenLocation)
		{
		}
	}
	
	  /**
	   * Stores the last longitude and latitude as floats and the address in preferences named
	   * CookieName. It returns 1 on success and 0 on any exception, for example when no fix has
	   * arrived and app.useLocation is null.
	   */
	  private int setLocalLocation() {//保存地址信息 做备忘 
          try {                 
               SharedPreferences usersetting = getApplicationContext().getSharedPreferences(HJAppConfig.CookieName, MODE_PRIVATE);
               SharedPreferences.Editor userinfoeditor = usersetting.edit();   
               userinfoeditor.putFloat("Location_longitude",(float)this.app.useLocation.getLon());  
               userinfoeditor.putFloat("Location_latitude", (float)this.app.useLocation.getLat());  
               userinfoeditor.putString("Location_address",this.addressString);  
               userinfoeditor.commit();
               return 1;
               
          } catch (Exception e) {

        	  Log.i(TAG, "  保存经纬度，到本地失败"+e.toString());
              return 0;
          }
      }



	@Override
	public IBinder onBind(Intent intent) {		
		Log.d(TAG, "onBind");
		return myBinder;
	}
	
	@Override
    public void onRebind(Intent intent) {     
        Log.d(TAG, "onRebind");
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {      
        Log.d(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // Releases the wake lock and cancels the four timers. The rest runs only if onCreate got
        // as far as creating myReceiver: save the location before stopping the client, leave the
        // foreground, unregister the receivers and call listener, and release the players.
        super.onDestroy();
        releaseWakeLock();
        
        if(timer != null)
        	timer.cancel();
        
        if(timerLogin != null)
        	timerLogin.cancel();
        
        if(timerOrder != null)
        	timerOrder.cancel();
        
        if(noNetTimer != null)
        	noNetTimer.cancel();
        
        if(this.myReceiver != null)
        {
        	this.setLocalLocation();
        	stopForegroundCompat(1);
        	unregisterReceiver(this.myReceiver);
        	unregisterReceiver(connectionReceiver);
        	((TelephonyManager)getSystemService(Service.TELEPHONY_SERVICE)).listen(phoneStateReceiver, PhoneStateListener.LISTEN_NONE);
        	mLocationClient.stop();
        	orderNotice.release();
        	groupOrderNotice.release();
        	noNetNotice.release();
        	msgNoticeMP.release();
        }
        
    }
    @Override
    public void onStart(Intent intent, int startId) {
        // Called for each start request; acquireWakeLock does nothing when a lock is already held,
        // so repeated starts take only one lock.
        super.onStart(intent, startId);
        acquireWakeLock();
    }
    private PowerManager.WakeLock wakeLock;//声明一个新的PowerManager.WakeLock类
    /**
     * A partial wake lock keeps the CPU running with the screen off, so the timers and socket keep
     * working; it is held until onDestroy releases it.
     */
    private void acquireWakeLock() {
        if (null == this.wakeLock) {
            PowerManager pm = (PowerManager) this .getSystemService(Context.POWER_SERVICE);
            // 创建一个PowerManager.WakeLock对象，该对象可以用于锁定CPU，以允许正在运行应用程序或者操作系统进行指定。
            this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "PostLocationService");
            if (null != this.wakeLock) {
                this.wakeLock.acquire();
            }
        }
    }
    private void releaseWakeLock() {
        if (null != this.wakeLock) { 
            this.wakeLock.release();
            this.wakeLock = null;
        }
    }
    private class LoginThread extends Thread
    {
    	/**
    	 * Runs ConnectServer away from the main thread; a false result posts NET_ERROR, which
    	 * UIHandler turns into a NET_ERROR broadcast.
    	 */
    	public void run()
    	{
    		Log.v(TAG, "向服务器交互数据...");
    		if(!ConnectServer(HJAppConfig.DOMAIN, HJAppConfig.WEBPORT,app.userInfo))
    		{
    			Message message = new Message();
    			message.what = UIHandler.NET_ERROR;
    			hander.sendMessage(message);
    		}
    	}
    }
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		
		super.onStartCommand(intent, flags, startId);	
        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // logs in again from the saved credentials.
        return START_STICKY;
    }

	public void Printtest()
	{
		Log.v("OrderNoticeService","Find Server OK");
	}
	
	/**
	 * 获取定位的反应
	 * @param ret 1重新启动定位，2注册定位监听，6通知刷新定位图片
	 */
	public void GetLocationResult(int ret) {
		
		// Codes other than 1, 2 and 6 are ignored.
		switch(ret)
		{
		case 1:
			mLocationClient.start();
			break;
		case 2:
			mLocationClient.registerLocationListener(updateLocationChageListener);
			break;
		case 6:
			Intent picIntent =  new Intent(HJAppConfig.RE_LOCATION_PIC);
			sendBroadcast(picIntent);
			Log.v(TAG,HJAppConfig.RE_LOCATION_PIC);
			break;
		default:
			break;
		}
	}
    
	public void StartLocation() {
		Log.i(TAG, "StartLocation S");
	}

    
	 /**
	  * Each fix is stored as app.myLocation and copied into app.useLocation, which is created on
	  * the first fix and updated after that. The address and city are refreshed, and UP_LOCATION
	  * is broadcast.
	  */
	 public class LocationChageListener implements BDLocationListener{

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) 
				{
					app.myLocation=location;
					StringBuffer sb = new StringBuffer(256);
					sb.append("time : ");
					sb.append(location.getTime());
					sb.append("\nerror code : ");
					sb.append(location.getLocType());
					sb.append("\nlatitude : ");
					sb.append(location.getLatitude());
					sb.append("\nlontitude : ");
					sb.append(location.getLongitude());
					sb.append("\nradius : ");
					sb.append(location.getRadius());
					if (location.getLocType() == BDLocation.TypeGpsLocation){
						sb.append("\nspeed : ");
						sb.append(location.getSpeed());
						sb.append("\nsatellite : ");
						sb.append(location.getSatelliteNumber());
					} else if (location.getLocType() == BDLocation.TypeNetWorkLocation){
						sb.append("\naddr : ");
						sb.append(location.getAddrStr());
					}
					if(app.useLocation == null)
					{
						app.useLocation = new MyLocationModel(location);
					}
					else
					{
						app.useLocation.setLocation(location);
					}
					addressString=app.useLocation.getAddressDetail();
					mCity=app.useLocation.getCityName();
					// An empty or null address is replaced by a placeholder text so the UI always
					// has something to show.
					if (addressString == null || addressString.equals(""))
					{
						addressString="暂未定位成功！";
					}
					Intent broadcast =  new Intent(HJAppConfig.UP_LOCATION);
	                sendBroadcast(broadcast);
				}

				
				
			}
	 	}
	 
	 /**
	  * A single receiver, registered under several filters, handles ACTIVITY_EXIT, RE_LOCATION,
	  * NEW_ORDER, NEW_OTER_MSG and outgoing calls. Exit is passed to the handler as code 4, so
	  * isSoftwareRunning is changed on the main thread.
	  */
	 class MyReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();		
			
			if (action.equals(HJAppConfig.ACTIVITY_EXIT))
	        {
				Message msg = new Message();
				msg.what = 4;
				hander.sendMessage(msg);
			}
			else if(action.equals(HJAppConfig.RE_LOCATION))
			{
				StartLocation();
				Log.v("EasyEatApplication","BroadcastReceiver StartLocation() E");
				Log.v("EasyEatApplication","BroadcastReceiver getLocation() E");

			}
			else if(intent.getAction().equals(HJAppConfig.NEW_ORDER))
			{
				// The main activity is opened only when the UI is not marked as running.
				if(!isSoftwareRunning)
				{
	        		Message msg = new Message();
	        		msg.what = UIHandler.NEW_ORDER_T;
	        		hander.sendMessage(msg);
	        	}
			}
			else if(intent.getAction().equals(HJAppConfig.NEW_OTER_MSG))
			{
				if(!isSoftwareRunning)
				{
	        		Message msg = new Message();
	        		msg.what = UIHandler.NEW_MSG_T;
	        		hander.sendMessage(msg);
	        	}
			}
			else if (action.equals("android.intent.action.NEW_OUTGOING_CALL")) 
			{ //如果是拨打电话
				isInCalling = true;
			
			} 
			
			
		}
	}
	 
	 /**
	  * getService is package-private, so only classes in this package can get the service instance
	  * through the binder.
	  */
	 public class ServiceBinder extends Binder {
	        /**
	         * 获取当前Service的实例
	         */
	    	OrderNoticeService getService() {
	            return OrderNoticeService.this;
	        }
	    }
	 
	 /**
	  * Message codes posted by the timers, receivers and action(). The four notification codes map
	  * to fixed notification ids, so posting the same code again replaces the previous
	  * notification.
	  */
	 private class UIHandler extends Handler
	    {
	        public static final int LOGIN_AGAIN = -1;
	        
	        public static final int NET_ERROR = -2;
	       
	        private static final int NO_ORDER = -4;
	        
	        public static final int NEW_ORDER = 200;

			protected static final int NO_CONNECT = 6;
			
			public static final int NEW_ORDER_T = 3;
			
			public static final int OTHER_MSG_NOTICE = 7;
	        
	        public static final int OTHER_MSG = 2;
	        
	        public static final int NEW_MSG_T = 5;
	        
	        public void handleMessage(Message msg)
	        {
	        	if(OtherManager.DEBUG)
	        		Log.v(TAG, "handleMessage:" + msg.what);
	            switch (msg.what)
	            {
	                case NO_ORDER://没有新订单
	                	// Removes the order notification if one has been posted; after a server
	                	// push, and only while the UI is running, it broadcasts NEW_ORDER_FLUSH so
	                	// the list can refresh.
	                	if(notificationManager != null && OrderNotificationIntent != null)
	                	{
	                		notificationManager.cancel(0);
	                		OrderContentIntent.cancel();
	                		OrderNotificationIntent = null;
	                	}
	                	if(isPush && isSoftwareRunning)
	                	{
	                		isPush = false;
	                		Intent noOrderFlush =  new Intent(HJAppConfig.NEW_ORDER_FLUSH);
	                		sendBroadcast(noOrderFlush);
	                	}
	                	break;
	                case LOGIN_AGAIN:
	                	break;
	                case OTHER_MSG:                 
	                // These four codes share one path: pick the notification id, play the matching
	                // sound unless it is already playing or a call is active, build the
	                // PendingIntent, send the flush broadcast if a push is pending, then post the
	                // notification under that id.
	                case NEW_ORDER://新订单	           
	                case NO_CONNECT://没有网络 
	                case OTHER_MSG_NOTICE:  
	                	// 通知类别：0新订单，1群消息，2网络断开，3消息提醒
	                	int notifyId;
	                	switch(msg.what)
	                	{
	                		case NEW_ORDER:
	                			notifyId = 0;
	                			break;
	                		case OTHER_MSG:
	                			notifyId = 1;
	                			break;
	                		case NO_CONNECT:
	                			notifyId = 2;
	                			// When the no-network notification is raised, it also tries to
	                			// switch mobile data on if the reflective check reports it as off.
	                			if(!getMobileDataState(app, null))
	                				setMobileData(app, true);
	                			break;
	                		default:
	                			notifyId = 3;
	                			break;
	                	}
	            		if(notificationManager == null)
	            			notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	            		
	            		
	            		long when = System.currentTimeMillis();
		            	
	            		String eMsg = "";
	            		String title = "骑士消息";
	            		try
	            		{
	            			switch(msg.what)
	            			{
	            				case NEW_ORDER:     			
	                				eMsg = "您有新订单需要处理，点击进入处理";
	                				// After stop(), a MediaPlayer must be prepared again before
	                				// start(); isPlay keeps the 10 s timer from restarting a sound
	                				// that is still playing.
	                				if(!isInCalling && !isPlay)
	                				{
		                				if(orderNotice != null)
		                					orderNotice.stop();
		                				orderNotice.prepare();
		                				orderNotice.start();
		                				isPlay = true;
	                				}
	                				OrderNotificationIntent = new Intent(OrderNoticeService.this,OrderList.class);
	                				OrderNotificationIntent.putExtra("MSGType", 0);
	                				OrderNotificationIntent.putExtra("isGroup", false);
	                				OrderNotificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	                				// Using notifyId as the request code keeps the four
	                				// PendingIntents distinct from one another.
	                				OrderContentIntent = PendingIntent.getActivity(OrderNoticeService.this, notifyId, OrderNotificationIntent, 0);  
	            					break;
	            				case OTHER_MSG:
	            					eMsg = "您有群消息需要处理，点击进入处理";
	            					if(!isInCalling && !isGPlay)
	                				{
		            					if(groupOrderNotice != null)
		            						groupOrderNotice.stop();
		            					groupOrderNotice.prepare();	    
		            					groupOrderNotice.start();
		            					isGPlay = true;
	                				}
	            					
	            					otherNotificationIntent = new Intent(OrderNoticeService.this,GroubOrderList.class);
		            				otherNotificationIntent.putExtra("MSGType", 1);
		            				otherNotificationIntent.putExtra("isGroup", true);
		            				otherNotificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		            				OtherContentIntent = PendingIntent.getActivity(OrderNoticeService.this, notifyId, otherNotificationIntent, 1);
	            					break;
	            				case NO_CONNECT:
	            					eMsg = "您的骑士网络连接被断开，点击重新登陆！";
	                				if(!isInCalling && !isNoNetPlay)
	                				{
		                				if(noNetNotice != null)
		                					noNetNotice.stop();
		                				noNetNotice.prepare();	            				
		                				noNetNotice.start();
		                				isNoNetPlay = true;
	                				}
	                				
	                				NoNetConnectNotificationIntent = new Intent(OrderNoticeService.this,Login.class);
	                				NoNetConnectNotificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	                				NoNetConnectContentIntent = PendingIntent.getActivity(OrderNoticeService.this, notifyId, NoNetConnectNotificationIntent, 2);  
	            					break;
	            				case OTHER_MSG_NOTICE: 
	            					eMsg = msgNotice;
	                				// The message-notice sound does not check isInCalling, so it
	                				// also plays during a call.
	                				if(!isMsgPlay)
	                				{	
	                					if(msgNoticeMP != null)
	                						msgNoticeMP.stop();
	                					msgNoticeMP.prepare();	
	                					msgNoticeMP.start();
	                					isMsgPlay = true;
	                				}
	                				Intent wordIntent = new Intent(OrderNoticeService.this,OrderList.class);
	                				wordIntent.putExtra("MSGType", 0);
	                				wordIntent.putExtra("isGroup", false);
	                				wordIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	            					WordNoticeIntent = PendingIntent.getActivity(OrderNoticeService.this, notifyId, wordIntent, 3);  
	            					break;
	            			}
	            		}
	            		catch(Exception ex)
	            		{
	            		} 
	            		
	            		if(isPush)
		            	{	
		            		isPush = false;
		            		Intent flush =  new Intent(HJAppConfig.NEW_ORDER_FLUSH);
		            		sendBroadcast(flush);
		            	}
	            		
		            	// Legacy Notification setup with default lights and vibration; the
		            	// notification is removed when tapped.
		            	Notification notification = new Notification(icon, eMsg, when);
		            	notification.defaults |= Notification.DEFAULT_LIGHTS;
		            	notification.defaults |= Notification.DEFAULT_VIBRATE;
		            	notification.flags |= Notification.FLAG_AUTO_CANCEL; //点击后自动清除
		            	switch(msg.what)
		            	{
		            		case NEW_ORDER:  
		            			notification.setLatestEventInfo(OrderNoticeService.this, title, eMsg, OrderContentIntent); 
		            			notificationManager.notify(0, notification);
		            			break;
		            		case OTHER_MSG_NOTICE:  
		            			notification.setLatestEventInfo(OrderNoticeService.this, title, eMsg, WordNoticeIntent); 
		            			notificationManager.notify(3, notification);
		            			break;
		            		case OTHER_MSG:           	
		            			notification.setLatestEventInfo(OrderNoticeService.this, title, eMsg, OtherContentIntent); 
		            			notificationManager.notify(1, notification);
		            			break;
		            		case NO_CONNECT:           	
		            			notification.setLatestEventInfo(OrderNoticeService.this, title, eMsg, NoNetConnectContentIntent); 
		            			notificationManager.notify(2, notification);
		            			break;
		            	}
	            		break;
	                case NET_ERROR: //网络错误
	                	Intent broadcast =  new Intent(HJAppConfig.NET_ERROR);
		                sendBroadcast(broadcast);
	                	break;
	                case NEW_ORDER_T:
	            		// Orders open MainActivity with MSGType true, while group messages below
	            		// pass 1.
	            		Intent mainIntent = new Intent(OrderNoticeService.this, MainActivity.class);
	            		mainIntent.putExtra("MSGType", true);
	            		startActivity(mainIntent);
	                	break;
	                case NEW_MSG_T:
	            		Intent newMsgIntent = new Intent(OrderNoticeService.this, MainActivity.class);
	            		newMsgIntent.putExtra("MSGType", 1);
	            		startActivity(newMsgIntent);
	                   break;
	                // Code 4 comes from the ACTIVITY_EXIT broadcast.
	                case 4:
	                	isSoftwareRunning = false;
	                	break;
	            }
	        }
	    }
	 
	 /**
	  * The UI has gone to the background: mark it as not running, reset isUpdateLocation so the
	  * next GPS send broadcasts RE_LOCATION again, and re-post the order notification if orders
	  * are pending.
	  */
	 public void NORun() {
		isSoftwareRunning = false;
		isUpdateLocation = false;
		if(app.OrderCount > 0)
		{
			if(notificationManager != null)
				notificationManager.cancel(0);
			
			Message msg = new Message();
    		msg.what = UIHandler.NEW_ORDER;
    		hander.sendMessage(msg);
		}
	}
	 
	/**
	 * Acts only on the change to running; repeated calls while the UI is already marked as running
	 * do nothing.
	 */
	public void ONRun() {
		if(!isSoftwareRunning)
		{
			isSoftwareRunning = true;
			if(app.OrderCount > 0)
			{
				if(notificationManager != null)
					notificationManager.cancel(0);
				
				Message msg = new Message();
	    		msg.what = UIHandler.NEW_ORDER;
	    		hander.sendMessage(msg);
			}
		}
		
	}
	 
	 class PhoneStateReceiver extends PhoneStateListener  
	   {  
	       @Override  
	       public void onCallStateChanged(int state, String incomingNumber) {  
	           super.onCallStateChanged(state, incomingNumber);  
	           // Idle clears isInCalling; ringing and off-hook both set it, so the sounds stay
	           // silent from the first ring until hang-up.
	           switch (state) {  
	           case TelephonyManager.CALL_STATE_IDLE: //挂机
	        	   isInCalling = false;
	               break;  
	           case TelephonyManager.CALL_STATE_OFFHOOK: //接通
	        	   isInCalling = true;
	               break;  
	           case TelephonyManager.CALL_STATE_RINGING: //响铃   
	               isInCalling = true;
	               break;  
	           }  
	       }  
	   } 
	 
	 private class ConnectWebSocketAgain  extends Thread
	    {
	    	public void run()
	    	{
	    		// Reconnects only when no login or reconnect is in progress and the socket reports
	    		// disconnected. It sets isLoginAgain so a -2 reply is ignored, waits 2 s, then
	    		// reopens with the stored user. A true result left in isConnectAgain blocks
	    		// further reconnect threads until timerLogin clears it.
	    		if(!isLogining && !isConnectAgain)
	    		{
		    		if(webClient != null)
		    		{
		    			if(!webClient.GetConnectState())
		    			{
			    			isLoginAgain = true;
			    			isConnectAgain = true;
			    			SystemClock.sleep(2000);
			    			isConnectAgain = webClient.OpenConnect(app.userInfo);
		    			}
		    		}
	    		}
	    		
	    	}
	    }
}
