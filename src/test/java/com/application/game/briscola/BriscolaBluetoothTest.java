package com.application.game.briscola;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import unnamed.BluetoothService;
import unnamed.Card;
import unnamed.DeviceUtils;
import unnamed.MessageEncoder;
import unnamed.PrefKeys;

/** Two-device play: the game screen against a peer played by the test through Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
public class BriscolaBluetoothTest {
    private static final int[] HAND = {R.id.my_card_01, R.id.my_card_02, R.id.my_card_03};
    private Application app;
    private BluetoothDevice peer;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field f = BriscolaApp.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, app);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        peer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(peer).setName("Peer");
    }

    @After
    public void tearDown() {
        ShadowBluetoothDevice.reset();
    }

    /** Briscola as Main starts it with Multiplayer_Setup's result: mode 2 and the address. */
    private Briscola start(String address) {
        Intent intent = new Intent(app, Briscola.class).putExtra(app.getPackageName() + ".game_start_mode", 2)
                .putExtra(PrefKeys.DEVICE_ADDRESS_KEY, address);
        return Robolectric.buildActivity(Briscola.class, intent).setup().get();
    }

    private static void waitFor(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 300 && !cond.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(cond.call());
    }

    /** The next message the app wrote, once its main thread has written it. */
    private static String read(BluetoothSocket s) throws Exception {
        final DataInputStream in = new DataInputStream(shadowOf(s).getOutputStreamSink());
        waitFor(() -> in.available() > 0);
        return new String(MessageEncoder.decode(in.readUTF()));
    }

    private static void send(BluetoothSocket s, String text) throws Exception {
        DataOutputStream out = new DataOutputStream(shadowOf(s).getInputStreamFeeder());
        out.writeUTF(MessageEncoder.encode(text.getBytes()));
        out.flush();
    }

    /** The peer's card at that hand index leaves the peer's hand (onto the table, or already into the trick). */
    private static void peerPlays(final Briscola b, BluetoothSocket s, final int index) throws Exception {
        final Card card = b.game.players[1].hand.cards.get(index);
        assertTrue(card.isValid());
        send(s, "GDATA:" + index);
        waitFor(() -> b.game.table.cards.get(0) == card || b.game.players[1].hand.cards.get(index) != card);
    }

    @Test
    public void joinerConnectsSendsTheDeckAndExchangesMoves() throws Exception {
        final Briscola b = start("00:11:22:33:44:55");
        waitFor(() -> b.btService != null && b.btService.getState() == BluetoothService.STATE_CONNECTED);
        BluetoothSocket host = peer.createRfcommSocketToServiceRecord(BluetoothService.APP_UUID);

        String cseq = read(host);
        assertTrue(cseq.startsWith("CSEQ:"));
        assertEquals(40, new HashSet<>(Arrays.asList(cseq.substring(5).split(","))).size());
        assertEquals("Peer", b.mpManager.username);
        send(host, "CMD:CLIENT_RELEASE:123");
        waitFor(() -> b.game.pending == 123);

        // the joiner leads: a tap sends the hand index, the host answers
        waitFor(() -> b.findViewById(HAND[0]).getVisibility() == View.VISIBLE && !b.game.players[0].ready.get());
        b.findViewById(HAND[1]).performClick();
        assertEquals("GDATA:1", read(host));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        peerPlays(b, host, 2);

        // the link drops mid-match: the computer takes the peer's seat
        shadowOf(host).getInputStreamFeeder().close();
        waitFor(() -> b.gameStartMode == 0);
        assertEquals(b.getString(R.string.alert_mp_onremotepeertimeout_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void hostListensTakesTheDeckAndAnswersWithItsRelease() throws Exception {
        final Briscola b = start("##@myself@##");
        waitFor(() -> b.btService != null && b.btService.serverSocket != null);
        assertTrue(b.progressDialog.isShowing());
        BluetoothSocket joiner = shadowOf(b.btService.serverSocket).deviceConnected(peer);
        waitFor(() -> b.btService.getState() == BluetoothService.STATE_CONNECTED);

        String seq = "1.1,2.1,3.1,4.1,5.1,6.1,7.1,8.1,9.1,10.1,1.2,2.2,3.2,4.2,5.2,6.2,7.2,8.2,9.2,10.2,"
                + "1.3,2.3,3.3,4.3,5.3,6.3,7.3,8.3,9.3,10.3,1.4,2.4,3.4,4.4,5.4,6.4,7.4,8.4,9.4,10.4";
        send(joiner, "CSEQ:" + seq);
        assertEquals("CMD:CLIENT_RELEASE:" + DeviceUtils.getAppVersionInt(b), read(joiner));
        assertEquals(seq, b.mpManager.cseq);
        // the joiner leads
        waitFor(() -> b.game.players[1].hand.cards.size() == 3 && b.findViewById(HAND[0]).getVisibility() == View.VISIBLE);
        peerPlays(b, joiner, 0);
    }

    @Test
    public void hostThatNobodyJoinsReportsTheFailureAndReturns() throws Exception {
        final Briscola b = start("##@myself@##");
        waitFor(() -> b.btService != null && b.btService.serverSocket != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(b.getString(R.string.bt_connection_error), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(b.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
    }
}
