/*
 * Stand-in for the Baidu map SDK's RoutePlanSearch. There is no route service here: a transit
 * search is accepted and answered, on the main thread, from the two places it is given: one route
 * from the start to the end when both are named, else no route (error RESULT_NOT_FOUND).
 * destroy() drops an answer not yet delivered.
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

	public boolean transitSearch(final TransitRoutePlanOption option) {
		Log.v("RoutePlanSearch", "transit " + option.from + " -> " + option.to + " in " + option.city);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					TransitRouteResult result;
					if (option.from.named() && option.to.named()) {
						result = new TransitRouteResult(SearchResult.ERRORNO.NO_ERROR);
						result.getRouteLines().add(new TransitRouteLine(option.from, option.to));
					} else {
						result = new TransitRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND);
					}
					listener.onGetTransitRouteResult(result);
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
