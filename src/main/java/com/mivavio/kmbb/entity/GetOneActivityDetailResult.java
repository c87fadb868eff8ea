/*
 * Public-field holder that combines ValidState and ResponseMsg with an activity's id, image URL,
 * begin and end times, remark, name and status.
 */
package com.mivavio.kmbb.entity;

public class GetOneActivityDetailResult {

	public int ValidState;
	public String ResponseMsg;

	public int activityId;
	public String activity_img_url;
	public String begin_time;
	public String end_time;
	public String remark;
    public String activity_name;
	public int status;

}
