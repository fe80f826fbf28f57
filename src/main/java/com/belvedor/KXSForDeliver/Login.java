/*
 * Login screen that gathers a user name and password, checks them, and starts a background login
 * through the app's shared web socket server. The login thread and a broadcast receiver both
 * report results as message codes to one handler built on the UI thread, which closes the progress
 * dialog and shows a toast or moves on. The login's own result is only ever delivered as a
 * message, never returned. Stored credentials trigger an automatic login as soon as the screen is
 * created.
 */
package com.belvedor.KXSForDeliver;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belvedor.common.HjActivity;
import com.belvedor.common.OtherManager;
import com.belvedor.util.HJAppConfig;

public class Login extends HjActivity{

	private static final String TAG = "Login";
	private UIHandler hander;
	private EditText userNameEditText;
	private EditText passwordEditText;	
	
	private String state;
	private String userid;
	ProgressDialog progressDialog=null;
	
	private UpdateReceiver updateReceiver; 
	
	/**
	 * When true, a successful login just closes this screen instead of opening MainActivity.
	 */
	private boolean isFinish=false;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			isFinish = bundle.getBoolean("isFinish");
		}

		// One receiver is registered under four separate filters, and the single
		// unregisterReceiver call in onDestroy removes all of them.
		updateReceiver = new UpdateReceiver(); 			
		IntentFilter filter = new IntentFilter(HJAppConfig.NET_ERROR);  
		registerReceiver(updateReceiver, filter);  			
		filter = new IntentFilter(HJAppConfig.LOGIN_FAILD);  
		registerReceiver(updateReceiver, filter);  					
		filter = new IntentFilter(HJAppConfig.LOGIN_SUCCESS);  
		registerReceiver(updateReceiver, filter);  							
		filter = new IntentFilter(HJAppConfig.KICK_DOWN);  
		registerReceiver(updateReceiver, filter);  
				
		setContentView(R.layout.login);
		
		// The no-argument Handler binds to the looper of the thread running onCreate, so
		// handleMessage runs on the UI thread even when LoginThread sends to it.
		hander=new UIHandler();
		
		userNameEditText = (EditText) findViewById(R.id.login_account_et);
		passwordEditText = (EditText) findViewById(R.id.login_password_et);

		Button exitButton = (Button) findViewById(R.id.login_register_btn);
		Button loginButton = (Button) findViewById(R.id.login_btn);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				app.userInfo.userName=userNameEditText.getText().toString().trim();
				// The password field is filled with a fixed mask when credentials are restored, so
				// if that mask is still there the stored password is kept rather than replaced by
				// the mask text.
				if(!passwordEditText.getText().toString().equals("****************"))
					app.userInfo.password=passwordEditText.getText().toString().trim();
				// Dialog 110 is shown for an empty name and 111 for an empty password; a login
				// starts only when both are non-empty.
				if(app.userInfo.userName.length()<=0)
					showDialog(110);
				else if (app.userInfo.password.length()<=0)
					showDialog(111);
				else
					DoLogin();
			}
		});

		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops the server service before closing, if one exists.
				if(app.webSocketServer!=null)
					app.webSocketServer.stopSelf();
				finish();
			}
		});

		// Saved non-empty credentials skip the form: the name is shown, the password is masked and
		// a login starts at once.
		if(app.userInfo!=null&&!app.userInfo.password.equals("")&&!app.userInfo.userName.equals(""))
		{
				userNameEditText.setText(app.userInfo.userName);
				passwordEditText.setText("****************");
				DoLogin();
		}
		
		final Button registerButton = (Button) findViewById(R.id.login_reg);	
		registerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String url = HJAppConfig.URL+"/appH5/deliverreg.aspx?v=1";
				go2Page(url);					
			}
		});	
	}
	
	@Override
	protected void onDestroy() { 
		super.onDestroy(); 
		unregisterReceiver(updateReceiver);  
	}  
    
	@Override
	protected void onResume() {
		super.onResume();
		isBack=false;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Each button removes its dialog before moving focus, so the next showDialog with the same
		// id builds a fresh dialog. Any other id returns null.
		switch (id) {
			case 110:
				return new AlertDialog.Builder(Login.this)
					.setTitle("提示")
					.setMessage("用户名不能为空")
					.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {									
								Login.this.removeDialog(110);
								userNameEditText.requestFocus();
							}									
					}).create();
			case 111:
				return new AlertDialog.Builder(Login.this)
					.setTitle("提示")
					.setMessage("密码不能为空")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									Login.this.removeDialog(111);
									passwordEditText.requestFocus();
								}
							}).create();
		}
		return null;
		
	}

	/**
	 * Any exception from showing the progress dialog is swallowed, so the login thread starts
	 * either way; progressDialog may then still be null.
	 */
	public void DoLogin() {
		try{
			progressDialog=ProgressDialog.show(this, "", "登录中，请稍后...");
		}
		catch(Exception e)
		{
			
		}		
		new LoginThread().start();
	}
		
	/**
	 * Codes are negative for errors and positive for login results; a message with what left at 0
	 * matches no case and only dismisses the dialog.
	 */
	private class UIHandler extends  Handler {
		protected static final int NET_ERROR = -2;
		public static final int HAVE_LOGIN = -3;
		
		static final int START_SERVER_FAILD = -1;
		static final int LOGIN_SUCCESS = 2;
		static final int LOGIN_FAILD = 3;
		@Override  
        public void handleMessage(Message msg) {  
			// a broadcast may arrive before any login attempt showed the dialog
			if (progressDialog != null)
				progressDialog.dismiss();
            switch(msg.what)
            {
	            case NET_ERROR:
	            	OtherManager.Toast(Login.this, "网络错误，请稍后再试！");
		     		break;		
		     		
	            case HAVE_LOGIN:
	            	OtherManager.Toast(Login.this, "您已经在其他地方登陆了！");
		     		break;		     		
		     		
	            case START_SERVER_FAILD:
	            	OtherManager.Toast(Login.this, "启动服务失败，请稍后再试");
	            	break;	   			            	
	        		
	            // The extra "islogin" set to 1 goes to MainActivity, and this screen finishes in
	            // both branches.
	            case LOGIN_SUCCESS:
	            	if(!isFinish)
	            	{
	            		Intent intent = new Intent(Login.this, MainActivity.class);
	            		intent.putExtra("islogin", 1);
	        			Login.this.startActivity(intent);
	            	}
	            	finish();
	            	break;
	            
	            case LOGIN_FAILD:
	            	OtherManager.Toast(Login.this, "账号或者密码错误，请重新输入");
	            	break;
            }
        }			
	}	

	private class LoginThread extends Thread {

		@Override
		public void run() {
			// A missing server posts START_SERVER_FAILD. If the server already reports a login,
			// success is posted directly. Otherwise ConnectServer runs on this thread, and only a
			// false return posts a message here.
			if(app.webSocketServer!=null)
			{
				if(!app.webSocketServer.GetLoginState())
				{
					if(!app.webSocketServer.ConnectServer(HJAppConfig.DOMAIN,HJAppConfig.WEBPORT,app.userInfo))
					{
						Message msg = new Message();  
		            	msg.what = UIHandler.NET_ERROR;  
		            	hander.sendMessage(msg);
					}
				}
				else
				{
					Message msg = new Message();  
		            msg.what = UIHandler.LOGIN_SUCCESS;  
		            hander.sendMessage(msg);						
				}
			}
			else
				hander.sendEmptyMessage(UIHandler.START_SERVER_FAILD);
			Log.v(TAG,"向服务器交互数据...");
	
			Log.v(TAG,"更新数据成功");			
			
		}
	}
	
    class UpdateReceiver extends BroadcastReceiver{   
        @Override  
        public void onReceive(Context context, Intent intent) { 
        	// Starts with what = 0; an action matching none of the branches, or NET_OK, sends that
        	// zero code. Both NO_CONNECT and NET_ERROR map to NET_ERROR.
        	Message msg = new Message();  
        	if(intent.getAction().equals(HJAppConfig.NO_CONNECT)){			
            	msg.what = UIHandler.NET_ERROR;  
            }
            else if(intent.getAction().equals(HJAppConfig.NET_OK)){			
            }		
            else if(intent.getAction().equals(HJAppConfig.KICK_DOWN)){			
            	msg.what = UIHandler.HAVE_LOGIN;  
            }	
        	else if(intent.getAction().equals(HJAppConfig.LOGIN_SUCCESS)){			
            	msg.what = UIHandler.LOGIN_SUCCESS;  
            }	
        	else if(intent.getAction().equals(HJAppConfig.LOGIN_FAILD)){			
            	msg.what = UIHandler.LOGIN_FAILD;  
            }	        		
        	else if(intent.getAction().equals(HJAppConfig.NET_ERROR)){			
            	msg.what = UIHandler.NET_ERROR;  
            }	        		        		        		
        	// Every received broadcast sends a message, so each one dismisses any visible progress
        	// dialog.
        	hander.sendMessage(msg);           
        }  
    } 	 	
}
