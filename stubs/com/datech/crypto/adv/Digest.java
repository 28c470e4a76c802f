package com.datech.crypto.adv;

/**
 * Stand-in for the crypto library's Digest type: GlobalFuc only declares locals of it, so it has no
 * members.
 */
public class Digest {
}
