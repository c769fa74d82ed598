/*
 * Loads pictures into ImageViews through one shared instance. load cancels any unfinished load for
 * the same view, shows the placeholder, and asks Volley's loader for the URI. In the response it
 * applies each transformation in order, sets the bitmap and calls the callback. The running map
 * holds the container of each view still waiting so that a later load can cancel it; its weak keys
 * let views that are gone drop out. The map is not synchronized, so calls must stay on the main
 * thread, where Volley also delivers responses.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.VolleyError;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads ImageRequests through the app's Volley image loader (RequestManager). A new load into a
 * view cancels the one still running for it, so a recycled row never gets the previous picture.
 */
final class ImageLoader {

    private static ImageLoader instance = null;

    private final Context context;
    private final Map<ImageView, com.android.volley.toolbox.ImageLoader.ImageContainer> running = new WeakHashMap<>();

    private ImageLoader(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that concurrent first calls still create one instance. It keeps the
     * application context, so the shared loader does not hold on to whichever Activity called
     * first.
     */
    static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    void load(final ImageRequest request, final ImageView view, final PicassoCallback callback) {
        // Removing and cancelling before anything else means a slow earlier response cannot later
        // overwrite this view.
        com.android.volley.toolbox.ImageLoader.ImageContainer previous = running.remove(view);
        if (previous != null) {
            previous.cancelRequest();
        }
        if (request.setPlaceholder) {
            if (request.placeholderDrawable != null) {
                view.setImageDrawable(request.placeholderDrawable);
            } else if (request.placeholderResId != 0) {
                view.setImageResource(request.placeholderResId);
            }
        }
        // With a null URI nothing is requested, no entry is kept and the callback is never called.
        if (request.builder.uri == null) {
            return;
        }
        com.android.volley.toolbox.ImageLoader.ImageContainer container = RequestManager.getInstance(context).imageLoader.get(
                request.builder.uri.toString(), new com.android.volley.toolbox.ImageLoader.ImageListener() {
            @Override
            public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer response, boolean isImmediate) {
                Bitmap bitmap = response.getBitmap();
                if (bitmap == null) {
                    return; // the immediate answer while the picture is still loading
                }
                // Identity check, so a response removes only its own entry. For a cached picture,
                // this runs inside get before put, when no entry exists yet.
                if (running.get(view) == response) {
                    running.remove(view);
                }
                if (request.builder.transformations != null) {
                    // Each output feeds the next transformation. With a CircleTransformation, a
                    // 300x200 picture comes out 200x200.
                    for (ImageTransformation transformation : request.builder.transformations) {
                        bitmap = transformation.transform(bitmap);
                    }
                }
                view.setImageBitmap(bitmap);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                running.remove(view);
                if (callback != null) {
                    callback.onError();
                }
            }
        });
        // A cached bitmap is delivered inside get as an immediate response, so there is nothing to
        // cancel and no entry is stored.
        if (container.getBitmap() == null) {
            running.put(view, container);
        }
    }
}
