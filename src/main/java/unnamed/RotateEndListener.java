/*
 * Completion hook for rotateView: when the rotation ends, it posts the CompletionCallback to the
 * view's handler, so the callback runs on a later loop turn instead of inside the animation
 * callback.
 */
package unnamed;

import android.view.animation.Animation;
import android.widget.ImageView;

final class RotateEndListener implements Animation.AnimationListener {
    final ImageView view;
    final CompletionCallback callback;

    RotateEndListener(ImageView v, CompletionCallback cb) {
        view = v;
        callback = cb;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {

        String.format("rotateView: onAnimationEnd");

        // The view must be attached to a window, because getHandler() returns null otherwise.
        view.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onComplete();
            }
        });
    }
}
