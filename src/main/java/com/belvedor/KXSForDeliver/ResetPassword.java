/*
 * Changes the rider's password. onCreate checks that all three fields are filled and that the two
 * new entries match, then resetPassword posts the user id with the old and new passwords. action
 * turns the server's JSON answer into a message for UIHandler. On success the handler stores the
 * new password in the saved user info and closes the screen; otherwise it shows the server's
 * message or a generic error.
 */
package com.belvedor.KXSForDeliver;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvedor.common.HjActivity;
import com.belvedor.common.OtherManager;
import com.belvedor.net.HttpManager;
import com.belvedor.net.HttpRequestListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//重置密码
public class ResetPassword extends HjActivity implements HttpRequestListener {
	private EditText oldEditText, newEditText, repeatEditText;
	/**
	 * Held from submit until the success reply, so only a password the server accepted is saved.
	 */
	private String newPassword;
	private HttpManager httpManager;
	private ProgressDialog progressDialog;
	/**
	 * Created with the activity on the main thread, so its messages run there; action is called
	 * from HttpManager's worker thread and must not touch views itself.
	 */
	UIHandler handler = new UIHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password);
		TextView title = (TextView) findViewById(R.id.title_bar_content_tv);
		title.setText("重置密码");
		Button backButton = (Button) findViewById(R.id.title_bar_back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		oldEditText = (EditText) findViewById(R.id.reset_password_old_et);
		newEditText = (EditText) findViewById(R.id.reset_password_new_et);
		repeatEditText = (EditText) findViewById(R.id.reset_password_repeat_et);
		Button okButton = (Button) findViewById(R.id.reset_password_ok_btn);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String oldPassword = oldEditText.getText().toString().trim();
				String password = newEditText.getText().toString().trim();
				String repeat = repeatEditText.getText().toString().trim();
				// The check runs after trim, so a field holding only spaces counts as empty.
				if (oldPassword.length() < 1 || password.length() < 1 || repeat.length() < 1) {
					OtherManager.Toast(ResetPassword.this, "请输入原密码、新密码和确认密码");
					return;
				}
				if (!password.equals(repeat)) {
					OtherManager.Toast(ResetPassword.this, "两次输入的新密码不一致");
					return;
				}
				resetPassword(oldPassword, password);
			}
		});
	}

	//重置密码接口
	private void resetPassword(String oldPassword, String password) {
		newPassword = password;
		progressDialog = ProgressDialog.show(this, "", "提交数据中，请稍后...");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("did", app.userInfo.userId);
		params.put("oldpassword", oldPassword);
		params.put("newpassword", password);
		// postRequest returns at once; the reply arrives later through action on a background
		// thread, with tag 1 as its third argument.
		httpManager = new HttpManager(this, this, "APP/Android/Deliver/ResetPassword.aspx?", params, 2, 1);
		httpManager.postRequest();
	}

	//网络请求实现
	@Override
	public void action(int type, Object obj, int responseCode) {
		Message m = new Message();
		// Starts as NET_ERROR, so a failed request (type 258) ends in the handler's default
		// branch.
		m.what = UIHandler.NET_ERROR;
		if (type == 260) {
			try {
				JSONObject result = new JSONObject((String) obj);
				// A body without an int "state" throws JSONException and also stays NET_ERROR; any
				// state other than 1 is a failure carrying the server's "msg", which is empty when
				// that key is absent.
				if (result.getInt("state") == 1) {
					m.what = UIHandler.RESET_SUCESS;
				} else {
					m.what = UIHandler.RESET_FAILD;
					m.obj = result.optString("msg");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		handler.sendMessage(m);
	}

	//关闭进度条并显示结果
	private class UIHandler extends Handler {
		public static final int NET_ERROR = -1;
		public static final int RESET_FAILD = -2;
		public static final int RESET_SUCESS = 1;

		@Override
		public void handleMessage(Message msg) {
			// The null check and reset make sure the dialog is dismissed only once.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			switch (msg.what) {
			case RESET_SUCESS:
				app.userInfo.password = newPassword;
				OtherManager.saveUserInfo(ResetPassword.this, app.userInfo);
				OtherManager.Toast(ResetPassword.this, "修改密码成功！");
				finish();
				break;
			case RESET_FAILD:
				OtherManager.Toast(ResetPassword.this, (String) msg.obj);
				break;
			default:
				OtherManager.Toast(ResetPassword.this, "网络或数据错误，请稍后再试！");
				break;
			}
		}
	}

}
