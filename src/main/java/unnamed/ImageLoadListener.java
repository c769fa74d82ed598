/*
 * Turns Volley ImageLoader callbacks into BitmapCallback calls. A loaded bitmap is passed on with
 * a null error. A failure is passed as an AppError built from the Volley error's text, with a null
 * bitmap. When the callback is null, both events do nothing.
 */
package unnamed;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.application.common.exceptions.AppError;

final class ImageLoadListener implements ImageLoader.ImageListener {

    final BitmapCallback callback;

    ImageLoadListener(BitmapCallback cb) {
        callback = cb;
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        String.format("getBitmapFromUrl::onResponse: isImmediate=%s", isImmediate);
        // Volley first calls this with isImmediate true and a null bitmap while loading: skipped.
        if (isImmediate && response.getBitmap() == null) return;
        if (callback != null) callback.onCompleted(null, response.getBitmap());
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        // A null error still produces an AppError, whose message is "null".
        String errorMsg = error == null ? "null" : error.toString();
        String.format("getBitmapFromUrl::onErrorResponse: %s", errorMsg);
        if (callback != null) callback.onCompleted(new AppError(errorMsg), null);
    }
}
