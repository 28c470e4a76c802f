/*
 * Builds symmetric work-key descriptors for a key node by fetching its work-key record through
 * GlobalFuc.GII_GetP2CKey. GetCurUserWk takes whatever version the record holds, and GetOneUserWk
 * also requires that version to match a caller-given one. Both pick one of four 32-byte key slots
 * and its algorithm code by key tag. They then pass the slot to Get_SymKeyStruct, which maps the
 * algorithm code to a key length and a GI_ type code or throws SecException. Errors are logged and
 * rethrown unchanged.
 */
package cn.symetor.secapiclient.globalFuc;

import cn.symetor.secapiclient.SecException;
import cn.symetor.secapiclient.adv.GlobalVar;
import cn.symetor.secapiclient.adv.SYMMETRIC_KEY;
import cn.symetor.secapiclient.adv.SYM_CONTEX;
import cn.symetor.secapiclient.adv.WORK_KEY_INFO;

import org.apache.log4j.Logger;

/**
 * 获取工作密钥。
 *
 */

public class GetKey {
	// 日志组件
	private final static Logger logger = Logger.getLogger(GetKey.class);

	/**************************************************/
	public static int GI_KEY_BASE                  = 0xD000;
	/**
	 * Key type codes are fixed offsets from GI_KEY_BASE, so GI_SM4_KEY is 0xD000 + 0x12 = 0xD012;
	 * Get_SymKeyStruct stores these values in nKeyType.
	 */
	public static int GI_SYMMETRIC_KEY             = GI_KEY_BASE + 0x0000;
	public static int GI_PUBLIC_KEY                = GI_KEY_BASE + 0x0001;
	public static int GI_DES_KEY                   = (GI_KEY_BASE + 0x000A);
	public static int GI_3DES112_KEY               = (GI_KEY_BASE + 0x000B);
	public static int GI_3DES168_KEY               = (GI_KEY_BASE + 0x000C);
	public static int GI_IDEA_KEY                  = (GI_KEY_BASE + 0x000D);
	public static int GI_AES128_KEY                = (GI_KEY_BASE + 0x000E);
	public static int GI_AES192_KEY                = (GI_KEY_BASE + 0x000F);
	public static int GI_AES256_KEY                = (GI_KEY_BASE + 0x0010);
	public static int GI_SSF33_KEY                 = (GI_KEY_BASE + 0x0011);
	public static int GI_SM4_KEY                   = (GI_KEY_BASE + 0x0012);
	public static int GI_RSA_PUBLIC_KEY            = (GI_KEY_BASE + 0x0020);
	public static int GI_RSA_PRIVATE_KEY           = (GI_KEY_BASE + 0x0021);
	public static int GI_MAC_MD5_KEY               = (GI_KEY_BASE + 0x0024);
	public static int GI_MAC_SHA1_KEY              = (GI_KEY_BASE + 0x0025);
	
	//节点所占的存储空间长度。每个字符长度为1字节
	public static int NODE_ID_SIZE = 6;

	/**************************************************/
	
	/**
	 * 
	 * 函数描述:密钥结构赋值
	 * 
	 */
	public static SYMMETRIC_KEY Get_SymKeyStruct(byte[] WorkKey,int keyTag,int symKeyAlg) throws SecException{
		// The buffer is stored as given, and only the length and type are derived from the
		// algorithm code, so a 32-byte slot can carry an 8-byte DES key with nKeyLength 8.
		SYMMETRIC_KEY symKey = new SYMMETRIC_KEY();
		symKey.pbKeyBuffer = WorkKey;
		// MAC keys use their own code table (0x4xxxx), separate from the 0x11xxx codes used for
		// every other tag.
		if(keyTag==GlobalVar.MAC_TAG){//MAC密钥的密钥长度单独判断
			switch (symKeyAlg) {
			// 0x40001 and 0x40002 are the only MAC codes mapped to MAC-specific types; the rest
			// reuse block-cipher types, for example 0x41103 gives a 24-byte GI_3DES168_KEY.
			case 0x40001:
				symKey.nKeyLength = 16;
				symKey.nKeyType = GI_MAC_MD5_KEY;
				break;
			case 0x40002:
				symKey.nKeyLength = 16;
				symKey.nKeyType = GI_MAC_SHA1_KEY;
				break;
			case 0x41101:
				symKey.nKeyLength = 8;
				symKey.nKeyType = GI_DES_KEY;			
				break;
			case 0x41102:
				symKey.nKeyLength = 16;
				symKey.nKeyType = GI_3DES112_KEY;
				break;
			case 0x41103:
				symKey.nKeyLength = 24;
				symKey.nKeyType = GI_3DES168_KEY;
				break;
			case 0x41104:
				symKey.nKeyLength = 16;
				symKey.nKeyType = GI_AES128_KEY;
				break;
			case 0x41105:
				symKey.nKeyLength = 24;
				symKey.nKeyType = GI_AES192_KEY;
				break;
			case 0x41106:
				symKey.nKeyLength = 32;
				symKey.nKeyType = GI_AES256_KEY;
				break;
			case 0x41109:
				symKey.nKeyLength = 16;
				symKey.nKeyType = GI_SM4_KEY;
				break;
			default :
				logger.error("func Get_SymKeyStruct() check err. \u7b97\u6cd5\u4e0d\u652f\u6301\u9519\u8bef:" + symKeyAlg);
				throw new SecException("func Get_SymKeyStruct() check err. \u7b97\u6cd5\u4e0d\u652f\u6301\u9519\u8bef:" + symKeyAlg);
			}
		} else{
			// Each non-MAC algorithm accepts two codes that differ only in the 0x100 bit. For
			// example, 0x11006 and 0x11106 both give nKeyLength 32 with GI_AES256_KEY.
			switch (symKeyAlg) {
			case 0x11001:
			case 0x11101:
				symKey.nKeyLength = 8;
				symKey.nKeyType = GI_DES_KEY;			
				break;
			case 0x11002:
			case 0x11102:
				symKey.nKeyLength = 16;
				symKey.nKeyType = GI_3DES112_KEY;
				break;
			case 0x11003:
			case 0x11103:
				symKey.nKeyLength = 24;
				symKey.nKeyType = GI_3DES168_KEY;
				break;
			case 0x11004:
			case 0x11104:
				symKey.nKeyLength = 16;
				symKey.nKeyType = GI_AES128_KEY;
				break;
			case 0x11005:
			case 0x11105:
				symKey.nKeyLength = 24;
				symKey.nKeyType = GI_AES192_KEY;
				break;
			case 0x11006:
			case 0x11106:
				symKey.nKeyLength = 32;
				symKey.nKeyType = GI_AES256_KEY;
				break;
			case 0x11007:
			case 0x11107:
				symKey.nKeyLength = 16;
				symKey.nKeyType = GI_IDEA_KEY;
				break;
			case 0x11009:
			case 0x11109:
				symKey.nKeyLength = 16;
				symKey.nKeyType = GI_SM4_KEY;
				break;
			// An unlisted code throws here, so this method either returns a filled struct or
			// throws; it never returns null.
			default :
				logger.error("\u7b97\u6cd5\u4e0d\u652f\u6301\u9519\u8bef:" + symKeyAlg);
				throw new SecException("\u7b97\u6cd5\u4e0d\u652f\u6301\u9519\u8bef:" + symKeyAlg);
			}			
		}
	    return symKey;
    }
	/**
	 * 
	 * @Description : 获取当前工作密钥
	 * 
	 * @return      : SYM_CONTEX
	 */
	public static SYM_CONTEX GetCurUserWk(String keySecNode,String userID,int keyTag) throws Exception{
		logger.debug( " GetCurUserWk() start!");

		
		SYM_CONTEX symcontex = new SYM_CONTEX();
		// The slot is always 32 bytes, enough for the longest key length (AES256) set by
		// Get_SymKeyStruct.
		byte[] curwkKey = new byte[32];
		try {
			//步骤2：查找相应的工作密钥
			WORK_KEY_INFO workKeyInfo= GlobalFuc.GII_GetP2CKey(keySecNode);
			// A missing record becomes a SecException, which the catch below logs and rethrows.
			if (workKeyInfo==null) {
				logger.error(" [2043] : func GetCurUserWk call GlobalFuc.GII_GetP2CKey() err. \u67e5\u627e\u76f8\u5e94\u7684\u5de5\u4f5c\u5bc6\u94a5\u5931\u8d25\uff01");
				throw new SecException("func GetCurUserWk call GlobalFuc.GII_GetP2CKey() err");
			}
			symcontex.symVersion = workKeyInfo.wkInfo.getSv();
			// The work-key array holds four 32-byte slots at offsets 0, 32, 64 and 96, so the
			// reserved slot needs at least 128 bytes or arraycopy throws. There is no default
			// case: an unmatched tag leaves symKeyAlg as SYM_CONTEX initialises it, and
			// Get_SymKeyStruct decides whether that code is accepted.
			switch (keyTag) {
				case GlobalVar.PIN_TAG:		// 个人密钥
					symcontex.symKeyAlg =  workKeyInfo.wkInfo.getPa();
					System.arraycopy(workKeyInfo.wkInfo.getWk(), 0, curwkKey, 0, 32);
					break;
				case GlobalVar.PKG_TAG:		// GAC
					symcontex.symKeyAlg =  workKeyInfo.wkInfo.getGa();
					System.arraycopy(workKeyInfo.wkInfo.getWk(), 32, curwkKey, 0, 32);
					break;
				case GlobalVar.MAC_TAG:		// MAC
					symcontex.symKeyAlg =  workKeyInfo.wkInfo.getMa();
					System.arraycopy(workKeyInfo.wkInfo.getWk(), 64, curwkKey, 0, 32);
					break;
				case GlobalVar.RES_TAG:		// Reserved
					symcontex.symKeyAlg =  workKeyInfo.wkInfo.getRa();
					System.arraycopy(workKeyInfo.wkInfo.getWk(), 96, curwkKey, 0, 32);
					break;
			}
			//步骤3：构造结构体
			SYMMETRIC_KEY symStruct = Get_SymKeyStruct(curwkKey,keyTag,symcontex.symKeyAlg );
			if (symStruct==null) {
				logger.error( "func GetCurUserWk() call Get_SymKeyStruct() err. symStruct is null");
				throw new SecException("func GetCurUserWk() call Get_SymKeyStruct() err. symStruct is null");
			}
			// The context is returned only after the algorithm code has been accepted, so
			// symVersion, symKeyAlg and SymKey always come from the same record.
			symcontex.SymKey = symStruct;
		} catch (Exception e) {
			logger.error("func GetCurUserWk() exception "+e.getMessage());
			// The original exception object is rethrown, so callers still see a SecException from
			// the lookup or from Get_SymKeyStruct rather than a wrapper.
			throw e;
		}
		logger.debug("func GetCurUserWk() end!");
		return symcontex;
    }
	/**
	 * 
	 * @Description : 根据版本号获取工作密钥，版本号与当前工作密钥不一致时抛出异常
	 * @return      : SYM_CONTEX
	 */
	public static SYM_CONTEX GetOneUserWk(String keySecNode,String userID,int keyTag,byte sdVersion) throws SecException, Exception{
		logger.debug( " GetOneUserWk() start!");
		
		
		SYM_CONTEX symcontex = new SYM_CONTEX();
		byte[] curwkKey = new byte[32];
		try {
			
			//步骤1：调用GlobalFuc.GII_GetP2CKey()查找相应的工作密钥
			WORK_KEY_INFO workKeyInfo= GlobalFuc.GII_GetP2CKey(keySecNode);
			// A missing record and a version that differs from sdVersion are both rejected with
			// the same SecException. As a result, this method never falls back to the current key
			// the way GetCurUserWk does.
			if (workKeyInfo==null || workKeyInfo.wkInfo.getSv()!= sdVersion) {
				logger.error(" [2043] : func GetOneUserWk() call GlobalFuc.GII_GetP2CKey err. return workKeyInfo is null");
				throw new SecException("[2043] : func GetOneUserWk() call GlobalFuc.GII_GetP2CKey err. return workKeyInfo is null");
			}
			// Because of the check above, symVersion here always equals sdVersion.
			symcontex.symVersion = workKeyInfo.wkInfo.getSv();
			// The slot layout and tag-to-algorithm selection are the same as in GetCurUserWk, so a
			// change to the work-key layout must be made in both methods.
			switch (keyTag) {
				case GlobalVar.PIN_TAG:		// 个人密钥
					symcontex.symKeyAlg =  workKeyInfo.wkInfo.getPa();
					System.arraycopy(workKeyInfo.wkInfo.getWk(), 0, curwkKey, 0, 32);
					break;
				case GlobalVar.PKG_TAG:		// GAC
					symcontex.symKeyAlg =  workKeyInfo.wkInfo.getGa();
					System.arraycopy(workKeyInfo.wkInfo.getWk(), 32, curwkKey, 0, 32);
					break;
				case GlobalVar.MAC_TAG:		// MAC
					symcontex.symKeyAlg =  workKeyInfo.wkInfo.getMa();
					System.arraycopy(workKeyInfo.wkInfo.getWk(), 64, curwkKey, 0, 32);
					break;
				case GlobalVar.RES_TAG:		// Reserved
					symcontex.symKeyAlg =  workKeyInfo.wkInfo.getRa();
					System.arraycopy(workKeyInfo.wkInfo.getWk(), 96, curwkKey, 0, 32);
					break;
			}
			//步骤2：构造结构体
			SYMMETRIC_KEY symStruct = Get_SymKeyStruct(curwkKey,keyTag,symcontex.symKeyAlg );
			if (symStruct==null) {
				logger.error("func GetOneUserWk() call Get_SymKeyStruct() err. return symStruct is null");
				throw new SecException("func GetOneUserWk() call Get_SymKeyStruct() err. return symStruct is null");
			}
			symcontex.SymKey = symStruct;
		} catch (Exception e) {
			logger.error( " func GetOneUserWk() exception "+e.getMessage());
			// Like GetCurUserWk, the exception is logged and rethrown as is, including a version
			// mismatch or an unsupported algorithm code.
			throw e;
		}
		logger.debug("func GetOneUserWk() end");
	    return symcontex;
    }
}
