/*
 * Starts the real app in Robolectric the way a device would and reports its first screen. The
 * local server starts first, then every permission the manifest requests is granted. Main is
 * launched and the main looper is pumped until its loading panel is gone. The services it started
 * are then run, and the main looper is advanced one more second. The server's request log and the
 * visible view tree are printed, and the window is drawn into a PNG under target, with any showing
 * dialog drawn centred over a dimmed screen.
 */
package com.application.game.briscola;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import localserver.LocalServer;

/**
 * Starts the app as a device would (run: mvn -B test -Dtest=StartApp): the local server, the
 * manifest's permissions granted as an install does at its target SDK 22, Main launched and run until its menu
 * shows, the services it asks for run; then prints what the screen shows and saves it as
 * target/start-screen.png. Main is left running: its onDestroy ends the process.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server must be up before Main launches, because Main's start-up calls go to it and
        // are listed from its log afterwards.
        LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // GET_PERMISSIONS fills requestedPermissions with the manifest's list, so whatever the
        // manifest asks for is granted without naming it here.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);

        // setup() drives the activity through create, start and resume, so its start-up work has
        // been scheduled by the time this returns.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        View panel = main.findViewById(R.id.main_loadingPanel);
        // This waits at most 1000 rounds, about 20 s of sleep. The sleep lets background threads
        // post their results, and idle() runs them. The loop stops as soon as the loading panel is
        // GONE.
        for (int i = 0; i < 1000 && panel.getVisibility() != View.GONE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        MainStartTest.runStartedServices(app);
        // Moves the looper clock on one second so that delayed posts from the services just run
        // also execute before the screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        System.out.println("=== server received:");
        for (LocalServer.Request r : LocalServer.received) {
            System.out.println(r.method + " " + r.path + " " + r.params.keySet());
        }
        // The label shows whether the wait loop ended on the panel or ran out of rounds.
        System.out.println("=== screen (" + (panel.getVisibility() == View.GONE ? "menu shown" : "still loading") + "):");
        View root = main.getWindow().getDecorView();
        print(root, "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so only one that is still showing is printed
        // and drawn.
        View dialogRoot = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        if (dialogRoot != null) {
            System.out.println("=== dialog over it:");
            print(dialogRoot, "");
        }

        // The qualifiers give a 360x640 dp window at mdpi, where one dp is one pixel, so the
        // bitmap matches the laid-out decor view in pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialogRoot != null) {
            // Alpha 120 out of 255 darkens the drawn screen behind the dialog like a dialog's dim
            // backdrop.
            canvas.drawColor(Color.argb(120, 0, 0, 0));
            canvas.save();
            // Centres the dialog: a 300 px wide dialog on the 360 px root is shifted (360 - 300) /
            // 2 = 30 px. save/restore keeps the shift from outliving this draw.
            canvas.translate((root.getWidth() - dialogRoot.getWidth()) / 2f, (root.getHeight() - dialogRoot.getHeight()) / 2f);
            dialogRoot.draw(canvas);
            canvas.restore();
        }
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== saved " + png.getAbsolutePath());
    }

    /** The visible views, one a line: class, id, text. */
    private static void print(View v, String indent) {
        // A view that is INVISIBLE or GONE is skipped with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        // Ids not greater than zero, such as NO_ID (-1), print nothing. An id with no resource
        // entry, such as a generated one, makes the lookup throw, and the raw number is printed
        // instead.
        if (v.getId() > 0) {
            try {
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(v.getId());
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (v.getContentDescription() != null) {
            line.append(" (").append(v.getContentDescription()).append(')');
        }
        // Sizes are in pixels after layout, so a 0x0 entry means the view was never measured.
        System.out.println(line.append(" [").append(v.getWidth()).append('x').append(v.getHeight()).append(']'));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Each level of nesting adds two spaces of indent.
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
