/*
 * Fills one premium group row with the author's nickname, the formatted creation date, the group
 * name, a buy button or an already-bought label, the group image and the author's avatar.
 * PremiumListAdapter calls initPremiumLayout on every bind, so each call sets every view it
 * touches, and recycled rows lose the previous group's state. One injected instance is shared,
 * holding only the image loader, the date formatter and a context.
 */
package sk.ixrenex.android.groupin.core.ui.premium;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import org.apache.commons.lang3.StringUtils;
import org.threeten.bp.format.DateTimeFormatter;

import roboguice.fragment.RoboFragment;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.ui.main.AppMainActivity;
import sk.ixrenex.android.groupin.integration.model.GroupAccessType;
import sk.ixrenex.android.groupin.integration.model.GroupInfo;
import sk.ixrenex.android.groupin.integration.model.UserAccess;
import sk.ixrenex.android.groupin.integration.model.UserEntity;

@Singleton
public class PremiumLayoutCreator {

    private final Picasso picasso;
    private final DateTimeFormatter dateTimeFormatter;
    private Context context;

    @Inject
    public PremiumLayoutCreator(Picasso picasso,
                                DateTimeFormatter dateTimeFormatter,
                                Context context) {
        this.picasso = picasso;
        this.dateTimeFormatter = dateTimeFormatter;
        this.context = context;
    }

    /**
     * The passed fragment starts the access screen, so that screen's result returns to that
     * fragment.
     */
    public void initPremiumLayout(final GroupInfo group,
                                  TextView tvUserName,
                                  TextView tvPremiumDate,
                                  TextView tvPremiumName,
                                  Button btnPremiumAccessNow,
                                  TextView tvPremiumAlreadyBought,
                                  ImageView ivPremiumAvatar,
                                  CircleImageView ivUserAvatar,
                                  final RoboFragment fragment) {
        tvUserName.setText(group.getUser().getUserProfile().getNickname());
        tvPremiumDate.setText(dateTimeFormatter.format(group.getCreated()));
        tvPremiumName.setText(group.getGroupName());

        // A null user access makes the group purchasable, but the button appears only if the group
        // offers PAYMENT or OTP. Any non-null access shows the already-bought label instead.
        if (group.getUserAccess() == null) {
            // A recycled row starts with neither, so a group without these options offers nothing.
            btnPremiumAccessNow.setVisibility(View.GONE);
            tvPremiumAlreadyBought.setVisibility(View.GONE);
            // The group's access list is iterated directly here, so it must be non-null whenever
            // user access is null.
            for (GroupAccessType g : group.getGroupAccess()) {
                if (g.getName() == UserAccess.PAYMENT || g.getName() == UserAccess.OTP) {
                    btnPremiumAccessNow.setVisibility(View.VISIBLE);
                    btnPremiumAccessNow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(fragment.getActivity(), PremiumAccessActivity.class);
                            intent.putExtra("INTENT_PARAM_GROUP_INFO", group);

                            // The result comes back to the passed fragment's onActivityResult.
                            fragment.startActivityForResult(intent, AppMainActivity.ACTIVITY_REQUEST_CODE_PREMIUM_ACCESS);
                        }
                    });
                    tvPremiumAlreadyBought.setVisibility(View.GONE);
                }
            }
        } else {
            btnPremiumAccessNow.setVisibility(View.GONE);
            tvPremiumAlreadyBought.setVisibility(View.VISIBLE);
        }

        // A blank avatar URL, including a whitespace-only one, falls back to the bg_login image;
        // both branches show the view with a progress placeholder while loading.
        if (StringUtils.isNotBlank(group.getAvatarUrl())) {
            ivPremiumAvatar.setVisibility(View.VISIBLE);
            picasso.load(group.getAvatarUrl())
                    .placeholder(R.drawable.animation_progress)
                    .fit()
                    .centerCrop()
                    .into(ivPremiumAvatar);
        } else {
            ivPremiumAvatar.setVisibility(View.VISIBLE);
            picasso.load(R.drawable.bg_login)
                    .placeholder(R.drawable.animation_progress)
                    .fit()
                    .centerCrop()
                    .into(ivPremiumAvatar);
        }
        displayAvatar(group.getUser(), ivUserAvatar);
    }

    /**
     * Loads the first avatar that the user's avatar collection yields; an empty collection gives
     * the default user icon.
     */
    private void displayAvatar(UserEntity user, ImageView imageView) {

        if (!user.getUserAvatars().isEmpty()) {
            picasso.load(user.getUserAvatars().iterator().next().getAvatarUrl())
                    .into(imageView);
        } else {
            // A recycled row may still wait for the previous user's avatar.
            picasso.cancelRequest(imageView);
            imageView.setImageResource(R.drawable.ic_user_black);
        }
    }
}
