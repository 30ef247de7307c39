package sk.ixrenex.android.groupin.core.ui.splash;

import android.os.Bundle;

import roboguice.activity.RoboAppCompatActivity;

/**
 * Launcher screen: hosts SplashFragment, which registers for push messages and moves on to sign-in.
 */
public class SplashActivity extends RoboAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment reads its extras from this activity's intent. After recreation the
        // fragment manager restores it, so it is added only once.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, new SplashFragment())
                    .commit();
        }
    }
}
