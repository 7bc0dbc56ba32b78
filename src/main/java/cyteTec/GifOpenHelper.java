package cyteTec;

import java.io.InputStream;

import android.graphics.Bitmap;

/** Decodes a GIF into its frames. */
public class GifOpenHelper {
	private GifFrame first;
	private GifFrame current;
	private int frameCount;

	public int read(InputStream is) {
		return 0;
	}

	public Bitmap getImage() {
		return first == null ? null : first.image;
	}

	public int getFrameCount() {
		return frameCount;
	}

	public int getDelay(int n) {
		GifFrame frame = first;
		for (int i = 0; frame != null && i < n; i++) {
			frame = frame.nextFrame;
		}
		return frame == null ? 0 : frame.delay;
	}

	public Bitmap nextBitmap() {
		current = current == null || current.nextFrame == null ? first : current.nextFrame;
		return current == null ? null : current.image;
	}
}
