/*
 * Extends TabHost so that switching tabs can animate. setCurrentTab plays an out animation on the
 * old content, switches, then plays an in animation on the new content, with the direction chosen
 * by whether the index grows. Animation stays off until setOpenAnimation(true).
 */
package cyteTec;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;

import com.elmelin.R;

/** A TabHost that slides the tab content in and out when the open animation is on. */
public class AnimationTabHost extends TabHost {
	private boolean openAnimation;

	public AnimationTabHost(Context context) {
		super(context);
	}

	public AnimationTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOpenAnimation(boolean openAnimation) {
		this.openAnimation = openAnimation;
	}

	public int getTabCount() {
		return getTabWidget().getTabCount();
	}

	@Override
	public void setCurrentTab(int index) {
		int old = getCurrentTab();
		// A negative old index means no tab is current yet, as during setup, and selecting the
		// current tab again does not animate either.
		boolean animate = openAnimation && old >= 0 && old != index;
		if (animate) {
			// Moving to a higher index slides left, a lower one slides right.
			slide(index > old ? R.anim.slide_left_out : R.anim.slide_right_out);
		}
		super.setCurrentTab(index);
		if (animate) {
			slide(index > old ? R.anim.slide_left_in : R.anim.slide_right_in);
		}
	}

	/** Animates the content of the current tab, if it has any yet. */
	private void slide(int anim) {
		View view = getCurrentView();
		if (view != null) {
			view.startAnimation(AnimationUtils.loadAnimation(getContext(), anim));
		}
	}
}
