/*
 * Symmetric cipher codes 1 to 10, hash codes 1 to 7, and zero for unsupported, with the same
 * values as AdvConst. The cipher and hash ranges overlap, so a value must be read together with
 * its category.
 */
package cn.symetor.secapiclient.adv;

public class datechcspConst {
	public final static int ALGO_SYMM_DES_ECB = 1;
	public final static int ALGO_SYMM_DES_CBC = 2;
	public final static int ALGO_SYMM_3DES_ECB = 3;
	public final static int ALGO_SYMM_3DES_CBC = 4;
	public final static int ALGO_SYMM_AES_ECB = 5;
	public final static int ALGO_SYMM_AES_CBC = 6;
	public final static int ALGO_SYMM_IDEA_ECB = 7;
	public final static int ALGO_SYMM_IDEA_CBC = 8;
	public final static int ALGO_SYMM_SMS4_ECB = 9;
	public final static int ALGO_SYMM_SMS4_CBC = 10; 
	

	public static final int ALGO_HASH_SHA1 = 1;
	public static final int ALGO_HASH_MD5 = 2;
	public static final int ALGO_HASH_SM3 = 3;
	public static final int ALGO_HASH_SHA224 = 4;
	public static final int ALGO_HASH_SHA256 = 5;
	public static final int ALGO_HASH_SHA384 = 6;
	public static final int ALGO_HASH_SHA512 = 7;

	public static final int ALGO_NoSuppter = 0;
}
