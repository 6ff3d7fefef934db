package app.api;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes the request signature payload ("c"): an MD5 digest of the UTF-8 text, as lowercase hex.
 */
public class PayloadHasher {
	private MessageDigest digest;

	/**
	 * Must run before update or digest, which both use the field; calling it again discards any
	 * pending input.
	 */
	public void initialize() {
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public void update(String text) {
		digest.update(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The MessageDigest resets after this, so the next update starts a new hash.
	 */
	public String digest() {
		StringBuilder hex = new StringBuilder();
		for (byte b : digest.digest()) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
