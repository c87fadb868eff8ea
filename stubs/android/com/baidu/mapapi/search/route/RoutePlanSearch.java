/*
 * Stand-in for the Baidu map SDK's RoutePlanSearch. There is no route service here: a transit
 * search is accepted and answered, on the main thread, with a result that has no route
 * (error RESULT_NOT_FOUND). destroy() drops an answer not yet delivered.
 */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.search.core.SearchResult;

public class RoutePlanSearch {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean transitSearch(TransitRoutePlanOption option) {
		Log.v("RoutePlanSearch", "transit " + option.from + " -> " + option.to + " in " + option.city);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetTransitRouteResult(
							new TransitRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND));
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}
}
