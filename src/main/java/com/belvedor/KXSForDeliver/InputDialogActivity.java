/*
 * Shows a modal dialog with a key field and an optional value field and passes their trimmed texts
 * to the caller's OnClickOKListener when OK is pressed. Both fields are capped at maxLength
 * characters. Cancel closes the dialog without calling the listener.
 */
package com.belvedor.KXSForDeliver;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

//输入对话框：一个输入框，需要时再加一个备注框
public class InputDialogActivity extends Dialog {

	/**
	 * Receives both trimmed inputs; value is the second field's text even when that field is
	 * hidden.
	 */
	public interface OnClickOKListener {
		void getInput(String key, String value);
	}

	public InputDialogActivity(Context context, String title, String key, String value, int maxLength,
			int inputType, boolean showValue, final OnClickOKListener listener) {
		super(context);
		setContentView(R.layout.input_dialog);
		setTitle(title);
		// Both fields share one LengthFilter array, so a maxLength of 20 caps each field at 20
		// characters.
		InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(maxLength) };
		final EditText keyEditText = (EditText) findViewById(R.id.input_dialog_key_et);
		keyEditText.setInputType(inputType);
		keyEditText.setFilters(filters);
		keyEditText.setHint(title);
		keyEditText.setText(key);
		final EditText valueEditText = (EditText) findViewById(R.id.input_dialog_value_et);
		valueEditText.setFilters(filters);
		valueEditText.setText(value);
		valueEditText.setVisibility(showValue ? View.VISIBLE : View.GONE);

		Button okButton = (Button) findViewById(R.id.input_dialog_ok_btn);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.getInput(keyEditText.getText().toString().trim(), valueEditText.getText().toString().trim());
				// dismiss comes after the callback, so the listener runs while the dialog is still
				// showing.
				dismiss();
			}
		});
		Button cancelButton = (Button) findViewById(R.id.input_dialog_cancel_btn);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

}
