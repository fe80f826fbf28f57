/*
 * Starts OrderNoticeService each time a TIME_CHECK_RUN broadcast arrives, such as from the
 * repeating alarm the application schedules; other actions are ignored.
 */
package com.belvedor.KXSForDeliver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvedor.util.HJAppConfig;

/**
 * 时间广播接收器,启动订单通知服务
 */
public class Alarmreceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(HJAppConfig.TIME_CHECK_RUN)) {
			Intent i = new Intent();
			i.setClass(context, OrderNoticeService.class);
			context.startService(i);
		}
	}

}
