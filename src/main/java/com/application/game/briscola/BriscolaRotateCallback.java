/*
 * Completion step of the deck rotation. When it ends, the deck view becomes visible again and
 * shows the card-back resource chosen by the game, and the trump card view becomes visible too.
 */
package com.application.game.briscola;

import android.view.View;

import com.application.game.briscola.core.CardView;

import unnamed.CompletionCallback;

final class BriscolaRotateCallback implements CompletionCallback
{
    final Briscola briscola;
    final CardView deckView;
    final CardView trumpView;
        
    BriscolaRotateCallback(Briscola briscola, CardView imageView, CardView imageView2)
    {
        this.briscola = briscola;
        this.deckView = imageView;
        this.trumpView = imageView2;
    }
    
    @Override
    public final void onComplete()
    {
        String.format("rotateView::imgMazzo: %s", this.deckView);
        this.deckView.setVisibility(View.VISIBLE);
        this.deckView.setImageDrawable(this.briscola.getResources().getDrawable(briscola.cardBackRes));
        this.trumpView.setVisibility(View.VISIBLE);
    }
}
