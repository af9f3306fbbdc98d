/*
 * Unlock screen with a numeric password field; otherwise the same as PasswordActivity.
 */
package com.lanlario.applocker.scurity.wallet;

public class PasswordNumber extends PasswordActivity {

    @Override
    boolean isNumbered() {
        return true;
    }
}
