/*
 * Static helpers for MD5 hex digests and for reading length-prefixed strings from a ByteBuffer.
 * md5 hashes the string's bytes in a charset, GBK by default, and turns the 16 digest bytes into
 * 32 lowercase hex characters. getString and getBigString read a signed length, check it, decode
 * the bytes before the first zero as GBK and advance past the full length.
 */
package io.decoder;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Toolkit {
	/**
	 * 普通字符编码
	 */
	private static final String NORMAL_CHARSET = "GBK";

	/**
	 * 16进制
	 */
	private static final char hexDigits[] = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * 获取md5
	 * 
	 * @param csinput
	 * @return
	 */
	public static final String md5(String csinput, String charset) {
		return byteArrayToHexString(getMD5Bytes(csinput, charset));
	}

	/**
	 * md5
	 * 
	 * @param csinput
	 * @return
	 */
	public static final String md5(String csinput) {
		return md5(csinput, NORMAL_CHARSET);
	}

	/**
	 * 获取md5的byte数组
	 * 
	 * @param csinput
	 * @return
	 */
	public static final byte[] getMD5Bytes(String csinput, String charset) {
		MessageDigest md;
		byte[] b = null;
		try {
			md = MessageDigest.getInstance("MD5");
			b = md.digest(csinput.getBytes(charset));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Stays null if either exception was caught.
		return b;
	}

	/**
	 * 获取md5的byte数组
	 * 
	 * @param csinput
	 * @return
	 */
	public static final byte[] getMD5Bytes(String csinput) {
		return getMD5Bytes(csinput, NORMAL_CHARSET);
	}

	/**
	 * 获取字节数组的字符串
	 * 
	 * @param b
	 * @return
	 */
	public static String byteArrayToHexString(byte[] b) {
		// Expects at least 16 bytes, as an MD5 digest has; byte -1 becomes 255, giving 'f' and
		// 'f'.
		char[] result = new char[32];
		for (int i = 0; i < 16; i++) {
			int n = b[i];
			if (n < 0) {
				n += 256;
			}
			int d1 = n >> 4;
			int d2 = n & 0xf;
			result[i << 1] = hexDigits[d1];
			result[(i << 1) + 1] = hexDigits[d2];
		}
		return new String(result);
	}
	
	public static String getString(ByteBuffer buf) {
		// The length byte is signed, so values of 0x80 and above read as negative and checkSize
		// rejects them.
		int size = buf.get();
		checkSize(buf, size);
		byte[] arr = buf.array();
		int position = buf.position();
		int i = 0;
		while (i < size) {
			if (arr[i + position] == 0) {
				break;
			}
			i++;
		}
		byte[] bb = new byte[i];
		System.arraycopy(arr, position, bb, 0, i);
		// Skips the whole declared length, zero padding included: size 8 holding "ab" and six
		// zeros yields "ab" and advances 8.
		buf.position(position + size);
		String info = null;
		try {
			info = new String(bb, "GBK");
		} catch (UnsupportedEncodingException e) {
			info = new String(bb);
		}
		return info;

	}
	
	public static String getBigString(ByteBuffer buf) {
		int size = buf.getShort();
		checkSize(buf, size);
		byte[] arr = buf.array();
		int position = buf.position();
		int i = 0;
		while (i < size) {
			if (arr[i + position] == 0) {
				break;
			}
			i++;
		}
		byte[] bb = new byte[i];
		System.arraycopy(arr, position, bb, 0, i);
		buf.position(position + size);
		String info = null;
		try {
			info = new String(bb, "GBK");
		} catch (UnsupportedEncodingException e) {
			info = new String(bb);
		}
		return info;
	}

	/**
	 * Throws BufferUnderflowException for a negative length, or one past the remaining bytes or
	 * the backing array.
	 */
	private static void checkSize(ByteBuffer buf, int size) {
		if (size < 0 || size > buf.remaining()
				|| buf.arrayOffset() + buf.position() + size > buf.array().length) {
			throw new BufferUnderflowException();
		}
	}
	
	
	
}
