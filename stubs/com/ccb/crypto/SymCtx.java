package com.ccb.crypto;

import javax.crypto.Cipher;

/**
 * Stand-in for the crypto library's symmetric context handle: BaseCrypto hands it out at
 * symEncOrDecInit and takes it back at each update and final. It holds the JCE Cipher that does
 * the work.
 */
public class SymCtx {
	public final Cipher cipher;

	public SymCtx(Cipher cipher) {
		this.cipher = cipher;
	}
}
