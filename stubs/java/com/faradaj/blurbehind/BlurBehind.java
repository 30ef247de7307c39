// Stand-in for BlurBehind (com.faradaj:blur-behind is not served here): keeps a blurred copy of
// one screen and lays it, tinted, behind the next screen.
package com.faradaj.blurbehind;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

public class BlurBehind {

    private static final BlurBehind INSTANCE = new BlurBehind();
    private static final int SCALE = 8;

    private Bitmap blurred;
    private int alpha = 255;
    private int filterColor = 0;

    public static BlurBehind getInstance() {
        return INSTANCE;
    }

    /** Blurs what the activity shows now, then tells the listener. */
    public void execute(Activity activity, OnBlurCompleteListener listener) {
        View root = activity.getWindow().getDecorView();
        int width = Math.max(1, root.getWidth());
        int height = Math.max(1, root.getHeight());
        Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // Scaling down and up again with filtering smooths the picture out.
        Bitmap small = Bitmap.createScaledBitmap(shot, Math.max(1, width / SCALE), Math.max(1, height / SCALE), true);
        blurred = Bitmap.createScaledBitmap(small, width, height, true);
        listener.onBlurComplete();
    }

    public BlurBehind withAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public BlurBehind withFilterColor(int filterColor) {
        this.filterColor = filterColor;
        return this;
    }

    /** Puts the blurred copy behind the activity's content. */
    public void setBackground(Activity activity) {
        if (blurred == null) {
            return;
        }
        BitmapDrawable background = new BitmapDrawable(activity.getResources(), blurred);
        background.setAlpha(alpha);
        if (filterColor != 0) {
            background.setColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);
        }
        activity.getWindow().setBackgroundDrawable(background);
    }
}
