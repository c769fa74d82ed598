/*
 * Dispatcher for game events posted as bundles, where the WORKER_THREAD_NOTIFY string names the
 * step. Each key maps to one method on the game screen. The steps are: starting the game, setting
 * up the multiplayer timer image, following up a user or PC play, clearing or analysing the table,
 * and loading ads. The remaining step drives the first turn after the who-starts animation and the
 * deal.
 */
package com.application.game.briscola;

import android.os.Handler;
import android.os.Message;

import unnamed.BriscolaGame;

final class BriscolaMessageHandler extends Handler
{
    final Briscola briscola;

    BriscolaMessageHandler(Briscola briscola)
    {
        super();
        this.briscola = briscola;
    }

    @Override
    public final void handleMessage(Message message)
    {
        // Messages that arrive after the activity has lost its context are dropped.
        if (briscola.getBaseContext() == null)
        {
            return;
        }

        String where = message.getData().getString("WORKER_THREAD_NOTIFY");
        String.format("Main::Handler s=[%s]", where);

        if (where.equals("T_MSG_SCORE_SENT"))
        {
        }
        else
        if (where.equals("T_MSG_START_GAME"))
        {
            briscola.startGame();
        }
        else
        if (where.equals("T_MSG_SETUP_MP_IMAGE"))
        {
            briscola.setupMpTimerImage();
        }
        else
        if (where.equals("T_MSG_POST_GIOCATA_USER"))
        {
            briscola.postPlay(0);
        }
        else
        if (where.equals("T_MSG_POST_GIOCATA_PC"))
        {
            briscola.postPlay(1);
        }
        else
        if (where.equals("T_MSG_CLEARTABLE"))
        {
            briscola.clearTable();
        }
        else
        if (where.equals("T_MSG_ANALIZZATAVOLO"))
        {
            briscola.analyzeTable();
        }
        else
        if (where.equals("T_MSG_PLAY_ANIMATION_SCORE"))
        {
        }
        else
        if (where.equals("T_MSG_WHOSTARTS_ANIMATION_BEGIN"))
        {
            // Autoplay loads no ads.
            if (!briscola.game.autoPlay)
            {
                briscola.loadAds();
            }
        }
        else
        if (where.equals("T_MSG_WHOSTARTS_ANIMATION_END"))
        {
            new StringBuilder("handleMessage::  T_MSG_WHOSTARTS_ANIMATION_END --- ").append(briscola.game);

            // The epoch check is scheduled only in the first round.
            if (briscola.game.roundCount == 1)
            {
                briscola.scheduleEpocCheck();
            }

            // The PC's play is requested after a delay only in start mode 0 with the PC to move;
            // for example, animationScale 1.5 gives 1.5 * 700 = 1050 ms.
            if (briscola.gameStartMode == 0)
            {
                if (briscola.game.currentTurn == BriscolaGame.Seat.PC)
                {
                    if (briscola.uiHandler != null)
                    {
                        briscola.uiHandler.postDelayed(new BriscolaMessageHandlerRunnable(this), (int)(briscola.animationScale * 700.0F));
                    }
                }
            }
            // In autoplay, the user's turn is scheduled to play automatically.
            if (briscola.game.autoPlay && briscola.game.currentTurn == BriscolaGame.Seat.USER) briscola.scheduleAutoPlay();
        }
        else
        if (where.equals("T_MSG_PLAY_ANIMATION_DAICARTE_END"))
        {
            if (briscola.game == null)
            {
                String.format("handleMessage: WARN: p is null");
            }
            else
            if (briscola.game.getCardsLeft() == 34)
            {
                briscola.notifyWhoStarts((int)(briscola.animationScale * 700.0F), (int)(100.0F * briscola.animationScale));
            }
        }
    }
}
