/*
 * Message block of appinfo.json. The int flags count as set only when equal to 1, and a missing
 * key leaves 0. msg_id is compared with the last stored id to decide whether the message is new.
 */
package net.renvodex.almasryalyoum.parser.entities;

public class MessageInfo {

	private int is_active;
	private int msg_id;
	private int is_repeated;
	private String msg;
	private String msg_url;

	public int getIs_active() {
		return is_active;
	}
	public void setIs_active(int is_active) {
		this.is_active = is_active;
	}
	
	public int getMsg_id() {
		return msg_id;
	}
	public void setMsg_id(int msg_id) {
		this.msg_id = msg_id;
	}

	public int getIs_repeated() {
		return is_repeated;
	}
	public void setIs_repeated(int is_repeated) {
		this.is_repeated = is_repeated;
	}
	
	
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	public String getMsg_url() {
		return msg_url;
	}
	public void setMsg_url(String msg_url) {
		this.msg_url = msg_url;
	}
}
