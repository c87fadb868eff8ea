/*
 * Holds one locally stored app message as read-only fields, set only through the constructors and
 * exposed by getters.
 */
package com.mivavio.kmbb.entity;

/**
 * 一条推送到本机的应用消息（保存在本地数据库中）
 * type：1 和 2 分别是“我的消息”界面的两个标签页；is_read：0 未读，1 已读；bbid：会员ID
 */
public class GetAppMsgInfo {

	private String msg_id;// 消息ID
	private String title;// 标题
	private String msg_content;// 内容
	private String create_time;// 创建时间
	private String attach;// 消息类别，如“公司通知”
	private String extra;// 附加信息
	private int is_read;// 是否已读
	private int type;// 消息类型
	private String bbid;// 会员ID
	private String receive_time;// 收到时间

	public GetAppMsgInfo() {
		// The empty form fills every text field with an empty string and both numbers with 0, so
		// such a message counts as unread and its type 0 matches neither tab.
		this("", "", "", "", "", "", 0, 0, "", "");
	}

	/**
	 * Values are stored as passed, nulls included; nothing is validated or trimmed.
	 */
	public GetAppMsgInfo(String msg_id, String title, String msg_content,
			String create_time, String attach, String extra, int is_read,
			int type, String bbid, String receive_time) {
		this.msg_id = msg_id;
		this.title = title;
		this.msg_content = msg_content;
		this.create_time = create_time;
		this.attach = attach;
		this.extra = extra;
		this.is_read = is_read;
		this.type = type;
		this.bbid = bbid;
		this.receive_time = receive_time;
	}

	public String getMsg_id() {
		return msg_id;
	}

	public String getTitle() {
		return title;
	}

	public String getMsg_content() {
		return msg_content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getAttach() {
		return attach;
	}

	public String getExtra() {
		return extra;
	}

	public int getIs_read() {
		return is_read;
	}

	public int getType() {
		return type;
	}

	public String getBbid() {
		return bbid;
	}

	public String getReceive_time() {
		return receive_time;
	}
}
