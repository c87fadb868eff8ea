/*
 * Stand-in for the Baidu location SDK's LocationClient. There is no positioning service here:
 * start() reports one fix, on the main thread, to every registered listener. The place comes from
 * the system property kmbb.location, "lat,lng,province,city,district,street" ("lat,lng" alone: a
 * fix without address data); without it the fix is a point on 天河路 in 广州市 天河区. stop()
 * drops a fix that has not been delivered yet.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static final String DEFAULT_PLACE = "23.1291,113.3256,广东省,广州市,天河区,天河路";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = readPlace();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		handler.post(report);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	private static BDLocation readPlace() {
		String[] p = System.getProperty("kmbb.location", DEFAULT_PLACE).split(",", -1);
		if (p.length == 2) {
			return new BDLocation(Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()), null, null, null);
		}
		if (p.length < 6) {
			p = DEFAULT_PLACE.split(",");
		}
		return new BDLocation(Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()),
				p[3].trim(), p[4].trim(), p[5].trim());
	}
}
