/*
 * Fills one user row's name and avatar views from a UserEntity. As a singleton it is shared by
 * every caller and keeps the injected Picasso instance. The nickname is preferred, with the login
 * name used when reading the profile throws. The first avatar URL is loaded, or a default icon is
 * shown when there is none.
 */
package sk.ixrenex.android.groupin.core.ui.user;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.integration.model.UserEntity;

@Singleton
public class UsersLayoutCreator {

    private final Picasso picasso;

    private Context context;

    @Inject
    public UsersLayoutCreator(Picasso picasso) {
        this.picasso = picasso;
    }

    public void initUsersLayout(Context context, UserEntity user, CircleImageView ivUserAvatar, TextView tvUserName) {
        // Any exception here, such as a missing profile, falls back to the login name. A null
        // nickname does not throw and is passed to setText as it is.
        try {
            tvUserName.setText(user.getUserProfile().getNickname());
        } catch (Exception e) {
            tvUserName.setText(user.getLoginName());
        }
        // Stores the application context rather than the given one, because this singleton
        // outlives any single activity.
        this.context = context.getApplicationContext();
        displayAvatar(user, ivUserAvatar);
    }

    private void displayAvatar(UserEntity user, ImageView ivUserAvatar) {
        if(!user.getUserAvatars().isEmpty()) {
            // Picasso binds the request to the view, so a later load into the same recycled view
            // replaces this one. The first avatar in the collection's iteration order is used.
            picasso.load(user.getUserAvatars().iterator().next().getAvatarUrl()).into(ivUserAvatar);
        }
        else {
            // A recycled row may still wait for the previous user's avatar.
            picasso.cancelRequest(ivUserAvatar);
            ivUserAvatar.setImageResource(R.drawable.ic_user_black);
        }
    }
}
