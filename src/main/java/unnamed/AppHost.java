/*
 * Contract for shared app state: the foreground flag, invite acceptance, a resettable counter,
 * notification texts and icon, the activity classes to launch, and the current multiplayer
 * session.
 */
package unnamed;

/**
 * Application state that activities and the push receiver read; BaseApp implements it.
 */
public interface AppHost {

    interface NotificationIds {
        /**
         * Distinct constant ids, one per kind of session event.
         */
        int sessionAccepted = 1;
        int sessionFinished = 2;
        int sessionInvite = 3;
    }

    boolean isForeground();
    void setForeground(boolean value);
    boolean isAcceptInvites();
    void clearAcceptInvites();
    long getTimeOffset();
    boolean hasMultiplayerSession();
    int getCounter();
    void incrementCounter();
    void resetCounter();
    int getNotificationIcon();
    String getQuickNotifyText();
    String getNotifyText();
    Object getLoginActivityClass();
    Object getGameActivityClass();
    Object getNotifyActivityClass();
    MultiplayerSession getMultiplayerSession();
    String getSuffix();
}
