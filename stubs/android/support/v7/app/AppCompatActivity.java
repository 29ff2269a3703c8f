package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the support library's AppCompatActivity, which no served registry has: the
 * platform Activity, whose members are all that the app calls.
 */
public class AppCompatActivity extends Activity {
}
