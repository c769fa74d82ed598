package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.application.common.exceptions.AppError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;

/** Shared pieces the jobs rest on: replies, codec, nickname/level prefs, tagged dialogs, HTTP, layout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SharedTest {

    @Test
    public void replyTagsReadAndMissingOnesAreEmpty() {
        ResponseParser reply = new ResponseParser("<status>200</status><t>170</t><msgbox_text></msgbox_text>");
        assertEquals(200, reply.statusCode);
        assertEquals("170", reply.get("t"));
        assertEquals("", reply.get("cseq"));
        assertEquals("", reply.get("msgbox_text"));
        assertEquals(-1, new ResponseParser(null).statusCode);

        RequestParams.AuthResult auth = new RequestParams.AuthResult();
        auth.parse("<status>200</status><code>500</code><alert_type>alert_info</alert_type>");
        assertEquals(500, auth.code);
        assertEquals("alert_info", auth.alertType);
        assertEquals("", auth.alertMessage);
    }

    @Test
    public void encoderRoundTripsOnOneLine() {
        byte[] data = "CMD:CLIENT_RELEASE:7 2026-12-15 16:00:00 0123456789012345678901234567890123456789012345678901234567890".getBytes();
        String encoded = MessageEncoder.encode(data);
        assertFalse(encoded.contains("\n"));
        assertArrayEquals(data, MessageEncoder.decode(encoded));
    }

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
    public void dialogsRouteButtonsToTheirListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<>();
        DialogHelper helper = new DialogHelper(activity, new DialogHelper.DialogListener() {
            @Override public void onDialogPositive(String tag) { events.add("positive " + tag); }
            @Override public void onDialogNegative(String tag) { events.add("negative " + tag); }
        });

        helper.show("UPGRADE_OPTIONAL", null, "title", "text", "Yes", "No");
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        helper.show("UPGRADE_MANDATORY", null, "title", "text", "OK", "");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog mandatory = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(mandatory.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() != View.VISIBLE);
        mandatory.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AlertHelper.show(activity, "", "Quit?", 0, new PushListener() {
            @Override public void onSuccess() { events.add("ok"); }
            @Override public void onFailure(AppError error) { events.add("failure " + error.message); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[negative UPGRADE_OPTIONAL, positive UPGRADE_MANDATORY, failure USER_CANCELED]", events.toString());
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
