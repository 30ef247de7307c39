/*
 * Fills one comment row from a CommentInfo. The user name is the profile nickname, or the login
 * name if reading it throws. The text is the comment content, and the date is the added timestamp
 * formatted by the injected formatter. The avatar is the user's first avatar loaded through
 * Picasso, or a default icon.
 */
package sk.ixrenex.android.groupin.core.ui.post;

import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.squareup.picasso.Picasso;

import org.threeten.bp.format.DateTimeFormatter;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.integration.model.CommentInfo;
import sk.ixrenex.android.groupin.integration.model.UserEntity;

@Singleton
public class CommentLayoutCreator {

    private final Picasso picasso;
    private final DateTimeFormatter dateTimeFormatter;

    @Inject
    public CommentLayoutCreator(Picasso picasso, DateTimeFormatter dateTimeFormatter) {
        this.picasso = picasso;
        this.dateTimeFormatter = dateTimeFormatter;
    }

    public void initCommentLayout(CommentInfo comment, ImageView ivUserAvatar,
                                  TextView tvUserName, TextView tvCommentContent, TextView tvCommentDate) {

        // Any exception along the user, profile and nickname chain switches to the login name. An
        // exception thrown by the fallback line itself is not caught here.
        try {
            tvUserName.setText(comment.getUser().getUserProfile().getNickname());
        } catch (Exception e) {
            tvUserName.setText(comment.getUser().getLoginName());
        }
        tvCommentContent.setText(comment.getCommentContent());

        tvCommentDate.setText(dateTimeFormatter.format(comment.getAddedTimestamp()));

        displayAvatar(comment.getUser(), ivUserAvatar);
    }

    private void displayAvatar(UserEntity user, ImageView imageView) {
        // Only the first element the avatar collection's iterator returns is shown, so with
        // several avatars the pick depends on that collection's order.
        if (!user.getUserAvatars().isEmpty()) {
            picasso.load(user.getUserAvatars().iterator().next().getAvatarUrl()).into(imageView);
        } else {
            // A recycled row may still wait for the previous user's avatar.
            picasso.cancelRequest(imageView);
            imageView.setImageResource(R.drawable.ic_user_black);
        }
    }
}
