package unnamed;

import android.view.View;
import android.view.animation.Animation;

final class FadeInListener implements Animation.AnimationListener {

    final View view;
    final int startVisibility;

    /**
     * startVisibility is applied at start; the view becomes VISIBLE only when the fade ends.
     */
    FadeInListener(View v) {
        view = v;
        startVisibility = View.INVISIBLE;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        view.setVisibility(startVisibility);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setVisibility(View.VISIBLE);
        view.clearAnimation();
    }
}
