/*
 * Stand-in for the Baidu navigation SDK's NaviDataEngine: hands out the navigation data models by
 * name. The stand-in plans no routes, so it holds no model and answers null.
 */
package com.baidu.navisdk.model;

public class NaviDataEngine {

	private static final NaviDataEngine INSTANCE = new NaviDataEngine();

	private NaviDataEngine() {
	}

	public static NaviDataEngine getInstance() {
		return INSTANCE;
	}

	public Object getModel(String name) {
		return null;
	}
}
