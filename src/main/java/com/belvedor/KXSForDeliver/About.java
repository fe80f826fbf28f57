/*
 * Screen that shows the about layout, sets the title bar text and closes itself when the title
 * bar's back button is tapped.
 */
package com.belvedor.KXSForDeliver;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvedor.common.HjActivity;

public class About extends HjActivity {

	private Button backButton;
	private TextView titleTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		titleTextView = (TextView) this.findViewById(R.id.title_bar_content_tv);
		titleTextView.setText("关于我们");
		
		backButton = (Button) this.findViewById(R.id.title_bar_back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only finishes this screen, returning to whatever activity lies below it on the
				// back stack.
				About.this.finish();
			}
		});
	}

}
