/*
 * Settings screen: the back button closes it and two rows open the About and Disclaimer
 * activities. No state is kept, so each tap starts a new activity on top of this one.
 */
package com.belvedor.KXSForDeliver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvedor.common.HjActivity;

//系统设置
public class SystemSet extends HjActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_set);
		TextView title = (TextView) findViewById(R.id.title_bar_content_tv);
		// These title-bar ids are the same ones the other screens here use for their title and
		// back button.
		title.setText("系统设置");
		Button backButton = (Button) findViewById(R.id.title_bar_back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		//关于我们
		RelativeLayout aboutRelativeLayout = (RelativeLayout) findViewById(R.id.system_set_about_rl);
		aboutRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// SystemSet.this is needed because inside the listener "this" refers to the
				// listener.
				startActivity(new Intent(SystemSet.this, About.class));
			}
		});

		//免责申明
		RelativeLayout disclaimerRelativeLayout = (RelativeLayout) findViewById(R.id.system_set_disclaimer_rl);
		disclaimerRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SystemSet.this, Disclaimer.class));
			}
		});
	}

}
