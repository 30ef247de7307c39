package sk.ixrenex.android.groupin.core.ui.event;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.squareup.picasso.Picasso;

import nautilus.framework.mobile.android.image.BorderedCircleTransform;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.integration.model.EventAttendanceItem;
import sk.ixrenex.android.groupin.integration.model.UserEntity;

/**
 * This is a singleton, so the context field is shared and overwritten on every call. It holds
 * the application's context, so no finished screen is kept.
 */
@Singleton
public class EventAttendanceLayoutCreator {

    private final Picasso picasso;

    private Context context;

    @Inject
    public EventAttendanceLayoutCreator(Picasso picasso) {
        this.picasso = picasso;
    }

    public void initEventAttendanceLayout(final Context context, final EventAttendanceItem eventAttendanceItem, ImageView ivUserAvatar, TextView tvUserName) {
        // Any exception while reading the nickname, such as a missing profile, falls back to the
        // login name.
        try {
            tvUserName.setText(eventAttendanceItem.getUser().getUserProfile().getNickname());
        } catch (Exception e) {
            tvUserName.setText(eventAttendanceItem.getUser().getLoginName());
        }

        // Assign context before displayAvatar, which reads it for the border color and width.
        this.context = context.getApplicationContext();
        displayAvatar(eventAttendanceItem.getUser(), ivUserAvatar);
    }

    private void displayAvatar(final UserEntity userEntity, ImageView ivUserAvatar) {
        if (!userEntity.getUserAvatars().isEmpty()) {
            // The first avatar in the collection's iteration order is shown, sized to avatar_size
            // and cropped to a bordered circle.
            picasso.load(userEntity.getUserAvatars().iterator().next().getAvatarUrl())
                    .resizeDimen(R.dimen.avatar_size, R.dimen.avatar_size)
                    .transform(new BorderedCircleTransform(context.getResources().getColor(R.color.avatar_circle_border), context.getResources().getDimensionPixelSize(R.dimen.avatar_circle_border_width)))
                    .into(ivUserAvatar);
        } else {
            // Users with no avatars get the default icon. A recycled row may still wait for the
            // previous user's avatar.
            picasso.cancelRequest(ivUserAvatar);
            ivUserAvatar.setImageResource(R.drawable.ic_user_black);
        }
    }

}
