/*
 * Brackets the who-starts animation with messages to the game's UI handler: the begin message may
 * load ads and the end message starts the first turn. The indicator image is shown when the
 * animation starts and removed from layout with GONE when it ends.
 */
package com.application.game.briscola;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import unnamed.DeviceUtils;

final class BriscolaAnimationEndListener implements Animation.AnimationListener
{
    final Briscola briscola;
    final ImageView imageView;
    
    BriscolaAnimationEndListener(Briscola briscola, ImageView imageView)
    {
        this.briscola = briscola;
        this.imageView = imageView;
    }
    
    @Override
    public final void onAnimationEnd(Animation animation)
    {
        DeviceUtils.sendBundleMessage(this.briscola.uiHandler, "T_MSG_WHOSTARTS_ANIMATION_END");
        this.imageView.setVisibility(View.GONE);
    }
    
    @Override
    public final void onAnimationRepeat(Animation animation)
    {
    }
    
    @Override
    public final void onAnimationStart(Animation animation)
    {
        DeviceUtils.sendBundleMessage(this.briscola.uiHandler, "T_MSG_WHOSTARTS_ANIMATION_BEGIN");
        this.imageView.setVisibility(View.VISIBLE);
    }
}
