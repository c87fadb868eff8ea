package com.mivavio.kmbb.simcpux;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivavio.kmbb.Service.GetOrderService;

/**
 * Registered by GetOrderService for SCREEN_ON, SCREEN_OFF and TIME_TICK: each of these wakes the
 * order polling service (starts it again if the system has stopped it).
 */
public class WakeBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, GetOrderService.class));
	}
}
