/*
 * The view arrives as a plain Object, so implementers must cast it.
 */
package unnamed;

import com.application.common.exceptions.AppError;

/**
 * Reports a finished image load into a view; the error is null on success.
 */
public interface ImageCallback {
    void onCompleted(AppError error, Object view);
}
