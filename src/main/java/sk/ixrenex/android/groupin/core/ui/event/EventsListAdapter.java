package sk.ixrenex.android.groupin.core.ui.event;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;
import roboguice.fragment.RoboFragment;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.ui.main.AppMainActivity;
import sk.ixrenex.android.groupin.integration.model.EventInfo;

/**
 * The class extension of {@code BaseAdapter} serving for {@code ListView} in events list.
 */
public class EventsListAdapter extends BaseAdapter {

    /**
     * Events in display order. merge() keeps this order, with the head holding whatever the latest
     * download put first.
     */
    private List<EventInfo> events;
    private LayoutInflater inflater;
    @Inject
    private EventLayoutCreator layoutCreator;
    private final Activity activity;
    private final RoboFragment roboFragment;

    public EventsListAdapter(Activity activity, RoboFragment roboFragment) {
        events = new ArrayList<>();
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.roboFragment = roboFragment;
        // Fills the injected layoutCreator, which getView() needs before the first row is bound.
        RoboGuice.getInjector(activity).injectMembers(this);
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public EventInfo getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The event id is unboxed here, so an event with a null id throws.
        return events.get(position).getEventId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a row this adapter inflated earlier, so its tag always holds
        // an EventViewHolder.
        ViewGroup view = (ViewGroup) convertView;
        final EventViewHolder holder;

        if (view == null) {
            Ln.v("View was null, inflating new");
            view = (ViewGroup) inflater.inflate(R.layout.layout_event_preview, parent, false);
            holder = new EventViewHolder();
            holder.tvEventName = (TextView) view.findViewById(R.id.tv_event_preview_name);
            holder.itvEventDate = (IconTextView) view.findViewById(R.id.itv_event_preview_date);
            holder.tvEventDescription = (TextView) view.findViewById(R.id.tv_event_preview_description);
            holder.itvEventLocation = (IconTextView) view.findViewById(R.id.itv_event_location);
            holder.itvEventPrice = (IconTextView) view.findViewById(R.id.itv_event_price);
            holder.ivEventCalendar = (ImageView) view.findViewById(R.id.iv_event_preview_date_icon);
            holder.ivEventAvatar = (ImageView) view.findViewById(R.id.iv_event_avatar);

            // The holder is kept on the row so recycled rows skip the findViewById lookups.
            view.setTag(holder);
        } else {
            holder = (EventViewHolder) view.getTag();
        }

        final EventInfo event = events.get(position);

        layoutCreator.initEventLayout(activity, event, holder.ivEventCalendar, holder.tvEventName,
                holder.itvEventDate, holder.tvEventDescription, holder.ivEventAvatar, holder.itvEventLocation,
                holder.itvEventPrice);

        // The listener is replaced on every bind so a recycled row opens the event it shows now,
        // not the one it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, EventDetailsActivity.class);
                intent.putExtra("intent_param_event_info", event);
                // Started through the fragment so the result reaches the fragment's
                // onActivityResult, which reloads the newest events for this request code.
                roboFragment.startActivityForResult(intent, AppMainActivity.ACTIVITY_REQUEST_CODE_EVENT_DETAILS);
            }
        });

        return view;
    }

    /**
     * Method merges passed list of {@code EventInfo} with the list of currently displayed {@code EventInfo}s obtained
     * by the {@code getItem(int position)} method. If the last passed event is found among the actual events, the
     * actual events following it are appended behind the passed events. If the actually displayed list does not
     * contain the last passed event then the passed list is prepended to the beginning of this list.
     *
     * @param downloadedEvents list of {@code EventInfo}s downloaded from the server
     */
    public void merge(List<EventInfo> downloadedEvents) {
        Ln.d("Merging %d new events", downloadedEvents.size());

        // this case is insane, but we handle it
        if (downloadedEvents.isEmpty()) {
            Ln.i("Downloaded events empty, returning");
            return;
        }

        // this is the usual case when user opens activity for the first time
        if (events.isEmpty()) {
            Ln.i("Existing events empty, adding all downloaded events");
            events.addAll(downloadedEvents);
            notifyDataSetChanged();
            return;
        }

        // the existing events behind the last downloaded one are kept behind the downloaded events

        Integer lastDownloadedEventId = downloadedEvents.get(downloadedEvents.size() - 1).getEventId();
        // -1 means the last downloaded event is not in the current list.
        int firstNotDownloadedIndex = -1;
        // find index of first not downloaded event
        for (int i = 0; i < events.size(); i++) {
            // equals compares the values; == on two Integer objects would compare references.
            if (events.get(i).getEventId().equals(lastDownloadedEventId)) {
                firstNotDownloadedIndex = i + 1;
                break;
            }
        }

        // Example: existing [9,8,7,6] and downloaded [11,10,9]. Id 9 is found at index 0, so 8,7,6
        // are appended, giving [11,10,9,8,7,6]. The downloaded copy of 9 replaces the old one.
        if (firstNotDownloadedIndex != -1) {
            Ln.i("Copying the events starting from %d behind the downloaded events", firstNotDownloadedIndex);
            for (int i = firstNotDownloadedIndex; i < events.size(); i++) {
                // This adds to the caller's list, so the passed list must be modifiable and is
                // changed by this call.
                downloadedEvents.add(events.get(i));
            }
            events.clear();
            events.addAll(downloadedEvents);
            notifyDataSetChanged();
        } else {
            Ln.i("All downloaded are newer than the newest existing, appending them to the beginning");
            // Example: downloaded [11,10] and existing [9,8] give [11,10,9,8].
            downloadedEvents.addAll(events);
            events.clear();
            events.addAll(downloadedEvents);
            notifyDataSetChanged();
        }
    }

    /**
     * Method empties the {@code events} list.
     */
    public void clear() {
        events.clear();
        notifyDataSetChanged();
    }

    private static class EventViewHolder {
        TextView tvEventName;
        IconTextView itvEventDate;
        IconTextView itvEventLocation;
        IconTextView itvEventPrice;
        TextView tvEventDescription;
        ImageView ivEventCalendar;
        ImageView ivEventAvatar;
    }
}
