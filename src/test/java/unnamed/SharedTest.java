/*
 * Exercises shared helpers on a plain Application. These are SettingsStore's nickname rule,
 * AppPrefs' level, WebViewActivity's offline alert, HttpClient's status handling, ImageUtils'
 * layout scaling, CertificateChainCleaner, FileEventQueue's roll-over and
 * PriorityThreadPoolExecutor's thread factory. Each test builds its own objects and checks one
 * rule.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.application.common.WebViewActivity;
import com.application.game.briscola.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;

/**
 * Shared pieces the jobs rest on: nickname/level prefs, the offline alert, HTTP, layout, and the helpers
 * beside them: server chain cleanup, the event queue file, the queue's worker threads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SharedTest {

    @Test
    public void nicknameRuleAndGameLevel() {
        Context context = RuntimeEnvironment.getApplication();
        // -2 comes back for a three-letter name and for one holding / and :, and -1 for a
        // 33-character name. A five-character name with a hyphen is accepted as 1 and stored.
        assertEquals(-2, SettingsStore.setUsername(context, "abc"));
        assertEquals(-2, SettingsStore.setUsername(context, "a/:b"));
        assertEquals(-1, SettingsStore.setUsername(context, "abcdefghijklmnopqrstuvwxyz0123456"));
        assertEquals(1, SettingsStore.setUsername(context, "ab-cd"));
        assertEquals("ab-cd", SettingsStore.getUsername(context));

        // Level 2 is the default until game_level is written. commit makes the write visible
        // before the read.
        assertEquals(2, AppPrefs.getGameLevel(context));
        context.getSharedPreferences("preffile", 0).edit().putInt("game_level", 3).commit();
        assertEquals(3, AppPrefs.getGameLevel(context));
    }

    @Test
    public void offlinePageSaysNoConnectionAndOkClosesIt() {
        Context context = RuntimeEnvironment.getApplication();
        // With no active network, WebViewActivity shows its offline alert, and idling lets the
        // alert appear.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(context.getString(R.string.no_connection), String.valueOf(shadowOf(alert).getMessage()));
        assertFalse(page.isFinishing());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void httpAnswerOfAnyStatusCountsAndNoAnswerFails() throws Exception {
        LocalServer.start();
        HttpClient client = new HttpClient(null);
        Map<String, String> form = new HashMap<>();
        form.put("user_id", null);
        // post returns true whenever any status comes back, even 404; isSuccess is what tells the
        // status apart.
        assertTrue(client.post(LocalServer.BASE + "/no-such-page", form));
        assertEquals(404, client.getResponseCode());
        assertFalse(client.isSuccess());

        int closedPort;
        // Binding port 0 gets a free port, which is closed again when the try ends, so nothing
        // listens there.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertFalse(client.get("http://127.0.0.1:" + closedPort + "/x", "a=1"));
        // With no answer, the result is false, the code -1 and the output empty.
        assertEquals(-1, client.getResponseCode());
        assertEquals("", client.lastOutput);
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void adaptedTextKeepsAHeightDerivedFromItsOwnHeightAndScalesItsFont() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout root = new FrameLayout(context);
        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
        root.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
        ImageUtils.adaptLayout(root, context);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        // mdpi makes the screen 480 × 800 px, so the 40 px height becomes 40 * 800 / 480 = 66 by
        // integer division.
        assertEquals(40 * height / width, text.getLayoutParams().height);
        // 480 dp wide against the 320 dp the sizes are made for
        assertEquals(30f, text.getTextSize(), 0.01f);
    }

    private static X509Certificate[] certificates(String resource) throws Exception {
        try (InputStream in = SharedTest.class.getResourceAsStream(resource)) {
            return CertificateFactory.getInstance("X.509").generateCertificates(in).toArray(new X509Certificate[0]);
        }
    }

    /** A store that trusts the given root and supplies none. */
    private static TrustAnchorStore trusting(final X509Certificate root) {
        // Only the given root counts as trusted, and getTrustRootFor returns null, so the cleaner
        // gets no root from the store.
        return new TrustAnchorStore() {
            public boolean isTrustRoot(X509Certificate certificate) { return certificate.equals(root); }
            public X509Certificate getTrustRootFor(X509Certificate certificate) { return null; }
        };
    }

    @Test
    public void chainIsKeptOnlyUpToATrustedRootThatIssuedIt() throws Exception {
        X509Certificate[] chain = certificates("/certs/chain.pem");
        // The chain is the leaf plus its issuing root, and it is kept whole.
        assertArrayEquals(chain, CertificateChainCleaner.cleanChain(chain, trusting(chain[1])));

        // the server ends its chain with a trusted root that did not issue the leaf
        X509Certificate other = certificates("/certs/other-root.pem")[0];
        try {
            CertificateChainCleaner.cleanChain(new X509Certificate[] {chain[0], other}, trusting(other));
            fail("an unlinked root was taken as the anchor");
        } catch (CertificateException expected) {
        }
    }

    @Test
    public void failedRollOverKeepsTheQueuedEvents() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = context.getFilesDir();
        FileEventQueue queue = new FileEventQueue(context, dir, "queue", "rolled");
        queue.add(new byte[] {1, 2});

        // the archive cannot be opened: a folder stands under its name
        new File(dir, "rolled/a1").mkdirs();
        try {
            queue.rollOver("a1");
            fail();
        } catch (java.io.IOException expected) {
        }
        queue.add(new byte[] {3});
        // 11 bytes covers both events, so the one added before the failure is still queued.
        assertEquals(6 + 5, queue.getSize());

        // The next roll-over under the same name succeeds: its file holds all 11 bytes and the
        // queue is emptied.
        queue.rollOver("a1");
        List<File> rolled = queue.peekRolledFiles();
        assertEquals(11, rolled.get(0).length());
        assertTrue(queue.isEmpty());
    }

    @Test
    public void queueWorkersRunAtBackgroundPriority() throws Exception {
        final int[] nice = new int[1];
        Thread worker = new PriorityThreadPoolExecutor.QueueThreadFactory()
                .newThread(() -> nice[0] = Process.getThreadPriority(Process.myTid()));
        worker.start();
        worker.join();
        assertTrue(worker.getPriority() <= Thread.NORM_PRIORITY);
        assertEquals(Process.THREAD_PRIORITY_BACKGROUND, nice[0]);
    }
}
