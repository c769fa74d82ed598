/*
 * Checks that the built string resources point every service at the local server. It also checks
 * that each format string accepts the arguments its callers pass, so none throws when formatted.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.application.game.briscola.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {
    /**
     * Every server URL checked below must start with this base.
     */
    private static final String LOCAL = "http://127.0.0.1:8765";

    @Test
    public void settingsPointAtTheLocalServer() {
        Context c = RuntimeEnvironment.getApplication();
        assertEquals(LOCAL + "/auth/a.php", SettingsStore.getAuthUrl(c));
        // url_ddeck is stored encoded and matches only after DeviceUtils.decodeString.
        assertEquals(LOCAL + "/auth/dd.php", DeviceUtils.decodeString(c.getString(R.string.url_ddeck)));
        int[] urls = {R.string.api_base_url, R.string.push_base_url, R.string.mp_base_register_url,
                R.string.mp_base_play_url, R.string.mp_base_session_url, R.string.mp_base_mp_info_url,
                R.string.score_base_url, R.string.support_url};
        for (int id : urls) {
            assertTrue(c.getString(id), c.getString(id).startsWith(LOCAL));
        }
        // The support page URL adds the package name as id.
        assertEquals(LOCAL + "/page.php?id=" + c.getPackageName(), AppPrefs.getSupportPageUrl(c));
        // the free offline time check parses both day counts
        assertTrue(Integer.parseInt(c.getString(R.string.app_laccess_days_warn))
                < Integer.parseInt(c.getString(R.string.app_laccess_days_error)));
    }

    @Test
    public void formatStringsTakeTheArgumentsTheirCallersPass() {
        Context c = RuntimeEnvironment.getApplication();
        // The feedback URL takes the API base URL first, then the star count as a number.
        assertEquals(LOCAL + "/feedback.php?stars=2", String.format(c.getString(R.string.alert_feedback_url),
                c.getString(R.string.api_base_url), 2));
        // DDeckReadyListener passes the progress as a String
        assertTrue(String.format(c.getString(R.string.ddeck_downloading_with_progress), "42").contains("42%"));
        // Each argument must appear, in the order given.
        String info = String.format(c.getString(R.string.info_text), "A1", "V2", "S3", "I4", "U5");
        String win = String.format(c.getString(R.string.fb_share_win_update_text_briscola), "71", "49");
        String invite = String.format(c.getString(R.string.share_fb_invite_text), "A1", "U2");
        assertTrue(info.matches("(?s).*A1.*V2.*S3.*I4.*U5.*"));
        assertTrue(win.matches("(?s).*71.*49.*"));
        assertTrue(invite.matches("(?s).*A1.*U2.*"));
        int[] others = {R.string.ddeck_question, R.string.ddeck_downloading_error, R.string.fb_connect_disclaimer,
                R.string.fb_no_friends_installed, R.string.alert_ratenow_title, R.string.alert_ratenow_text,
                R.string.alert_c2dm_invite_title, R.string.alert_c2dm_invite_text,
                R.string.alert_c2dm_invite_text_expired, R.string.alert_c2dm_notify_text,
                R.string.alert_c2dm_notify_quicktext, R.string.fb_share_loose_update_text_briscola};
        for (int id : others) {
            // String.format ignores surplus arguments, so strings using one or two %s pass. A
            // string asking for a third argument or a number conversion would throw.
            assertTrue(c.getString(id), String.format(c.getString(id), "X1", "X2").contains("X1"));
        }
    }
}
