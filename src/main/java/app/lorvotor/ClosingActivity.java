/*
 * An activity that finishes itself right after creation, so it never stays open.
 */
package app.lorvotor;

import android.app.Activity;
import android.os.Bundle;

public class ClosingActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
