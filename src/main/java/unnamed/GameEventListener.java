/*
 * Callbacks for a two-player match: connection progress, timeouts on either side, data from the
 * peer, both countdowns, turn changes, and errors with a numeric code and text.
 */
package unnamed;

/**
 * Events of an online or Bluetooth match, delivered on the main thread (implemented by Briscola).
 */
public interface GameEventListener {
    void onConnecting();

    void onConnectionEstablished();

    void onConnectionTimeout();

    void onRemotePeerTimeout();

    void onLocalPeerTimeout();

    void onRemotePeerData(String data);

    void onLocalTimer(int timeLeft);

    void onRemoteTimer(int timeLeft);

    void onDataSent();

    void onWarning();

    void onUserTurn();

    void onOpponentTurn();

    void onError(int code, String description);
}
