package com.application.game.briscola;

import android.view.ViewGroup;

import unnamed.CompletionCallback;

final class BriscolaClearRemoteTimerCallback7 implements CompletionCallback
{
    final Briscola briscola;
            
    BriscolaClearRemoteTimerCallback7(Briscola briscola)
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
