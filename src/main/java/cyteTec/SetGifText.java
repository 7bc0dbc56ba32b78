/*
 * Turns each [name.gif] token of a chat text that names a known face into an ImageSpan over an
 * AnimationDrawable built from that GIF's decoded frames, and sets the spanned text on the
 * TextView. It then starts one background thread that steps all faces of this call together.
 * MyStaticVar.totalGif is shared across calls: each decoded face adds one, and once the count
 * reaches 71 every later token is left as plain text.
 */
package cyteTec;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.elmelin.FaceDate;
import com.elmelin.MyStaticVar;

/**
 * Puts a chat text holding [N.gif] emoticon tokens into a TextView: each token of a known face (FaceDate:
 * 0..150, pai, bao) becomes its GIF, animated like GifZoomActivity.showGif while inputting_outputting is
 * false and counted in MyStaticVar.totalGif up to the same cap of 71; other tokens stay text.
 */
public class SetGifText {
	/**
	 * \w excludes '-', so a captured name never parses to a negative id; a digit run too long for
	 * int throws NumberFormatException and is skipped.
	 */
	private static final Pattern TOKEN = Pattern.compile("\\[(\\w+)\\.gif\\]");

	public static void setSpannableText(Context context, final TextView textView, String text) {
		SpannableString ss = new SpannableString(text);
		Integer[] faceIds = new FaceDate().getFaceIds();
		final List<AnimationDrawable> faces = new ArrayList<AnimationDrawable>();
		Matcher m = TOKEN.matcher(text);
		// find runs before the cap check, so reaching 71 ends the loop and leaves this token and
		// all later ones as text.
		while (m.find() && MyStaticVar.totalGif < 71) {
			String name = m.group(1);
			// pai and bao map to 151 and 152; any other name must parse as an int index into
			// faceIds.
			int id = name.equals("pai") ? 151 : name.equals("bao") ? 152 : -1;
			if (id < 0) {
				try {
					id = Integer.parseInt(name);
				} catch (NumberFormatException e) {
					continue;
				}
			}
			if (id >= faceIds.length) {
				continue;
			}
			GifOpenHelper gHelper = new GifOpenHelper();
			gHelper.read(context.getResources().openRawResource(faceIds[id]));
			Bitmap image = gHelper.getImage();
			if (image == null) {
				continue;
			}
			MyStaticVar.totalGif++;
			AnimationDrawable face = new AnimationDrawable();
			face.addFrame(new BitmapDrawable(context.getResources(), image), gHelper.getDelay(0));
			for (int i = 1; i < gHelper.getFrameCount(); i++) {
				face.addFrame(new BitmapDrawable(context.getResources(), gHelper.nextBitmap()), gHelper.getDelay(i));
			}
			// Each side is scaled by 1.37 and capped at 50 px: a 30×30 GIF is drawn 41×41 (30 ×
			// 1.37 = 41.1), a 40×40 one 50×50.
			face.setBounds(0, 0, (int) Math.min(50, image.getWidth() * 1.37), (int) Math.min(50, image.getHeight() * 1.37));
			face.setOneShot(false);
			ss.setSpan(new ImageSpan(face, ImageSpan.ALIGN_BASELINE), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			faces.add(face);
		}
		textView.setText(ss);
		if (faces.isEmpty()) {
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				int frame = 0;
				// Frames are stepped by this thread rather than by AnimationDrawable.start():
				// every 150 ms all faces move one frame, each wrapping by its own frame count. An
				// interrupt ends the thread.
				while (!MyStaticVar.inputting_outputting) {
					frame++;
					for (AnimationDrawable face : faces) {
						face.selectDrawable(frame % face.getNumberOfFrames());
					}
					textView.postInvalidate();
					try {
						Thread.sleep(150);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}).start();
	}
}
