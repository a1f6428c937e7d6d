/*
 * Package-private contract for a password entry widget, covering its text, its visibility, change
 * notification and its PasswordType.
 */
package com.mirivan.gamesdk.api.gridpasswordview;

interface PasswordView {

    String getPassWord();

    void clearPassword();

    void setPassword(String password);

    void setPasswordVisibility(boolean visibility);

    void togglePasswordVisibility();

    void setOnPasswordChangedListener(GridPasswordView.OnPasswordChangedListener onPasswordChangedListener);

    void setPasswordType(PasswordType passwordType);
}
