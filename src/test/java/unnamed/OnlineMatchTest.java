/*
 * Drives MultiplayerSession against the in-process LocalServer, where MpEndpoints switches choose
 * how the server's player behaves: it plays, stays silent, or lets the waiting user move first.
 * Events records the callbacks the session makes. runUntil alternates short real sleeps with
 * advancing the Robolectric main looper, so background network work can post its results and the
 * turn timers can fire. The tests cover a full 40-move match, remote and local timeouts, parsing
 * of non-JSON replies and a restarted turn clock.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;
import localserver.MpEndpoints;

/** Online play through MultiplayerSession against the local server's player. */
@RunWith(RobolectricTestRunner.class)
public class OnlineMatchTest {

    /** Records the events, as Briscola receives them. */
    static class Events implements GameEventListener {
        /**
         * Only connection, turn, timeout and error events are logged, so a test can compare the
         * whole sequence as one string. Timer ticks are dropped.
         */
        final List<String> log = new ArrayList<>();
        final List<String> remoteCards = new ArrayList<>();
        /**
         * Counts the moves reported as sent; together with remoteCards it gives the moves made so
         * far.
         */
        int sent;

        public void onConnecting() { log.add("connecting"); }
        public void onConnectionEstablished() { log.add("established"); }
        public void onConnectionTimeout() { log.add("connectionTimeout"); }
        public void onRemotePeerTimeout() { log.add("remoteTimeout"); }
        public void onLocalPeerTimeout() { log.add("localTimeout"); }
        public void onRemotePeerData(String data) { remoteCards.add(data); }
        public void onLocalTimer(int timeLeft) { }
        public void onRemoteTimer(int timeLeft) { }
        public void onDataSent() { sent++; }
        public void onWarning() { log.add("warning"); }
        public void onUserTurn() { log.add("userTurn"); }
        public void onOpponentTurn() { log.add("opponentTurn"); }
        public void onError(int code, String description) { log.add("error" + code); }
    }

    private final Events events = new Events();
    private MultiplayerSession session;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        // Server state is reset before bot is set, so the switches each test sets start from the
        // reset state.
        MpEndpoints.reset();
        MpEndpoints.bot = true;
        session = new MultiplayerSession(RuntimeEnvironment.getApplication(), events);
        session.userId = "4242";
        session.userName = "Anna";
        session.setFbOpponentId("0");
    }

    /** Idles the main looper, moving the clock by step, until done or limit (real time) passed. */
    private void runUntil(java.util.function.BooleanSupplier done, Duration step, Duration limit) throws Exception {
        // The limit runs on the wall clock, while each round moves the looper clock by step. The
        // loop returns without failing, so callers assert afterwards.
        long end = System.currentTimeMillis() + limit.toMillis();
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(step);
        }
    }

    @Test
    public void wholeMatchAgainstServerPlayer() throws Exception {
        session.new RegisterTask().execute();
        runUntil(() -> events.log.contains("opponentTurn"), Duration.ofMillis(200), Duration.ofSeconds(10));
        // The server's player leads the first trick, so no userTurn is reported.
        assertEquals("[established, opponentTurn]", events.log.toString());
        MpEndpoints.Session s = MpEndpoints.session(session.sessionId);
        assertEquals(MpEndpoints.BOT_UID, s.joinerUid);
        // cseq holds 40 comma-separated entries, matching the 40 moves played below.
        assertEquals(40, session.cseq.split(",").length);

        // as Briscola does: the leader of a trick alternates here (server's player on even tricks);
        // the user plays slot 0 and, after leading, the session polls for the reply
        for (int k = 0; k < 40; ) {
            // This is trick k / 2; the server's player leads the even tricks.
            boolean serverLeads = (k / 2) % 2 == 0;
            // The user moves first in tricks it leads and second in the others. For k = 0, 1, 2, 3
            // that gives server card, user reply, user lead, server reply.
            boolean userMoves = (k % 2 == 0) != serverLeads;
            if (userMoves) {
                session.cardId = "0";
                // After a user lead, queryPending makes the session fetch the reply itself, so
                // that step counts two moves.
                session.queryPending = k % 2 == 0;
                session.sendTask = session.new SendMoveTask();
                session.sendTask.execute("send_game_data");
            } else if (k % 2 == 0 && k > 0) {
                // A server lead after the first trick is fetched by an explicit poll; the very
                // first card arrives without one.
                session.pollUserResponse();
            }
            // The target count of sent plus received moves is k + 2 after a user lead, which
            // brings its reply, and k + 1 otherwise.
            final int moves = k + (userMoves && k % 2 == 0 ? 2 : 1);
            runUntil(() -> events.sent + events.remoteCards.size() >= moves, Duration.ofMillis(100), Duration.ofSeconds(10));
            assertEquals("move " + k, moves, events.sent + events.remoteCards.size());
            k = moves;
        }
        session.closeSession("CLOSED");
        runUntil(() -> s.closeReasons.containsKey("4242"), Duration.ofMillis(100), Duration.ofSeconds(5));

        assertEquals(20, events.sent);
        assertEquals(20, events.remoteCards.size());
        assertEquals(40, s.moves.size());
        assertEquals("CLOSED", s.closeReasons.get("4242"));
        // The log is still as it began, with no timeout, warning or error during the match.
        assertEquals("[established, opponentTurn]", events.log.toString());
    }

    @Test
    public void silentOpponentTimesOut() throws Exception {
        MpEndpoints.botSilent = true;
        session.new RegisterTask().execute();
        // The larger looper steps let the remote turn clock run out within the real-time limit.
        runUntil(() -> events.log.contains("remoteTimeout"), Duration.ofMillis(500), Duration.ofSeconds(30));
        assertEquals("[established, opponentTurn, remoteTimeout]", events.log.toString());
        // Always runs the full half second, which gives the close request time to reach the
        // server.
        runUntil(() -> false, Duration.ofMillis(100), Duration.ofMillis(500));
        assertEquals("remote peer timeout", MpEndpoints.session(session.sessionId).closeReasons.get("4242"));
    }

    @Test
    public void firstMoverMatchedByQueryHasATurnClock() throws Exception {
        MpEndpoints.waiterMovesFirst = true;
        session.new RegisterTask().execute();
        runUntil(() -> events.log.contains("userTurn"), Duration.ofMillis(200), Duration.ofSeconds(10));
        assertEquals("[established, userTurn]", events.log.toString());
        // no card played: the turn clock runs out
        runUntil(() -> events.log.contains("localTimeout"), Duration.ofMillis(500), Duration.ofSeconds(20));
        assertEquals("[established, userTurn, localTimeout]", events.log.toString());
    }

    @Test
    public void replyThatIsNotJsonIsNoSuccess() {
        assertTrue(new BaseResponse("{\"is_success\":1,\"error\":\"\"}").isSuccess());
        // A body that is not JSON counts as no success instead of throwing.
        assertFalse(new BaseResponse("<html>error</html>").isSuccess());
    }

    @Test
    public void restartedTurnClockKeepsItsPace() throws Exception {
        session.sessionStatus = "ACTIVE";
        session.start();
        session.start();
        // Starting twice must not speed the clock up: there is no timeout after 15 s of looper
        // time, and it has fired by 18 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertFalse(events.log.contains("localTimeout"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(events.log.contains("localTimeout"));
    }
}
