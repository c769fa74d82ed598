/*
 * Callback interface with one method for a finished image load and one for failure.
 */
package unnamed;

/**
 * Told once when an ImageRequest has put its picture into the view, or could not load it.
 */
public interface PicassoCallback {

    void onSuccess();

    void onError();
}
