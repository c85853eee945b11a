/*
 * Logs in with an existing account. The user types a name and password or picks a saved account,
 * lengths are checked locally, and a LoginTask posts the credentials to the store's login URL.
 * Saved accounts come from the application's store session. It supplies the picker list and stored
 * passwords for autofill, and a long press on the picker offers to remove the current account.
 * Like the create form, this dialog reads and writes LoginTask's static lastName and lastPassword
 * to carry input between forms. Picker and error popups are tracked and closed in onStop, and
 * cancelling reports LOGIN_CANCELLED.
 */
package org.fenrenex.android.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.InputFilter;
import android.text.LoginFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import java.util.List;

import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.play.PlayEvent;
import org.fenrenex.android.play.PlayState;
import org.fenrenex.android.play.PlayStateMachine;
import org.fenrenex.android.view.GameAlertDialog;
import org.fenrenex.android.view.GameDialog;
import org.fenrenex.gamestore.client.AccountType;
import org.fenrenex.gamestore.client.GameStoreClient;
import org.fenrenex.gamestore.client.LocalAccounts;

public class LoginExistingDialog extends GameDialog implements DialogInterface.OnCancelListener, View.OnClickListener, View.OnLongClickListener {
    private final PlayStateMachine playController;
    private final GameStoreClient gameStore;
    private final EditText nameField;
    private final EditText passwordField;
    private final ImageButton selectAccountButton;
    private final Button loginButton;
    private final Button cancelButton;
    private final LocalAccounts accountStore;
    /**
     * The latest picker or error popup. The unregister confirmation is never stored here, so
     * onStop does not close it.
     */
    private Dialog openDialog;

    public LoginExistingDialog(FenreNexActivity activity, PlayStateMachine playController, GameStoreClient gameStore) {
        super(activity, android.R.style.Theme_Panel);
        this.playController = playController;
        this.gameStore = gameStore;
        accountStore = activity.getGameApplication().getStoreSession();

        this.setContentView(R.layout.g4a_login_existing);

        nameField = (EditText) findViewById(R.id.g4a_loginExistingName);
        passwordField = (EditText) findViewById(R.id.g4a_loginExistingPassword);

        selectAccountButton = (ImageButton) findViewById(R.id.g4a_selectAccount);
        loginButton = (Button) findViewById(R.id.g4a_loginButton);
        cancelButton = (Button) findViewById(R.id.g4a_cancelButton);

        selectAccountButton.setOnClickListener(this);
        selectAccountButton.setOnLongClickListener(this);
        loginButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Only the generic username filter is applied here, so unlike the create form a name may
        // contain '@'.
        nameField.setFilters(new InputFilter[] { new LoginFilter.UsernameFilterGeneric() });

        passwordField.setFilters(new InputFilter[] { new LoginFilter.PasswordFilterGMail() });

        // With nothing remembered, autofill only when exactly one saved account exists; with zero
        // or several, the fields stay empty. A remembered name takes priority over saved accounts,
        // and its password is filled in only if one was also remembered.
        if (LoginTask.lastName == null) {
            List<String> accountList = accountStore.getAccountNames();
            if (accountList.size() == 1) {
                String name = accountList.get(0);
                nameField.setText(name);

                String password = accountStore.getPassword(name);
                passwordField.setText(password);
            }
        } else {
            nameField.setText(LoginTask.lastName);
            if (LoginTask.lastPassword != null) {
                passwordField.setText(LoginTask.lastPassword);
            }
        }

        // Hide the picker when nothing is saved. INVISIBLE keeps the button's layout space, so the
        // form does not shift.
        if (accountStore.getAccountNames().isEmpty()) {
            selectAccountButton.setVisibility(View.INVISIBLE);
        }

        setOnCancelListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == this.selectAccountButton) {
            // The list is rebuilt from the store each time the picker opens. The captured list
            // maps the tapped index back to its name.
            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            final List<String> accounts = accountStore.getAccountNames();
            String array[] = accounts.toArray(new String[accounts.size()]);
            builder.setItems(array, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    fillAccount(accounts.get(which));
                }
            });

            openDialog = builder.show();
        } else if (view == this.loginButton) {
            // Acts only in LOGIN_EXISTING. The name (4 to 256) and password (5 to 16) rules and
            // their messages are the same as in the create form, but there is no too-easy check
            // and no email check. Example: name "anna" with password "1234" fails on password
            // length.
            if (playController.isIn(PlayState.LOGIN_EXISTING)) {
                String name = nameField.getText().toString().trim();
                String password = passwordField.getText().toString().trim();

                // Stored before validation, so a failed attempt is prefilled when a login form
                // opens again.
                LoginTask.lastName = name;
                LoginTask.lastPassword = password;

                Resources resources = getContext().getResources();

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
                } else {
                    startLogin(name, password);
                }
            }
        } else if (view == this.cancelButton) {
            cancel();
        }
    }

    /**
     * Called from the picker. The stored password replaces whatever was typed in the password
     * field.
     */
    void fillAccount(String name) {
        String password = accountStore.getPassword(name);

        nameField.setText(name);
        passwordField.setText(password);
    }

    @Override
    public boolean onLongClick(View view) {
        // A long press offers to unregister the name currently in the field, but only when it
        // exactly matches a saved account name; the text is not trimmed first. The method returns
        // true even when there is no match, so the long press is always consumed.
        if (view == this.selectAccountButton) {
            final String accountName = nameField.getText().toString();
            if (accountStore.getAccountNames().contains(accountName)) {
                GameAlertDialog dialog = new GameAlertDialog(getActivity(), 2);
                Resources resources = getContext().getResources();
                dialog.setTitle(R.string.g4a_unregisterTitle);
                dialog.setMessage(resources.getString(R.string.g4a_unregisterMessage, accountName));
                dialog.setButtonTextId(0, R.string.g4a_unregisterButton);
                dialog.setButtonTextId(1, R.string.g4a_cancelButton);
                dialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is the unregister button set above. Either button then closes
                        // the confirmation.
                        if (which == 0) {
                            removeAccount(accountName);
                        }
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
            return true;
        }

        return false;
    }

    /**
     * Forgets the saved account and clears both fields, so its credentials cannot be submitted by
     * accident.
     */
    void removeAccount(final String accountName) {
        accountStore.removeAccount(accountName);
        nameField.setText("");
        passwordField.setText("");
    }

    /**
     * Dismisses this form before the progress dialog appears. The login request always sends an
     * empty email and a null token.
     */
    private void startLogin(final String name, final String password) {
        this.dismiss();
        Resources resources = this.getContext().getResources();
        String progressTitle = resources.getString(R.string.g4a_loginProgressTitle);
        String progressMessage = resources.getString(R.string.g4a_loginProgressMessage, name);
        LoginTask loginTask = new LoginTask(playController, gameStore, gameStore.getLoginUrl());
        loginTask.startLogin(AccountType.FENRENEX, name, password, null, "", progressTitle, progressMessage);
    }

    private void showError(String message) {
        // Login errors use a plain AlertDialog whose single accept button only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.g4a_loginExistingError);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.g4a_acceptButton, null);
        openDialog = builder.show();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs on any cancellation of this dialog, including the cancel button's call to cancel(),
        // and reports from the LOGIN_EXISTING state.
        playController.onEvent(PlayState.LOGIN_EXISTING, PlayEvent.LOGIN_CANCELLED);
    }

    @Override
    protected void onStop() {
        if (openDialog != null && openDialog.isShowing()) {
            openDialog.dismiss();
        }
        super.onStop();
    }
}
