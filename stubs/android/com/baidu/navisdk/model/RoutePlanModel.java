/*
 * Stand-in for the Baidu navigation SDK's RoutePlanModel: the planned route's two ends and their
 * names.
 */
package com.baidu.navisdk.model;

import android.content.Context;

import com.baidu.navisdk.model.datastruct.RoutePlanNode;

public class RoutePlanModel {

	private final RoutePlanNode startNode;
	private final RoutePlanNode endNode;
	private final String startName;
	private final String endName;

	public RoutePlanModel(RoutePlanNode startNode, RoutePlanNode endNode, String startName, String endName) {
		this.startNode = startNode;
		this.endNode = endNode;
		this.startName = startName;
		this.endName = endName;
	}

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
