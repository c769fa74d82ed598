package com.application.game.briscola;

import android.view.View;

final class BriscolaLastHandCloseListener implements View.OnClickListener
{
    final Briscola briscola;
    final View view;
    
    BriscolaLastHandCloseListener(Briscola briscola, View view)
    {
        this.briscola = briscola;
        this.view = view;
    }
    
    @Override
    public final void onClick(View view)
    {
        new StringBuilder("ShowLastHand: close --- ").append(this.view.getVisibility());
        // INVISIBLE, not GONE, so the panel keeps its layout space while hidden.
        this.view.setVisibility(View.INVISIBLE);
    }
}
