/*
 * read resets per-GIF state and parses the header, then readContents dispatches block by block. A
 * graphic control extension sets dispose, transparency and delay for the next image only.
 * readImage decodes the pixels, compose paints them onto the shared canvas using the previous
 * frame's saved values, and the frame is linked onto the chain. After read, getImage, getDelay and
 * nextBitmap walk that chain, with current as the cursor.
 */
package cyteTec;

import java.io.IOException;
import java.io.InputStream;

import android.graphics.Bitmap;

/**
 * Decodes a GIF (87a/89a) into its frames: LZW image data, local or global colour tables, interlaced rows,
 * and each frame composed over the previous ones by their disposal and transparent index, into a chain of
 * GifFrame of the logical screen's size.
 */
public class GifOpenHelper {
	/** read() results. */
	public static final int STATUS_OK = 0;
	public static final int STATUS_FORMAT_ERROR = 1;
	public static final int STATUS_OPEN_ERROR = 2;
	/**
	 * LZW codes are at most 12 bits wide, so the code table and the output stack have 4096
	 * entries.
	 */
	private static final int MAX_STACK_SIZE = 4096;

	private InputStream in;
	private int status;
	private int width, height;
	private int[] gct, act;
	private int bgColor, lastBgColor;
	/**
	 * ix..ih give the current image's rectangle on the screen. lix..lih keep the previous one for
	 * disposal 2.
	 */
	private int ix, iy, iw, ih, lix, liy, liw, lih;
	private boolean interlace;
	private int dispose, lastDispose;
	private boolean transparency, lastTransparency;
	private int transIndex, delay;
	/** The logical screen as composed so far, and its copy for disposal 3 (restore to previous). */
	private int[] canvas, saved;
	/**
	 * A data sub-block holds at most 255 bytes after its length byte.
	 */
	private byte[] block = new byte[256];
	private int blockSize;
	private short[] prefix;
	private byte[] suffix, pixelStack, pixels;
	private GifFrame first;
	private GifFrame current;
	private int frameCount;

	/** Reads the whole GIF from the stream (which stays open); STATUS_OK when it could be read. */
	public int read(InputStream is) {
		// Chain and per-frame state are reset so that one helper can read another GIF.
		first = current = null;
		frameCount = 0;
		status = STATUS_OK;
		gct = null;
		dispose = lastDispose = 0;
		transparency = lastTransparency = false;
		delay = 0;
		in = is;
		if (in == null) {
			status = STATUS_OPEN_ERROR;
			return status;
		}
		readHeader();
		if (status == STATUS_OK) {
			readContents();
			// A GIF whose header reads but holds no image is reported as a format error.
			if (frameCount == 0) {
				status = STATUS_FORMAT_ERROR;
			}
		}
		// The cursor goes back to frame 0 so that the first nextBitmap returns frame 1.
		current = first;
		return status;
	}

	/** The first frame, or null when nothing was read. */
	public Bitmap getImage() {
		return first == null ? null : first.image;
	}

	public int getFrameCount() {
		return frameCount;
	}

	/** Delay of frame n in milliseconds. */
	public int getDelay(int n) {
		GifFrame frame = first;
		for (int i = 0; frame != null && i < n; i++) {
			frame = frame.nextFrame;
		}
		return frame == null ? 0 : frame.delay;
	}

	/** The frame after the one last returned (after getImage: frame 1), from the first again past the last. */
	public Bitmap nextBitmap() {
		if (current == null) {
			return null;
		}
		// Past the last frame, the cursor wraps to the first, so playback loops.
		current = current.nextFrame == null ? first : current.nextFrame;
		return current.image;
	}

	private void readHeader() {
		String id = "";
		// The six bytes are the signature and the version, but only the "GIF" part is checked.
		for (int i = 0; i < 6; i++) {
			id += (char) read();
		}
		if (!id.startsWith("GIF")) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		// The canvas takes the logical screen size from the header, and every frame bitmap has
		// this size.
		width = readShort();
		height = readShort();
		int packed = read();
		int bgIndex = read();
		read(); // pixel aspect ratio
		canvas = new int[width * height];
		if ((packed & 0x80) != 0) {
			// The colour table size is 2 << n: a field of 0 gives 2 colours and 7 gives 256.
			gct = readColorTable(2 << (packed & 7));
			if (gct != null && bgIndex < gct.length) {
				bgColor = gct[bgIndex];
			}
		}
	}

	private void readContents() {
		while (status == STATUS_OK) {
			// 0x2C starts an image, 0x21 an extension (0xF9 being graphic control), and 0x3B or
			// end of stream ends reading. Zero bytes are passed over and any other byte is a
			// format error.
			int code = read();
			if (code == 0x2C) {
				readImage();
			} else if (code == 0x21) {
				if (read() == 0xF9) {
					readGraphicControlExt();
				} else {
					skip();
				}
			} else if (code == 0x3B || code == -1) {
				return;
			} else if (code != 0) {
				status = STATUS_FORMAT_ERROR;
			}
		}
	}

	private void readGraphicControlExt() {
		read(); // block size
		int packed = read();
		// The disposal method is held in bits 2 to 4 and the transparency flag in bit 0. The delay
		// is given in hundredths of a second: 5 gives 50 ms.
		dispose = (packed & 0x1c) >> 2;
		transparency = (packed & 1) != 0;
		delay = readShort() * 10;
		transIndex = read();
		read(); // block terminator
	}

	private void readImage() {
		ix = readShort();
		iy = readShort();
		iw = readShort();
		ih = readShort();
		int packed = read();
		interlace = (packed & 0x40) != 0;
		// A local colour table overrides the global one. An image with neither is a format error.
		act = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : gct;
		if (act == null) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		decodeImageData();
		// Whatever is left of the image data up to its terminator is consumed, so the next read
		// starts at a block code.
		skip();
		if (status != STATUS_OK) {
			return;
		}
		GifFrame frame = new GifFrame(compose(), delay);
		if (first == null) {
			first = frame;
		} else {
			current.nextFrame = frame;
		}
		current = frame;
		frameCount++;
		// This frame's disposal, transparency and rectangle are kept for the next compose. The
		// control values are then reset so that a frame without its own extension gets defaults.
		lastDispose = dispose;
		lastTransparency = transparency;
		lastBgColor = bgColor;
		lix = ix;
		liy = iy;
		liw = iw;
		lih = ih;
		dispose = 0;
		transparency = false;
		delay = 0;
	}

	/** Disposes of the previous frame as it asked, then draws this frame's non-transparent pixels. */
	private Bitmap compose() {
		if (lastDispose == 2) {
			// restore to background: transparent where the previous frame had a transparent colour
			int c = lastTransparency ? 0 : lastBgColor;
			// The loops clip to the screen so that a rectangle running past the edge cannot index
			// outside canvas.
			for (int y = liy; y < liy + lih && y < height; y++) {
				for (int x = lix; x < lix + liw && x < width; x++) {
					canvas[y * width + x] = c;
				}
			}
		} else if (lastDispose == 3 && saved != null) {
			System.arraycopy(saved, 0, canvas, 0, canvas.length);
		}
		if (dispose == 3) {
			// The canvas is saved before this frame draws, so that disposal 3 on the next frame
			// restores it as it was beforehand.
			saved = canvas.clone();
		}
		// Interlaced rows come in four passes: every 8th from 0, every 8th from 4, every 4th from
		// 2, then odd rows. With ih = 10 the order is 0,8,4,2,6,1,3,5,7,9.
		int pass = 1, inc = 8, iline = 0;
		for (int i = 0; i < ih; i++) {
			int line = i;
			if (interlace) {
				if (iline >= ih) {
					pass++;
					iline = pass == 2 ? 4 : pass == 3 ? 2 : 1;
					inc = pass == 2 ? 8 : pass == 3 ? 4 : 2;
				}
				line = iline;
				iline += inc;
			}
			line += iy;
			if (line >= height) {
				continue;
			}
			int sx = i * iw;
			for (int x = ix; x < ix + iw; x++, sx++) {
				int index = pixels[sx] & 0xff;
				// A pixel is left untouched when it falls past the right edge, its index is
				// outside the table, or it is the transparent index. Earlier frames show through
				// in those places.
				if (x < width && index < act.length && !(transparency && index == transIndex)) {
					canvas[line * width + x] = act[index];
				}
			}
		}
		// Each frame gets its own Bitmap built from the canvas at this point, while canvas itself
		// keeps being drawn on by later frames.
		return Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888);
	}

	/** The LZW-coded indexes of the frame into pixels (missing ones left 0). */
	private void decodeImageData() {
		int npix = iw * ih;
		// The pixel buffer is shared by frames and only grows, so it may be longer than this frame
		// needs.
		if (pixels == null || pixels.length < npix) {
			pixels = new byte[npix];
		}
		if (prefix == null) {
			prefix = new short[MAX_STACK_SIZE];
			suffix = new byte[MAX_STACK_SIZE];
			pixelStack = new byte[MAX_STACK_SIZE + 1];
		}
		int dataSize = read();
		// The clear code is 2^dataSize. With dataSize 8, clear is 256, end is 257, the first free
		// entry is 258, and codes start 9 bits wide.
		int clear = 1 << dataSize;
		int endOfInformation = clear + 1;
		int available = clear + 2;
		int oldCode = -1;
		int codeSize = dataSize + 1;
		int codeMask = (1 << codeSize) - 1;
		for (int code = 0; code < clear; code++) {
			prefix[code] = 0;
			suffix[code] = (byte) code;
		}
		int datum = 0, bits = 0, count = 0, first = 0, top = 0, pi = 0, bi = 0;
		for (int i = 0; i < npix;) {
			if (top == 0) {
				if (bits < codeSize) {
					if (count == 0) {
						count = readBlock();
						if (count <= 0) {
							break;
						}
						bi = 0;
					}
					// Bytes are added above the bits already held, so codes are taken
					// least-significant-bit first.
					datum += (block[bi] & 0xff) << bits;
					bits += 8;
					bi++;
					count--;
					continue;
				}
				int code = datum & codeMask;
				datum >>= codeSize;
				bits -= codeSize;
				// A code past the next free entry cannot be decoded. Decoding stops there and the
				// rest is zero-filled.
				if (code > available || code == endOfInformation) {
					break;
				}
				if (code == clear) {
					codeSize = dataSize + 1;
					codeMask = (1 << codeSize) - 1;
					available = clear + 2;
					oldCode = -1;
					continue;
				}
				// The first code after a clear is a single root index, so it is output as it is
				// and becomes the previous code.
				if (oldCode == -1) {
					pixelStack[top++] = suffix[code];
					oldCode = code;
					first = code;
					continue;
				}
				int inCode = code;
				// A code equal to the next free entry is not in the table yet. Its string is the
				// previous string followed by that string's first index.
				if (code == available) {
					pixelStack[top++] = (byte) first;
					code = oldCode;
				}
				// The chain is walked back to its root, pushing indexes in reverse. The pops below
				// emit them in the right order.
				while (code > clear) {
					pixelStack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xff;
				// A full table ends decoding of this frame.
				if (available >= MAX_STACK_SIZE) {
					break;
				}
				pixelStack[top++] = (byte) first;
				prefix[available] = (short) oldCode;
				suffix[available] = (byte) first;
				available++;
				// The code width grows when the table reaches a power of two. At 9 bits the mask
				// is 511, and with available 512 it becomes 10 bits, mask 1023.
				if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
					codeSize++;
					codeMask += available;
				}
				oldCode = inCode;
			}
			// One index is popped per pass, so a long string is emitted over several loop turns
			// before the next code is read.
			top--;
			pixels[pi++] = pixelStack[top];
			i++;
		}
		// Pixels that were never decoded are set to index 0.
		for (int i = pi; i < npix; i++) {
			pixels[i] = 0;
		}
	}

	private int[] readColorTable(int ncolors) {
		byte[] c = new byte[3 * ncolors];
		if (readFully(c) < c.length) {
			status = STATUS_FORMAT_ERROR;
			return null;
		}
		int[] tab = new int[ncolors];
		for (int i = 0, j = 0; i < ncolors; i++, j += 3) {
			// Each RGB triple becomes an opaque ARGB colour.
			tab[i] = 0xff000000 | ((c[j] & 0xff) << 16) | ((c[j + 1] & 0xff) << 8) | (c[j + 2] & 0xff);
		}
		return tab;
	}

	/** One data sub-block into block; its size (0 = terminator). */
	private int readBlock() {
		blockSize = read();
		// A short read of a sub-block is a format error, but the size byte is still returned.
		if (blockSize > 0 && readFully(block, blockSize) < blockSize) {
			status = STATUS_FORMAT_ERROR;
		}
		return blockSize;
	}

	/** Skips sub-blocks up to the terminator. */
	private void skip() {
		do {
			// Sub-blocks are read until the zero-length terminator, an end of stream, or an error.
			readBlock();
		} while (blockSize > 0 && status == STATUS_OK);
	}

	private int readFully(byte[] b) {
		return readFully(b, b.length);
	}

	private int readFully(byte[] b, int len) {
		int n = 0;
		try {
			while (n < len) {
				int count = in.read(b, n, len - n);
				// Stops at end of stream, so the count can be less than len and callers treat that
				// as a short read.
				if (count == -1) {
					break;
				}
				n += count;
			}
		} catch (IOException e) {
			status = STATUS_FORMAT_ERROR;
		}
		return n;
	}

	private int read() {
		try {
			return in.read();
		} catch (IOException e) {
			// A failed read flags a format error and returns -1, which the block readers then
			// treat as end of data.
			status = STATUS_FORMAT_ERROR;
			return -1;
		}
	}

	private int readShort() {
		// Values are little-endian: the bytes 0x40, 0x01 give 320.
		return read() | (read() << 8);
	}
}
