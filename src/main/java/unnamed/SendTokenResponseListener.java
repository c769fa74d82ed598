/*
 * Volley response listener for the token request; on a reply it builds a text line from the
 * response's string form, and it holds no fields of its own.
 */
package unnamed;

import com.android.volley.Response;

/**
 * The server's answer to the login token: only logged.
 */
final class SendTokenResponseListener implements Response.Listener<SendTokenResponse> {

    SendTokenResponseListener(final RequestParams params) {
    }

    @Override
    public final void onResponse(final SendTokenResponse response) {
        String s = new StringBuilder("SendToken::onResponse: ")
                .append("response=").append(response).toString();
    }
}
