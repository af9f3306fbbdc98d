/*
 * Unlock screen: checks the typed password against the stored one and, on a match, either lets the
 * locked app through or opens the app lists.
 */
package com.lanlario.applocker.scurity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

public class PasswordActivity extends PasswordSetActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hidden so the unlock screen cannot flip the stored PIN or text choice, which the
        // inherited button would do.
        findViewById(R.id.other).setVisibility(View.GONE);
    }

    @Override
    void onPassword(String text) {
        // With no password stored the value is null, which no typed text equals, so nothing
        // unlocks.
        if (!text.equals(sharedPreferences.getString("password", null))) {
            Toast.makeText(getApplicationContext(), R.string.wrong_password, Toast.LENGTH_SHORT).show();
            password.setText("");
            return;
        }
        // Started by the watcher for a locked app: let that app through and show it again
        String lockedApp = getIntent().getStringExtra(AppCheckServices.EXTRA_LOCKED_APP);
        if (lockedApp != null) {
            // Sending the package back to the watcher sets its allowedApp, so its next check lets
            // that app through without asking.
            startService(new Intent(this, AppCheckServices.class).putExtra(AppCheckServices.EXTRA_LOCKED_APP, lockedApp));
        } else {
            startActivity(new Intent(this, PagerActivity.class));
        }
        finish();
    }
}
