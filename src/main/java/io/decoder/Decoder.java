package io.decoder;

import java.nio.ByteBuffer;

/**
 * Implementations read their fields from buf in wire order, advancing its position.
 */
public interface Decoder {
		
	/**
	 * 解析接收到的数据
	 * @param buf
	 */
	 void decode(ByteBuffer buf);
}
