/*
 * Home screen for a delivery user: it builds a left sliding menu, four navigation tiles, a logout
 * button and a notice banner, and registers one receiver for the app's broadcasts. Server replies
 * arrive through action() and broadcasts through UpdateReceiver. Both turn events into integer
 * Message codes posted to a UIHandler, which updates views, opens order lists or shows the
 * numbered dialogs built in onCreateDialog. The left menu's order counts and money come from the
 * GetUserInfo reply and are copied into views on LoadUser_Complete. Launch extras choose between
 * an update check and opening an order list, and onDestroy stops the location work and unregisters
 * the receiver.
 */
package com.belvedor.KXSForDeliver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.belvedor.common.HjActivity;
import com.belvedor.common.OtherManager;
import com.belvedor.common.Preferences;
import com.belvedor.net.HttpManager;
import com.belvedor.net.HttpRequestListener;
import com.belvedor.util.HJAppConfig;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests are built with this activity as listener, so each HttpManager reply comes back through
 * action(), tagged with the constructor's last argument (2 for update check, 3 for user info).
 */
public class MainActivity extends HjActivity implements HttpRequestListener {

    /**
     * All four tiles share one click listener that dispatches on the clicked view's id.
     */
    private LinearLayout rl_publish, rl_order, rl_sum, rl_config;
	private static final String TAG = "MainActivity";
	private TextView tv_myLocation;
	private UpdateReceiver updateReceiver;
	private TextView tvNotice;

	ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
	HttpManager httpManager = null;
	private Button logout_btn;
	/**
	 * Records the last request type: 2 is the update check. getUserData never sets it, and
	 * action() dispatches on its tag argument, not on this field.
	 */
	private int action = 1;
	/**
	 * Created in onCreate and used by UpdateReceiver, while action() posts through mHandler; both
	 * are UIHandler instances, so all codes are handled by the same switch.
	 */
	public UIHandler hander;
	SlidingMenu menu=null;
    /**
     * Raw strings parsed from the user-info reply; they stay null until a reply parses and are
     * pushed to their TextViews only on LoadUser_Complete.
     */
    private String dayordercounter;
    private String mounthordercounter;
    private TextView dayordercountertv;
    private TextView mounthordercountertv;
    private String leftmneumoney;
    private TextView leftmneumoneytv;
    private TextView leftmenuusernametv;
    private UpdateManager mUpdateManager;
    private Message message;
    Preferences prefrence;
    Activity mActivity = this;
    Handler mHandler = new UIHandler();

	/**
	 * Sends version, user id and OS release to the update endpoint. The trailing 2 is the action
	 * code handed back to action(), so the reply lands in the tag == 2 branch.
	 */
	public void CheckUpdate() {
		this.action = 2;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("version", app.version);
		params.put("did", app.userInfo.userId);
		params.put("osversion", Build.VERSION.RELEASE);
		this.httpManager = new HttpManager(this, MainActivity.this, "APP/Android/Deliver/CheckUpdate.aspx?", params, 2, 2);
		this.httpManager.getRequeest();
	}
	/**
	 * Fetches the left menu's figures; the reply is handled in the tag == 3 branch of action().
	 * Runs once from LeftDataInit and again on each LoadLeftData click.
	 */
	public void getUserData(){
		HashMap<String, String> params = new HashMap<String, String>();
        params.put("userid",app.userInfo.userId);
        httpManager =
                new HttpManager(MainActivity.this, MainActivity.this, "APP/Android/Deliver/GetUserInfo.aspx?", params, 2, 3);
        httpManager.getRequeest();
	}
    @Override
    public void action(int result, Object response, int tag) {
        String jsonString = (String) response;
        JSONObject json = null;

        // Update-check reply: only a "state" of "1" shows a dialog. Unparsable JSON leaves json
        // null and a missing key leaves state empty, so both end silently.
        if (tag == 2) {
            String state = "";

            try {
                json = new JSONObject(jsonString);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            try {
                if (json != null) {
                    state = json.getString("state");
                }
            } catch (JSONException e) {

                e.printStackTrace();
            }

            Message message = new Message();
            // For example {"state":"1"} posts 323, the handler calls showDialog(323), and
            // onCreateDialog builds the download prompt; {"state":"0"} posts nothing.
            if (state.equals("1")) {

                message.what = 323;

                mHandler.sendMessage(message);
                Log.v("MainActivity", "mHandler.sendMessage(323)");
            }

        }
        // Keys are read in order, so if one is missing getString throws and the fields after it
        // keep their previous values while earlier ones are already updated.
        if (tag == 3) {

            try {
            	JSONObject userJson = new JSONObject(jsonString);
                leftmneumoney=userJson.getString("usermoney");
                dayordercounter=userJson.getString("dayordercount");
                mounthordercounter=userJson.getString("mounthordercount");


            } catch (JSONException e) {

                e.printStackTrace();
            }

            // Posted even when parsing failed, so the views show whatever the three fields
            // currently hold.
            Message message = new Message();

                message.what = UIHandler.LoadUser_Complete;

                mHandler.sendMessage(message);
                Log.v("MainActivity", "mHandler.sendMessage(323)");
        }

    }
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // Left menu opened by a swipe anywhere on the screen; it is attached before setMenu, and
        // LeftDataInit at the end of onCreate looks up its views by id.
        menu = new SlidingMenu(this);  
        menu.setMode(SlidingMenu.LEFT);  
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);  
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setFadeDegree(0.35f);  
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);  
        menu.setMenu(R.layout.slidingmenu);  
		// Marks the home screen as running; onDestroy sets it back to false.
		app.mainRun = true;
		Log.v("MainActivity", "onCreate");
		// Must run before tvNotice gets its listener below and before any handler code touches
		// tvNotice or tv_myLocation.
		Init();
		// Created before the receiver is registered, because onReceive posts through it.
		hander = new UIHandler();

		// One receiver instance is registered under nine filters, so the single unregisterReceiver
		// in onDestroy removes them all.
		updateReceiver = new UpdateReceiver();
		IntentFilter upLocationFilter = new IntentFilter(HJAppConfig.UP_LOCATION);
		registerReceiver(updateReceiver, upLocationFilter);
		IntentFilter noConnectFilter = new IntentFilter(HJAppConfig.NO_CONNECT);
		registerReceiver(updateReceiver, noConnectFilter);
		
		IntentFilter netErrorFilter = new IntentFilter(	HJAppConfig.NET_ERROR);
		registerReceiver(updateReceiver, netErrorFilter);

		IntentFilter loginFailFilter = new IntentFilter(HJAppConfig.LOGIN_FAILD);
		registerReceiver(updateReceiver, loginFailFilter);
		
		IntentFilter loginSuccessFilter = new IntentFilter(HJAppConfig.LOGIN_SUCCESS);
		registerReceiver(updateReceiver, loginSuccessFilter);
		
		IntentFilter kickDown = new IntentFilter(HJAppConfig.KICK_DOWN);
		registerReceiver(updateReceiver, kickDown);
		
		IntentFilter netOkFilter = new IntentFilter(HJAppConfig.NET_OK);
		registerReceiver(updateReceiver, netOkFilter);
		
		IntentFilter newOrder = new IntentFilter(HJAppConfig.NEW_ORDER);
		registerReceiver(updateReceiver, newOrder);
		
		IntentFilter newMsg = new IntentFilter(HJAppConfig.NEW_OTER_MSG);
		registerReceiver(updateReceiver, newMsg);
		
		// Tiles open OrderList with isGroup false, GroubOrderList with isGroup true, or
		// UserCenterIndex or SystemSet without extras.
		OnClickListener llClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {

			    Intent intent = null;
				switch (v.getId()) {
				
				case R.id.rl_publish:
				    intent = new Intent(MainActivity.this,OrderList.class);
				    intent.putExtra("isGroup", false);
					mActivity.startActivity(intent);
					break;
				case R.id.rl_order:
				    intent = new Intent(MainActivity.this,GroubOrderList.class);
				    intent.putExtra("isGroup", true);
					mActivity.startActivity(intent);
					break;
				case R.id.rl_sum:
				    intent = new Intent(MainActivity.this,UserCenterIndex.class);
					mActivity.startActivity(intent);
					break;
				case R.id.rl_config:
				    intent = new Intent(MainActivity.this,SystemSet.class);
					mActivity.startActivity(intent);
					break;
				}
			}
		};
		
		rl_publish = (LinearLayout) findViewById(R.id.rl_publish);
		rl_publish.setOnClickListener(llClickListener);
		
		rl_order = (LinearLayout) findViewById(R.id.rl_order);
		rl_order.setOnClickListener(llClickListener);
		
		rl_sum = (LinearLayout) findViewById(R.id.rl_sum);
		rl_sum.setOnClickListener(llClickListener);
		
		rl_config = (LinearLayout) findViewById(R.id.rl_config);
		rl_config.setOnClickListener(llClickListener);
		
		logout_btn = (Button) findViewById(R.id.logout_btn);
		// Logout asks for confirmation first; only the positive button runs exit().
		logout_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this)
				.setTitle("提示")
				.setMessage("退出后您将接受不到订单！确认？");
				DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						exit();
					}
				};
				builder.setPositiveButton("确定",confirmListener).setNegativeButton("取消", null).create().show();
				
			}
		});
		
		prefrence = Preferences.getInstance(MainActivity.this);
		Log.v(TAG, "end");
		// With islogin == 1 only the update check runs; otherwise MSGType picks a list.
		// Bundle.getInt returns 0 for an absent key, so extras lacking MSGType open OrderList, and
		// values other than 0 or 1 open nothing.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.getInt("islogin") == 1) {

				CheckUpdate();
			} else {
				Intent intent;
				switch(extras.getInt("MSGType")){
				case 0:
				    intent = new Intent(this,OrderList.class);
				    intent.putExtra("isGroup", false);
					startActivity(intent);
					break;
				case 1:
				    intent = new Intent(this,GroubOrderList.class);
				    intent.putExtra("isGroup", true);
				    mActivity.startActivity(intent);
				    break;
				}
			}

		}
		// Offline at start posts 333, which shows the network-unavailable dialog.
		if (!isConnectInternet()) {
			Message message = new Message();
			message.what = 333;
			mHandler.sendMessage(message);
		}
		
		// Tapping the error banner opens Login with relogin set to "1".
		tvNotice.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,Login.class);
				intent.putExtra("relogin", "1");
				startActivity(intent);
				
			}
		});
		
		Button noticeBtn = (Button) findViewById(R.id.orderlist_btn_refresh);
		noticeBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Notice page for this delivery user, shown through go2Page.
				String url = HJAppConfig.URL + "/appH5/delivernotice.aspx?did=" +app.userInfo.userId;
		        go2Page(url);
				
			}
		});
		
		// point == 1 shows a notice alert; point is reset to 0 only when the user confirms and the
		// page is opened.
		if(app.userInfo.point ==1){
			 new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
             .setTitleText("提示")
             .setContentText("有新的通知，请点击查看")
             .setConfirmText("点击查看").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                 @Override
                 public void onClick(SweetAlertDialog sDialog) {
                    sDialog.cancel();
           		 String url = HJAppConfig.URL + "/appH5/delivernotice.aspx?did=" +app.userInfo.userId;
 		        go2Page(url);
 		        app.userInfo.point=0;
                 }
             })
             .show();
		}
		// Runs last, after the sliding menu layout is in place.
		LeftDataInit();
    }
    /**
     * The view's tag is either a URL, when it contains "http" anywhere, or a class name in this
     * package; for example "SystemSet" becomes com.belvedor.KXSForDeliver.SystemSet. A failed
     * lookup or start is printed and ignored, and the view must carry a tag.
     */
    public void gotoH5Page(View v){
    	String tag = v.getTag().toString();
    	if(tag.indexOf("http")<0){
    		try {
				Class<?> receiveCls = Class.forName("com.belvedor.KXSForDeliver."+tag);
				Intent intent = new Intent(this, receiveCls);
				startActivity(intent);

			} catch (Exception e) {
				e.printStackTrace();
			}
           
    	}else{
        	go2Page(tag);
    	}
    }
    /**
     * Click handler that refreshes the left menu's figures.
     */
    public void LoadLeftData(View v){
    	getUserData();
    }
    /**
     * Shows the user's real name at once and looks up the three figure views before requesting
     * data, so they exist when LoadUser_Complete arrives.
     */
    private void LeftDataInit(){
    	leftmenuusernametv=(TextView)findViewById(R.id.leftmenu_usernametv);
    	leftmenuusernametv.setText(app.userInfo.trueName);
    	dayordercountertv=(TextView)findViewById(R.id.dayordercounter);
    	mounthordercountertv=(TextView)findViewById(R.id.mounthordercounter);
    	leftmneumoneytv=(TextView)findViewById(R.id.leftmenu_usermoney);
    	getUserData();
    	
    }
    /**
     * Opens or closes the sliding menu, animated.
     */
    public void showleftmenu(View v){  
         menu.toggle(true);  
    } 
	/**
	 * Clears the user id and name and turns off auto login, stops the websocket service if
	 * present, then saves the info before finishing, so the cleared state is stored.
	 */
	private void exit() {
		app.userInfo.userId = "0";
		app.userInfo.userName = "";
		app.userInfo.bAutoLogin = false;
		if (app.webSocketServer != null) {
			app.webSocketServer.stopSelf();
		}
		OtherManager.saveUserInfo(this, app.userInfo);
		finish();
		app.exit();
	}
	protected void onResume() {
		super.onResume();
	}

	// 初始化
	private void Init() {
		tvNotice = (TextView) findViewById(R.id.tv_error);
		tv_myLocation = (TextView) findViewById(R.id.main_location);
		tv_myLocation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		tv_myLocation.setText("您好，" + app.userInfo.userName);
	}

	// 请求重新定位
	private void UpLocation() {
		tv_myLocation.setText("正在更新您的位置...");
		Intent relocateIntent = new Intent(HJAppConfig.RE_LOCATION);
		sendBroadcast(relocateIntent);
	}

	/**
	 * Maps each broadcast action to a UIHandler code. An action that matches no branch,
	 * LOGIN_FAILD included, leaves what at 0, which the handler has no case for, so nothing
	 * happens.
	 */
	class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Message message = new Message();
			if (intent.getAction().equals(HJAppConfig.UP_LOCATION)) {
				message.what = UIHandler.DO_GET_LOCATION_SUCCESS;
			} else if (intent.getAction().equals(HJAppConfig.NO_CONNECT)) {
				message.what = UIHandler.NO_NET_CONNECT;
			} else if(intent.getAction().equals(HJAppConfig.NET_OK)){
				message.what = UIHandler.NET_OK;
			}else if(intent.getAction().equals(HJAppConfig.KICK_DOWN)){
				message.what = UIHandler.KICK_DOWN;
			}else if(intent.getAction().equals(HJAppConfig.LOGIN_SUCCESS)){
				message.what = UIHandler.LOGIN_SUCCESS;
			}else if(intent.getAction().equals(HJAppConfig.LOGIN_FAILD)){
				// 登录失败不做处理
			}else if(intent.getAction().equals(HJAppConfig.LOGIN_FAILD)){
				message.what = UIHandler.NET_ERROR;
			}else if(intent.getAction().equals(HJAppConfig.NEW_ORDER)){
				message.what = UIHandler.NEW_ORDER;
			}else if(intent.getAction().equals(HJAppConfig.NEW_OTER_MSG)){
				message.what = UIHandler.NEW_MSG;
			}
			// A message is sent for every broadcast received, matched or not.
			hander.sendMessage(message);
		}
	}

	/**
	 * Runs on the main thread; besides the named constants it handles 323 and 333, which are also
	 * the dialog ids used by onCreateDialog.
	 */
	private class UIHandler extends Handler {
		static final int DO_GET_LOCATION_SUCCESS = 2;

		protected static final int LOGIN_SUCCESS = 1;

		protected static final int NET_ERROR = -1;

	    public static final int LoadUser_Complete = 100;

		protected static final int START_SERVER_FAILD = -2;
		
		protected static final int HAVE_LOGIN = -3;
		
		public static final int NO_NET_CONNECT = -5;
		
		public static final int KICK_DOWN = -4;
		
		public static final int NET_OK = 3;
		
		public static final int NEW_ORDER = 4;
		
		public static final int NEW_MSG = 5;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NO_NET_CONNECT:
				tvNotice.setVisibility(View.VISIBLE);
				tvNotice.setText("没有网络连接！网络暂时不可用");
				break;
			case KICK_DOWN:
				tvNotice.setVisibility(View.VISIBLE);
				tvNotice.setText("您在其他地方登陆，被踢下线了");
				break;
			case NET_OK:
				tvNotice.setVisibility(View.GONE);
				break;
			case HAVE_LOGIN:
				OtherManager.Toast(MainActivity.this, "您已经在其他地方登陆了！");
				break;
			case NEW_ORDER:
				app.orderListRun = true;
				Intent orderListIntent = new Intent(MainActivity.this, OrderList.class);
				orderListIntent.putExtra("isGroup", false);
				startActivity(orderListIntent);
				break;
			case NEW_MSG:
				Intent groupOrderListIntent = new Intent(MainActivity.this, GroubOrderList.class);
				groupOrderListIntent.putExtra("isGroup", true);
				startActivity(groupOrderListIntent);
				break;
			case DO_GET_LOCATION_SUCCESS:
				// The address is read from the service when the message is handled, not carried in
				// the broadcast.
				tv_myLocation.setText("您的位置:" + app.webSocketServer.addressString);
				break;
            case LoadUser_Complete:
                dayordercountertv.setText(dayordercounter);
                mounthordercountertv.setText(mounthordercounter);
                leftmneumoneytv.setText(leftmneumoney);
                break;
			case 323:
				// showDialog builds the dialog through onCreateDialog the first time for an id and
				// reuses it afterwards until removeDialog drops it.
				showDialog(323);
				break;
				case 333:
					showDialog(333);
					break;
			}
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (id == 323) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle("提示").setMessage("有新版本可以更新，确定下载最新版本?");
			DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					DownLoad();

				}
			};
			dialog = builder.setPositiveButton("确定", confirmListener)
					.setNegativeButton("取消", null).create();
		} else if (id == 333) {
			dialog = new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("当前网络不可用，请退出程序，设置网络后重新启动程序?")
					.setPositiveButton("确定",null)
					.setNegativeButton("取消", null).create();
		}

		return dialog;
	}

	/**
	 * Stops GPS and the service's run state, clears mainRun and removes the receiver registered in
	 * onCreate.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (app.webSocketServer != null) {
			app.webSocketServer.StopGPS();
			app.webSocketServer.NORun();
		}
		app.mainRun = false;
		unregisterReceiver(updateReceiver);
	}

	/**
	 * Drops the cached 323 dialog so a later showDialog(323) builds a new one, then hands the
	 * download to UpdateManager.
	 */
	private void DownLoad() {
		removeDialog(323);
		mUpdateManager = new UpdateManager(MainActivity.this);
		mUpdateManager.checkUpdateInfo();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	/**
	 * True only when an active network exists and reports itself available; no active network
	 * gives false.
	 */
	public boolean isConnectInternet(){
		ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			return networkInfo.isAvailable();
		}
		
		return false;
		
	}
	

	
}
