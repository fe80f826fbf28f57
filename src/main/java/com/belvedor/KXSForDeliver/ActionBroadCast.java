/*
 * Receiver that, on the ALARM_MANAGEER broadcast, checks whether OrderNoticeService is already
 * running and, if so, binds to it. It keeps the service object taken from the binder in a field of
 * this receiver instance. When the service is not found, nothing is started or bound.
 */
package com.belvedor.KXSForDeliver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.belvedor.util.HJAppConfig;

import java.util.Iterator;
import java.util.List;

public class ActionBroadCast extends BroadcastReceiver {
	OrderNoticeService webSocketServer;//订单消息通知服务接口
	/**
	 * 连接管理通知服务
	 */
	ServiceConnection webServerConnecttion;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(HJAppConfig.ALARM_MANAGEER)) {
			// 进程服务是否已经运行
			boolean serverIsRun = false;
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// At most 30 running services are returned, so the service counts as running only if
			// it appears among them, matched by its full class name string.
			List<ActivityManager.RunningServiceInfo> serviceList = activityManager
					.getRunningServices(30);

			for (Iterator<ActivityManager.RunningServiceInfo> i = serviceList.iterator(); i
					.hasNext();) {
				ActivityManager.RunningServiceInfo runningServiceInfo = i.next();

				if (runningServiceInfo.service.getClassName().equals(
						"com.belvedor.KXSForDeliver.OrderNoticeService")) {
					serverIsRun = true;
					break;
				}				
			}
			
			if (serverIsRun) {
				webServerConnecttion = new ServiceConnection() {

					public void onServiceConnected(ComponentName name,
							IBinder service) {
						// The binder is cast to OrderNoticeService.ServiceBinder, so the service
						// must return that type from its bind.
						webSocketServer = ((OrderNoticeService.ServiceBinder) service)
								.getService();
					}

					@Override
					public void onServiceDisconnected(ComponentName name) {

					}

				};
				Intent intent1 = new Intent(context, OrderNoticeService.class);
				context.bindService(intent1, webServerConnecttion,
						Context.BIND_AUTO_CREATE);
			}
		}
	}
}
