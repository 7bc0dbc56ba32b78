/*
 * Parses a received chat message: decode reads, in this fixed order, a sender id with a one-byte
 * length, a long message number, a text with a two-byte length and a long time.
 */
package io.decoder;

import java.nio.ByteBuffer;

public class DecoderRecvMsg implements Decoder{
	private String fromID;
	private long time;
	private long msgNO;
	private String msg;
	
	@Override
	public void decode(ByteBuffer buf) {
		fromID = Toolkit.getString(buf);
		msgNO = buf.getLong();
		msg = Toolkit.getBigString(buf);
		time = buf.getLong();
	}
	
    public String getFromID() {
		return fromID;
	}
	
	public String getMsg() {
		return msg;
	}
	
	/**
	 * Multiplies the stored value by 1000, so a decoded 1500 returns 1500000.
	 */
	public long getTime() {
		return time * 1000;
	}
	
	public long getMsgNO() {
		return msgNO;
	}

	public void setFromID(String fromID) {
		this.fromID = fromID;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setMsgNO(long msgNO) {
		this.msgNO = msgNO;
	}
}
