/*
 * Process-wide constants and shared settings: key and ID lengths, key type and storage tags,
 * algorithm codes for ciphers, signatures, MACs and hashes, plus runtime switches and two lookup
 * tables. Every member is static, so each non-final field is shared by all callers in the JVM, and
 * a change made by one is seen by all. The static block fills the tables once, when the class is
 * loaded.
 */
package cn.symetor.secapiclient.adv;

import cn.symetor.basecrypto.BaseCrypto;

import java.util.Hashtable;

public class GlobalVar {
	//对称密钥默认值
	public static String SYM_KEY	=		"a1b2c3d4";  
	
	public static final int SEED_KEY_INFO2_LEN	= 	291;
    public static final int NODEIDLENGTH 	= 		6;	
    public static final int USERIDLENGTH 	= 		32;	
    public static final int MAX_WK_NUM   =          32;
    public static final int SA_WORKKEY_LENGTH  = 128;
    
	public static final byte MD2_DIGEST_INFO[]={(byte)0x30,(byte)0x20,(byte)0x30,(byte)0x0C,
									  (byte)0x06,(byte)0x08,(byte)0x2A,(byte)0x86,
									  (byte)0x48,(byte)0x86,(byte)0xf7,(byte)0x0D,
									  (byte)0x02,(byte)0x02,(byte)0x05,(byte)0x00,
									  (byte)0x04,(byte)0x10};

	public static final byte MD5_DIGEST_INFO[]={(byte)0x30,(byte)0x20,(byte)0x30,(byte)0x0C,
									  (byte)0x06,(byte)0x08,(byte)0x2A,(byte)0x86,
									  (byte)0x48,(byte)0x86,(byte)0xf7,(byte)0x0D,
									  (byte)0x02,(byte)0x05,(byte)0x05,(byte)0x00,
									  (byte)0x04,(byte)0x10};

	
    public static final byte SHA1_DIGEST_INFO[]={(byte)0x30,(byte)0x21,(byte)0x30,(byte)0x09,
									   (byte)0x06,(byte)0x05,(byte)0x2B,(byte)0x0E,
									   (byte)0x03,(byte)0x02,(byte)0x1A,(byte)0x05,
									   (byte)0x00,(byte)0x04,(byte)0x14};
    
	
	/**
	 * Key type tags are the byte values 1 to 7; the key storage tags below reuse 1 and 2, so a
	 * byte alone does not say which set it belongs to.
	 */
	public static final byte KS_KT_MASTER		=0x01;
	public static final byte KS_KT_PUBLIC       =0x02;
	public static final byte KS_KT_USERMASTER   =0x03;
	public static final byte KS_KT_WORK         =0x04;
	public static final byte KS_KT_STORAGE      =0x05;
	public static final byte KS_KT_USERWORK     =0x06;
	public static final byte KS_KT_SEED    		=0x07;
	
	public static final byte KS_KEYSTORE_FILE =0x01;
	public static final byte KS_KEYSTORE_DB   =0x02;
	
	public static final int PIN_TAG     =1;
	public static final int PKG_TAG     =2;
	public static final int MAC_TAG     =3;
	public static final int RES_TAG     =4;

	public static final int ENCRYPT =1;
	public static final int DECRYPT =0;
	
	public static final int MAX_DATA_LEN    = 0x1000;
	
	//----------------
	//  GIP SDK
	//----------------
	// Algorithm
	public static final int ALGO_SYMM_DES_ECB =0x00011001;
	/**
	 * Each ALGO_SYMM_ code equals one of the sized codes below; for example, ALGO_SYMM_3DES_ECB
	 * and DES3_192_ECB are both 0x00011003. This numbering differs from the 1 to 10 codes in
	 * AdvConst.
	 */
	public static final int ALGO_SYMM_DES_CBC =0x00011101;
	
	public static final int ALGO_SYMM_3DES_ECB =0x00011003;
	public static final int ALGO_SYMM_3DES_CBC =0x00011103;
	
	public static final int ALGO_SYMM_AES_ECB =0x00011004;
	public static final int ALGO_SYMM_AES_CBC =0x00011104;
	
	public static final int ALGO_SYMM_IDEA_ECB =0x00011007;
	public static final int ALGO_SYMM_IDEA_CBC =0x00011107;
	
	public static final int ALGO_SYMM_SMS4_ECB =0x00011009;
	public static final int ALGO_SYMM_SMS4_CBC =0x00011109;

	
	/**
	 * The high half names the category: 0x0001 symmetric, 0x0002 key, 0x0003 signature, 0x0004 MAC
	 * and 0x0005 hash. For ciphers, the low byte picks the algorithm and bit 0x100 marks CBC, so
	 * DES ECB 0x00011001 becomes CBC 0x00011101.
	 */
	public static final int DES_64_ECB	=	0x00011001;
	public static final int DES_64_CBC	=	0x00011101;
	
	public static final int DES3_128_ECB =0x00011002;
	public static final int DES3_128_CBC =0x00011102;
	
	public static final int DES3_192_ECB =0x00011003;
	public static final int DES3_192_CBC =0x00011103;
	
	public static final int AES_128_ECB	=	0x00011004;
	public static final int AES_128_CBC =	0x00011104;
	
	public static final int AES_192_ECB =0x00011005;
	public static final int AES_192_CBC =0x00011105;
	
	public static final int AES_256_ECB =0x00011006;
	public static final int AES_256_CBC =0x00011106;
	
	public static final int IDEA_128_ECB =	0x00011007;
	public static final int IDEA_128_CBC =	0x00011107;
 
	public static final int SM1_128_ECB =   0x00011008;
	public static final int SM1_128_CBC =	0x00011108;
	
	public static final int SM4_128_ECB =	0x00011009;
	public static final int SM4_128_CBC =	0x00011109;
	
	////////////////   SGD SDK  ///////////////
	public static final int RSA_KEY	=	0x00020001;
	public static final int SM2_KEY =	0x00020002;
	
	////////////// 签名算法  ///////////////////
    public static final int RSA_KEY_WITH_MD5   =  0x00030001;
    public static final int RSA_KEY_WITH_SHA1   =  0x00030002;
    public static final int RSA_KEY_WITH_SHA256   =  0x00030003;
    public static final int RSA_KEY_WITH_SHA384   =  0x00030004;
    public static final int RSA_KEY_WITH_SHA512   =  0x00030005;
    public static final int SM2_KEY_WITH_SM3	= 0x00030006;
	 
	/**
	 * MAC codes reuse the low half of the matching CBC cipher code under category 0x0004; for
	 * example, MAC_DES_CBC 0x00041101 pairs with DES_64_CBC 0x00011101. There is no code with low
	 * half 1107.
	 */
	public static final int MAC_DES_CBC	=0x00041101;          
	public static final int MAC_3DES128_CBC	=0x00041102;  
	public static final int MAC_3DES192_CBC	=0x00041103;  
	public static final int MAC_AES128_CBC=0x00041104;    
	public static final int MAC_AES192_CBC=0x00041105;    
	public static final int MAC_AES256_CBC=0x00041106;    
	public static final int MAC_SM1_CBC	=0x00041108;
	public static final int MAC_SM4_CBC	=0x00041109;
	
	public static final int HMAC_MD5	=0x00040001;
	public static final int HMAC_SHA1	=0x00040002;
	
	public static final int HASH_MD5	=0x00050001;
	public static final int HASH_SHA1	=0x00050002;
	public static final int HASH_SHA256 =0x00050003;
	public static final int HASH_SHA384 =0x00050004;
	public static final int HASH_SHA512 =0x00050005;
	public static final int HASH_SM3	=0x00050006;
	
	public static final int CURRENT_KEY 	= 0x7FFFFFFF;

	
	/**
	 * Unlike the final flags nearby, USE_JVM, JSM_POOL_DEV_FLAG and g_dnfixflag are plain statics
	 * that any code may change at runtime, and a change applies to the whole process.
	 */
	public static int USE_JVM = 1;
	public static final String FIX_KEY = "12345678123456781234567812345678";  
	public static final boolean FIX_KEY_FLAG = false;
	public static boolean JSM_POOL_DEV_FLAG = false;
	public static final boolean DEAN_CSP_JAR_FLAG = false;
	public static final String USER_ID = "1234567812345678";
	public static int g_dnfixflag = 0;
	/**
	 * These are raw Hashtables, so keys and values are untyped Objects that callers must cast.
	 * Hashtable synchronizes each single call, but a lookup followed by an insert is not atomic.
	 */
	public static Hashtable g_fixKeyNodeLists = null;
	public static Hashtable g_P2CKeyLists = null;
	/**
	 * Starts null and nothing in this class assigns it, so it must be set elsewhere before use.
	 */
	public static BaseCrypto BC=null;
	
	public static final int SA_SM2_PUB_KEY_LEN = 292;
	public static final int SA_SM2_PRI_KEY_LEN = 260;
	public static final int SA_SM2_CURVE_LEN    = 260;
    static
    {
    	// Runs once at class load, so both tables exist before first use; the fields are not
    	// final, so later code can still replace them.
    	g_fixKeyNodeLists = new Hashtable();
    	g_P2CKeyLists = new Hashtable();
    }
    

    
}
