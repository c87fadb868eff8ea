/*
 * Stand-in for the Baidu navigation SDK's RoutePlanModel: the planned route's two ends and their
 * names.
 */
package com.baidu.navisdk.model;

import android.content.Context;

import com.baidu.navisdk.model.datastruct.RoutePlanNode;

public class RoutePlanModel {

	private RoutePlanNode startNode;
	private RoutePlanNode endNode;
	private String startName;
	private String endName;

	public RoutePlanNode getStartNode() {
		return startNode;
	}

	public RoutePlanNode getEndNode() {
		return endNode;
	}

	public String getStartName(Context context, boolean full) {
		return startName;
	}

	public String getEndName(Context context, boolean full) {
		return endName;
	}
}
