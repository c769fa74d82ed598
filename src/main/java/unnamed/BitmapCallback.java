/*
 * Single callback that receives an error and a bitmap together when a bitmap load ends.
 */
package unnamed;

import android.graphics.Bitmap;

import com.application.common.exceptions.AppError;

/**
 * Reports a finished bitmap load; the error is null on success.
 */
public interface BitmapCallback {
    void onCompleted(AppError error, Bitmap bitmap);
}
