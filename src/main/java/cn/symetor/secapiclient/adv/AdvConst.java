/*
 * Integer codes for the advanced interface's symmetric cipher modes and hash algorithms, plus a
 * zero code for an unsupported algorithm. The two groups share the values 1 to 7, so a code only
 * has meaning when the caller knows which group it came from. Within the symmetric group each ECB
 * code is odd and its CBC partner is one higher.
 */
package cn.symetor.secapiclient.adv;

public class AdvConst {

	//高级接口中使用的加密算法
	/**JSGI加密算法-DES-ECB模式*/
	public static final int ALGO_SYMM_DES_ECB = 0x0001;
	/**JSGI加密算法-DES-CBC模式*/	
	public static final int ALGO_SYMM_DES_CBC = 0X0002;
	/**JSGI加密算法-3DES-ECB模式*/		
	public static final int ALGO_SYMM_3DES_ECB = 0x0003;
	/**JSGI加密算法-3DES-CBC模式*/		
	public static final int ALGO_SYMM_3DES_CBC = 0X0004;
	/**JSGI加密算法-AES-ECB模式*/	
	public static final int ALGO_SYMM_AES_ECB = 0x0005;
	/**JSGI加密算法-AES-CBC模式*/		
	public static final int ALGO_SYMM_AES_CBC = 0X0006;
	/**JSGI加密算法-IDEA-ECB模式*/		
	public static final int ALGO_SYMM_IDEA_ECB = 0x0007;
	/**JSGI加密算法-IDEA-CBC模式*/		
	public static final int ALGO_SYMM_IDEA_CBC = 0X0008;
	/**JSGI加密算法-SMS4-ECB模式*/		
	public static final int ALGO_SYMM_SMS4_ECB = 0x0009;
	/**JSGI加密算法-SMS4-CBC模式*/		
	public static final int ALGO_SYMM_SMS4_CBC = 0X000A;
	
	//以下为编号的散列算法
	/**JSGI摘要算法-SHA1*/		
	public static final int ALGO_HASH_SHA1 = 0X0001;
	/**JSGI摘要算法-MD5*/	
	public static final int ALGO_HASH_MD5 = 0X0002;
	/**JSGI摘要算法-SM3*/		
	public static final int ALGO_HASH_SM3 = 0X0003;
	/**JSGI摘要算法-SHA224*/	
	public static final int ALGO_HASH_SHA224 = 0X0004;
	/**JSGI摘要算法-SHA256*/	
	public static final int ALGO_HASH_SHA256 = 0X0005;	
	/**JSGI摘要算法-SHA384*/		
	public static final int ALGO_HASH_SHA384 = 0X0006;
	/**JSGI摘要算法-SHA512*/		
	public static final int ALGO_HASH_SHA512 = 0X0007;
	
	/**
	 * Zero lies outside both the symmetric range 1 to 10 and the hash range 1 to 7, so it cannot
	 * be taken for a real algorithm.
	 */
	public static final int ALGO_NoSuppter = 0x0000;
}
