/*
 * Static helpers that scale views to the screen, run fade and rotate animations, rebuild a
 * Drawable from a stream behind a fixed byte prefix, and load remote bitmaps into ImageViews.
 * adaptLayout walks a view tree and sends ImageViews and ToggleButtons to resizeView; it rescales
 * text views itself. Both paths scale against a 320-wide reference using DeviceUtils metrics. The
 * animation helpers attach listeners that set visibility or report through CompletionCallback when
 * the animation ends. setRemoteImage sends a Volley request through ImageLoadListener into a
 * BitmapCallback, which sets the bitmap and reports to the caller.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.application.common.exceptions.AppError;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ImageUtils {

    static final String TAG = ImageUtils.class.getSimpleName();
    /**
     * Public and mutable; the diagnostic strings are built only while this is true.
     */
    public static boolean DEBUG = false;

    /**
     * Integer scaling from the 320 reference width, truncating: 16 on a 1080-wide screen gives
     * 16*1080/320=54.
     */
    public static int scaleByWidth(Context context, int value) {
        return (value * DeviceUtils.getScreenWidth(context)) / 320;
    }

    /**
     * Sets the layout width from reference size w (scaled to the screen) and derives the height
     * from the view's current width/height ratio. Views tagged "noresize", and views whose current
     * layout size is negative, are left unchanged.
     */
    private static void resizeView(Context context, View view, int w, int h) {

        // A non-null tag must be a String for this cast.
        if (view.getTag() != null && ((String) view.getTag()).contains("noresize")) {
            if (DEBUG)
                new StringBuilder().append("SetViewSize:: view no resized. tag=").append(view.getTag()).toString();
            return;
        }

        int sw = DeviceUtils.getScreenWidth(context);
        int sh = DeviceUtils.getScreenHeight(context);
        float density = DeviceUtils.getScreenDensity(context);

        // Integer math runs first and the float division by density comes last. Example: w=100 on
        // a 1080 screen at density 3 gives 100*1080/320=337, then 337/3=112.33, truncated to 112.
        long newW = (long) (w * sw / 320 / density);
        // Used only as the ImageView's maximum height; the applied height comes from the ratio
        // below.
        long newH = h * sh / 480;


        if (view instanceof ImageView) ((ImageView) view).setAdjustViewBounds(true);
        view.measure(w, h);

        if (w > 0 && h > 0) {

            if (view instanceof ImageView) ((ImageView) view).setMaxWidth((int) newW);
            if (view instanceof ImageView) ((ImageView) view).setMaxHeight((int) newH);

            ViewGroup.LayoutParams params = view.getLayoutParams();
            int w1 = params.width;
            int h1 = params.height;

            // Negative sizes are MATCH_PARENT or WRAP_CONTENT, which give no ratio to keep.
            if (w1 < 0 || h1 < 0) {
                if (DEBUG)
                    new StringBuilder().append("SetViewSize:: WARN: resize skipped (current layout: ").append(w1).append("x").append(h1).append(")").toString();
                return;
            }

            // Keeps the current aspect: params of 100x50 with newW 112 give ratio 0.5 and a height
            // of 56.
            float ratio = 1f * h1 / w1;
            long newH_pix = (int) (newW * ratio);

            params.width = (int) newW;
            params.height = (int) newH_pix;

            view.setLayoutParams(params);
            view.requestLayout();

            if (DEBUG)
                new StringBuilder().append("SetViewSize:: image tag=").append(view.getTag()).append(",  params: ").append(w).append("x").append(h).append(" size before: ").append(w1).append("x").append(h1).append(", after: ").append(newW).append("x").append(newH_pix).append(" ratio: ").append(ratio).append(" measured size: ").append(view.getMeasuredWidth()).append("x").append(view.getMeasuredHeight()).append(" ref=320x480 display=").append(sw).append("x").append(sh).append(" HERE").toString();


            if ((view.getMeasuredWidth() != newW || view.getMeasuredHeight() != newH_pix) && DEBUG)
                new StringBuilder().append("SetViewSize:: image WARN: resized failed (measured: ").append(view.getMeasuredWidth()).append("x").append(view.getMeasuredHeight()).append(" is different than ").append(newW).append("x").append(newH_pix).append(" --- tag=").append(view.getTag()).append(")").toString();

        } else {
            if (DEBUG)
                String.format("SetViewSize: invalid measure %dx%d! image tag=%s", w, h, view.getTag());
        }


        // Reached after a successful resize or a non-positive reference size; the early returns
        // skip it.
        if (view instanceof ImageView) {
            Drawable d = ((ImageView) view).getDrawable();
            if (d != null) {
                d.setCallback(null);
            }
        }
    }

    /**
     * Rotates the view about its drawable's centre with a 1 ms animation whose end state is kept,
     * then reports completion through RotateEndListener. A null view or an angle of 0 returns
     * without calling the callback. The view must have a drawable.
     */
    public static void rotateView(final ImageView v, int angleDegrees, final CompletionCallback callback) {
        if (v == null || angleDegrees == 0) return;

        // The integer halving happens before widening, so a width of 101 gives a pivot of 50.0.
        // The pivot is in absolute pixels.
        float pivotX = v.getDrawable().getBounds().width() / 2;
        float pivotY = v.getDrawable().getBounds().height() / 2;

        if (v == null || angleDegrees == 0) return;

        v.setAdjustViewBounds(true);

        String.format("rotateView: pivotX=%.2f, pivotY=%.2f, getBounds=%s", pivotX, pivotY, v.getDrawable().getBounds());

        Animation animation = new RotateAnimation(0, angleDegrees, pivotX, pivotY);
        animation.setDuration(1);
        animation.setStartOffset(0);
        // Only a transform is applied, not view properties, so without fill-after the view would
        // snap back unrotated.
        animation.setFillAfter(true);
        animation.setAnimationListener(new RotateEndListener(v, callback));

        v.startAnimation(animation);

    }

    /**
     * Screen width, a height taken as 1.5 times that width (used only for logging, e.g. 1620 for
     * 1080), and density feed the recursive pass. A non-ViewGroup root is left unchanged.
     */
    public static void adaptLayout(View root, Context context) {

        int w0 = DeviceUtils.getScreenWidth(context);
        int h0 = (int) (1.5f * w0);
        float density = DeviceUtils.getScreenDensity(context);

        adaptChildren(root, context, w0, h0, density);
    }

    /**
     * Depth-first walk. Nested ViewGroups are recursed into but not changed themselves, so only
     * leaf views are adapted. Each leaf must have layout params.
     */
    private static void adaptChildren(View root, Context context, int w0, int h0, float density) {

        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = ((ViewGroup) root).getChildAt(i);

                if (v instanceof ViewGroup) {
                    adaptChildren(v, context, w0, h0, density);
                    continue;
                }

                ViewGroup.LayoutParams params = v.getLayoutParams();

                int w1 = params.width;
                int h1 = params.height;


                if (DEBUG)
                    new StringBuilder().append("AdaptLayout:: ViewClass=").append(v.getClass().getName()).append(" tag=").append(v.getTag()).append(", view size: ").append(w1).append("x").append(h1).append(" display=").append(w0).append("x").append(h0).append("x").append(density).append(", ratio=").append(1f * DeviceUtils.getScreenHeight(context) / DeviceUtils.getScreenWidth(context)).toString();

                if (v instanceof ImageView) {
                    if (DEBUG)
                        new StringBuilder().append("AdaptLayout:: ImageView *** size: ").append(params.width).append("x").append(params.height).toString();

                    // The current params serve as the reference size, so wrap or match values fall
                    // into resizeView's invalid-measure branch.
                    resizeView(context, (ImageView) v, w1, h1);

                } else if (v instanceof ToggleButton) {
                    if (DEBUG)
                        new StringBuilder().append("AdaptLayout:: ToggleButton *** size: ").append(params.width).append("x").append(params.height).toString();

                    // This test must come before the TextView branch because ToggleButton extends
                    // TextView, so its text size is not rescaled.
                    resizeView(context, v, w1, h1);

                } else if (v instanceof TextView || v instanceof EditText) {

                    // Because w0 is the screen width, the width stays the same
                    // (200*1080/1080=200). The height is scaled by height over width: 40 on a
                    // 1080x1920 screen becomes 40*1920/1080=71.
                    if (w1 > 0) {
                        params.width = w1 * DeviceUtils.getScreenWidth(context) / w0;
                    }
                    if (h1 > 0) {
                        params.height = h1 * DeviceUtils.getScreenHeight(context) / w0;
                    }

                    // Example: 42 px text on a 1080-wide screen at density 3 becomes
                    // 42*1080/320/3=47.25 px.
                    float new_size = ((TextView) v).getTextSize() * DeviceUtils.getScreenWidth(context) / 320.0F / DeviceUtils.getScreenDensity(context);
                    if (DEBUG)
                        new StringBuilder().append("AdaptTextViewSize:: TextV: new_size=").append(new_size).append(",").append(DeviceUtils.getScreenDensity(context)).append(",").append(DeviceUtils.getScreenWidth(context)).toString();

                    if (DEBUG)
                        new StringBuilder().append("AdaptLayout:: TextView *** font size: old=").append(((TextView) v).getTextSize()).append(" new=").append(new_size).append(", tag=").append(v.getTag()).toString();

                    // new_size is in pixels: the old size on a 320 dp wide screen, scaled with the width
                    ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, new_size);
                }
            }
        }
    }

    /**
     * Reads the whole stream, places its bytes after a fixed prefix, and decodes the result as a
     * Drawable. Returns null if reading or decoding throws.
     */
    public static Drawable loadCryptPng(InputStream cryptpng) {

        InputStream ins;

        try {
            // available() is taken as the full length, so the stream must report and deliver all
            // its remaining bytes in this one read.
            int len = cryptpng.available();
            byte[] enc = new byte[len];

            cryptpng.read(enc);
            cryptpng.close();


            // PNG signature and IHDR chunk header are written in front of the stored data
            int extra_len = 19;
            byte[] png = new byte[len + extra_len];


            png[0] = (byte) 0x89;
            png[1] = (byte) 0x50;
            png[2] = (byte) 0x4E;
            png[3] = (byte) 0x47;
            png[4] = (byte) 0x0D;
            png[5] = (byte) 0x0A;
            png[6] = (byte) 0x1A;
            png[7] = (byte) 0x0A;

            png[8] = (byte) 0x00;
            png[9] = (byte) 0x00;
            png[10] = (byte) 0x00;
            png[11] = (byte) 0x0D;
            png[12] = (byte) 0x49;
            png[13] = (byte) 0x48;
            png[14] = (byte) 0x44;
            png[15] = (byte) 0x52;

            png[16] = (byte) 0x00;
            png[17] = (byte) 0x00;
            png[18] = (byte) 0x00;
            png[19] = (byte) 0x4B;

            png[20] = (byte) 0x00;
            png[21] = (byte) 0x00;
            png[22] = (byte) 0x00;
            png[23] = (byte) 0x73;

            // The stored bytes start at offset 19 and fill the array to its end.
            for (int i = 0; i < len; i++) {
                png[i + 19] = enc[i];
            }

            ins = new ByteArrayInputStream(png);

        } catch (Exception ex) {
            if (DebugFlags.isEnabled()) {
                ex.printStackTrace();
            }
            if (DEBUG)
                new StringBuilder().append("getCryptpng:: ERROR loading data ").append(cryptpng.toString()).toString();
            return null;
        }

        Drawable dd = null;

        try {
            dd = Drawable.createFromStream(ins, null);
            dd.setCallback(null);
        } catch (Exception ex) {
            if (DebugFlags.isEnabled()) {
                ex.printStackTrace();
            }
            if (DEBUG)
                new StringBuilder().append("getCryptpng:: ERROR loading data ").append(ins.toString()).toString();
        }

        return dd;
    }

    /**
     * Divides by density and rounds to the nearest integer: 100 px at density 2.75 is 36.36,
     * giving 36.
     */
    public static int pxToDp(int px, Context context) {
        return Math.round(px / DeviceUtils.getScreenDensity(context));
    }

    /**
     * The view is made VISIBLE at start, and the callback runs at the end. No fill is kept because
     * the view ends fully opaque anyway.
     */
    public static void fadeIn(final View view, long duration, long startDelay, final CompletionCallback callback) {

        AnimationSet as = new AnimationSet(false);

        Animation alpha = new AlphaAnimation(0f, 1f);
        alpha.setDuration(duration);
        alpha.setStartOffset(startDelay);
        alpha.setInterpolator(new AccelerateInterpolator());

        as.addAnimation(alpha);
        as.setFillAfter(false);
        as.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (callback != null) callback.onComplete();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }
        });

        view.startAnimation(as);
    }

    /**
     * The faded transform is not kept, so the view is set INVISIBLE at the end; otherwise it would
     * pop back to full opacity. Only after that is the callback called.
     */
    public static void fadeOut(final View view, long duration, long startDelay, final CompletionCallback callback) {

        AnimationSet as = new AnimationSet(false);

        Animation alpha = new AlphaAnimation(1f, 0f);
        alpha.setDuration(duration);
        alpha.setStartOffset(startDelay);
        alpha.setInterpolator(new DecelerateInterpolator());

        as.addAnimation(alpha);
        as.setFillAfter(false);
        as.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
                if (callback != null) callback.onComplete();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }
        });

        view.startAnimation(as);
    }

    /**
     * Fade-in without a callback. FadeInListener keeps the view hidden until the end, then sets it
     * VISIBLE and clears the kept fill.
     */
    public static void fadeInShow(View v, long duration, long startDelay) {

        AnimationSet as = new AnimationSet(false);

        Animation alpha = new AlphaAnimation(0f, 1f);
        alpha.setDuration(duration);
        alpha.setStartOffset(startDelay);
        alpha.setInterpolator(new AccelerateInterpolator());

        as.addAnimation(alpha);
        as.setFillAfter(true);
        as.setAnimationListener(new FadeInListener(v));

        v.startAnimation(as);


    }

    /**
     * Fixed 150 ms fade with no delay. FadeOutListener leaves the view INVISIBLE with its
     * animation cleared.
     */
    public static void fadeOutHide(View v) {

        AnimationSet as = new AnimationSet(false);

        Animation alpha = new AlphaAnimation(1f, 0f);
        alpha.setDuration(150);
        alpha.setStartOffset(0);
        alpha.setInterpolator(new AccelerateInterpolator());

        as.addAnimation(alpha);
        as.setFillAfter(true);
        as.setAnimationListener(new FadeOutListener(v));

        v.startAnimation(as);


    }

    /**
     * Valid only for a BitmapDrawable; any other Drawable makes the cast throw ClassCastException.
     * getBitmapHeight has the same limit.
     */
    public static int getBitmapWidth(Drawable drawable) {
        return ((BitmapDrawable) drawable).getBitmap().getWidth();
    }

    public static int getBitmapHeight(Drawable drawable) {
        return ((BitmapDrawable) drawable).getBitmap().getHeight();
    }

    /**
     * A null imageView returns without calling back. A null URL reports an "invalid url" AppError
     * synchronously. Otherwise the bitmap from the shared Volley ImageLoader is set on the view,
     * and the view is passed to callback.
     */
    public static void setRemoteImage(final ImageView imageView, final String picUrl, final ImageCallback callback) {
        if (imageView == null) return;

        final Context context = imageView.getContext();

        BitmapCallback bitmapCallback = new BitmapCallback() {
            @Override
            public void onCompleted(AppError err, Bitmap bitmap) {
                if (err == null) {
                    String.format("setRemoteImage::onCompleted::OK");
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                        if (callback != null) callback.onCompleted(null, imageView);
                    } else {
                        String.format("setRemoteImage: view not found");
                        if (callback != null) callback.onCompleted(new AppError("view not found"), null);
                    }
                } else {
                    String.format("loadAvatar::onCompleted::ERROR");
                    if (callback != null) callback.onCompleted(err, null);
                }
            }
        };

        if (picUrl == null) {
            bitmapCallback.onCompleted(new AppError("invalid url"), null);
        } else {
            String.format("getBitmapFromUrl: url=%s", picUrl);

            RequestManager.getInstance(context).imageLoader.get(picUrl, new ImageLoadListener(bitmapCallback));
        }
    }
}
