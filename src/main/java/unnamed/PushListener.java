/*
 * Callback for a request's outcome: onSuccess, or onFailure carrying an AppError.
 */
package unnamed;

import com.application.common.exceptions.AppError;

/**
 * One outcome of a request: success, or failure with its error.
 */
public interface PushListener {
    void onSuccess();
    void onFailure(AppError error);
}
