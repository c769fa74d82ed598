/*
 * Starts multiplayer registration. It resets the session's finished flag, stores the current user
 * id, and tells any callback that a connection is under way. It then runs the register task,
 * acquires a wake lock with a 60000 ms timeout, and marks the session as requesting.
 */
package com.application.game.briscola;

import unnamed.DeviceUtils;
import unnamed.MultiplayerSession;
import unnamed.UserInfo;

final class BriscolaRegisterRunnable implements Runnable
{
    final Briscola briscola;

    BriscolaRegisterRunnable(Briscola briscola)
    {
        this.briscola = briscola;
    }
    
    @Override
    public final void run()
    {
        final MultiplayerSession session = briscola.mpManager;
        String userId = UserInfo.getInstance(briscola.getBaseContext()).getUserId();
        session.finished = false;
        session.userId = userId;

        if (session.callback != null)
        {
            session.callback.onConnecting();
        }

        String.format("Register::user_id=%s, opponent=%s, m_fb_my_id=", userId, session.fbOpponentId, session.fbMyId);
        session.new RegisterTask().execute(new Void[0]);
        DeviceUtils.acquireWakeLock(session.context, session.context.getPackageName() + "::" + session.getClass().getSimpleName(), 60000L);
        session.requesting = true;
    }
}
