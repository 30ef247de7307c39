package sk.ixrenex.android.groupin.core.ui.login;

import android.os.Bundle;

import roboguice.activity.RoboAppCompatActivity;

/**
 * E-mail sign-in screen: hosts EmailLoginFragment.
 */
public class EmailLoginActivity extends RoboAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment reads its extras from this activity's intent. After recreation the
        // fragment manager restores it, so it is added only once.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, new EmailLoginFragment())
                    .commit();
        }
    }
}
