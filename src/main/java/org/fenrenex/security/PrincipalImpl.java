/*
 * User account record, built either from a comma-separated string or directly, that answers role
 * checks and display-name queries. parse resolves each role name through the registry from
 * Roles.getRegistry, and hasRole then relies on Role equality. The short constructor leaves the
 * optional fields unset and gives an empty role set. The full constructor stores the role set it
 * is given.
 */
package org.fenrenex.security;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.fenrenex.security.principal.Principal;
import org.fenrenex.util.ByteEncoder;

/**
 * Principal implementation.
 */
public class PrincipalImpl implements FeatureSet, Principal {
	private final int id;
	private final String name;
	private final String alias;
	private String nickname;
	private String title;
	private int loginCount;
	private int attempts;
	private final Date createdAt;
	private Date lastLogin;
	private String email;
	private final Set<Role> roles;
	private int rank;
	private int coins;
	private String notes;

	/**
	 * Reads a comma-separated record in this order: id, name, alias, title, loginCount, attempts,
	 * createdAt millis, lastLogin millis, email, pipe-separated roles, then optionally a
	 * ByteEncoder-encoded nickname, rank and coins.
	 */
	public static FeatureSet parse(String value) {
		System.err.println("parcing principal: " + value);
		String[] fields = value.split(",");
		int i = 0;
		// Fields are read by position, so a missing field or a non-numeric count or timestamp
		// throws. String.split also drops trailing empty fields.
		int id = Integer.parseInt(fields[i++]);
		String name = fields[i++];
		String alias = fields[i++];
		String title = fields[i++];
		int loginCount = Integer.parseInt(fields[i++]);
		int attempts = Integer.parseInt(fields[i++]);
		Date createdAt = new Date(Long.parseLong(fields[i++]));
		Date lastLogin = new Date(Long.parseLong(fields[i++]));
		// Fields are split on commas, so a '*' in the email field is turned back into a comma. For
		// example, "a*b" becomes "a,b".
		String email = fields[i++].replace('*', ',');
		RoleRegistry roleRegistry = Roles.getRegistry();
		Set<Role> roles = new HashSet<Role>();
		// The pipe is escaped because split takes a regular expression. "Player|Admin" gives two
		// registry lookups.
		for (String roleName : fields[i++].split("\\|")) {
			roles.add(roleRegistry.lookup(roleName));
		}
		
		int rank = 0;
		// A record without the trailing fields keeps rank 0, 1000 coins, and a nickname equal to
		// the name.
		int coins = 1000;
		
		String nickname;
		// Once the nickname field is present, rank and coins must follow it, or indexing past the
		// array throws.
		if (i < fields.length) {		
			String encodedNick = fields[i++];
			try {
				nickname = new String(ByteEncoder.decode(encodedNick), "UTF-8");
			}
			catch (UnsupportedEncodingException ex) {
				// Every Java platform supports UTF-8, so this wrap is not expected to run.
				throw new RuntimeException(ex);
			}
				
			rank = Integer.parseInt(fields[i++]);
			coins = Integer.parseInt(fields[i++]);
		}
		else {
			nickname = name;
		}
		
		// Parsed principals always get empty notes.
		return new PrincipalImpl(id, name, alias, nickname, title, loginCount, attempts, createdAt, lastLogin, email, roles, rank, coins, "");
	}

	/**
	 * Leaves the nickname, title, email, last login and notes null and the counts at zero;
	 * getDisplayName then returns the name.
	 */
	public PrincipalImpl(int id, String name, String alias, Date createdAt) {
		this.id = id;
		this.name = name;
		this.alias = alias;
		this.createdAt = createdAt;
		this.roles = new HashSet<Role>();
	}

	public PrincipalImpl(int id, String name, String alias, String nickname,
			String title, int loginCount, int attempts, Date createdAt,
			Date lastLogin, String email, Set<Role> roles, int rank, int coins, String notes) {
		this.id = id;
		this.name = name;
		this.alias = alias;
		this.nickname = nickname;
		this.title = title;
		this.loginCount = loginCount;
		this.attempts = attempts;
		this.createdAt = createdAt;
		this.lastLogin = lastLogin;
		this.email = email;
		this.roles = roles;
		this.rank = rank;
		this.coins = coins;
		this.notes = notes;
	}

	@Override
	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean hasRole(Role role) {
		return roles.contains(role);
	}

	/**
	 * A principal is one player, so it takes one seat.
	 */
	@Override
	public int getSeatCount() {
		return 1;
	}

	/**
	 * @param loginCount
	 *            the loginCount to set
	 */
	public void setLoginCount(int loginCount) {
		this.loginCount = loginCount;
	}

	/**
	 * @param attempts
	 *            the attempts to set
	 */
	public void setAttempts(int attempts) {
		this.attempts = attempts;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	@Override
	public String toString() {
		return "PrincipalImpl[name=" + name + ",display=" + nickname + ",id="
				+ id + ",loginCount=" + loginCount + ",email=" + email + "]";
	}

	@Override
	public String getDisplayName() {
		// A null or empty nickname falls back to the login name.
		return nickname != null && !nickname.equals("") ? nickname : name;
	}
	
	public String getNotes() {
		return notes;
	}
	
	public void setNotes(String notes) {
		this.notes = notes;
	}
}
