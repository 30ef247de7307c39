package sk.ixrenex.android.groupin.core.ui.point;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.support.v4.app.Fragment;

import roboguice.activity.RoboAppCompatActivity;

/**
 * Points offers screen: hosts PointsSelectionFragment.
 */
public class PointsSelectionActivity extends RoboAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment reads its extras from this activity's intent. After recreation the
        // fragment manager restores it, so it is added only once.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, new PointsSelectionFragment())
                    .commit();
        }
    }

    /**
     * The purchase flow returns its result to this activity; the fragment's billing helper handles it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up arrow behaves exactly like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
