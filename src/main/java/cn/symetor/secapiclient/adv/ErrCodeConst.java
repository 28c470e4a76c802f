/*
 * Numeric error codes for the advanced interface, each built as a fixed base plus an offset, so
 * that together they run from 2001 to 2048. They are plain int constants with no lookup of their
 * own. The text for an error comes from ErrorCode.getStrErr, which switches on the small offset
 * rather than on these values.
 */
package cn.symetor.secapiclient.adv;

public class ErrCodeConst {
	
	/**
	 * Changing this base shifts every code below at once; with 2000, GI_ERR_GENERAL is 2001 and
	 * GI_ERR_CONNECT_SHM is 2048.
	 */
	public static final int GI_ERR_BASE = 2000;
	
	public static final int GI_ERR_GENERAL = GI_ERR_BASE + 1;
	public static final int GI_ERR_RSA_DATA_LEN = GI_ERR_BASE + 2;
	public static final int GI_ERR_BUFFER_TOO_SMALL = GI_ERR_BASE + 3;
	public static final int GI_ERR_ARG_NULL = GI_ERR_BASE + 4;
	public static final int GI_ERR_RSA_PAD = GI_ERR_BASE + 5;
	public static final int GI_ERR_MALLOC_MEMORY = GI_ERR_BASE + 6;
	public static final int GI_ERR_INVALID_SIGNATURE = GI_ERR_BASE + 7;
	public static final int GI_ERR_ARG_OUTOF_RANGE = GI_ERR_BASE + 8;
	public static final int GI_ERR_RSA_MODULUS_LEN = GI_ERR_BASE + 9;

	public static final int GI_ERR_KEYTYPE = GI_ERR_BASE + 10;
	public static final int GI_ERR_ALGTYPE = GI_ERR_BASE + 11;
	/**
	 * To get a message, subtract the base first: GI_ERR_SYM_PAD is 2012, and 2012 minus 2000 is
	 * 12, so getStrErr(12) gives the symmetric pad text, while getStrErr(2012) falls to its
	 * default.
	 */
	public static final int GI_ERR_SYM_PAD = GI_ERR_BASE + 12;
	public static final int GI_ERR_SYM_DATA_LEN = GI_ERR_BASE + 13;
	public static final int GI_ERR_SIGNATURE_LEN = GI_ERR_BASE + 14;
	public static final int GI_ERR_DATA_LEN = GI_ERR_BASE + 15;
	public static final int GI_ERR_IV_LEN = GI_ERR_BASE + 16;
	public static final int GI_ERR_KEY_LEN = GI_ERR_BASE + 17;
	public static final int GI_ERR_HMAC_LEN = GI_ERR_BASE + 18;
	public static final int GI_ERR_HMAC = GI_ERR_BASE + 19;
	public static final int GI_ERR_MAC_LEN = GI_ERR_BASE + 20;
	public static final int GI_ERR_MAC = GI_ERR_BASE + 21;
	public static final int GI_ERR_FILE_OPEN = GI_ERR_BASE + 22;
	public static final int GI_ERR_FILE_CREATE = GI_ERR_BASE + 23;
	public static final int GI_ERR_FILE_EXIST = GI_ERR_BASE + 24;
	public static final int GI_ERR_FILE_READ = GI_ERR_BASE + 25;
	public static final int GI_ERR_FILE_WRITE = GI_ERR_BASE + 26;
	public static final int GI_ERR_KEY_OR_MAC_OR_HMAC = GI_ERR_BASE + 27;
	
	public static final int GI_ERR_MYID_NOT_SATISFY = GI_ERR_BASE + 28;
	public static final int GI_ERR_BASE64CIPHER_FORMAT = GI_ERR_BASE + 29;
	public static final int GI_ERR_BASE64DATA_LEN = GI_ERR_BASE + 30;
	public static final int GI_ERR_FUNCTION_NOTSUPPORT = GI_ERR_BASE + 31;
	public static final int GI_ERR_CERT_BASE64DECODE = GI_ERR_BASE + 32;
	public static final int GI_ERR_CERT_DECODE = GI_ERR_BASE + 33;
	public static final int GI_ERR_CERT_DECODEINIT = GI_ERR_BASE + 34;
	public static final int GI_ERR_CERT_GETPUBKEY = GI_ERR_BASE + 35;
	public static final int GI_ERR_CERT_PUBKEYDECODE = GI_ERR_BASE + 36;
	public static final int GI_ERR_PAD_REMOVE = GI_ERR_BASE + 37;
	public static final int GI_ERR_PRIKEY_LEN = GI_ERR_BASE + 38;
	
	public static final int GI_ERR_VERSIONSEED_NOTFOUND = GI_ERR_BASE + 39;
	public static final int GI_ERR_USEDSEED_NOTFOUND = GI_ERR_BASE + 40;	
	public static final int GI_ERR_NODESEED_NOTFOUND = GI_ERR_BASE + 41;
	public static final int GI_ERR_NODEID_LENGTH = GI_ERR_BASE + 42;	
	public static final int GI_ERR_USERWK_NOTFOUND = GI_ERR_BASE + 43;	
	public static final int GI_ERR_GET_NODEINFO = GI_ERR_BASE + 44;
	public static final int GI_ERR_POLICY_NULL = GI_ERR_BASE + 45;
	public static final int GI_ERR_GET_NODESKEY = GI_ERR_BASE + 46;
	public static final int GI_ERR_USERID_LENGTH = GI_ERR_BASE + 47;	
	/**
	 * getStrErr also knows offset 49, but no constant here maps to it, so the highest code defined
	 * is 2048.
	 */
	public static final int GI_ERR_CONNECT_SHM = GI_ERR_BASE + 48;

	
	
}
