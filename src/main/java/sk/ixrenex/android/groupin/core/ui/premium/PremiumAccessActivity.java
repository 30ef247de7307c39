package sk.ixrenex.android.groupin.core.ui.premium;

import android.os.Bundle;
import android.view.MenuItem;

import roboguice.activity.RoboAppCompatActivity;

/**
 * Premium group access screen: hosts PremiumAccessFragment, which reads "INTENT_PARAM_GROUP_INFO".
 */
public class PremiumAccessActivity extends RoboAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment reads its extras from this activity's intent. After recreation the
        // fragment manager restores it, so it is added only once.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, new PremiumAccessFragment())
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
