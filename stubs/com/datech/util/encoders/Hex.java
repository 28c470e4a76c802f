package com.datech.util.encoders;

/**
 * Stand-in for the crypto library's Hex encoder (LocalEncFile's log lines); it hands on to
 * BouncyCastle's.
 */
public class Hex {
	public static byte[] encode(byte[] data) {
		return org.bouncycastle.util.encoders.Hex.encode(data);
	}
}
