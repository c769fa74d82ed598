/*
 * Completion callback bound to one Briscola screen. When called, it removes every child of that
 * screen's mp_remote_timer_panel view, which the cast requires to be a ViewGroup.
 */
package com.application.game.briscola;

import android.view.ViewGroup;

import unnamed.CompletionCallback;

final class BriscolaClearRemoteTimerCallback implements CompletionCallback
{
    final Briscola briscola;
            
    BriscolaClearRemoteTimerCallback(Briscola briscola)
    {
        this.briscola = briscola;
    }
    
    /**
     * Empties the multiplayer remote timer panel when the operation completes.
     */
    @Override
    public final void onComplete()
    {
        ((ViewGroup) this.briscola.findViewById(R.id.mp_remote_timer_panel)).removeAllViews();
    }
}
