/*
 * Carries one load's settings: the loader, a builder holding the URI and transformations, and
 * placeholder choices that ImageLoader reads straight from these fields.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

/**
 * One picture to load into one view: shows the placeholder, then the transformed picture.
 */
final class ImageRequest {

    final ImageLoader loader;
    final ImageRequestData.ImageRequestDataBuilder builder;
    /**
     * When false, the view keeps whatever it showed until the picture arrives.
     */
    boolean setPlaceholder = true;
    /**
     * A drawable takes precedence over placeholderResId; an id of 0 means no placeholder.
     */
    Drawable placeholderDrawable = null;
    int placeholderResId;

    ImageRequest(ImageLoader loader, Uri uri) {
        this.loader = loader;
        this.builder = new ImageRequestData.ImageRequestDataBuilder(uri);
    }

    /**
     * Must run on the main thread. A null uri shows the placeholder only and calls back nothing.
     */
    void into(ImageView target, PicassoCallback callback) {
        loader.load(this, target, callback);
    }
}
