/*
 * Volley error listener for the token request; on failure it builds a text line naming the
 * VolleyError, and it holds no fields of its own.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A failed token post: only logged.
 */
final class SendTokenErrorListener implements Response.ErrorListener {

    SendTokenErrorListener(final RequestParams params) {
    }

    @Override
    public final void onErrorResponse(final VolleyError err) {
        String s = new StringBuilder("SendToken::onErrorResponse: ")
                .append("error=").append(err).toString();
    }
}
