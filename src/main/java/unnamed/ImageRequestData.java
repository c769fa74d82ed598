/*
 * Only the nested builder is used, as a mutable holder. Null transformations means the picture is
 * shown as loaded.
 */
package unnamed;

import android.net.Uri;

import java.util.List;

/**
 * What an ImageRequest loads: the picture's address and the transformations applied to it, in order.
 */
final class ImageRequestData {

    static final class ImageRequestDataBuilder {
        Uri uri;
        List<ImageTransformation> transformations = null;

        ImageRequestDataBuilder(Uri uri) {
            this.uri = uri;
        }
    }
}
