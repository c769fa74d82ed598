/*
 * Handles Bluetooth service events for a two-device match. Incoming messages are decoded to text
 * and dispatched by prefix. A sequence announcement sets the multiplayer sequence and triggers the
 * handshake and the game-data request. A release command stores the peer's version number, and
 * game data is passed to the game. Connection events dismiss the progress dialog, start a match,
 * reconnect or report a failure.
 */
package com.application.game.briscola;

import unnamed.BluetoothService;
import unnamed.BriscolaGame;
import unnamed.DebugFlags;
import unnamed.DeviceUtils;
import unnamed.MessageEncoder;
import unnamed.PrefKeys;
import unnamed.UserInfo;

final class BriscolaBluetoothListener implements BluetoothService.Listener
{
    final Briscola briscola;
    
    BriscolaBluetoothListener(Briscola briscola)
    {
        this.briscola = briscola;
    }
    
    @Override
    public final void onMessage(String encoded)
    {
        // If decoding throws, s stays empty and matches no prefix, so the message is ignored.
        String s = "";

        try
        {
            final byte[] buf = MessageEncoder.decode(encoded);
            s = new String(buf, 0, buf.length);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (s.startsWith("CSEQ:"))
        {
            String seq = s.substring(5);
            briscola.mpManager.cseq = seq;

            // When no session id is set yet, it is derived from the user id; for example, user id
            // 42 gives session id -42.
            if (briscola.mpManager.sessionId.equals(""))
            {
                briscola.mpManager.setSessionId("-" + UserInfo.getInstance(briscola.getBaseContext()).getUserId());
            }

            briscola.sendHandshake();
            briscola.requestGameData();
        }
        else
        if (s.startsWith("CMD:CLIENT_RELEASE:"))
        {
            // 19 is the length of CMD:CLIENT_RELEASE:, so n is the text after that prefix; a
            // non-numeric n leaves peerVersion unchanged.
            String n = s.substring(19);
            BriscolaGame game = briscola.game;

            try
            {
                game.peerVersion = Integer.parseInt(n);
            }
            catch (Exception e)
            {
                if (DebugFlags.isDebug())
                {
                    e.printStackTrace();
                }
            }
        }
        else
        if (s.startsWith("GDATA:"))
        {
            // The text after the six-character GDATA: prefix is the card index handed to the game.
            String cardIndex = s.substring(6);
            briscola.onRemotePeerData(cardIndex);
        }
    }
    
    @Override
    public final void onDisconnected()
    {
        String.format("mBluetoothHandler: MESSAGE_ONDISCONNECTED  is_game_finished=%s", this.briscola.game.isMatchFinished());

        // A disconnect after the match has finished is ignored; only a disconnect during a match
        // is handled.
        if (!this.briscola.game.isMatchFinished())
        {
            this.briscola.handleDisconnect();
        }
    }
    
    @Override
    public final void onConnectionFailed()
    {
        // The failure alert is shown only while a progress dialog exists.
        if (this.briscola.progressDialog != null)
        {
            this.briscola.dialogHelper.show("OnBtConnectionFailed", this.briscola.getResources().getDrawable(DeviceUtils.getAppIconRes(this.briscola.getBaseContext())), this.briscola.getString(R.string.app_name), this.briscola.getString(R.string.bt_connection_error), this.briscola.getString(R.string.close_text_button));
        }

        if (this.briscola.progressDialog != null)
        {
            this.briscola.progressDialog.dismiss();
        }
    }
    
    @Override
    public final void onReady()
    {
        this.briscola.restartBluetooth();
    }

    @Override
    public final void onConnected()
    {
        String s = briscola.getIntent().getStringExtra(PrefKeys.DEVICE_ADDRESS_KEY);

        String.format("mBluetoothHandler: onConnected: [%s] %s", this.briscola.btService.deviceName, s);

        if (this.briscola.progressDialog != null)
        {
            this.briscola.progressDialog.dismiss();
        }

        this.briscola.mpManager.username = this.briscola.btService.deviceName;
        // An empty address starts nothing, the myself marker also starts nothing, and any other
        // address starts a Bluetooth match.
        if (s.equals(""))
        {
            // no connection mode: nothing to start
        }
        else if (!s.equals("##@myself@##"))
        {
            this.briscola.startBluetoothMatch();
        }
    }
    
    @Override
    public final void onReconnect()
    {
        // The address is cleared first, so a later onConnected takes the empty-address branch and
        // starts no match.
        this.briscola.getIntent().putExtra(PrefKeys.DEVICE_ADDRESS_KEY, "");
        this.briscola.reconnect();
    }
}
