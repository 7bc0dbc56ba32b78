/*
 * Builds a small two-frame GIF89a in memory and checks that GifOpenHelper decodes it. The checks
 * cover the frame count, per-frame delays, pixels after disposal and transparency, the wrap back
 * to the first frame, and the reset after a non-GIF stream. twoFrames writes the header, palette,
 * a graphic control extension and image descriptor for each frame, and a trailer; codes writes
 * each frame's LZW data sub-block.
 */
package com.elmelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import android.graphics.Bitmap;

import org.junit.Test;

import cyteTec.GifOpenHelper;

public class GifTest extends AppTest {
	static final int RED = 0xffff0000, BLUE = 0xff0000ff, GREEN = 0xff00ff00;

	/** LZW codes packed low bit first, each with its width: code, width, code, width... */
	private static void codes(ByteArrayOutputStream out, int... codeAndWidth) {
		// Bits gather in acc, and n counts how many are pending; each full byte is written from
		// the low end and shifted out. For 4,3,1,3,3,3,5,3: after three codes acc is 204 with n at
		// 9, so 204 is written and n drops to 1. Then 5<<1 adds 10, n ends at 4, and the last byte
		// is 10.
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		int acc = 0, n = 0;
		for (int i = 0; i < codeAndWidth.length; i += 2) {
			acc |= codeAndWidth[i] << n;
			n += codeAndWidth[i + 1];
			for (; n >= 8; n -= 8, acc >>>= 8) data.write(acc & 0xff);
		}
		if (n > 0) data.write(acc & 0xff);
		out.write(2); // minimum code size: clear 4, end 5
		// The whole stream goes into one sub-block, so its length must fit in one byte, at most
		// 255.
		out.write(data.size());
		out.writeBytes(data.toByteArray());
		// A zero-length sub-block ends the image data.
		out.write(0);
	}

	/**
	 * 2x2, colours red, blue, green (background), white. Frame 1: all red, 100 ms, disposed to the background.
	 * Frame 2 at (1,0), 1x2: blue over transparent white (index 3), 200 ms.
	 */
	static byte[] twoFrames() {
		ByteArrayOutputStream gif = new ByteArrayOutputStream();
		gif.writeBytes("GIF89a".getBytes());
		gif.writeBytes(new byte[] { 2, 0, 2, 0, (byte) 0x81, 2, 0 });
		gif.writeBytes(new byte[] { -1, 0, 0, 0, 0, -1, 0, -1, 0, -1, -1, -1 });
		gif.writeBytes(new byte[] { 0x21, (byte) 0xf9, 4, 2 << 2, 10, 0, 0, 0 });
		gif.writeBytes(new byte[] { 0x2c, 0, 0, 0, 0, 2, 0, 2, 0, 0 });
		codes(gif, 4, 3, 0, 3, 0, 3, 0, 3, 0, 4, 5, 4);
		gif.writeBytes(new byte[] { 0x21, (byte) 0xf9, 4, 1 << 2 | 1, 20, 0, 3, 0 });
		gif.writeBytes(new byte[] { 0x2c, 1, 0, 0, 0, 1, 0, 2, 0, 0 });
		codes(gif, 4, 3, 1, 3, 3, 3, 5, 3);
		gif.write(0x3b);
		return gif.toByteArray();
	}

	@Test
	public void decodesTheFramesOfAGifComposedByDisposalAndTransparency() {
		GifOpenHelper gif = new GifOpenHelper();
		assertEquals(GifOpenHelper.STATUS_OK, gif.read(new ByteArrayInputStream(twoFrames())));
		assertEquals(2, gif.getFrameCount());
		assertEquals(100, gif.getDelay(0));
		assertEquals(200, gif.getDelay(1));
		// Right after read, getImage returns the first frame.
		Bitmap first = gif.getImage();
		assertEquals(2, first.getWidth());
		assertEquals(RED, first.getPixel(0, 0));
		assertEquals(RED, first.getPixel(1, 1));
		Bitmap second = gif.nextBitmap();
		// Frame 1 was disposed to the background, so pixels that frame 2 leaves transparent or
		// does not cover show green.
		assertEquals(GREEN, second.getPixel(0, 0));
		assertEquals(BLUE, second.getPixel(1, 0));
		assertEquals(GREEN, second.getPixel(1, 1));
		// the chain starts again after the last frame
		assertEquals(first, gif.nextBitmap());

		assertEquals(GifOpenHelper.STATUS_FORMAT_ERROR, gif.read(new ByteArrayInputStream("PNG".getBytes())));
		// A failed read leaves no image from the earlier stream.
		assertNull(gif.getImage());
	}
}
