/*
 * Delayed task posted by BriscolaMessageHandler that asks the game, reached through the handler,
 * to make the PC's play.
 */
package com.application.game.briscola;

final class BriscolaMessageHandlerRunnable implements Runnable
{
    final BriscolaMessageHandler handler;

    BriscolaMessageHandlerRunnable(BriscolaMessageHandler messageHandler)
    {
        this.handler = messageHandler;
    }
    
    @Override
    public final void run()
    {
        handler.briscola.requestPcPlay();
    }
}
