// Stand-in: no RoboGuice release has roboguice.activity.RoboAppCompatActivity. With appcompat 25.3.1,
// RoboActionBarActivity already extends AppCompatActivity, so this keeps RoboGuice's injection and
// the AppCompat API.
package roboguice.activity;

public class RoboAppCompatActivity extends RoboActionBarActivity {
}
