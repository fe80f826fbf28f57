/*
 * Screen showing the disclaimer layout under a titled title bar; its back button opens SystemSet
 * and closes this screen.
 */
package com.belvedor.KXSForDeliver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvedor.common.HjActivity;

public class Disclaimer extends HjActivity {

	private Button backButton;
	private TextView titleTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disclaimer);
		titleTextView = (TextView) this.findViewById(R.id.title_bar_content_tv);
		titleTextView.setText("免责申明");
		
		backButton = (Button) this.findViewById(R.id.title_bar_back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts a new SystemSet activity rather than only finishing, then finishes this
				// one so the disclaimer does not stay on the back stack.
				Intent intent=new Intent(Disclaimer.this,SystemSet.class);
				startActivity(intent);
				Disclaimer.this.finish();
			}
		});
	}

}
