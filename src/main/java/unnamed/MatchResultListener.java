/*
 * Volley success callback for the match-result upload. A reply counts as success when it contains
 * the status tag, and listener's onSuccess runs either way when set.
 */
package unnamed;

import com.android.volley.Response;

public final class MatchResultListener implements Response.Listener<String>
{
    final MatchResultSender sender;
    final PushListener listener;

    public MatchResultListener(final MatchResultSender sender)
    {
        this.sender = sender;
        this.listener = null;
    } // ---

    public final void onResponse(final String response)
    {
        String.format("SendMatchResultsAsync::onResponse: %s", response);

        // Plain substring check, so the exact text <status>200</status> anywhere in the reply
        // counts as success.
        if (response.contains("<status>200</status>"))
        {
            String.format("SendMatchResultsAsync: success!");
        } // if

        else
        {
            String.format("SendMatchResultsAsync: failure!");
        } // else

        if (listener != null)
        {
            listener.onSuccess();
        } // if
    } // ---
}
