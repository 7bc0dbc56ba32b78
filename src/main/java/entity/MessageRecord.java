/*
 * Holds one chat message as a serializable value object: sender and recipient ids, sender name,
 * nickname and icon name, a time string, the text, a flag for whether it was received, and an
 * integer message type. It is filled either all at once through the full constructor or field by
 * field through setters after the no-argument constructor. Nothing here validates or derives
 * values.
 */
package entity;

import java.io.Serializable;

//定义一个消息类，这边是实体类
/**
 * 消息实体类
 *
 */
public class MessageRecord implements Serializable {
	/**
	 * Fixed serialization version id; serialized instances only read back into a class declaring
	 * the same id.
	 */
	private static final long serialVersionUID = 1L;
	private String from_userId;
	private String to_userId;
	private String fromName;
	private String fromNickname;
	private String time;
	private String content;
	private String fromIconName;
	/**
	 * Defaults to true, so a record built with the no-argument constructor counts as received
	 * until setMsgType(false) is called.
	 */
	private boolean isComMeg = true;// 是否为收到的消息
	private int msgTypes;// 消息所包含的类型

	public MessageRecord() {

	}

	public MessageRecord( String fromName,String fromNickname, String time, String content, String from_userId, String to_userId, boolean isComMsg,
			String fromIconName,String photoName,int msgType) {
		super();
		this.from_userId=from_userId;
		this.to_userId=to_userId;
		this.fromName = fromName;
		this.fromNickname=fromNickname;
		this.time = time;
		this.content = content;
		this.isComMeg = isComMsg;
		this.fromIconName = fromIconName;
		this.msgTypes=msgType;
	}

	
	
	
	public String getTo_userId() {
		return to_userId;
	}

	public void setTo_userId(String to_userId) {
		this.to_userId = to_userId;
	}

	public String getFrom_userId() {
		return from_userId;
	}

	public void setFrom_userId(String from_userId) {
		this.from_userId = from_userId;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public String getFromNickname() {
		return fromNickname;
	}

	public void setFromNickname(String fromNickname) {
		this.fromNickname = fromNickname;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Returns the received flag rather than the integer type, which is read through getIsMsgPhoto.
	 */
	public boolean getMsgType() {
		return isComMeg;
	}

	public void setMsgType(boolean isComMsg) {
		this.isComMeg = isComMsg;
	}

	public String getIconName() {
		return fromIconName;
	}

	public void setIconName(String iconName) {
		this.fromIconName = iconName;
	}

	public int getIsMsgPhoto() {
		return msgTypes;
	}

	public void setIsMsgPhoto(int msgType) {
		this.msgTypes = msgType;
	}
	
	
	
	
}
