/*
 * Holds one process-wide Volley RequestQueue and ImageLoader, created by the first getInstance
 * call, which needs a non-null context. addToRequestQueue tags a JSON POST request, adds a
 * user-agent header from UserAgentProvider and queues it. It returns false without queueing if
 * getInstance has not been called yet.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public final class RequestManager
{
    public final RequestQueue requestQueue;
    public final ImageLoader imageLoader;
    private static RequestManager instance = null;
    private Context context = null;

    
    private RequestManager(final Context context)
    {
        if (context == null)
        {
            throw new NullPointerException("Invalid context");
        } // if

        requestQueue = Volley.newRequestQueue(context);
        // Below Lollipop the stock ImageLoader is used, and from Lollipop on VolleyImageLoader is
        // used, both with a BitmapLruCache.
        imageLoader = (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) ? new ImageLoader(requestQueue, new BitmapLruCache()) : new VolleyImageLoader(requestQueue, new BitmapLruCache());
    } // ---

    public static synchronized RequestManager getInstance(final Context context)
    {
        if (instance == null)
        {
            instance = new RequestManager(context);
            // Later calls return this first instance and ignore their context argument.
            instance.context = context;
        } // if

        return instance;
    }// ---

    public static synchronized boolean addToRequestQueue(final JsonPostRequest request)
    {
        boolean added = false;
        if (instance != null)
        {
            final String tag = "volley";
            // Every request gets the same tag, so cancelling by that tag cancels all of them.
            request.setTag(tag);

            // set the user agent
            final String ua = UserAgentProvider.getInstance(instance.context).getUserAgent();
            // Stored in the request's public headers map, which getHeaders later returns together
            // with the JSON headers.
            request.headers.put("xUA", ua);

            instance.requestQueue.add(request);
            added = true;
        } // if

        return added;
    } // ---
} // Class ---
