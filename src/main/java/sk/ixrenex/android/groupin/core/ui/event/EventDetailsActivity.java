package sk.ixrenex.android.groupin.core.ui.event;

import android.os.Bundle;
import android.view.MenuItem;

import roboguice.activity.RoboAppCompatActivity;

/**
 * Event details screen: hosts EventDetailsFragment, which reads "intent_param_event_info".
 */
public class EventDetailsActivity extends RoboAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment reads its extras from this activity's intent. After recreation the
        // fragment manager restores it, so it is added only once.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, new EventDetailsFragment())
                    .commit();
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
