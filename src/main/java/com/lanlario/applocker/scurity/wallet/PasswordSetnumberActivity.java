/*
 * Password-setting screen that asks for a numeric PIN instead of text.
 */
package com.lanlario.applocker.scurity.wallet;

public class PasswordSetnumberActivity extends PasswordSetActivity {

    @Override
    boolean isNumbered() {
        return true;
    }
}
