/*
 * Screen for choosing the password, and also the base of both unlock screens. onCreate builds the
 * field and two buttons from isNumbered, which subclasses override to get a numeric field. OK
 * passes the text to onPassword, which the unlock screens replace. Saving stores the password,
 * marks it as set and records whether it is numeric, then opens the app lists.
 */
package com.lanlario.applocker.scurity.wallet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class PasswordSetActivity extends AppCompatActivity {

    SharedPreferences sharedPreferences;
    EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        sharedPreferences = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        password = findViewById(R.id.password);
        // Only the numeric variant changes the input type; the text variant keeps the one the
        // layout gives.
        if (isNumbered()) {
            password.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        }
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPassword(password.getText().toString());
            }
        });

        Button other = findViewById(R.id.other);
        other.setText(isNumbered() ? R.string.use_text : R.string.use_pin);
        other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored choice is flipped before switching, so it matches the new screen even
                // before any password is saved.
                sharedPreferences.edit().putBoolean("is_numbered", !isNumbered()).apply();
                startActivity(new Intent(PasswordSetActivity.this,
                        isNumbered() ? PasswordSetActivity.class : PasswordSetnumberActivity.class));
                finish();
            }
        });
    }

    void onPassword(String text) {
        // An empty password is refused, and nothing is written.
        if (text.isEmpty()) {
            Toast.makeText(getApplicationContext(), R.string.empty_password, Toast.LENGTH_SHORT).show();
            return;
        }
        // is_numbered is written again so it always matches the screen used; the launch screen
        // reads these keys to choose which screen comes next.
        sharedPreferences.edit().putString("password", text).putBoolean("is_password_set", true)
                .putBoolean("is_numbered", isNumbered()).apply();
        startActivity(new Intent(this, PagerActivity.class));
        finish();
    }

    boolean isNumbered() {
        return false;
    }
}
