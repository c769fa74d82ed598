/*
 * Click handler that opens the game's popup menu only when the debug flag is set; otherwise the
 * click does nothing.
 */
package com.application.game.briscola;

import android.view.View;

import unnamed.DebugFlags;

final class BriscolaDebugClickListener implements View.OnClickListener
{
    final Briscola briscola;
    
    BriscolaDebugClickListener(Briscola briscola)
    {
        this.briscola = briscola;
    }
    
    @Override
    public final void onClick(View view)
    {
        if (DebugFlags.isDebug())
        {
            this.briscola.showPopupMenu(view);
        }
    }
}
