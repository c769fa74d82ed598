/*
 * Listener for fade-outs: the view is made VISIBLE when the animation starts, and when it ends it
 * gets the stored end visibility (always INVISIBLE) and its animation is cleared, dropping any
 * kept fill.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

final class FadeOutListener implements Animation.AnimationListener {

    final View view;
    final int endVisibility;

    FadeOutListener(View v) {
        view = v;
        endVisibility = View.INVISIBLE;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setVisibility(endVisibility);
        view.clearAnimation();
    }
}
