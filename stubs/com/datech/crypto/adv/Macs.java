package com.datech.crypto.adv;

/**
 * Stand-in for the crypto library's Macs type: GlobalFuc only declares locals of Macs.HashMac, so
 * neither has members.
 */
public class Macs {
	public static class HashMac {
	}
}
