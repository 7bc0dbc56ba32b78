package cyteTec;

import android.content.Context;
import android.widget.TextView;

/** Puts a chat text holding [N.gif] emoticon tokens into a TextView. */
public class SetGifText {
	public static void setSpannableText(Context context, TextView textView, String text) {
		textView.setText(text);
	}
}
