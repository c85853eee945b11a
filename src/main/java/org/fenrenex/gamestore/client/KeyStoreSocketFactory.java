package org.fenrenex.gamestore.client;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * TLS sockets that trust the certificates of the given store, or the platform's trusted
 * certificates while the store is empty.
 */
public class KeyStoreSocketFactory extends SSLSocketFactory {
	public KeyStoreSocketFactory(KeyStore trustStore) throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		// A null trust store makes the factory use the platform's trust managers.
		super(trustStore.size() > 0 ? trustStore : null);
	}
}
