package com.dean.util;

/**
 * Stand-in for the utility library's Arrays (LanveRix.P2CTest); it hands on to java.util.Arrays.
 */
public class Arrays {
	public static void fill(byte[] a, byte val) {
		java.util.Arrays.fill(a, val);
	}
}
