/*
 * Finishes itself in onCreate right after the superclass call, so this activity never stays on
 * screen.
 */
package tordazo.app.base.exit;

import android.app.Activity;
import android.os.Bundle;

public class ExitActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
