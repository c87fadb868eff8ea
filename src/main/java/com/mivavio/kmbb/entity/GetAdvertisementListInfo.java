/*
 * Public-field holder for adId plus picture URL, name, content, link and ad_name strings.
 */
package com.mivavio.kmbb.entity;

public class GetAdvertisementListInfo {

	public int adId;
	public String pic_url;
	public String pic_name;
	public String pic_content;
	public String pic_goal_link;
    public String ad_name;
}
