package sk.ixrenex.android.groupin.core.ui.login;

import android.os.Bundle;

import roboguice.activity.RoboAppCompatActivity;

/**
 * Sign-up screen: hosts SignUpFragment, which reads the optional "extra_email".
 */
public class SignUpActivity extends RoboAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment reads its extras from this activity's intent. After recreation the
        // fragment manager restores it, so it is added only once.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, new SignUpFragment())
                    .commit();
        }
    }
}
