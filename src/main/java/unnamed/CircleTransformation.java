/*
 * Turns a loaded bitmap into a round picture. transform makes a square ARGB_8888 bitmap as wide as
 * the shorter side. It shifts a clamped shader over the source so that the source's centre lands
 * in the square, then paints a filled, anti-aliased circle with it.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Crops a picture to its centre square and cuts a circle out of it; the corners are transparent.
 */
final class CircleTransformation implements ImageTransformation {

    CircleTransformation() {
    }

    @Override
    public String key() {
        return "circle";
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Example: a 300x200 source gives size 200 and a shift of (-50, 0), so source columns 50
        // to 249 fill the square.
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        float radius = size / 2f;
        new Canvas(result).drawCircle(radius, radius, radius, paint);
        return result;
    }
}
