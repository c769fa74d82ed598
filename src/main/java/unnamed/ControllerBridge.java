/*
 * Turns calls from script in the ad page into work on the AdWebView. resize, close, hide, show and
 * expand become handler messages 1000 to 1004, and a rejected resize becomes 1009. open is posted
 * as a Runnable instead. The two getters answer at once from values fixed at construction, and the
 * Context argument is not kept.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

/**
 * JavaScript bridge of the ad markup (ORMMA/MRAID names). Its calls arrive on the bridge thread,
 * so each one only posts the matching command to the AdWebView's handler.
 */
final class ControllerBridge {
    private final AdWebView adWebView;
    private final int screenWidth;
    private final int screenHeight;

    ControllerBridge(AdWebView adWebView, Context context, int screenWidth, int screenHeight) {
        this.adWebView = adWebView;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    /**
     * When the view has no handler yet, the command is dropped without error. The bundle is
     * attached only when one is given.
     */
    private void send(int what, Bundle data) {
        Handler handler = adWebView.handler;
        if (handler != null) {
            Message msg = handler.obtainMessage(what);
            if (data != null) {
                msg.setData(data);
            }
            handler.sendMessage(msg);
        }
    }

    @JavascriptInterface
    public void resize(int width, int height) {
        Bundle data = new Bundle();
        // Both sides must be above zero. Otherwise message 1009 carries an error text and the
        // action name, and no resize is sent; for example, 0x50 gives "invalid size 0x50".
        if (width > 0 && height > 0) {
            data.putInt("resize_width", width);
            data.putInt("resize_height", height);
            send(1000, data);
        } else {
            data.putString("message", "invalid size " + width + "x" + height);
            data.putString("action", "resize");
            send(1009, data);
        }
    }

    @JavascriptInterface
    public void close() {
        send(1001, null);
    }

    @JavascriptInterface
    public void hide() {
        send(1002, null);
    }

    @JavascriptInterface
    public void show() {
        send(1003, null);
    }

    @JavascriptInterface
    public void expand() {
        send(1004, null);
    }

    @JavascriptInterface
    public void open(final String url) {
        // Unlike the other commands, open goes through View.post, so openExternalUrl runs on the
        // view's UI thread and not in the handler.
        adWebView.post(new Runnable() {
            @Override
            public void run() {
                adWebView.openExternalUrl(url);
            }
        });
    }

    @JavascriptInterface
    public int getScreenWidth() {
        return screenWidth;
    }

    @JavascriptInterface
    public int getScreenHeight() {
        return screenHeight;
    }
}
