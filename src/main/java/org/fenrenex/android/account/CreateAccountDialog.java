/*
 * Collects a new account's name, password and email, checks them locally, and hands valid input to
 * a LoginTask aimed at the store's create-account URL. Form values are shared with the other login
 * dialogs through LoginTask's static lastName, lastPassword and lastEmail. The constructor reads
 * them to prefill the form, and each create press made in the CREATE_ACCOUNT state writes them
 * back, valid or not. With no remembered email, the field falls back to a device account name
 * containing '@', found by reflection. Terms and error popups are tracked in openDialog so onStop
 * can close them, and cancelling reports CREATE_CANCELLED to the play state machine.
 */
package org.fenrenex.android.account;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.InputFilter;
import android.text.LoginFilter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.play.PlayEvent;
import org.fenrenex.android.play.PlayState;
import org.fenrenex.android.play.PlayStateMachine;
import org.fenrenex.android.view.GameAlertDialog;
import org.fenrenex.android.view.GameDialog;
import org.fenrenex.android.view.HelpDialog;
import org.fenrenex.gamestore.client.AccountType;
import org.fenrenex.gamestore.client.GameStoreClient;

public class CreateAccountDialog extends GameDialog implements DialogInterface.OnCancelListener, View.OnClickListener {
    private final PlayStateMachine playController;
    private final GameStoreClient gameStore;
    private final EditText nameField;
    private final EditText passwordField;
    private final EditText emailField;
    private final CheckBox acceptTermsBox;
    private final TextView acceptTermsLabel;
    private final Button createButton;
    private final Button cancelButton;
    /**
     * The most recent terms or error popup opened from here. Only the latest one is kept, so
     * onStop closes at most that one.
     */
    private Dialog openDialog;

    public CreateAccountDialog(FenreNexActivity activity, PlayStateMachine playController, GameStoreClient gameStore) {
        super(activity, android.R.style.Theme_Panel);
        this.playController = playController;
        this.gameStore = gameStore;
        this.setContentView(R.layout.g4a_create_account);

        nameField = (EditText) findViewById(R.id.g4a_createAccountName);
        passwordField = (EditText) findViewById(R.id.g4a_createAccountPassword);
        emailField = (EditText) findViewById(R.id.g4a_createAccountEmail);

        acceptTermsBox = (CheckBox) findViewById(R.id.g4a_createAccountAcceptTerms);

        acceptTermsLabel = (TextView) findViewById(R.id.g4a_createAccountAcceptTermsLabel);
        acceptTermsLabel.setOnClickListener(this);

        createButton = (Button) findViewById(R.id.g4a_createButton);
        cancelButton = (Button) findViewById(R.id.g4a_cancelButton);

        createButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Usernames use the platform's generic username filter but also reject '@', so a typed
        // name can never contain one.
        nameField.setFilters(new InputFilter[] { new LoginFilter.UsernameFilterGeneric() {
            @Override
            public boolean isAllowed(char c) {
                if (c == '@') {
                    return false;
                }
                return super.isAllowed(c);
            }
        } });

        // Passwords are limited to the characters the platform's GMail password filter accepts.
        passwordField.setFilters(new InputFilter[] { new LoginFilter.PasswordFilterGMail() });

        // Prefill from the values left by the last create or login submit, so reopening this form
        // keeps what was typed before.
        if (LoginTask.lastName != null) {
            nameField.setText(LoginTask.lastName);
        }

        if (LoginTask.lastPassword != null) {
            passwordField.setText(LoginTask.lastPassword);
        }

        if (LoginTask.lastEmail != null) {
            emailField.setText(LoginTask.lastEmail);
        } else {
            // With no remembered email, use a device account name that looks like an address, or
            // an empty string if none is found.
            emailField.setText(findAccountEmail());
        }

        setOnCancelListener(this);
    }

    /**
     * Loads AccountManager by class name and calls get and getAccounts through reflection, then
     * scans each account's public name field in array order and returns the first that contains
     * '@'. Any exception on the way, such as a missing GET_ACCOUNTS permission or an absent class,
     * is caught and logged to stderr. An empty string is returned in that case, and also when no
     * name matches.
     */
    private String findAccountEmail() {
        try {
            Class<?> accountManagerClass = Class.forName("android.accounts.AccountManager");
            Method getMethod = accountManagerClass.getMethod("get", new Class[] { Context.class });
            Object accountManager = getMethod.invoke(null, this.getContext());
            Method getAccountsMethod = accountManager.getClass().getMethod("getAccounts");
            Object accountArray = getAccountsMethod.invoke(accountManager);
            if (accountArray != null) {
                int count = Array.getLength(accountArray);
                for (int i = 0; i < count; i++) {
                    Object account = Array.get(accountArray, i);
                    Field nameField = account.getClass().getField("name");
                    String name = (String) nameField.get(account);
                    if (name.contains("@")) {
                        return name;
                    }
                }
            }
        } catch (Exception e) {
            System.err.println("Warning: could not get email account, maybe permission GET_ACCOUNTS is missing?");
        }

        return "";
    }

    @Override
    public void onClick(View view) {
        if (view == this.acceptTermsLabel) {
            showTerms();
        } else if (view == this.createButton) {
            // Presses are ignored unless the state machine is still in CREATE_ACCOUNT.
            if (playController.isIn(PlayState.CREATE_ACCOUNT)) {
                String name = nameField.getText().toString().trim();
                String password = passwordField.getText().toString().trim();
                String email = emailField.getText().toString().trim();
                boolean acceptedTerms = acceptTermsBox.isChecked();

                // Stored before validation, so a failed attempt is still prefilled the next time a
                // login form opens.
                LoginTask.lastName = name;
                LoginTask.lastPassword = password;
                LoginTask.lastEmail = email;

                Resources resources = getContext().getResources();

                // Checks run in this order and only the first failure is shown. Example: name
                // "bob" (3 chars) fails the 4 to 256 length check before the password is looked
                // at. Name "anna" with password "12345" passes the 5 to 16 length check but is
                // then rejected as too easy.
                if (name.equals("")) {
                    showError(resources.getString(R.string.g4a_createAccountMissingName));
                } else if (name.length() < 4 || name.length() > 256) {
                    String msg = resources.getString(R.string.g4a_createAccountNameLength, 4, 256);
                    showError(msg);
                } else if (password.equals("")) {
                    showError(resources.getString(R.string.g4a_createAccountMissingPassword));
                } else if (password.length() < 5 || password.length() > 16) {
                    String msg = resources.getString(R.string.g4a_createAccountPasswordLength, 5, 16);
                    showError(msg);
                } else if (isPasswordTooEasy(name, password)) {
                    showError(resources.getString(R.string.g4a_createAccountPasswordTooEasy));
                } else if (email.equals("")) {
                    showError(resources.getString(R.string.g4a_createAccountMissingEmail));
                } else if (!email.contains("@")) {
                    String msg = resources.getString(R.string.g4a_createAccountInvalidEmail, email);
                    showError(msg);
                } else if (!acceptedTerms) {
                    showError(resources.getString(R.string.g4a_createAccountTermsUnchecked));
                } else {
                    // Dismiss first, so the progress dialog that LoginTask shows takes this form's
                    // place.
                    this.dismiss();
                    startCreateAccount(name, password, email);
                }
            }
        } else if (view == this.cancelButton) {
            cancel();
        }
    }

    /**
     * A password counts as too easy if it equals the name, or is a prefix of "123456789" or
     * "abcdefghij". Example: "12345" and "abcdef" are rejected, but "12346" is not. Shorter inputs
     * were already stopped by the length check, so only prefixes of 5 or more characters reach
     * here.
     */
    private boolean isPasswordTooEasy(String name, String password) {
        if (name.equals(password)) {
            return true;
        }

        if ("123456789".startsWith(password)) {
            return true;
        }

        if ("abcdefghij".startsWith(password)) {
            return true;
        }

        return false;
    }

    /**
     * Creation uses the same LoginTask as login, only pointed at the create-account URL. It sends
     * a null token and the entered email, and the progress message is formatted with the name.
     */
    private void startCreateAccount(final String name, final String password, final String email) {
        Resources resources = this.getContext().getResources();
        final String progressTitle = resources.getString(R.string.g4a_createAccountProgressTitle);
        final String progressMessage = resources.getString(R.string.g4a_createAccountProgressMessage, name);
        LoginTask loginTask = new LoginTask(playController, gameStore, gameStore.getCreateAccountUrl());
        loginTask.startLogin(AccountType.FENRENEX, name, password, null, email, progressTitle, progressMessage);
    }

    /**
     * Opens the help tip keyed "terms" under the terms title and tracks it so onStop can close it.
     */
    private void showTerms() {
        GameDialog dialog = HelpDialog.showTipMessage(getActivity(), R.string.g4a_termsTitle, "terms");
        openDialog = dialog;
        dialog.show();
    }

    private void showError(String message) {
        // One-button alert whose only button (index 0) reads close; it is tracked for onStop.
        GameAlertDialog dialog = new GameAlertDialog(getActivity(), 1);
        dialog.setTitle(R.string.g4a_createAccountError);
        dialog.setMessage(message);
        dialog.setButtonTextId(0, R.string.g4a_closeButton);
        openDialog = dialog;
        dialog.show();
    }

    @Override
    protected void onStop() {
        // Closes a tracked popup that is still showing, so it is not left behind when this dialog
        // stops.
        if (openDialog != null && openDialog.isShowing()) {
            openDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs on any cancellation of this dialog, including the cancel button's call to cancel(),
        // and always reports from the CREATE_ACCOUNT state.
        playController.onEvent(PlayState.CREATE_ACCOUNT, PlayEvent.CREATE_CANCELLED);
    }
}
