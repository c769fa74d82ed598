/*
 * Posts a message through JsonPostRequest. getParams supplies action "pm", the provider id, the
 * message text and optional opponent and extra fields, and the base class serializes them as the
 * JSON body. A single-attempt policy with a 20000 ms timeout replaces the base policy, and the
 * reply is parsed into a PostMessageResponse instead of a bare JSONObject.
 */
package unnamed;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class PostMessageRequest extends JsonPostRequest<PostMessageResponse>
{
    private static final String TAG = PostMessageRequest.class.getSimpleName();

    private String providerId = null;
    private String message = null;
    private String opponentId = null;
    private String extraParams = null;

    public PostMessageRequest(final String url, final String providerId, final String message, final String opponentId, final String extraParams, final Response.Listener<PostMessageResponse> listener, final Response.ErrorListener errorListener)
    {
        super(url, listener, errorListener);
        this.providerId = providerId;
        this.message = message;
        this.opponentId = opponentId;
        this.extraParams = extraParams;
    } // ---

    @Override
    protected Map<String, String> getParams()
    {
        // A fresh map, so nothing from the base getParams is included.
        final Map<String, String> params = new HashMap<>();

        params.put("a", "pm");
        params.put("provider_id", providerId);
        params.put("um", message);

        // Optional keys are left out entirely when their value is null rather than sent empty.
        if (opponentId != null)
        {
            params.put("fb_opponent_id", opponentId);
        } // if

        if (extraParams != null)
        {
            params.put("ep", extraParams);
        } // if

        return params;
    } // ---

    @Override
    public RetryPolicy getRetryPolicy()
    {
        // Zero retries means one attempt with a 20000 ms timeout. The base constructor calls this
        // override, so this is the policy in effect.
        DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy(20000, 0, 1.0f);
        String.format("getRetryPolicy: %s", defaultRetryPolicy.toString());

        return defaultRetryPolicy;
    } // ---

    @Override
    protected Response<PostMessageResponse> parseNetworkResponse(final NetworkResponse response)
    {
        String.format("parseNetworkResponse(): response=%s", response);

        String jsonString;
        try
        {
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } // try
        catch (UnsupportedEncodingException e)
        {
            return Response.error(new ParseError(e));
        } // catch

        String.format("parseNetworkResponse(): json=%s", jsonString);
        // Any body that decodes as text counts as a Volley success, even if it is not valid JSON.
        // In that case the response's isSuccess reports false.
        PostMessageResponse pmr = new PostMessageResponse(jsonString);

        return Response.success(pmr, HttpHeaderParser.parseCacheHeaders(response));
    } // ---
} // Class ---
