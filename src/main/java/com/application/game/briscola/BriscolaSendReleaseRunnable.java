package com.application.game.briscola;

import unnamed.DeviceUtils;
import unnamed.MessageEncoder;

final class BriscolaSendReleaseRunnable implements Runnable
{
    final Briscola briscola;

    BriscolaSendReleaseRunnable(Briscola briscola)
    {
        this.briscola = briscola;
    }
    
    @Override
    public final void run()
    {
        // Sends this app's version number; the peer parses the text after the prefix into
        // game.peerVersion.
        String text = "CMD:CLIENT_RELEASE:" + DeviceUtils.getAppVersionInt(this.briscola.getBaseContext());
        this.briscola.btService.send(MessageEncoder.encode(text.getBytes()));
    }
}
