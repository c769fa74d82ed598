/*
 * Sends a Volley POST whose body is the getParams map serialized as a JSON object, with JSON
 * Content-Type and Accept headers. By default it parses the reply into a JSONObject that is cast
 * to T. Subclasses override getParams to supply fields, and usually override parseNetworkResponse
 * to build their own response type. The constructor installs whatever getRetryPolicy returns, so a
 * subclass override decides the policy. Caching is turned off, so each post goes to the network.
 */
package unnamed;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPostRequest<T> extends Request<T>
{
    private static final String TAG = JsonPostRequest.class.getSimpleName();
    private Response.Listener<T> listener;
    /**
     * Public and mutable so RequestManager can add a user-agent header before queueing. getHeaders
     * adds the JSON headers into this same map when headers are read.
     */
    public HashMap<String, String> headers = null;
    private int statusCode;
    /**
     * Static and shared by every instance whose class does not override getRetryPolicy: 15000 ms
     * timeout, 3 retries, multiplier 1.
     */
    private static DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy(15000, 3, 1.0f);

    public JsonPostRequest(final String url, Response.Listener<T> listener, Response.ErrorListener errorListener)
    {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.setShouldCache(false);
        // This calls the overridable getRetryPolicy during construction, so a subclass override
        // runs before that subclass's own fields are set and must not depend on them.
        setRetryPolicy(getRetryPolicy());
        headers = new HashMap<>();
    } // ---

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError)
    {
        String.format("parseNetworkError(): volleyError=%s", volleyError);
        return super.parseNetworkError(volleyError);
    } // ---

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response)
    {
        String.format("parseNetworkResponse(): response=%s", response);
        Response<T> result;
        // The cache entry is built from the headers even though caching is off, and it travels
        // with the success result.
        final Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
        String jsonString = "";

        try
        {
            statusCode = response.statusCode;
            String.format("parseNetworkResponse(): http StatusCode=%d", statusCode);

            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The unchecked cast only fits when T is JSONObject. Subclasses with any other T must
            // replace this method, as PostMessageRequest and SendTokenRequest do, or the listener
            // receives an object of the wrong type.
            result = (Response<T>) Response.success(new JSONObject(jsonString), entry);
        } // try
        catch (UnsupportedEncodingException e)
        {
            String.format("parseNetworkResponse(): UnsupportedEncodingException");
            result = Response.error(new ParseError(e));
        } // catch ---
        catch (JSONException je)
        {
            String.format("parseNetworkResponse(): JSONException");
            result = Response.error(new ParseError(je));
        } // ---
        catch (Exception e)
        {
            // Any other failure, for example a null data array, also becomes a ParseError.
            String.format("parseNetworkResponse(): Exception");
            result = Response.error(new ParseError(e));
        } // ---

        return result;
    } // ---

    @Override
    protected void deliverResponse(T response)
    {
        listener.onResponse(response);
    } // ---

    @Override
    public Map<String, String> getHeaders()
    {
        // Written into the shared headers map on every read, so these two keys replace any earlier
        // values stored under the same names.
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");

        return headers;
    } // ---

    @Override
    public byte[] getBody()
    {
        // Every value in the map becomes a JSON string. With the base getParams the body is an
        // empty object.
        JSONObject jo = new JSONObject(getParams());

        String.format("getRequestJson(): jo=%s", jo);

        byte[] jsonObjectBytes = null;

        try
        {
            String result = jo.toString();

            String.format("getBody(): request=%s", result);

            jsonObjectBytes = jo.toString().getBytes("utf-8");
        } // try

        catch (UnsupportedEncodingException uee)
        {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", jo.toString(), "utf-8");
        } // catch

        catch (Exception ex)
        {
            String.format("getBody(): error=%s", ex.getMessage());
        } // catch

        // Stays null if getting the bytes throws.
        return jsonObjectBytes;
    } // ---

    @Override
    protected Map<String, String> getParams()
    {
        String.format("getParams()");
        
        return new HashMap<>();
    } // ---

    @Override
    public RetryPolicy getRetryPolicy()
    {
        String.format("getRetryPolicy: %s", defaultRetryPolicy.toString());
        return defaultRetryPolicy;
    } // ---
}
