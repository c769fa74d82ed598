package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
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

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import localserver.LocalServer;

/** Shared pieces the jobs rest on: nickname/level prefs, the offline alert, HTTP, layout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SharedTest {

    @Test
    public void nicknameRuleAndGameLevel() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(-2, SettingsStore.getPrefString(context, "abc"));
        assertEquals(-2, SettingsStore.getPrefString(context, "a/:b"));
        assertEquals(-1, SettingsStore.getPrefString(context, "abcdefghijklmnopqrstuvwxyz0123456"));
        assertEquals(1, SettingsStore.getPrefString(context, "ab-cd"));
        assertEquals("ab-cd", SettingsStore.getUsername(context));

        assertEquals(2, AppPrefs.getGameLevel(context));
        context.getSharedPreferences("preffile", 0).edit().putInt("game_level", 3).commit();
        assertEquals(3, AppPrefs.getGameLevel(context));
    }

    @Test
    public void offlinePageSaysNoConnectionAndOkClosesIt() {
        Context context = RuntimeEnvironment.getApplication();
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
        assertTrue(client.post(LocalServer.BASE + "/no-such-page", form));
        assertEquals(404, client.getResponseCode());
        assertFalse(client.isSuccess());

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertFalse(client.get("http://127.0.0.1:" + closedPort + "/x", "a=1"));
        assertEquals(-1, client.getResponseCode());
        assertEquals("", client.lastOutput);
    }

    @Test
    public void adaptedTextKeepsAHeightDerivedFromItsOwnHeight() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout root = new FrameLayout(context);
        TextView text = new TextView(context);
        root.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
        ImageUtils.adaptLayout(root, context);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        assertEquals(40 * height / width, text.getLayoutParams().height);
    }
}
