/*
 * transform's result feeds the next transformation of a request or is shown.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * Changes a loaded picture before it is shown. The input bitmap belongs to the cache and must not
 * be recycled.
 */
public interface ImageTransformation {

    String key();

    Bitmap transform(Bitmap source);
}
