/*
 * Turns a key tag and an algorithm code into a KeyStruct. Key length and type come from GetKey,
 * and the mode flag, block size and IV length come from the code's bits, read the same way
 * BaseCrypto reads them. GetKeyInfo signals failure with null, and AlgChoiceH2D turns that null
 * into a SecException.
 */
package cn.symetor.secapiclient.globalFuc;

import cn.symetor.secapiclient.SecException;
import cn.symetor.secapiclient.adv.AdvConst;
import cn.symetor.secapiclient.adv.GlobalVar;
import cn.symetor.secapiclient.adv.KeyStruct;
import cn.symetor.secapiclient.adv.SYMMETRIC_KEY;

/**
 * 算法选择：由密钥算法码得到基础密码模块的算法及分组参数
 */
public class AlgChoice {

	/**
	 * 功能：取算法参数。keyTag 为 3 时 CBC-MAC 算法码转为其 CBC 加密算法码，HMAC 保留原码。
	 * 不支持的算法返回 null。
	 */
	public static KeyStruct GetKeyInfo(int keyTag, int alg) {
		SYMMETRIC_KEY symKey;
		try {
			symKey = GetKey.Get_SymKeyStruct(null, keyTag, alg);
		} catch (SecException e) {
			return null;
		}
		KeyStruct keyStruct = new KeyStruct();
		keyStruct.keyLen = symKey.nKeyLength;
		keyStruct.keyType = symKey.nKeyType;
		keyStruct.nAlg = alg;
		// HMAC codes return before the mode, block size and IV length are set.
		if (JudgeHMacFlag(alg)) {
			return keyStruct;
		}
		if (keyTag == GlobalVar.MAC_TAG) {
			// Each CBC-MAC code must sit at the same distance from its CBC cipher code as
			// MAC_DES_CBC does from DES_64_CBC.
			keyStruct.nAlg = alg - (GlobalVar.MAC_DES_CBC - GlobalVar.DES_64_CBC);
		}
		keyStruct.modeflag = (keyStruct.nAlg & 0x100) != 0 ? 1 : 0;
		int cipher = keyStruct.nAlg & 0xFF;
		// Example: 0x00011105 has bit 0x100 set and low byte 0x05, which gives modeflag 1 and
		// 16-byte blocks and IV.
		keyStruct.blockSize = (cipher >= 0x04 && cipher <= 0x06) || cipher == 0x09 ? 16 : 8;
		keyStruct.IvLen = keyStruct.blockSize;
		return keyStruct;
	}

	/**
	 * 功能：同 GetKeyInfo，不支持的算法抛出异常
	 */
	public static KeyStruct AlgChoiceH2D(int keyTag, int alg) throws SecException {
		KeyStruct keyStruct = GetKeyInfo(keyTag, alg);
		if (keyStruct == null) {
			throw new SecException("[2011] : func AlgChoiceH2D() alg not supported: " + alg);
		}
		return keyStruct;
	}

	public static boolean JudgeHMacFlag(int alg) {
		return alg == GlobalVar.HMAC_MD5 || alg == GlobalVar.HMAC_SHA1;
	}

	/**
	 * 功能：将 AdvConst 摘要算法号转为 GlobalVar 的 HASH_* 算法码，其余算法码原样返回
	 */
	public static int ChangeAlg(int alg) {
		switch (alg) {
		case AdvConst.ALGO_HASH_SHA1: return GlobalVar.HASH_SHA1;
		case AdvConst.ALGO_HASH_MD5: return GlobalVar.HASH_MD5;
		case AdvConst.ALGO_HASH_SM3: return GlobalVar.HASH_SM3;
		case AdvConst.ALGO_HASH_SHA256: return GlobalVar.HASH_SHA256;
		case AdvConst.ALGO_HASH_SHA384: return GlobalVar.HASH_SHA384;
		case AdvConst.ALGO_HASH_SHA512: return GlobalVar.HASH_SHA512;
		// Unmapped codes come back unchanged and never fail here.
		default: return alg;
		}
	}
}
