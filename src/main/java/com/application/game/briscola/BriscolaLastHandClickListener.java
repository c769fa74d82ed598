/*
 * Click handler that asks the game screen to show the last hand played, and it keeps no state
 * besides the game reference.
 */
package com.application.game.briscola;

import android.view.View;

final class BriscolaLastHandClickListener implements View.OnClickListener
{
    final Briscola briscola;
    
    BriscolaLastHandClickListener(Briscola briscola)
    {
        this.briscola = briscola;
    }
    
    @Override
    public final void onClick(View view)
    {
        this.briscola.showLastHand();
    }
}
