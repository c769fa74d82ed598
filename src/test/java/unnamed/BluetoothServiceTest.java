/*
 * Runs BluetoothService over Robolectric's Bluetooth shadows, first as host, then as joiner. The
 * Events listener records what the service reports, and waitFor polls those flags while pumping
 * the main looper. exchange() checks both directions on one socket. The service's writes are read
 * back from the shadow socket's output as DataOutputStream UTF frames. Frames fed all at once into
 * its input must reach the listener one message at a time and in order. The shadow devices are
 * reset after the test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Bluetooth link on Robolectric's Bluetooth shadows: host listens, joiner connects. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BluetoothServiceTest {

    /**
     * Records only what the test checks: received messages in order, and whether the service
     * connected or disconnected. The other callbacks are ignored.
     */
    static class Events implements BluetoothService.Listener {
        final List<String> messages = new ArrayList<>();
        boolean connected, disconnected;
        @Override public void onMessage(String encoded) { messages.add(encoded); }
        @Override public void onDisconnected() { disconnected = true; }
        @Override public void onConnectionFailed() { }
        @Override public void onReady() { }
        @Override public void onConnected() { connected = true; }
        @Override public void onReconnect() { }
    }

    private static String enc(String text) {
        return MessageEncoder.encode(text.getBytes());
    }

    /**
     * Polls up to 500 times 10 ms (5 s), idling the main looper each round because listener
     * callbacks may be posted there. The final assert fails the test if the condition never held.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 500 && !cond.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(cond.call());
    }

    private BluetoothDevice peer() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The default adapter is enabled first so the service can listen and connect.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice peer = adapter.getRemoteDevice("00:11:22:33:44:55");
        // The host reports this name as deviceName once the peer connects.
        shadowOf(peer).setName("Peer");
        return peer;
    }

    /** The service's writes read back one by one; the peer's writes, sent in one piece, arrive one by one. */
    private static void exchange(BluetoothService service, Events events, BluetoothSocket peerSocket,
                                 List<String> out, List<String> in) throws Exception {
        for (String m : out) service.write(m);
        DataInputStream sink = new DataInputStream(shadowOf(peerSocket).getOutputStreamSink());
        // Each service write must be exactly one writeUTF frame (2-byte length, then the bytes),
        // or readUTF would read the wrong boundaries.
        for (String m : out) assertEquals(m, sink.readUTF());

        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(joined);
        for (String m : in) d.writeUTF(m);
        // All frames go in as one byte array, so the service has to split them by their length
        // prefixes rather than by read calls.
        shadowOf(peerSocket).getInputStreamFeeder().write(joined.toByteArray());
        shadowOf(peerSocket).getInputStreamFeeder().flush();
        waitFor(() -> events.messages.size() == in.size());
        assertEquals(in, events.messages);
    }

    @After
    public void tearDown() {
        ShadowBluetoothDevice.reset();
    }

    @Test
    public void hostAndJoinerCarryTheThreeMessagesFramed() throws Exception {
        BluetoothDevice peer = peer();
        String cseq = enc("CSEQ:1.1,2.1,3.1,4.1,5.1,6.1,7.1,8.1,9.1,10.1,1.2,2.2,3.2,4.2,5.2,6.2,7.2,8.2,9.2,10.2,"
                + "1.3,2.3,3.3,4.3,5.3,6.3,7.3,8.3,9.3,10.3,1.4,2.4,3.4,4.4,5.4,6.4,7.4,8.4,9.4,10.4");
        String release = enc("CMD:CLIENT_RELEASE:7");

        // host: listens, the joiner's device comes in
        final BluetoothService host = new BluetoothService();
        final Events hostEvents = new Events();
        host.eventHandler = hostEvents;
        host.start();
        // deviceConnected needs the server socket to exist, so the test waits until the service
        // has opened it and is listening.
        waitFor(() -> host.serverSocket != null && host.getState() == BluetoothService.STATE_LISTEN);
        // The socket the host accepts: its output sink shows what the host wrote, and its input
        // feeder is what the host reads.
        BluetoothSocket toJoiner = shadowOf(host.serverSocket).deviceConnected(peer);
        waitFor(() -> hostEvents.connected);
        assertEquals(BluetoothService.STATE_CONNECTED, host.getState());
        assertEquals("Peer", host.deviceName);
        exchange(host, hostEvents, toJoiner, Arrays.asList(release, enc("GDATA:2")),
                Arrays.asList(cseq, enc("GDATA:0")));

        // joiner: connects to the host's address
        final BluetoothService joiner = new BluetoothService();
        final Events joinerEvents = new Events();
        joiner.eventHandler = joinerEvents;
        joiner.connect(peer);
        waitFor(() -> joinerEvents.connected);
        // exchange() writes to and reads from this socket, so it has to be the one the joiner
        // connected on.
        BluetoothSocket toHost = peer.createRfcommSocketToServiceRecord(BluetoothService.APP_UUID);
        exchange(joiner, joinerEvents, toHost, Arrays.asList(cseq, enc("GDATA:1")),
                Arrays.asList(release, enc("GDATA:2")));

        // the host's peer goes away
        shadowOf(toJoiner).getInputStreamFeeder().close();
        waitFor(() -> hostEvents.disconnected);
        assertEquals(BluetoothService.STATE_NONE, host.getState());
        joiner.stop();
    }
}
