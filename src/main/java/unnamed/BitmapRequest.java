/*
 * Downloads an image with a Volley GET and decodes the bytes into a Bitmap, which can be
 * downsampled and scaled to fit a maximum width and height under a given ScaleType.
 * parseNetworkResponse runs every decode under one shared lock, delegates to doParse, and turns an
 * OutOfMemoryError into a ParseError. doParse first reads only the image bounds. It then uses
 * resolveTargetSize once per axis and calculateSampleSize to choose a power-of-two sample size,
 * and scales further if the decoded bitmap is still too large. deliverResponse hands the result to
 * the listener.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

public final class BitmapRequest extends Request<Bitmap>
{
    private final Response.Listener<Bitmap> listener;
    /**
     * Static, so at most one decode runs at a time across all instances, which limits how many
     * large bitmaps are in memory at once.
     */
    private static final Object LOCK = new Object();
    private ImageView.ScaleType scaleType;
    private final Bitmap.Config config;
    /**
     * If maxWidth and maxHeight are both zero the image is decoded at its natural size. If only
     * one is zero, that side follows the aspect ratio (see resolveTargetSize).
     */
    private final int maxHeight;
    private final int maxWidth;

    

    public BitmapRequest(final String url, final Response.Listener<Bitmap> listener, final int maxWidth, final int maxHeight, final ImageView.ScaleType scaleType, final Bitmap.Config config, final Response.ErrorListener errorListener)
    {
        super(Request.Method.GET, url, errorListener);

        // Timeout 1000 ms, 2 retries, backoff multiplier 2. Each retry adds timeout times
        // multiplier, so the attempts wait 1000, 3000 and then 9000 ms.
        setRetryPolicy(new DefaultRetryPolicy(1000, 2, 2f));
        this.listener = listener;
        this.config = config;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.scaleType = scaleType;
    } // ---

    @Override
    public final Priority getPriority()
    {
        // LOW lets Volley dispatch other queued requests ahead of image downloads.
        return Request.Priority.LOW;
    } // ---

    @Override
    protected final Response<Bitmap> parseNetworkResponse(final NetworkResponse response)
    {
        Response<Bitmap> parsed;
        synchronized (LOCK)
        {
            try
            {
                parsed = doParse(response);
            } // try

            catch (OutOfMemoryError e)
            {
                // Catching the Error here turns one oversized image into an error callback instead
                // of letting it escape parseNetworkResponse.
                VolleyLog.e("Caught OOM for %d byte image, url=%s", response.data.length, this.getUrl());
                parsed = Response.error(new ParseError(e));
            } // catch
        } // synchronized

        return parsed;
    } // ---

    private Response<Bitmap> doParse(final NetworkResponse response)
    {
        final Bitmap bitmap;
        final byte[] data = response.data;
        final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

        // With no size limits the image is decoded once, at full size, with the requested config.
        if ((maxWidth == 0) && (maxHeight == 0))
        {
            decodeOptions.inPurgeable = true;
            decodeOptions.inPreferredConfig = config;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
        } // if
        else
        {
            // If we have to resize this image, first get the natural bounds.
            decodeOptions.inJustDecodeBounds = true;
            decodeOptions.inPurgeable = true;
            // With inJustDecodeBounds set, this call returns no pixels and only fills outWidth and
            // outHeight.
            BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
            final int actualWidth = decodeOptions.outWidth;
            final int actualHeight = decodeOptions.outHeight;

            // Then compute the dimensions we would ideally like to decode to.
            final int desiredWidth = resolveTargetSize(maxWidth, maxHeight, actualWidth, actualHeight, scaleType);
            // The arguments are swapped so the same helper computes the height: height is primary
            // and width is secondary.
            final int desiredHeight = resolveTargetSize(maxHeight, maxWidth, actualHeight, actualWidth, scaleType);

            // Decode to the nearest power of two scaling factor.
            decodeOptions.inJustDecodeBounds = false;
            // Example: a 1600x1200 image with a desired size of 400x300 gives ratios 4 and 4, so
            // the sample size is 4 and the decoder yields 400x300 directly.
            decodeOptions.inSampleSize = calculateSampleSize(actualWidth, actualHeight, desiredWidth, desiredHeight);

            Bitmap tempBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
            // inSampleSize only shrinks by whole powers of two, so the result can still exceed the
            // desired size. In that case it is scaled exactly, and the intermediate bitmap is
            // recycled to release its pixels.
            if ((tempBitmap != null) && ((tempBitmap.getWidth() > desiredWidth) || (tempBitmap.getHeight() > desiredHeight)))
            {
                bitmap = Bitmap.createScaledBitmap(tempBitmap, desiredWidth, desiredHeight, true);
                tempBitmap.recycle();
            } // if
            else
            {
                bitmap = tempBitmap;
            } // else
        } // else

        // A null bitmap, which comes from undecodable data, becomes a ParseError. On success the
        // cache entry parsed from the response headers goes along with the bitmap.
        return (bitmap == null) ? Response.<Bitmap>error(new ParseError(response)) : Response.success(bitmap, HttpHeaderParser.parseCacheHeaders(response));
    } // ---

    /**
     * Returns the largest power of two that is no greater than the smaller shrink ratio, so
     * neither side falls below its desired size. Example: 1000x800 to 300x300 gives ratios 3.33
     * and 2.67. n grows from 1 to 2 and stops because 4 > 2.67, so it returns 2. Ratios below 2
     * return 1.
     */
    private static int calculateSampleSize(final int actualWidth, final int actualHeight, final int desiredWidth, final int desiredHeight)
    {
        double wr = (double) actualWidth / desiredWidth;
        double hr = (double) actualHeight / desiredHeight;
        double ratio = Math.min(wr, hr);
        float n = 1.0f;
        while ((n * 2) <= ratio)
        {
            n *= 2;
        } // while

        return (int) n;
    } // ---

    @Override
    protected final void deliverResponse(final Bitmap response)
    {
        listener.onResponse(response);
    } // ---

    /**
     * Computes one side of the target size, with zero on a max meaning that side is unconstrained.
     * The caller passes width as primary for the width and swaps the arguments for the height.
     */
    private static int resolveTargetSize(final int maxPrimary, final int maxSecondary, final int actualPrimary, final int actualSecondary, final ImageView.ScaleType scaleType)
    {
        int desiredPrimary = maxPrimary;

        if ((maxPrimary == 0) && (maxSecondary == 0))
        {
            desiredPrimary = actualPrimary;
        } // if

        else
        {
            // FIT_XY stretches, so each side simply takes its own max, or its natural size if that
            // max is zero.
            if (scaleType == ImageView.ScaleType.FIT_XY)
            {
                if (maxPrimary == 0)
                {
                    desiredPrimary = actualPrimary;
                } // if
            } // if
            else
            {
                if (maxPrimary == 0)
                {
                    // Only the other side is limited, so this side is scaled by the same factor to
                    // keep the aspect ratio. Example: primary 800, secondary 400, maxSecondary 200
                    // gives 200 / 400 * 800 = 400.
                    desiredPrimary = (int) ((double) maxSecondary / actualSecondary * actualPrimary);
                } // if

                else if (maxSecondary != 0)
                {
                    double ratio = (double) actualSecondary / actualPrimary;

                    if (scaleType == ImageView.ScaleType.CENTER_CROP)
                    {
                        // CENTER_CROP must cover both bounds, so if filling maxPrimary leaves the
                        // other side short, primary grows. Example: an 800x400 image in 400x400
                        // bounds, computing width: ratio 0.5, and 400 * 0.5 = 200 < 400, so the
                        // width becomes 400 / 0.5 = 800.
                        if ((maxPrimary * ratio) < maxSecondary)
                        {
                            desiredPrimary = (int) (maxSecondary / ratio);
                        } // if
                    } // if

                    else
                    {
                        // Other scale types must fit inside both bounds, so primary shrinks when
                        // it would overflow the other bound. Example: an 800x400 image in 400x400
                        // bounds, computing height: ratio 2, and 400 * 2 = 800 > 400, so the
                        // height becomes 200. Together with a width of 400 this gives 400x200.
                        if ((maxPrimary * ratio) > maxSecondary)
                        {
                            desiredPrimary = (int) (maxSecondary / ratio);
                        } // if
                    } // else
                } // if
            } // else
        } // else

        return desiredPrimary;
    } // ---
} // Class ---
