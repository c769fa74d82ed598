/*
 * Runs one Bluetooth RFCOMM link at a time, using a state field, a worker thread that listens or
 * connects, and a reader thread once linked. start and connect first tear down any earlier link,
 * then bump a generation number that every thread they launch carries. isCurrent compares that
 * number and the stopped flag, so callbacks from superseded or stopped threads are dropped. Events
 * reach the Listener only through post, which runs them on the main looper.
 */
package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Bluetooth link between two devices running this game. The host listens (start), the joiner
 * connects to an address (connect); once linked, one reader thread hands every message to the
 * game's Listener on the main thread. Each message travels as one writeUTF record, so the peer
 * reads exactly the strings that were written, one per readUTF.
 */
public class BluetoothService {

    /**
     * state is read and written only under the object lock; outside code reads it through
     * getState.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    /** Both peers run this same app, so only equality of these two matters. */
    public static final UUID APP_UUID = UUID.fromString("6f3c2a8e-4b1d-4c7e-9a55-2d0b8e1f7c41");
    public static final String NAME = "BriscolaBluetooth";

    private static final int EVENT_MESSAGE = 1;
    private static final int EVENT_CONNECTED = 2;
    private static final int EVENT_FAILED = 3;
    private static final int EVENT_DISCONNECTED = 4;

    /**
     * Link events for the game screen.
     */
    public interface Listener {
        void onMessage(String encoded);
        void onDisconnected();
        void onConnectionFailed();
        void onReady();
        void onConnected();
        void onReconnect();
    }

    /**
     * Choices made on the setup screen (called by Multiplayer_Setup itself, never by the service).
     */
    public interface SetupListener {
        void onEnabled();
        void onSelfSelected();
        void onDiscoverableRefused();
        void onDeviceSelected(String mac);
    }

    /**
     * Null on devices without Bluetooth. That makes isSupported and isEnabled false and turns the
     * discovery calls into no-ops.
     */
    public BluetoothAdapter adapter;
    /**
     * Bound to the main looper, so every Listener call runs on the UI thread.
     */
    public Handler handler;
    public SetupListener listener = null;
    public Listener eventHandler = null;
    public String deviceName = "";  // peer name once linked
    public BluetoothServerSocket serverSocket = null;  // the host's listening socket

    private int state = STATE_NONE;
    /**
     * Volatile because the worker, reader and main threads read these fields without the lock.
     */
    private volatile boolean stopped = false;
    private volatile int generation = 0;  // threads of an older start/connect report nothing
    private BluetoothSocket socket = null;
    /**
     * Set only while connected; write copies it under the lock before using it.
     */
    private DataOutputStream out = null;
    private Thread worker = null;
    private Thread reader = null;

    public BluetoothService() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        handler = new Handler(Looper.getMainLooper());
    }

    public synchronized int getState() {
        return state;
    }

    public boolean isSupported() {
        return adapter != null;
    }

    public boolean isAvailable() {
        return isSupported();
    }

    public boolean isEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    public boolean isDiscovering() {
        return adapter != null && adapter.isDiscovering();
    }

    public void cancelDiscovery() {
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
    }

    /**
     * Only checks that the link can be used; listening is started by the game screen.
     */
    public boolean init() {
        return isEnabled();
    }

    /** The result arrives as request code 2. */
    public static void requestEnable(Activity activity) {
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 2);
    }

    /** Opens the device picker; its result arrives as request code 1. */
    public static void launch(Activity activity, Class<?> picker) {
        activity.startActivityForResult(new Intent(activity, picker), 1);
    }

    /**
     * Listens for the peer's connection (host side).
     */
    public synchronized void start() {
        stopThreads();
        stopped = false;
        state = STATE_LISTEN;
        // Example: the first start gets gen 1 and a later connect makes it 2. If the old listener
        // then accepts a peer, connected sees 1 != 2 and closes that socket.
        final int gen = ++generation;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothServerSocket server;
                try {
                    // Opening the listener can fail, for example with the adapter off. failed then
                    // reports it, unless this start was superseded.
                    server = adapter.listenUsingRfcommWithServiceRecord(NAME, APP_UUID);
                } catch (IOException e) {
                    failed(gen);
                    return;
                }
                synchronized (BluetoothService.this) {
                    // A stop or a newer start may have run while the socket opened. In that case
                    // the socket is closed here and never stored in serverSocket.
                    if (!isCurrent(gen)) {
                        closeQuietly(server);
                        return;
                    }
                    serverSocket = server;
                }
                while (isCurrent(gen) && getState() == STATE_LISTEN) {
                    try {
                        // The 1000 ms timeout makes the loop re-check isCurrent and the state each
                        // second. After an accept, connected sets STATE_CONNECTED, which ends the
                        // loop and closes the server socket, so only one peer is taken.
                        BluetoothSocket s = server.accept(1000);
                        connected(s, s.getRemoteDevice(), gen);
                    } catch (IOException e) {
                        // accept timed out: keep listening until stopped
                    }
                }
                closeQuietly(server);
            }
        });
        worker.start();
    }

    /**
     * Connects to the host (joiner side).
     */
    public synchronized void connect(final BluetoothDevice device) {
        stopThreads();
        stopped = false;
        state = STATE_CONNECTING;
        final int gen = ++generation;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // A discovery still running slows the connect, so it is cancelled first.
                cancelDiscovery();
                BluetoothSocket s = null;
                try {
                    s = device.createRfcommSocketToServiceRecord(APP_UUID);
                    s.connect();
                } catch (IOException e) {
                    closeQuietly(s);
                    failed(gen);
                    return;
                }
                connected(s, device, gen);
            }
        });
        worker.start();
    }

    private synchronized void connected(final BluetoothSocket s, BluetoothDevice device, final int gen) {
        // Runs under the lock, so the staleness check and the field updates below cannot
        // interleave with stop or a new start.
        if (!isCurrent(gen)) {
            closeQuietly(s);
            return;
        }
        try {
            out = new DataOutputStream(s.getOutputStream());
        } catch (IOException e) {
            closeQuietly(s);
            state = STATE_NONE;
            post(gen, EVENT_FAILED, null);
            return;
        }
        socket = s;
        // getName can give null; it is stored as "", so deviceName is never null.
        String name = device != null ? device.getName() : null;
        deviceName = name != null ? name : "";
        state = STATE_CONNECTED;
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    // Each readUTF returns one record as the peer's write sent it. The loop ends
                    // only through an IOException, from end of stream or a closed socket.
                    while (true) {
                        post(gen, EVENT_MESSAGE, in.readUTF());
                    }
                } catch (IOException e) {
                    synchronized (BluetoothService.this) {
                        // A close from stopThreads also lands here. The generation check keeps
                        // that close from being reported as a disconnect.
                        if (isCurrent(gen)) {
                            state = STATE_NONE;
                            post(gen, EVENT_DISCONNECTED, null);
                        }
                    }
                }
            }
        });
        reader.start();
        post(gen, EVENT_CONNECTED, null);
    }

    private synchronized void failed(int gen) {
        if (isCurrent(gen)) {
            state = STATE_NONE;
            post(gen, EVENT_FAILED, null);
        }
    }

    /**
     * Example: after stop, stopped is true, so every gen fails. Once start or connect resets it,
     * only the newest gen passes.
     */
    private boolean isCurrent(int gen) {
        return !stopped && gen == generation;
    }

    /** Hands an event to the game listener on the main thread, unless stopped meanwhile. */
    private void post(final int gen, final int event, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Listener l = eventHandler;
                // Checked again at delivery, because stop or a new start may run between queuing
                // and delivery. eventHandler is copied once, so a later null from close cannot
                // break the call.
                if (!isCurrent(gen) || l == null) {
                    return;
                }
                switch (event) {
                    case EVENT_MESSAGE: l.onMessage(msg); break;
                    case EVENT_CONNECTED: l.onConnected(); break;
                    case EVENT_FAILED: l.onConnectionFailed(); break;
                    case EVENT_DISCONNECTED: l.onDisconnected(); break;
                }
            }
        });
    }

    /**
     * Sends one whole message; the peer's reader gets it as one string.
     */
    public void write(String msg) {
        DataOutputStream o;
        synchronized (this) {
            if (state != STATE_CONNECTED || out == null) {
                return;
            }
            o = out;
        }
        try {
            // Locking the stream keeps two writers' records from interleaving. It is a separate
            // lock from the service's, so a write blocked on the socket does not hold up stop.
            synchronized (o) {
                // writeUTF sends a two-byte length followed by modified UTF-8, which limits one
                // message to 65535 encoded bytes. A longer message throws UTFDataFormatException,
                // is caught below, and is not sent.
                o.writeUTF(msg);
                o.flush();
            }
        } catch (IOException e) {
            // the reader thread sees the loss
        }
    }

    public void send(String msg) {
        write(msg);
    }

    /**
     * Ends listening, connecting and the link; no listener call follows.
     */
    public synchronized void stop() {
        // stopped is set before the threads are woken, so anything they report afterwards fails
        // isCurrent.
        stopped = true;
        stopThreads();
        state = STATE_NONE;
    }

    /**
     * Drops pending callbacks (the connection timeout among them) and the listeners.
     */
    public void close() {
        handler.removeCallbacksAndMessages(null);
        eventHandler = null;
        listener = null;
    }

    /**
     * Callers hold the object lock. The references are cleared so that a later write finds no
     * stream.
     */
    private void stopThreads() {
        closeQuietly(socket);
        socket = null;
        out = null;
        closeQuietly(serverSocket);
        // Closing a socket may not wake a blocked read or accept; the interrupt does.
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
        if (reader != null) {
            reader.interrupt();
            reader = null;
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
