/*
 * Builds the delivery user's account screen. It shows a greeting that combines the user's name,
 * the on/off-duty flag and the delivery status, and it wires rows that toggle duty, pick a
 * delivery status, open other screens or log out. Duty and status changes each open a progress
 * dialog and post to the server through HttpManager. The reply arrives in action, which maps the
 * response code and the JSON "state" field to a UIHandler message code. UIHandler closes the
 * dialog, updates the shared app.userInfo fields and redraws the greeting, so app.userInfo is the
 * state every step reads and writes.
 */
package com.belvedor.KXSForDeliver;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvedor.common.HjActivity;
import com.belvedor.common.OtherManager;
import com.belvedor.net.HttpManager;
import com.belvedor.net.HttpRequestListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//用户中心
public class UserCenterIndex extends HjActivity implements HttpRequestListener {
	/**
	 * usernameTextView carries the combined greeting. tvWorkState holds the duty toggle's caption:
	 * "我要下班" while on duty and "我要上班" otherwise.
	 */
	private TextView usernameTextView,tvWorkState,tvWkState;
	private HttpManager httpManager;
	/**
	 * Set by both change methods and cleared by UIHandler, so a reply to either request dismisses
	 * whichever dialog is open.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Created along with the activity, so its messages run on the thread that built the activity,
	 * where view updates are allowed.
	 */
	UIHandler handler = new UIHandler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.user_center_index);
		
		//titlebar设置
		TextView title = (TextView) findViewById(R.id.title_bar_content_tv);
		title.setText("用户中心");
		Button backButton = (Button) findViewById(R.id.title_bar_back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//显示用户名
		usernameTextView = (TextView) findViewById(R.id.usercenter_index_username);
		
		// The greeting is built in two appends, the duty flag first and then the delivery status,
		// and UIHandler rebuilds it the same way after each reply. For example, workState 1 and
		// wkState 20 give "您好，name-上班中-取货中".
		String valueString = "您好，" + app.userInfo.userName;
		
		//显示工作状态
		tvWorkState = (TextView) findViewById(R.id.tv_work_state);
		if(app.userInfo.workState==1){
			valueString+="-上班中";
			tvWorkState.setText("我要下班");
		}
		else{
			valueString+="-下班中";
			tvWorkState.setText("我要上班");
		}
		
		//上下班
		RelativeLayout order1RelativeLayout = (RelativeLayout) findViewById(R.id.user_center_index_order1_rl);
		order1RelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going off duty needs confirmation in a dialog, while going on duty sends the
				// request at once.
				if(app.userInfo.workState==1){
					AlertDialog.Builder builder = new AlertDialog.Builder(UserCenterIndex.this).setTitle("提示").setMessage("下班后您将无法抢单，系统也不会调度订单给您？");
					DialogInterface.OnClickListener positiveListener= new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										changeWorkState(0);
									}
								};
				    builder.setPositiveButton("确定", positiveListener)
				           .setNegativeButton("取消",null).create().show();
				}
				else{
					changeWorkState(1);
				}
			}
		});
		
		//显示配送员状态
		tvWkState = (TextView) findViewById(R.id.tv_wk_sta);
		// Any status outside 10–40, including 0, shows the same off-duty suffix.
		switch (app.userInfo.wkState) {
		case 0:
			valueString+="-下班中";
			break;
		case 10:
			valueString+="-待岗中";
			break;
		case 20:
			valueString+="-取货中";
			break;
		case 30:
			valueString+="-送货中";
			break;
		case 40:
			valueString+="-异常中";
			break;
		default:
		    valueString+="-下班中";
			break;
		}
		usernameTextView.setText(valueString);
		
		//配送员状态变更
		RelativeLayout rlWKSta = (RelativeLayout) findViewById(R.id.user_center_index_wk_sta_rl);
		rlWKSta.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(UserCenterIndex.this);
			    builder.setTitle("请选择");
			    builder.setItems(items, new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int item) {
			        	// Maps the list position to a status code: position 0 gives 10, and
			        	// position 3 gives (3+1)*10 = 40. The code is also passed to the request
			        	// as its response code.
			        	changeWkState((item+1)*10);
			        }
			    });
			    AlertDialog alert = builder.create();
			    alert.show();
			}
		});
		
		
		//个人信息
		RelativeLayout order2RelativeLayout = (RelativeLayout) findViewById(R.id.user_center_index_userinfo_rl);
		order2RelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserCenterIndex.this, UserInfo.class);
				startActivity(intent);
			}
		});
		
		//重置密码
		RelativeLayout resetPasswprdRelativeLayout = (RelativeLayout) findViewById(R.id.user_center_index_resetpassword_rl);
		resetPasswprdRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserCenterIndex.this, ResetPassword.class);
				startActivity(intent);
			}
		});
		
		//订单统计
		RelativeLayout order3RelativeLayout = (RelativeLayout) findViewById(R.id.user_center_index_order3_rl);
		order3RelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserCenterIndex.this, OrderStatistics.class);
				intent.putExtra("state", "3");
				startActivity(intent);
			}
		});
		
		
		//退出
		Button logoutButton = (Button) findViewById(R.id.user_loginout_btn);
		logoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(UserCenterIndex.this).setTitle("提示").setMessage("退出后您将接受不到订单！确认？");
				DialogInterface.OnClickListener positiveListener= new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									exit();
								}
							};
			    builder.setPositiveButton("确定", positiveListener)
			           .setNegativeButton("取消",null).create().show();
			}
		});
	}
	
	/**
	 * Order matters: position i maps to status (i+1)*10 in the picker, so reordering the entries
	 * changes which code is sent.
	 */
	protected CharSequence[] items = { "待岗","取货中","送货中","异常" };
	
	//改变上下班接口
	private void changeWorkState(int state){
		progressDialog= ProgressDialog.show(this, "", "更新数据中，请稍后...");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("did", app.userInfo.userId);
		params.put("state", String.valueOf(state));
		// The last argument, 1, comes back as responseCode in action, which is how a duty reply is
		// told apart from the status replies 10 to 40.
		httpManager = new HttpManager(this, this,"APP/Android/Deliver/deliverstate.aspx?",params,2,1);
		httpManager.postRequest();
	}
	
	//改变配送员状态接口
	private void changeWkState(int state){
		progressDialog= ProgressDialog.show(this, "", "更新数据中，请稍后...");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("did", app.userInfo.userId);
		params.put("state", String.valueOf(state));
		// Passing the status itself as the response code lets action pick the success message for
		// each status.
		httpManager = new HttpManager(this, this,"APP/Android/Deliver/deliverworkstate.aspx?",params,2,state);
		httpManager.postRequest();
	}
	
	private void exit(){
		//清空用户信息
		app.userInfo.userId = "0";
		app.userInfo.nUserId = 0;
		app.userInfo.userName = "";
		app.userInfo.bAutoLogin = false;
		if(app.webSocketServer!=null){
			app.webSocketServer.LogoOut();
			app.webSocketServer.stopSelf();
		}
		// Saved before finish and app.exit so the cleared state persists after the app closes.
		OtherManager.saveUserInfo(UserCenterIndex.this, app.userInfo);

		finish();
		app.exit();
	}
	
	//网络请求实现
	@Override
	public void action(int type, Object obj, int responseCode) {
		Message m = new Message();
		// Only type 260 has its body parsed; any other type is reported as NET_ERROR.
		if (type == 260) {
			String s = (String) obj;
			JSONObject result = null;
			try {
				result = new JSONObject(s);
				// A server "state" of 1 means success for every request, and any other value maps
				// to a failure code.
				int state = result.getInt("state");
				// If the JSON can't be parsed, or the response code is none of 1 or 10 to 40,
				// m.what stays 0, so the handler only dismisses the dialog and redraws the
				// greeting.
				switch (responseCode) {
				case 1:
					if(state==1){
						m.what = UIHandler.CHANGE_WORK_STATE_SUCESS;
					}
					else{
						m.what = UIHandler.CHANGE_WORK_STATE_FAILD;
					}
					break;
				case 10:
					if(state==1){
						m.what = UIHandler.CHANGE_WK_STATE_RE_SUCESS;
					}
					else{
						m.what = UIHandler.CHANGE_WK_STATE_FAILD;
					}
					break;
				case 20:
					if(state==1){
						m.what = UIHandler.CHANGE_WK_STATE_GE_SUCESS;
					}
					else{
						m.what = UIHandler.CHANGE_WK_STATE_FAILD;
					}
					break;
				case 30:
					if(state==1){
						m.what = UIHandler.CHANGE_WK_STATE_SE_SUCESS;
					}
					else{
						m.what = UIHandler.CHANGE_WK_STATE_FAILD;
					}
					break;	
				case 40:
					if(state==1){
						m.what = UIHandler.CHANGE_WK_STATE_ER_SUCESS;
					}
					else{
						m.what = UIHandler.CHANGE_WK_STATE_FAILD;
					}
					break;	
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			m.what = UIHandler.NET_ERROR;
		}
		// Sent in every case, so the progress dialog is dismissed whatever the outcome.
		handler.sendMessage(m);
	}
	//网络请求实现-end
	
	
	//关闭进度条并显示结果
	private class UIHandler extends Handler{
		/**
		 * Negative codes are failures and positive ones are successes; 0 has no constant and falls
		 * to the default branch.
		 */
		public static final int NET_ERROR = -1;
		public static final int CHANGE_WORK_STATE_FAILD = -2;
		public static final int CHANGE_WORK_STATE_SUCESS = 1;
		public static final int CHANGE_WK_STATE_FAILD = -3;
		public static final int CHANGE_WK_STATE_RE_SUCESS = 2;
		public static final int CHANGE_WK_STATE_GE_SUCESS = 3;
		public static final int CHANGE_WK_STATE_SE_SUCESS = 4;
		public static final int CHANGE_WK_STATE_ER_SUCESS = 5;
		
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			switch (msg.what) {
			case NET_ERROR:
				Toast.makeText(UserCenterIndex.this, "网络活数据错误，请稍后再试！", 15).show();
				break;
			case CHANGE_WORK_STATE_FAILD:
				Toast.makeText(UserCenterIndex.this, "修改工作状态失败，请稍后再试！", 15).show();
				break;
			case CHANGE_WK_STATE_FAILD:
				Toast.makeText(UserCenterIndex.this, "修改状态失败，请稍后再试！", 15).show();
				break;
			case CHANGE_WORK_STATE_SUCESS:
				Toast.makeText(UserCenterIndex.this, "修改工作状态成功！", 15).show();
				// Decrementing and then negating toggles between 1 and 0: 1 becomes 0 and stays 0,
				// while 0 becomes -1 and then 1. Other starting values don't land on 0 or 1; for
				// example, 2 gives -1.
				app.userInfo.workState--;
				app.userInfo.workState*=-1;
				if(app.userInfo.workState==1){
					tvWorkState.setText("我要下班");
					// nUserId holds the numeric id while the user is on duty or in statuses 10 to
					// 30, and 0 otherwise. Integer.parseInt throws if userId isn't decimal text.
					app.userInfo.nUserId = Integer.parseInt(app.userInfo.userId);
				}
				else{
					tvWorkState.setText("我要上班");
					app.userInfo.nUserId = 0;
				}
				break;
			case CHANGE_WK_STATE_RE_SUCESS:
				app.userInfo.wkState = 10;
				app.userInfo.nUserId = Integer.parseInt(app.userInfo.userId);
				break;
			case CHANGE_WK_STATE_SE_SUCESS:
				app.userInfo.wkState = 30;
				app.userInfo.nUserId = Integer.parseInt(app.userInfo.userId);
				break;
			case CHANGE_WK_STATE_GE_SUCESS:
				app.userInfo.wkState = 20;
				app.userInfo.nUserId = Integer.parseInt(app.userInfo.userId);
				break;	
			case CHANGE_WK_STATE_ER_SUCESS:
				// Status 40 is the one status change that clears nUserId, as going off duty does.
				app.userInfo.wkState = 40;
				app.userInfo.nUserId = 0;
				break;	
			default:
				break;
			}
			//刷新配送状态
			String valueString = "您好，" + app.userInfo.userName;
			if(app.userInfo.workState==1){
				valueString+="-上班中";
			}
			else{
				valueString+="-下班中";
			}
			switch (app.userInfo.wkState) {
			case 0:
				valueString+="-下班中";
				break;
			case 10:
				valueString+="-待岗中";
				break;
			case 20:
				valueString+="-取货中";
				break;
			case 30:
				valueString+="-送货中";
				break;
			case 40:
				valueString+="-异常中";
				break;
			default:
			    valueString+="-下班中";
				break;
			}
			usernameTextView.setText(valueString);
		}
		
	}
	//关闭进度条并显示结果-end
		
}
