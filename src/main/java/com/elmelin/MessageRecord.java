/*
 * Holds one chat message as a serializable bean: sender and receiver ids, sender name, nickname
 * and icon, time, content, a direction flag, an int type code, and strings for duration, file
 * length and progress. It is filled either by the full constructor or by the no-argument
 * constructor plus setters. Every accessor reads or writes its field as given, with no checks or
 * copying. Two accessor names do not match their fields: getMsgType and setMsgType handle the
 * boolean isComMeg, while getIsMsgPhoto and setIsMsgPhoto handle the int msgTypes.
 */
package com.elmelin;

import java.io.Serializable;

public class MessageRecord implements Serializable{
	private String from_userId;
	private String to_userId;
	private String fromName;
	private String fromNickname;       //发送者昵称
	private String time;
	private String content;
	/**
	 * Starts true, so a record built with the no-argument constructor counts as incoming until
	 * setMsgType says otherwise.
	 */
	private boolean isComMeg = true;   // 发回来的消息
	private String fromIconName;       //发送者ICON
	/**
	 * dura, filelength and progress start as empty strings only for the no-argument constructor;
	 * the full constructor and the setters can still store null.
	 */
	private String dura = "";
	private String filelength = "";
	private String progress = "";
	private int msgTypes;              //数据库存储PHOTO内容类型
	private static final long serialVersionUID = 1L;
	public MessageRecord() {
	}
	/**
	 * Argument order matters: fromUserId fills from_userId, toUserId fills to_userId, and
	 * msgType fills msgTypes.
	 */
	public MessageRecord(String fromName, String fromNickname, String time,
					 String content, String fromUserId, String toUserId, boolean isComMeg, String iconName, String photoName, int msgType, String dura, String filelength, String progress) {
		this.from_userId = fromUserId;
		this.to_userId = toUserId;
        this.fromName = fromName;
        this.fromNickname = fromNickname;
		this.time = time;
		this.content = content;
		this.isComMeg = isComMeg;
		this.fromIconName = iconName;   //对方ICONNAME
		this.msgTypes = msgType;
		this.dura = dura;
		this.filelength = filelength;
		this.progress = progress;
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
	public String getDura() {
		return dura;
	}
	public String getFilelength() {
		return filelength;
	}
	public String getProgress() {
		return progress;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setDura(String Dura) {
		this.dura = Dura;
	}
	public void setFilelength(String Filelength) {
		this.filelength = Filelength;
	}
	public void setProgress(String Progress) {
		this.progress = Progress;
	}
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Returns the boolean direction flag, not the int type; the int is read through getIsMsgPhoto.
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
	public void setIconName(String comIconName) {
		this.fromIconName = comIconName;
	}
	/**
	 * Returns the int msgTypes, which is any type code the database stores, not a yes/no photo
	 * flag.
	 */
	public int getIsMsgPhoto() {
		return msgTypes;
	}
	public void setIsMsgPhoto(int msgTypes) {
		this.msgTypes = msgTypes;
	}
}
