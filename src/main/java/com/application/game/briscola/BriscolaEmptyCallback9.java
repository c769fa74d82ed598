package com.application.game.briscola;

import unnamed.CompletionCallback;

/**
 * No-op completion callback; it holds the Briscola reference without using it.
 */
final class BriscolaEmptyCallback9 implements CompletionCallback
{
    final Briscola briscola;
        
    BriscolaEmptyCallback9(Briscola briscola)
    {
        this.briscola = briscola;
    }
    
    @Override
    public final void onComplete()
    {
    }
}
