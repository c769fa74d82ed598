/*
 * Completion callback for calls that require one where nothing should happen on completion.
 */
package com.application.game.briscola;

import unnamed.CompletionCallback;

/**
 * No-op completion callback; it holds the Briscola reference without using it.
 */
final class BriscolaEmptyCallback implements CompletionCallback
{
    final Briscola briscola;

    BriscolaEmptyCallback(Briscola briscola)
    {
        this.briscola = briscola;
    }

    @Override
    public final void onComplete()
    {
    }
}
