package com.ccb.crypto;

import javax.crypto.Mac;

/**
 * Stand-in for the crypto library's HMAC context handle: BaseCrypto hands it out at macInit and
 * takes it back at each update and final. It holds the JCE Mac that does the work.
 */
public class MacCtx {
	public final Mac mac;

	public MacCtx(Mac mac) {
		this.mac = mac;
	}
}
