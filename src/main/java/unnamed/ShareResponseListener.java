/*
 * Reports a finished share request to a PushListener. The listener gets onSuccess when the
 * PostMessageResponse reports success, and otherwise onFailure with a null error.
 */
package unnamed;

import com.android.volley.Response;

final class ShareResponseListener implements Response.Listener {

    final PushListener listener;

    ShareResponseListener(final PushListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onResponse(Object obj) {
        // Any other response type throws ClassCastException.
        PostMessageResponse response = (PostMessageResponse) obj;

        String s = new StringBuilder("ShareOnFacebookAsync::onResponse: ")
                .append("response=").append(response.toString()).toString();

        if (listener != null) {
            if (response.isSuccess()) {
                listener.onSuccess();
            } else {
                // Listeners must accept a null AppError here.
                listener.onFailure(null);
            }
        }
    }
}
