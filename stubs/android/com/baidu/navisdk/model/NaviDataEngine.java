/*
 * Stand-in for the Baidu navigation SDK's NaviDataEngine: hands out the navigation data models by
 * name (the stand-in's BaiduNaviManager puts the planned route there), null for an unknown one.
 */
package com.baidu.navisdk.model;

public class NaviDataEngine {

	private static final NaviDataEngine INSTANCE = new NaviDataEngine();

	private NaviDataEngine() {
	}

	public static NaviDataEngine getInstance() {
		return INSTANCE;
	}

	private final java.util.Map<String, Object> models = new java.util.HashMap<String, Object>();

	public Object getModel(String name) {
		return models.get(name);
	}

	public void setModel(String name, Object model) {
		models.put(name, model);
	}
}
