/*
 * Decrypts data enciphered under a user's work key. Local_Base64_SymDecrypt checks the Base64
 * length, decodes, splits off one or two leading key-identifier bytes according to keyType, and
 * reads version bytes from them. It then passes the rest to Local_SymDecrypt. That method loads
 * the key by keyTag and sdVersion, resolves the algorithm, decrypts in CBC or ECB mode and strips
 * padding.
 */
package cn.symetor.secapiclient.p2c;

import cn.symetor.secapiclient.SecException;
import cn.symetor.secapiclient.adv.GlobalVar;
import cn.symetor.secapiclient.adv.KeyStruct;
import cn.symetor.secapiclient.adv.SYM_CONTEX;
import cn.symetor.secapiclient.globalFuc.AlgChoice;
import cn.symetor.secapiclient.globalFuc.Base64;
import cn.symetor.secapiclient.globalFuc.GetKey;
import cn.symetor.secapiclient.globalFuc.GlobalFuc;

import org.apache.log4j.Logger;

public class SymDecrypt {
	private static final Logger logger = Logger.getLogger(SymDecrypt.class);

	/**
	 * 工作秘钥解密：根据keyType获取工作秘钥解密，去除填充后返回明文数据
	 * 
	 * @return byte[]
	 * @throws SecException
	 */
	public static byte[] Local_SymDecrypt(String secNode, String userId,
			byte p2SdVersion, byte keyType, int keyTag, byte sdVersion,
			byte keyVersion, byte[] cipherData) throws Exception {
		logger.debug("func Local_SymDecrypt() begin");

		byte[] workKey = new byte[32];
		byte[] Iv = null;
		int Alg = 0;
		int IvLen = 0;
		int modeflag = 0;
		int blockSize = 0;
		byte[] PlainBuf = null;
		byte[] PlainData = null;
		SYM_CONTEX symKey = null;
		try {
			// Only keyTypes 5 and 6 look up a stored key, by secNode, userId, keyTag and
			// sdVersion. Other types keep the initial workKey and Alg.
			if (keyType == 6 || keyType == 5) {

				symKey = GetKey.GetOneUserWk(secNode, userId, keyTag, sdVersion);
				if (symKey == null) {
					logger.error("func Local_SymDecrypt() "
							+ "call GetKey.GetOneUserWk() err. "
							+ "return symKey is null");
					throw new SecException("func Local_SymDecrypt() "
							+ "call GetKey.GetOneUserWk() err. "
							+ "return symKey is null");
				}
				workKey = symKey.SymKey.pbKeyBuffer;
				Alg = symKey.symKeyAlg;
			}
			// 进行算法选择
			KeyStruct alg = AlgChoice.GetKeyInfo(keyTag, Alg);
			modeflag = alg.modeflag;
			blockSize = alg.blockSize;
			IvLen = alg.IvLen;
			Alg = alg.nAlg;
			int KeyLen = alg.keyLen;
			// 根据加密模式，获取Iv值
			if ((modeflag == 1) || (modeflag == 2)) {
				// The IV is derived from the full workKey buffer, while the cipher below uses only
				// its first KeyLen bytes, so workKey must be at least KeyLen long.
				Iv = GlobalFuc.GetIv(workKey, IvLen);
				if (Iv == null) {
					logger.debug("func Local_SymDecrypt call "
							+ "GlobalFuc.GetIv() err return IV is null");
					throw new SecException("func Local_SymDecrypt call "
							+ "GlobalFuc.GetIv() err return IV is null");
				}
			}
			byte[] symWorkKey = new byte[KeyLen];
			System.arraycopy(workKey, 0, symWorkKey, 0, KeyLen);
			// modeflag 1 or 2 selects CBC with the IV, and every other mode decrypts in ECB
			// without an IV.
			if ((modeflag == 1) || (modeflag == 2)) {
				PlainBuf = GlobalFuc.GII_BLOCK_CBC(symWorkKey, GlobalVar.DECRYPT, cipherData,
						Alg, Iv);
				if (PlainBuf == null) {
					logger
							.error("func Local_SymDecrypt "
									+ "call GlobalFuc.GII_BLOCK_CBC() err. "
									+ "return PlainBuf is null");
					throw new SecException("func Local_SymDecrypt "
							+ "call GlobalFuc.GII_BLOCK_CBC() err "
							+ "return PlainBuf is null");
				}
			} else {
				PlainBuf = GlobalFuc.GII_BLOCK_ECB(symWorkKey, GlobalVar.DECRYPT, cipherData,
						Alg);
				if (PlainBuf == null) {
					logger
							.error("func Local_SymDecrypt"
									+ " GlobalFuc.GII_BLOCK_ECB() err. "
									+ "return PlainBuf is null");
					throw new SecException("func Local_SymDecrypt"
							+ " GlobalFuc.GII_BLOCK_ECB() err. "
							+ "return PlainBuf is null");
				}
			}
			// A null result from RemovePad is treated as a decryption failure and raised as
			// SecException.
			PlainData = GlobalFuc.RemovePad(PlainBuf, blockSize);
			if (PlainData == null) {
				logger.error("func Local_SymDecrypt "
						+ "call GlobalFuc.RemovePad() err. "
						+ "return PlainData is null");
				throw new SecException("func Local_SymDecrypt "
						+ "call GlobalFuc.RemovePad() err. "
						+ "return PlainData is null");
			}
		} catch (SecException e) {
			logger.error("func Local_SymDecrypt()" + e.getMessage());
			throw e;
		}
		logger.debug("func Local_SymDecrypt() end");
		return PlainData;
	}/* Local_SymDecrypt()的结尾	*/

	/**
	 * 解密方式：密文数据采用base64编码。<br>
	 * 解码后的密文格式：密钥标示 + 工作密钥加密的密文。<br>
	 * keyType为4时密钥标示为sdVersion(1个字节) + keyVersion(1个字节)，
	 * 其他keyType时密钥标示为sdVersion(1个字节)。
	 * 
	 * @return byte[]
	 * @throws SecException
	 */
	public static byte[] Local_Base64_SymDecrypt(String secNode, String userId,
			byte p2SdVersion, byte keyType, int keyTag, byte[] cipherData)
			throws Exception {
		logger.debug("Local_Base64_SymDecrypt() begin");
		/* 进行base64解码 */
		int padLen = 0;
		byte sdVersion = 1;
		byte keyVersion = 1;
		byte[] PlainData = null;
		try {
			// The length is checked before decoding: 24 characters pass and 22 are rejected with
			// code 2030.
			if (cipherData.length % 4 != 0) {
				logger.error("[2030] : func Local_Base64_SymDecrypt() "
						+ "base64解码数据长度不正确，必须是4的整数倍");
				SecException ex = new SecException("[2030] : func Local_Base64_SymDecrypt() "
						+ "base64解码数据长度不正确，必须是4的整数倍");
				throw ex;
			}
			byte[] cipherDataBase64 = Base64.decode(cipherData);
			if (cipherDataBase64 == null) {
				logger
						.error("[2029] : func Local_Base64_SymDecrypt()"
								+" base64解密后的密文格式不正确");
				SecException ex = new SecException(
						"[2029] : func Local_Base64_SymDecrypt() cipherDataBase64 = null");
				throw ex;
			}
			// keyType 4 carries a two-byte key identifier and every other type carries one. The
			// decoded data must be at least padLen bytes long, or the array size below is negative
			// and throws.
			if (keyType == 4) // 索引
			{
				padLen = 2;
			} else {
				padLen = 1;
			}
			// The ciphertext is split off before keyType is validated, so an unsupported type is
			// rejected only in the switch default after this copy.
			byte[] pCipherBuf = new byte[cipherDataBase64.length - padLen];
			System.arraycopy(cipherDataBase64, 0 + padLen, pCipherBuf, 0,
					cipherDataBase64.length - padLen);

			switch (keyType) {
			case 4:
				sdVersion = cipherDataBase64[0];
				keyVersion = cipherDataBase64[1];
				break;
			// keyTypes 5 and 6 have a single prefix byte, which fills both sdVersion and
			// keyVersion.
			case 5:
				sdVersion = cipherDataBase64[0];
				keyVersion = cipherDataBase64[0];
				break;
			case 6:
				sdVersion = cipherDataBase64[0];
				keyVersion = cipherDataBase64[0];
				break;
			default:
				logger.error("func Local_Base64_SymDecrypt()" + " keyType类型错误");
				throw new SecException("func Local_Base64_SymDecrypt()"
						+ " keyType类型错误");
			}
			// For example, 17 decoded bytes with keyType 6 pass 16 cipher bytes on, and sdVersion
			// selects which stored key version is fetched.
			PlainData = SymDecrypt.Local_SymDecrypt(secNode, userId, p2SdVersion,
					keyType, keyTag, sdVersion, keyVersion, pCipherBuf);
			if (PlainData == null) {
				logger.error("func Local_Base64_SymDecrypt() call "
						+ "Local_SymDecrypt() err. return  PlainData is null ");
				throw new SecException("func Local_Base64_SymDecrypt() call "
						+ "Local_SymDecrypt() err. return  PlainData is null");
			}
		} catch (SecException e) {
			logger.error("func  Local_Base64_SymDecrypt( exception:)"
					+ e.getMessage());
			throw e;
		}
		logger.debug("func Local_Base64_SymDecrypt() end");
		return PlainData;
	}/* Local_base64_SymDecrypt()的结尾 */
} /* SymDecrypt的结尾	 */
