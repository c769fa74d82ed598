/*
 * Timeout task for one BluetoothService; when it runs, it reads the service's state and listener
 * and may stop the service.
 */
package unnamed;

/**
 * Posted on the service's handler when a connection attempt starts: if the link is not up when it
 * runs, the attempt ends and the game listener is told the connection failed.
 */
public class BluetoothServiceTimeout implements Runnable {

    private final BluetoothService service;

    public BluetoothServiceTimeout(BluetoothService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (service.getState() == BluetoothService.STATE_CONNECTED) {
            return;
        }
        BluetoothService.Listener l = service.eventHandler;
        // The listener is called directly because, after stop, every event queued through post is
        // dropped.
        service.stop();
        if (l != null) {
            l.onConnectionFailed();
        }
    }
}
