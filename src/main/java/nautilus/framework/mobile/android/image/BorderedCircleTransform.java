/*
 * Crops a bitmap to its centred square, paints that square as an anti-aliased disc on a new
 * ARGB_8888 bitmap, then strokes a ring in the border colour over the disc's edge. Picasso caches
 * the output under the key built from both settings.
 */
package nautilus.framework.mobile.android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops a picture to a centred circle and draws a border around it.
 */
public class BorderedCircleTransform implements Transformation {

    private final int borderColor;
    private final int borderWidth;

    /**
     * @param borderColor colour of the border
     * @param borderWidth width of the border in pixels
     */
    public BorderedCircleTransform(int borderColor, int borderWidth) {
        this.borderColor = borderColor;
        this.borderWidth = borderWidth;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // Centres the crop: a 300x200 source gives size 200, x offset (300-200)/2 = 50 and y
        // offset 0.
        Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        // createBitmap can hand back the source itself when the crop covers all of it, so the
        // source is recycled only when a separate bitmap was made; Picasso expects its input
        // recycled once a different bitmap is returned.
        if (squared != source) {
            source.recycle();
        }
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        float radius = size / 2f;

        Paint picture = new Paint(Paint.ANTI_ALIAS_FLAG);
        picture.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        canvas.drawCircle(radius, radius, radius, picture);

        Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        border.setStyle(Paint.Style.STROKE);
        border.setColor(borderColor);
        border.setStrokeWidth(borderWidth);
        // A stroke is centred on its path, so the radius shrinks by half the width to keep the
        // ring inside the bitmap: size 200 and width 4 draw at radius 98, covering 96 to 100.
        canvas.drawCircle(radius, radius, radius - borderWidth / 2f, border);

        // The squared copy was only needed as the shader's source, so it is freed once both
        // circles are drawn.
        squared.recycle();
        return result;
    }

    @Override
    public String key() {
        // Both settings go into the key, so transforms with different colours or widths never
        // share cached results.
        return "bordered-circle(" + borderColor + "," + borderWidth + ")";
    }
}
