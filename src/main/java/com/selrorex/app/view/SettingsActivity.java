/*
 * Launcher activity that fills its content area with a settings fragment whose default-location
 * row is turned on.
 */
package com.selrorex.app.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The launcher activity: shows the settings screen.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the earlier fragment, so adding one again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    /**
     * The app's settings screen, with the default-location row.
     */
    public static class SettingsFragment extends SettingsTypeFragment {

        @Override
        protected boolean isDefaultLocationVisible() {
            return true;
        }
    }
}
