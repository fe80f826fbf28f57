/*
 * Read-only profile screen that fills four text views from app.userInfo once, in onCreate: login
 * name, real name, city id and group id. Later changes to that object do not show until the screen
 * is reopened.
 */
package com.belvedor.KXSForDeliver;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvedor.common.HjActivity;

//个人信息
public class UserInfo extends HjActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		TextView title = (TextView) findViewById(R.id.title_bar_content_tv);
		title.setText("个人信息");
		Button backButton = (Button) findViewById(R.id.title_bar_back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		((TextView) findViewById(R.id.user_info_username_tv)).setText(app.userInfo.userName);
		((TextView) findViewById(R.id.user_info_truename_tv)).setText(app.userInfo.trueName);
		((TextView) findViewById(R.id.user_info_city_tv)).setText(app.userInfo.cityid);
		((TextView) findViewById(R.id.user_info_group_tv)).setText(app.userInfo.gid);
	}

}
