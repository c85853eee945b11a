package org.fenrenex.gamestore.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.fenrenex.security.PrincipalImpl;
import org.fenrenex.util.SettingsStore;

/**
 * The device's player: the store account of this session, the accounts that logged in on this
 * device with their passwords, and the number of sessions started here. Everything but the
 * session's account is kept in the settings store.
 */
public class LocalAccounts {
	/**
	 * The player while no store account is logged in.
	 */
	public static final PrincipalImpl DEFAULT = new PrincipalImpl(0, "", "", new Date(0));

	private static final String PASSWORD_PREFIX = "password:";

	private static final String USER_NAME = "user-name";

	private static final String ACCOUNT_TYPE = "account-type";

	private static final String LOGIN_COUNT = "login-count";

	private final String deviceId;

	private final SettingsStore store;

	private PrincipalImpl account;

	private boolean loggedIn;

	public LocalAccounts(String deviceId, SettingsStore store) {
		this.deviceId = deviceId;
		this.store = store;
	}

	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * Takes the account the store answered a login with. Its name becomes the user name of later
	 * logins, and its title the password kept for that name.
	 */
	public void storeAccount(PrincipalImpl user) {
		account = user;
		store.beginEdit();
		store.setString(PASSWORD_PREFIX + user.getName(), user.getTitle());
		store.setString(USER_NAME, user.getName());
		store.setString(ACCOUNT_TYPE, AccountType.fromPrincipal(user).name());
		store.commit();
	}

	/**
	 * The store account of this session, or null while offline.
	 */
	public PrincipalImpl getAccount() {
		return account;
	}

	public boolean isOnline() {
		return account != null;
	}

	/**
	 * The store account, or DEFAULT while offline.
	 */
	public PrincipalImpl getPrincipal() {
		return account != null ? account : DEFAULT;
	}

	public String getUserId() {
		return account != null ? String.valueOf(account.getId()) : null;
	}

	/**
	 * Ends the store session. The accounts kept on the device stay.
	 */
	public void clear() {
		account = null;
	}

	/**
	 * The name of the last account that logged in, or null.
	 */
	public String getUserName() {
		return store.getString(USER_NAME, null);
	}

	public AccountType getAccountType() {
		String type = store.getString(ACCOUNT_TYPE, null);
		return type != null ? AccountType.valueOf(type) : null;
	}

	public String getPassword(String name) {
		return store.getString(PASSWORD_PREFIX + name, null);
	}

	/**
	 * The names of the kept accounts in alphabetical order.
	 */
	public List<String> getAccountNames() {
		List<String> names = new ArrayList<String>();
		for (String key : store.getAll().keySet()) {
			if (key.startsWith(PASSWORD_PREFIX)) {
				names.add(key.substring(PASSWORD_PREFIX.length()));
			}
		}
		Collections.sort(names);
		return names;
	}

	/**
	 * Forgets the account. When it is the last one that logged in, no user name is left.
	 */
	public void removeAccount(String name) {
		boolean current = name.equals(getUserName());
		store.beginEdit();
		store.remove(PASSWORD_PREFIX + name);
		if (current) {
			store.remove(USER_NAME);
			store.remove(ACCOUNT_TYPE);
		}
		store.commit();
	}

	/**
	 * True once this session has started.
	 */
	public boolean isLoggedIn() {
		return loggedIn;
	}

	/**
	 * Starts this session and counts it; later calls do nothing.
	 */
	public void login() {
		if (!loggedIn) {
			loggedIn = true;
			store.beginEdit();
			store.setInt(LOGIN_COUNT, getLoginCount() + 1);
			store.commit();
		}
	}

	/**
	 * The number of sessions started on this device.
	 */
	public int getLoginCount() {
		return store.getInt(LOGIN_COUNT, 0);
	}
}
