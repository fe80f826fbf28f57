/*
 * Base activity for the app's screens: on creation it locks portrait, hides the title bar,
 * installs a process-wide uncaught-exception handler, registers itself with the application object
 * and starts the socket server's run and location work when one exists. A broadcast receiver for
 * the new-app action posts to a main-thread handler, which shows a confirm dialog whose OK button
 * starts an update check. onResume and onPause keep the application's current-activity pointer and
 * the analytics session in step. The options menu, whose item ids are string hash codes, and
 * go2Page handle navigation, and every start made through this activity reorders an existing
 * instance to the front.
 */
package com.belvedor.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.baidu.navisdk.R;
import com.belvedor.KXSForDeliver.EasyEatApplication;
import com.belvedor.KXSForDeliver.Login;
import com.belvedor.KXSForDeliver.MainActivity;
import com.belvedor.KXSForDeliver.UpdateManager;
import com.belvedor.KXSForDeliver.UserCenterIndex;
import com.belvedor.KXSForDeliver.mywebview;
import com.belvedor.impl.Forward;
import com.belvedor.util.HJAppConfig;
import com.mobclick.android.MobclickAgent;

public class HjActivity extends Activity {

	/**
	 * Set in onCreate; onDestroy, onPause, onResume and the menu methods dereference it, so they
	 * depend on onCreate having run first.
	 */
	protected EasyEatApplication app = null;
	private baseReceiver bReceiver;
	private BaseHandler bHandler;
	private UpdateManager mUpdateManager;

	/**
	 * Created in onCreate, so it is bound to the main thread's looper and can show the dialog
	 * there.
	 */
	private class BaseHandler extends Handler {

		public static final int NEW_VERSION = 1;

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case NEW_VERSION:
				AlertDialog.Builder builder = new AlertDialog.Builder(HjActivity.this)
						.setTitle("提示").setMessage("有新版本可以更新，确定下载最新版本?");
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {// 添加选择按钮并注册监听
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 这里添加点击确定后的逻辑
						DownLoad();

					}
				};
				// Kept in the public field so DownLoad can cancel it; the cancel button has no
				// listener and only closes the dialog.
				dialog = builder.setPositiveButton("确定", listener)
						.setNegativeButton("取消", null).create();
				dialog.show();
				break;

			default:
				break;
			}
		}
	}

	class baseReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {

			if (arg1.getAction().equals(HJAppConfig.NEW_APP)) {// 有新的版本

				bHandler.sendEmptyMessage(BaseHandler.NEW_VERSION);

			}

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Replaces the default handler for every thread in the process, and it is set again each
		// time any such activity is created.
		Thread.setDefaultUncaughtExceptionHandler(new MyCustomExceptionHandler(
				this)); // 设置异常处理截获类

		// This local shadows the field until the next line copies it in.
		EasyEatApplication app = ((EasyEatApplication) getApplication());

		this.app = app;
		app.addActivity(this);

		// Run again on each activity creation while the server object exists.
		if (this.app.webSocketServer != null) {
			this.app.webSocketServer.ONRun();
			this.app.webSocketServer.StartLocation();
		}

		this.bHandler = new BaseHandler();
		this.bReceiver = new baseReceiver();
		IntentFilter mfilter = new IntentFilter();
		mfilter.addAction(HJAppConfig.NEW_APP);
		// Paired with unregisterReceiver in onDestroy; each instance registers its own receiver.
		this.registerReceiver(bReceiver, mfilter);

	}

	/**
	 * App是否运行在前台
	 * 
	 * @param context
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Takes the most recent task and compares its top activity's package with this app's
		// package.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String currentPackageName = cn.getPackageName();
		if (!TextUtils.isEmpty(currentPackageName)
				&& currentPackageName.equals(this.getPackageName())) {
			return true;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		this.unregisterReceiver(bReceiver);

		System.gc();
		// Clears the pointer only if it still refers to this activity, so a newer activity that
		// has already resumed stays current.
		if (this.app.getCurrentActivity() == this)
			this.app.setCurrentActivity(null);
	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	public void finish() {

		super.finish();

	}

	public AlertDialog dialog;

	/**
	 * 下载最新的版本
	 */
	private void DownLoad() {
		this.dialog.cancel();
		this.mUpdateManager = new UpdateManager(this);
		this.mUpdateManager.checkUpdateInfo();

	}

	public boolean isBack = true;

	@Override
	protected void onPause() {

		super.onPause();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn = pm.isScreenOn();
		if (isScreenOn && isBack && !isRunningForeground(this)) {
			
		}
		MobclickAgent.onPause(this);

		// Cleared here and set again in onResume, so the pointer names an activity only while it
		// is resumed.
		this.app.setCurrentActivity(null);

	}

	@Override
	public void startActivity(Intent intent) {

		// If an instance of the target activity already exists in the task it is brought to the
		// front instead of a new one being created; this covers the menu items and go2Page too.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		super.startActivity(intent);

	}

	@Override
	protected void onResume() {

		super.onResume();
		this.app.setCurrentActivity(this);
		MobclickAgent.onResume(this);

	}

	@Override
	public void onStart() {

		super.onStart();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		boolean result = super.onCreateOptionsMenu(menu);

		// Ids come from String.hashCode of fixed words; onPrepareOptionsMenu and
		// onOptionsItemSelected compute the same values, so the words must match in all three
		// places.
		int homeId = "home".hashCode();

		menu.add(Menu.NONE, homeId, Menu.NONE, "首页").setIcon(
				R.drawable.nsdk_drawable_rg_ic_get_return_night);

		// A user id of "0" shows the login item; any other id shows the user-center item instead.
		if (this.app.userInfo.userId.equals("0")) {
			int loginId = "login".hashCode();

			menu.add(Menu.NONE, loginId, Menu.FIRST, "登录").setIcon(
					R.drawable.nsdk_drawable_rg_ic_its_horizontal);
		} else {

			int userCenterId = "usercenter".hashCode();

			menu.add(Menu.NONE, userCenterId, Menu.FIRST + 1, "会员中心")
					.setIcon(R.drawable.nsdk_drawable_rg_ic_locate_car_point);

		}

		return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		int homeId = "home".hashCode();
		MenuItem m = menu.findItem(homeId);
		// Home is added unconditionally in onCreateOptionsMenu, so findItem finds it; it is hidden
		// only on MainActivity itself.
		if (this instanceof MainActivity) {
			
			m.setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();

		int homeId = "home".hashCode();
		int loginId = "login".hashCode();
		int userCenterId = "usercenter".hashCode();

		// The three checks are independent, and the superclass result is returned whatever
		// matched.
		if (itemId == homeId) {

			Intent intent = new Intent(HjActivity.this, MainActivity.class);
			this.startActivity(intent);

		}

		if (itemId == loginId) {

			Intent intent = new Intent(HjActivity.this, Login.class);
			this.startActivity(intent);
		}

		if (itemId == userCenterId) {

			Intent intent = new Intent(HjActivity.this, UserCenterIndex.class);
			this.startActivity(intent);

		}

		return super.onOptionsItemSelected(item);
	}

	public void go2Page(String s) {
		// Defaults islogin to 1.
		go2Page(s, 1);
	}
	
	/**
	 * 跳转的页面
	 * @param s 目标页面
	 * @param islogin 是否需要登录
	 */
	public void go2Page(String s, int islogin) {

		// The target page travels as a serialized ForwardParam under "data", with islogin as a
		// separate int extra.
		Forward.ForwardParam forwardParam = new Forward.ForwardParam();

		forwardParam.setTopage(s);

		Intent intent = new Intent(HjActivity.this, mywebview.class);

		Bundle bundle = new Bundle();
		bundle.putSerializable("data", forwardParam);

		intent.putExtras(bundle);
		
		intent.putExtra("islogin", islogin);

		this.startActivity(intent);

	}

}
