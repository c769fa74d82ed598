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
        // 4 is View.INVISIBLE, so the panel keeps its layout space while hidden.
        this.view.setVisibility(4);
    }
}
