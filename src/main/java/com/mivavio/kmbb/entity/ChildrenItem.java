package com.mivavio.kmbb.entity;

/**
 * 技能（子项）: one skill a provider can choose, identified by its app_id.
 */
public class ChildrenItem {

	private String appId;
	private String name;
	private String description;

	public ChildrenItem(String appId, String name, String description) {
		this.appId = appId;
		this.name = name;
		this.description = description;
	}

	public String getAppId() {
		return appId;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
