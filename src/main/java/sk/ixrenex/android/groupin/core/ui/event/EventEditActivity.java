package sk.ixrenex.android.groupin.core.ui.event;

import android.os.Bundle;
import android.view.MenuItem;

import roboguice.activity.RoboAppCompatActivity;

/**
 * Event edit screen: hosts EventEditFragment, which reads "intent_param_event_info".
 */
public class EventEditActivity extends RoboAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment reads its extras from this activity's intent. After recreation the
        // fragment manager restores it, so it is added only once.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, new EventEditFragment())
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
