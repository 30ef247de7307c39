// Stand-in for DynamicCalendar's ImageGenerator (com.github.sillebille:dynamic-calendar is not
// served here): draws a calendar-sheet picture of a date, the day and the month over a drawable.
package com.kd.dynamic.calendar.generator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ImageGenerator {

    private final Context context;
    private int width = 100;
    private int height = 100;
    private int dateSize = 40;
    private int monthSize = 20;
    private int datePosition = 60;
    private int monthPosition = 25;
    private int dateColor = 0xff000000;
    private int monthColor = 0xffffffff;

    public ImageGenerator(Context context) {
        this.context = context;
    }

    public void setIconSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setDateSize(int dateSize) {
        this.dateSize = dateSize;
    }

    public void setMonthSize(int monthSize) {
        this.monthSize = monthSize;
    }

    public void setDatePosition(int datePosition) {
        this.datePosition = datePosition;
    }

    public void setMonthPosition(int monthPosition) {
        this.monthPosition = monthPosition;
    }

    public void setDateColor(int dateColor) {
        this.dateColor = dateColor;
    }

    public void setMonthColor(int monthColor) {
        this.monthColor = monthColor;
    }

    /** The picture is only returned; nothing is stored on this machine's card. */
    public void setStorageToSDCard(boolean storeOnCard) {
    }

    public Bitmap generateDateImage(Calendar calendar, int drawableResId) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable sheet = context.getResources().getDrawable(drawableResId);
        sheet.setBounds(0, 0, width, height);
        sheet.draw(canvas);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(monthColor);
        paint.setTextSize(monthSize);
        String month = new SimpleDateFormat("MMM", Locale.getDefault()).format(calendar.getTime()).toUpperCase(Locale.getDefault());
        canvas.drawText(month, width / 2f, monthPosition, paint);

        paint.setColor(dateColor);
        paint.setTextSize(dateSize);
        canvas.drawText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)), width / 2f, datePosition, paint);
        return bitmap;
    }
}
