/*
 * Turns a failed share request into a PushListener failure. The error's text becomes the AppError
 * message, and the server's response body, when present, only goes into a diagnostic string.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.application.common.exceptions.AppError;

final class ShareErrorListener implements Response.ErrorListener {

    final PushListener listener;

    ShareErrorListener(final PushListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onErrorResponse(final VolleyError err) {
        String s = new StringBuilder(
                "ShareOnFacebookAsync::onErrorResponse: ").append("error=")
                .append(err).append(" --- ")
                .append((err.networkResponse == null ? "" : new String(err.networkResponse.data)))
                .toString();

        final String message = err.toString();

        // Without a listener the failure is dropped.
        if (listener != null) {
            listener.onFailure(new AppError(message));
        }
    }
}
