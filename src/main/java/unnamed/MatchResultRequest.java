/*
 * POST request for one match result. Volley takes the form fields from the map given at
 * construction and the headers from getHeaders. Those headers set a form content type and an xUA
 * user agent read through the sender's context.
 */
package unnamed;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public final class MatchResultRequest extends StringRequest
{
    final MatchResultSender sender;
    final Map params;

    public MatchResultRequest(final MatchResultSender sender, final String string, final Response.Listener listener, final Response.ErrorListener errorListener, final Map map)
    {
        super(Request.Method.POST, string, listener, errorListener);
        this.sender = sender;
        params = map;
    } // ---

    protected final Map<String, String> getParams()
    {
        // Returned as passed, through a raw Map. Volley encodes it into the body, and a null or
        // empty map sends no body.
        return params;
    } // ---

    public final Map<String, String> getHeaders()
    {
        final Map<String, String> headers = new HashMap<>();

        headers.put("Content-Type", "application/x-www-form-urlencoded");
        // Headers are built anew on each call, so the user agent is read every time Volley asks
        // for them.
        headers.put("xUA", UserAgentProvider.getInstance(sender.context).getUserAgent());

        return headers;
    } // ---
}
