/*
 * Turns a password into a 64-character hex string: its UTF-8 bytes go through SHA-256, and each of
 * the 32 digest bytes becomes two hex digits.
 */
package com.dordenia.android.vplfree;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One-way digest of a password: SHA-256 as lower-case hex (never contains a comma).
 */
public final class PasswordHasher {

	public PasswordHasher() {
	}

	public static String hash(final String password) {
		try {
			final MessageDigest digest = MessageDigest.getInstance("SHA-256");
			final byte[] bytes = digest.digest(password.getBytes("UTF-8"));
			final StringBuilder hex = new StringBuilder(bytes.length * 2);
			for (final byte b : bytes) {
				// Mask after the shift, because a negative byte sign-extends; e.g. 0xA3 gives high
				// nibble 10 ('a') and low nibble 3.
				hex.append(Character.forDigit((b >> 4) & 0xF, 16));
				hex.append(Character.forDigit(b & 0xF, 16));
			}
			return hex.toString();
		} catch (final NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (final UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
