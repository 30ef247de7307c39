/*
 * Hosts UserEditFragment over a blurred backdrop. UserDetailsFragment captures that backdrop with
 * BlurBehind.execute before starting this activity, and setBackground paints it here, tinted with
 * a colour at alpha 240. The up button behaves like back.
 */
package sk.ixrenex.android.groupin.core.ui.user;

import android.os.Bundle;
import android.view.MenuItem;

import com.faradaj.blurbehind.BlurBehind;

import roboguice.activity.RoboAppCompatActivity;

import sk.ixrenex.android.groupin.R;

/**
 * User edit activity.
 */
public class UserEditActivity extends RoboAppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // background blur
        BlurBehind
                .getInstance()
                .withAlpha(240)
                .withFilterColor(
                        getResources().getColor(
                                R.color.appSubitem_backgroundColor
                        )
                )
                .setBackground(this);

        // add user edit fragment
        if (savedInstanceState == null) {
            // The fragment is added only on first creation. After a recreate the fragment manager
            // restores it, and adding another would stack a duplicate.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, new UserEditFragment())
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

            case android.R.id.home:
                // Up acts as back, which finishes this activity.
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
