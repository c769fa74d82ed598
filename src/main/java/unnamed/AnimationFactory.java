package unnamed;

import android.graphics.Point;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

public final class AnimationFactory {
	/**
	 * Slides the view from an offset of (start - target) px back to its own position,
	 * decelerating. For example, start (300,200) and target (100,50) start 200 px right and 150 px
	 * down.
	 */
	public static Animation createAnimation(long duration, Point start, Point target) {
		int startX = start.x - target.x;
		int startY = start.y - target.y;

		AnimationSet animationSet = new AnimationSet(false);

		TranslateAnimation translateAnimation =
				new TranslateAnimation(
						TranslateAnimation.ABSOLUTE, startX,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.ABSOLUTE, startY,
						TranslateAnimation.RELATIVE_TO_SELF, 0);

		long offset = 0;
		translateAnimation.setDuration(duration);
		translateAnimation.setStartOffset(offset);
		translateAnimation.setInterpolator(new DecelerateInterpolator());
		animationSet.addAnimation(translateAnimation);
		// Without fill-after, the view shows at its layout position once the animation ends.
		animationSet.setFillAfter(false);
		return animationSet;
	}
}
