/*
 * A Volley ImageLoader that builds its network requests as BitmapRequest objects with the RGB_565
 * pixel format. Each response or error is routed back into ImageLoader's own handling under the
 * request's cache key.
 */
package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public final class VolleyImageLoader extends ImageLoader {

    public VolleyImageLoader(RequestQueue queue, ImageCache imageCache) {

        super(queue, imageCache);
    }

    @Override
    protected final Request<Bitmap> makeImageRequest( final String requestUrl,
                                                      final int maxWidth, final int maxHeight,
                                                      final ImageView.ScaleType scaleType,
                                                      final String cacheKey) {
        // RGB_565 stores two bytes per pixel and no alpha. The width and height limits and the
        // scale type are passed through unchanged.
        return new BitmapRequest(requestUrl,
                new Response.Listener<Bitmap>() {
                    @Override
                    public final void onResponse( final  Bitmap bitmap) {
                        // Reporting under cacheKey, not the URL, lets ImageLoader match the bitmap
                        // to its waiting requests and store it in the ImageCache.
                        onGetImageSuccess(cacheKey, bitmap);
                    }
                }, maxWidth, maxHeight,scaleType, Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                    @Override
                    public final void onErrorResponse(final VolleyError error) {
                        onGetImageError(cacheKey,error);
                    }
                });
    }
}
