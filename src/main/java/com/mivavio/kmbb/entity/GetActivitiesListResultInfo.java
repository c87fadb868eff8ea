/*
 * Public-field holder for an id, activity_name and activity_banner_url, with no behaviour.
 */
package com.mivavio.kmbb.entity;

public class GetActivitiesListResultInfo {

	public int id;
	public String activity_name;
	public String activity_banner_url;
}
