/*
 * Starts the game activity in start mode 2 with a fixed address string so that it hosts a
 * Bluetooth match, and lets no second device connect. The test waits for the host's listening
 * server socket, then advances main-looper time until the host gives up. The service must be back
 * in STATE_NONE with the connection error dialog showing, and confirming that dialog must finish
 * the game with RESULT_OK.
 */
package com.application.game.briscola;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import unnamed.BluetoothService;
import unnamed.PrefKeys;

/** The game screen hosting a Bluetooth match that nobody joins (two-device play: MultiplayerTest). */
@RunWith(RobolectricTestRunner.class)
public class BriscolaBluetoothTest {

    @Before
    public void setUp() throws Exception {
        // Points BriscolaApp's static instance at this test's application; otherwise a singleton
        // set by an earlier test in the same JVM would point at another application.
        Field f = BriscolaApp.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, RuntimeEnvironment.getApplication());
        // The shadow adapter reports Bluetooth enabled for every test here.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @Test
    public void hostThatNobodyJoinsReportsTheFailureAndReturns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, Briscola.class).putExtra(app.getPackageName() + ".game_start_mode", 2)
                .putExtra(PrefKeys.DEVICE_ADDRESS_KEY, "##@myself@##");
        Briscola b = Robolectric.buildActivity(Briscola.class, intent).setup().get();
        // Polls up to 300 times, sleeping 10 ms and running main-looper work each time, because
        // the socket appears from another thread; about three seconds at most.
        for (int i = 0; i < 300 && (b.btService == null || b.btService.serverSocket == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("the host listens", b.btService.serverSocket);
        assertTrue(b.progressDialog.isShowing());
        // 41 seconds of looper time is enough for the unanswered host to give up, after which the
        // service state must be STATE_NONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        assertEquals(BluetoothService.STATE_NONE, b.btService.getState());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(b.getString(R.string.bt_connection_error), shadowOf(dialog).getMessage().toString());
        // The positive button's click is handled once the looper runs, and the game must then
        // finish with RESULT_OK.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(b.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
    }
}
