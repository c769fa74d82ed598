/*
 * Volley error callback for the match-result upload. It turns the error into text and wraps that
 * text in an AppError for listener when one is set.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.application.common.exceptions.AppError;

public final class MatchResultErrorListener implements Response.ErrorListener
{
    final MatchResultSender sender;
    final PushListener listener;

    public MatchResultErrorListener(final MatchResultSender sender)
    {
        this.sender = sender;
        listener = null;
    } // ---

    public final void onErrorResponse(final VolleyError volleyError)
    {
        // A null error becomes the text "null" instead of throwing.
        final String volleyErrorString = (volleyError) == null ? "null" : volleyError.toString();
        String.format("SendMatchResultsAsync::onErrorResponse: %s", volleyErrorString);
        if (listener != null)
        {
            listener.onFailure(new AppError(volleyErrorString));
        } // if
    } // ---
}
