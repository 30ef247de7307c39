package sk.ixrenex.android.groupin.core.ui.user;

import android.os.Bundle;
import android.view.MenuItem;

import roboguice.activity.RoboAppCompatActivity;

/**
 * User details activity.
 */
public class UserDetailsActivity extends RoboAppCompatActivity {

    /**
     * Request code the fragment passes when starting UserEditActivity for a result.
     */
    public static final int ACTIVITY_REQUEST_CODE_USER_EDIT = 8004;

    /**
     * Intent parameter: user info (user and role in network).
     */
    public static final String INTENT_PARAM_USER_INFO = "intent_param_user_details_user_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // add user details fragment
        if (savedInstanceState == null) {
            // Added only on first creation. After recreation the fragment manager restores the
            // existing fragment, so adding it again would stack a second copy.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, new UserDetailsFragment())
                    .commit();
        }
    }

    /**
     * Handles clicks on menu items.
     *
     * @param item item
     * @return was the click handled
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled;

        switch (item.getItemId()) {

            // The toolbar Up arrow behaves exactly like Back.
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }
}
