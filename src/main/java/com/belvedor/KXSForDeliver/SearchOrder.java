/*
 * Lets the user enter a search key and pick an order state, then returns both to the calling
 * activity with RESULT_OK as the extras "stateID" and "searchKey". The key field starts with the
 * caller's "searchkey" extra. The back button finishes without setting a result.
 */
package com.belvedor.KXSForDeliver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belvedor.common.HjActivity;

//订单搜索
public class SearchOrder extends HjActivity {

	private EditText keyEditText;
	private RadioGroup stateRadioGroup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_order);
		TextView title = (TextView) findViewById(R.id.title_bar_content_tv);
		title.setText("订单搜索");
		Button backButton = (Button) findViewById(R.id.title_bar_back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		keyEditText = (EditText) findViewById(R.id.search_order_key_et);
		// With no "searchkey" extra the field stays empty.
		keyEditText.setText(getIntent().getStringExtra("searchkey"));
		stateRadioGroup = (RadioGroup) findViewById(R.id.search_order_state_rg);

		Button okButton = (Button) findViewById(R.id.search_order_ok_btn);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each radio button's tag holds its send state, "-1" for all.
				View checked = findViewById(stateRadioGroup.getCheckedRadioButtonId());
				Intent intent = new Intent();
				// The tag is read through toString, so the caller always receives the state as a
				// string.
				intent.putExtra("stateID", checked.getTag().toString());
				// The key is trimmed and may be empty, in which case the caller receives "".
				intent.putExtra("searchKey", keyEditText.getText().toString().trim());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

}
