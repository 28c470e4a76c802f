/*
 * Computes a MAC over plaintext with a work key and, optionally, returns it Base64-encoded with
 * key-version bytes in front. Local_Base64_Mac calls Local_Mac, which fetches the current user's
 * MAC work key and algorithm when keyType is 6 and passes them to Local_Mac_Data. Local_Mac_Data
 * resolves the algorithm, then either computes an HMAC or pads the data, CBC-encrypts it and keeps
 * the last cipher block. Local_Base64_Mac then prepends version bytes taken from the node's P2C
 * key info and Base64-encodes the result. The methods are static and share only the logger.
 */
package cn.symetor.secapiclient.p2c;

import cn.symetor.secapiclient.SecException;
import cn.symetor.secapiclient.adv.GlobalVar;
import cn.symetor.secapiclient.adv.KeyStruct;
import cn.symetor.secapiclient.adv.SYM_CONTEX;
import cn.symetor.secapiclient.adv.WORK_KEY_INFO;
import cn.symetor.secapiclient.globalFuc.AlgChoice;
import cn.symetor.secapiclient.globalFuc.Base64;
import cn.symetor.secapiclient.globalFuc.GetKey;
import cn.symetor.secapiclient.globalFuc.GlobalFuc;

import org.apache.log4j.Logger;

public class Mac {
	private static final Logger logger = Logger.getLogger(Mac.class);

	/**
	 * mac计算方式：如果是HMAC算法则直接计算HMAC；如果对称算法为分组算法，
	 * 则采用CBC方式加密，取密文最后一个BLOCK值为MAC值。
	 * @return byte[]
	 * @throws SecException
	 */
	public static byte[] Local_Mac_Data(byte[] workKey, byte[] pPlainData,
			int Alg) throws Exception {
		logger.debug("func Local_Mac() begin");
		byte[] pMacBlock = null;
		byte[] pCipherBuf = null;
		byte[] Iv = null;
		int IvLen = 0;
		int modeflag = 0;
		int blockSize = 0;
		try {
			// 判定算法位，确认mac算法
			boolean hMacFlag = AlgChoice.JudgeHMacFlag(Alg);
			// 进行算法选择
			KeyStruct alg = AlgChoice.AlgChoiceH2D(GlobalVar.MAC_TAG, Alg);
			Alg = alg.nAlg;
			modeflag = alg.modeflag;
			blockSize = alg.blockSize;
			IvLen = alg.IvLen;
			byte[] macKey = new byte[alg.keyLen];
			// 分离出特定算法的密钥
			System.arraycopy(workKey, 0, macKey, 0, alg.keyLen);
			// hMacFlag为true表示是HMAC算法
			if (hMacFlag == true) {
				try {
					// 进行HMAC算法计算
					pMacBlock = GlobalFuc.GII_BLOCK_HMAC(Alg, macKey,
							pPlainData);
				} catch (Exception e) {
					logger.error("func Local_Mac_Data()"
							+ " call GlobalFuc.GII_BLOCK_HMAC() exception"
							+ e.getMessage());
					throw new SecException(e);
				}
				return pMacBlock;
			}
			logger.debug("打pad开始！");
			// 打pad
			int nPlainLength = pPlainData.length;
			// Padding always adds 1 to blockSize bytes, each holding the pad length. For example,
			// blockSize 16 and 20 input bytes give nPadLen 12 and 32 padded bytes, while 32 input
			// bytes get a whole extra block of sixteen 16s. A blockSize of 0 would throw
			// ArithmeticException here.
			int nPadLen = blockSize - (nPlainLength % blockSize);
			int PaddedDataLen = nPlainLength + nPadLen;
			byte[] PaddedData = new byte[PaddedDataLen];
			// 拷贝长度pPlainData内容到PadData
			System.arraycopy(pPlainData, 0, PaddedData, 0, nPlainLength);
			for (int i = 0; i < nPadLen; i++) {
				PaddedData[(nPlainLength + i)] = (byte) nPadLen;
			}
			logger.debug("func Local_Mac_Data() 打pad结束！");
			// modeflag为1或者为2时采用CBC模式，需要获取Iv值
			if ((modeflag == 1) || (modeflag == 2)) {
				// The IV is derived from the whole workKey buffer with the resolved IvLen, not
				// from the truncated macKey.
				Iv = GlobalFuc.GetIv(workKey, IvLen);
				if (Iv == null) {
					logger.error("func Local_Mac_Data() 获取Iv值失败");
					throw new SecException(
							"func Local_Mac_Data() 获取Iv值失败");
				}
			}
			// Only modeflag 1 and 2 produce ciphertext. Any other block mode leaves pCipherBuf
			// null, so the check below throws and such algorithms cannot yield a MAC here.
			if ((modeflag == 1) || (modeflag == 2)) {
				pCipherBuf = GlobalFuc.GII_BLOCK_CBC(macKey, GlobalVar.ENCRYPT, PaddedData,
						Alg, Iv);
				if (pCipherBuf == null) {
					logger
							.error("func Local_Mac_Data()"
									+ " call GlobalFuc.GII_BLOCK_CBC()");
					throw new SecException(
							"func Local_Mac_Data() call GlobalFuc.GII_BLOCK_CBC()");
				}
			}
			// 对于分组密码，MAC数据取密文末尾的最后一块
			logger.debug("func Local_Mac_Data() 拷贝最后一个block! 开始");
			pMacBlock = new byte[blockSize];
			if (pCipherBuf == null) {
				logger
						.error("func Local_Mac_Data()"
								+ " call GlobalFuc.GII_BLOCK_CBC()");
				throw new SecException(
						"func Local_Mac_Data() call GlobalFuc.GII_BLOCK_CBC()");
			}
			// The MAC is the final blockSize bytes of the ciphertext. For example, 48 cipher bytes
			// with blockSize 16 give bytes 32 through 47.
			int startIndex = pCipherBuf.length;
			for (int i = 0; i < blockSize; i++) {
				pMacBlock[i] = pCipherBuf[(startIndex - blockSize + i)];
			}
			logger.debug("func Local_Mac_Data() 拷贝最后一个block! 结束");
		} catch (Exception e) {
			logger.error("func Local_SymEncrypt()" + e.getMessage());
			throw e;
		}
		logger.debug("func Local_SymEncrypt() end");
		return pMacBlock;
	}

	/**
	 * mac计算方式：keyType为工作密钥时取当前用户的工作密钥来计算并返回
	 * 
	 * @return byte[]
	 * @throws SecException
	 */
	public static byte[] Local_Mac(String secNode, String userId,
			byte p2SdVersion, byte keyType, byte[] inData) throws Exception {
		logger.debug("Local_Mac() begin");
		byte[] MacBlock = null;
		int Alg = 0;
		// Only keyType 6 loads a key. For any other keyType, workKey and Alg keep these initial
		// values when Local_Mac_Data is called.
		byte[] workKey = new byte[32];
		SYM_CONTEX symKey = null;
		try {
			if (keyType == 6) {

				// 从本地工作密钥表里面拿
				symKey = GetKey.GetCurUserWk(secNode, userId, GlobalVar.MAC_TAG);
				// A null lookup result is turned into a SecException, so the caller never gets a
				// null MAC.
				if (symKey == null) {
					logger
							.error("func Local_Mac() call GetKey.GetCurUserWk() err");
					throw new SecException(
							"func Local_Mac() GetKey.GetCurUserWk() err");
				}
				workKey = symKey.SymKey.pbKeyBuffer;
				Alg = symKey.symKeyAlg;
			}
			MacBlock = Mac.Local_Mac_Data(workKey, inData, Alg);
			if (MacBlock == null) {
				logger
						.error("func Local_Mac() call Local_Mac_Data() is null");
				throw new SecException("func Local_Mac()"
						+ " call Local_Mac_Data() is null");
			}
		} catch (Exception e) {
			logger.error("Local_SymEncrypt() exception" + e.getMessage());
			throw e;
		}
		logger.debug("func Local_SymEncrypt() end");
		return MacBlock;
	}

	/**
	 * mac计算方式：先计算Mac块，在前面加上密钥版本信息，再进行base64编码
	 * 
	 * @return byte[]
	 * @throws SecException
	 */
	public static byte[] Local_Base64_Mac(String secNode, String userId,
			byte p2SdVersion, byte keyType, byte[] pPlainData) throws Exception {
		logger.debug("func Local_Base64_Mac() begin");
		byte[] macDataBase64 = null;
		byte[] pMacData = null;
		int padLen = 0;
		try {
			// 首先进行Mac计算
			byte[] pMacBuf = Local_Mac(secNode, userId, p2SdVersion, keyType,
					pPlainData);
			if (pMacBuf == null) {
				logger.error("func Local_Base64_Mac() call Local_Mac()");
				throw new SecException(
						"func Local_Base64_Mac() call Local_Mac()");
			}
			// The version bytes come from the node's P2C key info looked up by secNode, not from
			// the key used for the MAC.
			WORK_KEY_INFO workKeyInfo = GlobalFuc.GII_GetP2CKey(secNode);
			if (workKeyInfo == null) {
				logger
						.error("func Local_Base64_Mac()"
								+ " call GlobalFuc.GII_GetP2CKey() err. result workKeyInfo is null");
				throw new SecException(
						"func Local_Base64_Mac()"
								+ " call GlobalFuc.GII_GetP2CKey() err. result workKeyInfo is null");
			}
			byte sdVersion = workKeyInfo.wkInfo.getSv();
			byte keyVersion = workKeyInfo.wkInfo.getKv();
			// keyType 4 reserves two prefix bytes (sdVersion, keyVersion) and keyType 6 reserves
			// one (sdVersion). Any other keyType reaches the switch default and throws after the
			// MAC has already been computed.
			if (keyType == 4) { // 索引
				padLen = 2;
			}
			if (keyType == 6) { // 工作密钥
				padLen = 1;
			}
			int nMacBufLen = pMacBuf.length;
			// For example, a 16-byte MAC with keyType 6 gives 17 bytes, which Base64-encodes to 24
			// padded characters.
			pMacData = new byte[nMacBufLen + padLen];
			// 填入密钥版本信息
			switch (keyType) {
			case 4:
				pMacData[0] = sdVersion;
				pMacData[1] = keyVersion;
				break;
			case 6:
				pMacData[0] = sdVersion;
				break;
			default:
				logger.error("func Local_Base64_Mac()"
						+ " check keyType err. keyType:" + keyType);
				throw new SecException("func Local_Base64_Mac()"
						+ " check keyType err. keyType:" + keyType);
			}
			System.arraycopy(pMacBuf, 0, pMacData, 0 + padLen, nMacBufLen);

			macDataBase64 = Base64.encode(pMacData);
			if (macDataBase64 == null) {
				logger
						.error("[2029] func Local_Base64_Mac()"
								+ " call Base64.encode err. macDataBase64 is null");
				SecException ex = new SecException("[2029] func Local_Base64_Mac()"
						+ " call Base64.encode err. macDataBase64 is null");
				throw ex;
			}
			// Padded Base64 output is always a multiple of 4 long; this guard rejects any encoder
			// result that is not.
			if (macDataBase64.length % 4 != 0) {
				logger.error("[2030] : func Local_Base64_Mac()"
						+ " check length 不是4的倍数");
				SecException ex = new SecException("[2030] : func Local_Base64_Mac()"
						+ " check length 不是4的倍数");
				throw ex;
			}

		} catch (SecException e) {
			logger.error("func Local_Base64_Mac() error " + e.getMessage());
			throw e;
		}
		logger.debug("func Local_Base64_Mac()  end");
		return macDataBase64;
	}

}
