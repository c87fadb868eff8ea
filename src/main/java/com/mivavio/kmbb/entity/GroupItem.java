/*
 * Holds a skill group's id, name, description and child skills as read-only fields.
 */
package com.mivavio.kmbb.entity;

import java.util.List;

/**
 * 技能分类（组）: a top-level skill entry with the skills under it.
 */
public class GroupItem {

	private String id;
	private String name;
	private String description;
	/**
	 * The list is kept by reference, and the skill adapter reads its size and entries directly, so
	 * it must not be null.
	 */
	private List<ChildrenItem> children;

	public GroupItem(String id, String name, String description, List<ChildrenItem> children) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.children = children;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public List<ChildrenItem> getChildren() {
		return children;
	}
}
