/*
 * Parses a comma-separated account line, where '*' separates emails, which come back joined by
 * commas, and '|' separates roles.
 */
package org.fenrenex.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PrincipalImplTest {

	@Test
	public void parsesAccountLine() {
		PrincipalImpl p = (PrincipalImpl) PrincipalImpl.parse(
				"42,bob,b0b,secret,7,0,1000,2000,bob@example.org*bob@work.org,Player|Tester");
		assertEquals(42, p.getId());
		assertEquals("secret", p.getTitle());
		assertEquals("bob@example.org,bob@work.org", p.getEmail());
		assertEquals("bob", p.getDisplayName());
		assertTrue(p.hasRole(Roles.TESTER));
		assertFalse(p.hasRole(Roles.ADMIN));
	}
}
