/*
 * Downloads an image on a new thread, decodes it into a bitmap drawable and posts it to the view's
 * message queue to become its background. The view's resources give the drawable its density. With
 * tileX the image repeats across the width; otherwise it is centred at its own size. Any exception
 * during fetch or decode is caught, and the background stays as it was.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;

import java.io.InputStream;
import java.net.URL;

/**
 * Sets an image from the ad server as a view's background: fetched on a worker thread, set on
 * the UI thread. Tiled horizontally or centred.
 */
public final class RemoteBackground {
    private RemoteBackground() {
    }

    public static void load(final View view, final String url, final boolean tileX) {
        new Thread() {
            @Override
            public void run() {
                try {
                    InputStream in = (InputStream) new URL(url).getContent();
                    Bitmap bmp;
                    try {
                        bmp = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                    final BitmapDrawable drawable = new BitmapDrawable(view.getResources(), bmp);
                    if (tileX) {
                        drawable.setTileModeX(Shader.TileMode.REPEAT);
                    } else {
                        drawable.setGravity(Gravity.CENTER);
                    }
                    // The view is changed only inside the posted runnable, which runs on the UI
                    // thread, not on this download thread.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setBackgroundDrawable(drawable);
                        }
                    });
                } catch (Exception e) {
                }
            }
        }.start();
    }
}
