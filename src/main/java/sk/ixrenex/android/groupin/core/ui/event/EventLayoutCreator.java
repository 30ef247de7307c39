/*
 * Fills the views of one event item from an EventInfo: a generated calendar image of the start
 * day, the name, a start-to-end date line, the description, an optional avatar, the location and
 * an optional price. Guice keeps one instance, so the ImageGenerator configured once in the
 * constructor and both formatters are shared by every call.
 */
package sk.ixrenex.android.groupin.core.ui.event;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.joanzapata.iconify.widget.IconTextView;
import com.kd.dynamic.calendar.generator.ImageGenerator;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;
import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.ZoneId;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.integration.model.EventInfo;

@Singleton
public class EventLayoutCreator {


    private final Picasso picasso;

    /**
     * Short localized time in the device's default zone, used for the end only when it falls on
     * the same day as the start.
     */
    private final DateTimeFormatter timeFormatter = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).withZone(ZoneId.systemDefault());

    private final DateTimeFormatter dateTimeFormatter;

    private final ImageGenerator imageGenerator;

    @Inject
    public EventLayoutCreator(Picasso picasso, DateTimeFormatter dateTimeFormatter, Context context) {
        this.picasso = picasso;
        this.dateTimeFormatter = dateTimeFormatter;
        // Icon size, text sizes, positions and colours are set once here and reused for every
        // generated date image.
        imageGenerator = new ImageGenerator(context);
        imageGenerator.setIconSize(40, 40);
        imageGenerator.setDateSize(20);
        imageGenerator.setMonthSize(9);
        imageGenerator.setDatePosition(34);
        imageGenerator.setMonthPosition(12);
        imageGenerator.setDateColor(Color.BLACK);
        imageGenerator.setMonthColor(Color.WHITE);
        imageGenerator.setStorageToSDCard(true);
    }

    public void initEventLayout(Context context, EventInfo eventInfo,
                                ImageView ivDate,
                                TextView tvEventName, IconTextView itvEventDate, TextView tvEventDescription,
                                ImageView ivEventAvatar, IconTextView itvEventLocation, IconTextView itvEventPrice) {

        // set the date image
        Calendar calendar = DateTimeUtils.toGregorianCalendar(eventInfo.getStartDate());
        // Draws the start date over the empty_calendar drawable using the settings from the
        // constructor.
        Bitmap bitmapCal = imageGenerator.generateDateImage(calendar, R.drawable.empty_calendar);
        ivDate.setImageBitmap(bitmapCal);

        // set the event name
        tvEventName.setText(eventInfo.getName());

        // set the date (including times for the start and end)
        String dateText = "{ion-android-time} " + dateTimeFormatter.format(eventInfo.getStartDate());
        if (eventInfo.getEndDate() != null) {
            // Compares local dates, so an event from 3 May 18:00 to 3 May 21:00 shows the full
            // start followed by " - " and only the end time, while an end on another day shows its
            // full date and time.
            if (eventInfo.getStartDate().toLocalDate().equals(eventInfo.getEndDate().toLocalDate())) {
                dateText += " - " + timeFormatter.format(eventInfo.getEndDate());
            } else {
                dateText += " - " + dateTimeFormatter.format(eventInfo.getEndDate());
            }
        }
        itvEventDate.setText(dateText);

        // set the related event description
        tvEventDescription.setText(eventInfo.getDescription());

        // A blank avatar URL hides the image view, so a recycled view never keeps an earlier
        // event's visibility.
        if (StringUtils.isNotBlank(eventInfo.getAvatarUrl())) {
            ivEventAvatar.setVisibility(View.VISIBLE);
            picasso.load(eventInfo.getAvatarUrl())
                    .placeholder(R.drawable.animation_progress)
                    .fit().centerCrop()
                    .into(ivEventAvatar);
        } else {
            ivEventAvatar.setVisibility(View.GONE);
        }

        itvEventLocation.setText("{ion-location} " + eventInfo.getEventAddress());

        // compareTo treats 0.00 as zero, which equals would not, so both a null and a zero price
        // hide the price line.
        if (eventInfo.getPrice() == null || eventInfo.getPrice().compareTo(BigDecimal.ZERO) == 0) {
            itvEventPrice.setVisibility(View.GONE);
        } else {
            itvEventPrice.setVisibility(View.VISIBLE);
            // Shows the price followed by the event's currency, after the cash icon token.
            itvEventPrice.setText("{ion-cash} " + eventInfo.getPrice() + " " + eventInfo.getCurrency());
        }


    }
}
