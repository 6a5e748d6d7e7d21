package com.cylanor.android.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cylanor.vrvideo.R;

public class CustomAlertDialog extends Dialog implements View.OnClickListener {
	private TextView mMsg;

	public CustomAlertDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.util_custom_alert_dialog);
		mMsg = (TextView) findViewById(R.id.util_dialog_msg);
		findViewById(R.id.util_dialog_cancel).setOnClickListener(this);
		findViewById(R.id.util_dialog_ok).setOnClickListener(this);
	}

	public void setMsg(String msg) {
		mMsg.setText(msg);
	}

	public void onRightBtnClick() {
		dismiss();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.util_dialog_ok) {
			onRightBtnClick();
		} else {
			dismiss();
		}
	}
}
