/*
 * Backs a list of the users attending one event. Each row shows an avatar and a name, filled in by
 * an injected layout creator, and tapping a row opens that user's details screen for a result.
 * Downloaded attendance is folded into the held list by merge, which puts the new items in front
 * of those already shown. The constructor runs the injector, so layoutCreator is set before any
 * row is bound.
 */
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

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.ui.user.UserDetailsActivity;
import sk.ixrenex.android.groupin.integration.model.EventAttendanceItem;
import sk.ixrenex.android.groupin.integration.model.EventInfo;
import sk.ixrenex.android.groupin.integration.model.NetworkUserInfo;
import sk.ixrenex.android.groupin.integration.model.Role;

public class EventAttendanceListAdapter extends BaseAdapter {

    /**
     * Set by injectMembers in the constructor, not by a constructor argument.
     */
    @Inject
    private EventAttendanceLayoutCreator layoutCreator;

    private LayoutInflater inflater;
    /**
     * merge and clear change this list in place rather than replacing it.
     */
    private List<EventAttendanceItem> attendanceItems = new ArrayList<EventAttendanceItem>();
    private final Activity activity;
    private final EventInfo eventInfo;

    public EventAttendanceListAdapter(Activity activity, EventInfo eventInfo) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.eventInfo = eventInfo;
        RoboGuice.getInjector(activity).injectMembers(this);
    }

    @Override
    public int getCount() {
        return attendanceItems.size();
    }

    @Override
    public EventAttendanceItem getItem(int i) {
        return attendanceItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the user's id, unboxed from Integer to long, so a null id throws here.
        return attendanceItems.get(i).getUser().getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewGroup view = (ViewGroup) convertView;

        EventAttendanceViewHolder viewHolder;
        // A fresh row caches its views in a holder stored as the tag. A recycled row reads the
        // holder back instead of looking the views up again.
        if (view == null) {
            Ln.v("View was null, inflating new");
            view = (ViewGroup) inflater.inflate(R.layout.layout_user_preview, parent, false);
            viewHolder = new EventAttendanceViewHolder();
            viewHolder.tvUserName = (TextView) view.findViewById(R.id.tv_user_preview_name);
            viewHolder.ivUserAvatar = (ImageView) view.findViewById(R.id.iv_user_preview_avatar);
            view.setTag(viewHolder);
        } else {
            viewHolder = (EventAttendanceViewHolder) view.getTag();
        }


        final EventAttendanceItem eventAttendanceItem = attendanceItems.get(position);
        layoutCreator.initEventAttendanceLayout(activity, eventAttendanceItem, viewHolder.ivUserAvatar,
                viewHolder.tvUserName);

        // The listener is set again on every bind so that a recycled row opens the user it now
        // shows, captured in the final variable above.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, UserDetailsActivity.class);
                intent.putExtra("intent_param_user_details_user_info", new NetworkUserInfo(Role.PUBLIC, eventAttendanceItem.getUser()));
                activity.startActivityForResult(intent, 5001);
            }
        });

        return view;
    }

    /**
     * Grows the caller's list and then copies it into attendanceItems. An empty download returns
     * without calling notifyDataSetChanged.
     */
    public void merge(List<EventAttendanceItem> downloadedEventAttendance) {
        Ln.d("Merging %d new event attendance", downloadedEventAttendance.size());

        if (downloadedEventAttendance.isEmpty()) {
            Ln.i("Downloaded event attendance empty, returning");
            return;
        }

        // The last downloaded user is looked up among the existing items, and only the existing
        // items after it are kept behind the download. For existing [A,B,C,D] and downloaded
        // [X,B], B is at index 1, so the result is [X,B,C,D] and A is dropped. For downloaded
        // [X,Y], with Y absent, the result is [X,Y,A,B,C,D].
        if (!attendanceItems.isEmpty()) {
            Integer lastDownloadedUserId = downloadedEventAttendance.get(downloadedEventAttendance.size() - 1)
                    .getUser().getId();
            int firstNotDownloadedIndex = -1;
            for (int i = 0; i < attendanceItems.size(); i++) {
                // Uses equals because the ids are Integer objects, and == would compare
                // references.
                if (attendanceItems.get(i).getUser().getId().equals(lastDownloadedUserId)) {
                    firstNotDownloadedIndex = i + 1;
                    break;
                }
            }

            if (firstNotDownloadedIndex != -1) {
                Ln.i("Copying the events starting from %d behind the downloaded events", firstNotDownloadedIndex);
                for (int i = firstNotDownloadedIndex; i < attendanceItems.size(); i++) {
                    downloadedEventAttendance.add(attendanceItems.get(i));
                }
                attendanceItems.clear();
                attendanceItems.addAll(downloadedEventAttendance);
                notifyDataSetChanged();
            } else {
                Ln.i("All downloaded are newer than the newest existing, appending them to the beginning");
                downloadedEventAttendance.addAll(attendanceItems);
                attendanceItems.clear();
                attendanceItems.addAll(downloadedEventAttendance);
                notifyDataSetChanged();
            }
        } else {
            Ln.i("Existing events empty, adding all downloaded events");
            attendanceItems.addAll(downloadedEventAttendance);
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the list and refreshes the view, so getCount returns 0.
     */
    public void clear() {
        attendanceItems.clear();
        notifyDataSetChanged();
    }

    private static class EventAttendanceViewHolder {

        ImageView ivUserAvatar;
        TextView tvUserName;

    }
}
