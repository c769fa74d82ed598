/*
 * Forwards popup menu item clicks to the game's options-menu handler, so popup and options menu
 * items share one handler and its consumed result.
 */
package com.application.game.briscola;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class BriscolaMenuItemListener implements PopupMenu.OnMenuItemClickListener
{
    final Briscola briscola;
    
    BriscolaMenuItemListener(Briscola briscola)
    {
        this.briscola = briscola;
    }
    
    @Override
    public final boolean onMenuItemClick(MenuItem menuItem)
    {
        return this.briscola.onOptionsItemSelected(menuItem);
    }
}
