package com.ccb.crypto;

import java.security.MessageDigest;

/**
 * Stand-in for the crypto library's digest context handle: BaseCrypto hands it out at digsetInit
 * and takes it back at each update and final. It holds the JCE MessageDigest that does the work.
 */
public class HashCtx {
	public final MessageDigest digest;

	public HashCtx(MessageDigest digest) {
		this.digest = digest;
	}
}
