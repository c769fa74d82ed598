/*
 * Sends a token through JsonPostRequest. getParams gives action "sat", the provider id and the
 * token, which are serialized as the JSON body, and the reply is parsed into a SendTokenResponse.
 * This class keeps the base class's shared retry policy.
 */
package unnamed;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class SendTokenRequest extends JsonPostRequest<SendTokenResponse>
{
    private static final String TAG = SendTokenRequest.class.getSimpleName();

    private String providerId = null;
    private String token = null;

    public SendTokenRequest(final String url, final String providerId, final String token, final Response.Listener<SendTokenResponse> listener, final Response.ErrorListener errorListener)
    {
        super(url, listener, errorListener);
        this.providerId = providerId;
        this.token = token;
    } // ---

    @Override
    protected Map<String, String> getParams()
    {
        // A fresh map, so nothing from the base getParams is included. A null provider id or token
        // is still put under its key.
        final Map<String, String> params = new HashMap<>();
        
        params.put("a", "sat");
        params.put("provider_id", providerId);
        params.put("token", token);

        return params;
    } // ---

    @Override
    protected Response<SendTokenResponse> parseNetworkResponse(final NetworkResponse response)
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
        // Any text body is reported as a success, even invalid JSON, so callers check isSuccess on
        // the result for the server's answer.
        SendTokenResponse sdr = new SendTokenResponse(jsonString);

        return Response.success(sdr, HttpHeaderParser.parseCacheHeaders(response));
    } // ---
} // Class ---
