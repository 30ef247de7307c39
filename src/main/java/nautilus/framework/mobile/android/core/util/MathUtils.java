package nautilus.framework.mobile.android.core.util;

import android.graphics.RectF;

public class MathUtils {

    private MathUtils() {

    }

    /**
     * Rounds a float value to the given number of decimals.
     * @param f Float to round.
     * @param decimals Number of decimals kept.
     * @return float
     */
    public static float truncate(float f, int decimals) {
        // Rounds half up rather than truncating: (1.256f, 2) gives 1.26 and (1234f, -2) gives
        // 1200. Math.round returns an int, so f*10^decimals is clamped to the int range.
        float decimalFactor = (float) Math.pow(10, decimals);
        return Math.round(f*decimalFactor)/decimalFactor;
    }

    /**
     * Calculates the ratio between width and height of a RectF.
     * @param rectf Rectangle to measure.
     * @return width divided by height.
     */
    public static float getRectRatio(RectF rectf) {
        // A zero height yields Infinity or NaN, not an exception.
        return rectf.width() / rectf.height();
    }
}
