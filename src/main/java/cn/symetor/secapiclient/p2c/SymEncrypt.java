/*
 * Encrypts plaintext locally with a symmetric work key, and can wrap the result in a Base64 form
 * that starts with version bytes. Local_SymEncrypt fetches the user's current work key for key
 * types 0x05 and 0x06. It then resolves the algorithm parameters through AlgChoice, pads the data
 * to the block size, and runs either the CBC routine with an IV obtained from the work key or the
 * ECB routine. Local_Base64_SymEncrypt calls it, reads version bytes from GII_GetP2CKey, prepends
 * one or two of them according to keyType, and Base64-encodes the buffer. Every failure is logged
 * and rethrown, and neither method returns null on a completed path.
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

/**
 * 
 * 对称加密（本地）
 * 
 */
public class SymEncrypt {
    private static final Logger logger = Logger.getLogger(SymEncrypt.class);

    /**
     * 本地对称加密
     * 
     * @param secNode
     *            安全节点
     * @param userId
     *            userId
     * @param p2SdVersion
     *            保留字段，可不用
     * @param keyType
     *            密钥类型
     * @param keyTag
     *            密钥标签
     * @param PlainData
     *            明文数据
     * @return 本地加密后的密文
     * @throws SecException
     *             系统异常
     * @throws Exception
     *             其他异常
     */
    public static byte[] Local_SymEncrypt(String secNode, String userId,
                                          byte p2SdVersion, byte keyType,
                                          int keyTag, byte[] PlainData)
                                                                       throws SecException,
                                                                       Exception {
        logger.debug("func Local_SymEncrypt()  start");

        // Alg stays 0 unless a work key is fetched. GetKeyInfo receives it together with keyTag,
        // and the nAlg it returns then replaces it.
        int Alg = 0;
        int IvLen = 0;
        int modeflag = 0;
        int blockSize = 0;

        byte[] Iv = null;
        byte[] pCipherData = null;
        // Only key types 0x05 and 0x06 replace this buffer. For any other type, the IV step and
        // the key copy below use this 32-byte allocation as it stands.
        byte[] workKey = new byte[32];
        SYM_CONTEX symKey = null;

        try {

            // Key types 0x05 and 0x06 both take the user's current work key for keyTag. The key
            // bytes and the algorithm id both come from the returned context.
            if (keyType == 0x06 || keyType == 0x05) {
                symKey = GetKey.GetCurUserWk(secNode, userId, keyTag);
                if (symKey == null) {
                    logger.error("func Local_SymEncrypt() call GetKey.GetCurUserWk() err.");
                    throw new SecException(
                        "func Local_SymEncrypt() call GetKey.GetCurUserWk() err");
                }

                // This replaces the preset buffer, so its length is whatever the key context
                // holds. The copy below needs at least keyLen bytes, or arraycopy throws
                // IndexOutOfBoundsException.
                workKey = symKey.SymKey.pbKeyBuffer;
                Alg = symKey.symKeyAlg;
            }

            // Mode flag, block size, IV length and key length are all resolved from keyTag and the
            // current Alg. The returned nAlg then overrides Alg for the cipher call.
            KeyStruct alg = AlgChoice.GetKeyInfo(keyTag, Alg);

            if (alg == null) {
                logger.error("func Local_SymEncrypt() call AlgChoice.GetKeyInfo() err");
                throw new SecException(
                    "func Local_SymEncrypt() call AlgChoice.GetKeyInfo() err");
            }

            Alg = alg.nAlg;
            modeflag = alg.modeflag;
            blockSize = alg.blockSize;
            IvLen = alg.IvLen;
            int KeyLen = alg.keyLen;

            // Padding is done before the mode is chosen, so the CBC and ECB paths both receive
            // data already sized to blockSize.
            byte[] PaddedData = GlobalFuc.GeneratePad(PlainData, blockSize);
            if (PaddedData == null) {
                logger.error("func Local_SymEncrypt() call GlobalFuc.GeneratePad err. ");
                throw new SecException(
                    "func Local_SymEncrypt() call GlobalFuc.GeneratePad err. ");
            }

            // 判断是否需要iv
            if (modeflag == 1 || modeflag == 2) {

                // Mode flags 1 and 2 are the same two flags that select CBC below, so Iv is always
                // set whenever the CBC routine uses it. The IV is obtained from the work key and
                // IvLen.
                Iv = GlobalFuc.GetIv(workKey, IvLen);
                if (Iv == null) {
                    logger.error("func Local_SymEncrypt() call GetIv.GetIv err.");
                    throw new SecException(
                        "func Local_SymEncrypt() call GlobalFuc.GetIv err.");
                }

            }
            // The block routines get exactly KeyLen bytes from the front of the work key. For
            // example, with a 32-byte work key and keyLen 16, only bytes 0 to 15 are used.
            byte[] symWorkKey = new byte[KeyLen];
            System.arraycopy(workKey, 0, symWorkKey, 0, KeyLen);

           

            // 加密模式判断
            if (modeflag == 1 || modeflag == 2) {
                // GlobalVar.ENCRYPT selects the encrypt direction of the shared block routine. A
                // null result is treated as failure.
                pCipherData = GlobalFuc.GII_BLOCK_CBC(symWorkKey,
                    GlobalVar.ENCRYPT, PaddedData, Alg, Iv);
                if (pCipherData == null) {
                    logger.error("func Local_SymEncrypt() call GlobalFuc.GII_BLOCK_CBC err.return pCipherData is null ");
                    throw new SecException(
                        "func Local_SymEncrypt() call GlobalFuc.GII_BLOCK_CBC err.return pCipherData is null");
                }

            } else {
                // Any other mode flag, including 0, falls through to the ECB routine, which takes
                // no IV.
                pCipherData = GlobalFuc.GII_BLOCK_ECB(symWorkKey,
                    GlobalVar.ENCRYPT, PaddedData, Alg);
                if (pCipherData == null) {
                    logger.error("func Local_SymEncrypt() call GlobalFuc.GII_BLOCK_ECB err.return pCipherData is null");
                    throw new SecException(
                        "func Local_SymEncrypt() call GlobalFuc.GII_BLOCK_ECB err.return pCipherData is null");
                }

            }

        } catch (Exception e) {
            // This catches the SecExceptions thrown above as well as failures inside the helpers.
            // It logs the message and rethrows the same exception object.
            logger.error("func Local_SymEncrypt() exception " + e.getMessage());
            throw e;
        }

        logger.debug("func Local_SymEncrypt() end");
        return pCipherData;

    }

    /**
     * base64 本地对称加密
     * 
     * @param secNode
     *            安全节点
     * @param userId
     *            userId
     * @param p2SdVersion
     *            保留字段，可不用
     * @param keyType
     *            密钥类型
     * @param keyTag
     *            密钥标签
     * @param PlainData
     *            明文数据
     * @return base64编码的本地加密后的密文
     * @throws SecException
     *             系统异常
     * @throws Exception
     *             其他异常
     */
    public static byte[] Local_Base64_SymEncrypt(String secNode,
                                                 String userId,
                                                 byte p2SdVersion,
                                                 byte keyType, int keyTag,
                                                 byte[] PlainData)
                                                                  throws Exception {
        logger.debug("func Local_Base64_SymEncrypt() begin");

        byte[] rawCipherBuf = null;
        byte[] CipherBuf = null;
        byte[] CipherData = null;
        // These defaults are overwritten by the version bytes from GII_GetP2CKey before they are
        // used.
        byte sdVersion = 0x01;
        byte keyVersion = 0x01;
        int padLen = 0;
        int rawCipherBufLen = 0;
        WORK_KEY_INFO workKeyInfo = null;

        try {

            rawCipherBuf = Local_SymEncrypt(secNode, userId, p2SdVersion,
                keyType, keyTag, PlainData);

            if (rawCipherBuf == null) {
                logger.error("func Local_Base64_SymEncrypt() call Local_SymEncrypt() err. rawCipherBuf is null ");
                throw new SecException(
                    "func Local_Base64_SymEncrypt() call Local_SymEncrypt() err. rawCipherBuf is null ");
            }

            // The version bytes come from the node's P2C key info, not from the work key that
            // encrypted the data.
            workKeyInfo = GlobalFuc.GII_GetP2CKey(secNode);
            if (workKeyInfo == null) {
                logger.error("func Local_Base64_SymEncrypt() call GlobalFuc.GII_GetP2CKey) err. return workKeyInfo is null");
                throw new SecException(
                    "func Local_Base64_SymEncrypt() call GlobalFuc.GII_GetP2CKey) err.  return workKeyInfo is null");

            }

            sdVersion = workKeyInfo.wkInfo.getSv();
            keyVersion = workKeyInfo.wkInfo.getKv();

            // 根据使用的密钥类型确定密文结构
            switch (keyType) {
                // The header layout depends on keyType. 0x04 prepends sdVersion then keyVersion (2
                // bytes), 0x05 prepends only keyVersion, and 0x06 prepends only sdVersion. For
                // example, a 16-byte ciphertext under 0x04 becomes an 18-byte buffer with the
                // ciphertext starting at index 2.
                case 0x04:
                    padLen = 2;
                    rawCipherBufLen = rawCipherBuf.length;
                    CipherBuf = new byte[rawCipherBufLen + padLen];
                    CipherBuf[0] = sdVersion;
                    CipherBuf[1] = keyVersion;
                    break;
                case 0x05:
                    padLen = 1;
                    rawCipherBufLen = rawCipherBuf.length;
                    CipherBuf = new byte[rawCipherBufLen + padLen];
                    CipherBuf[0] = keyVersion;
                    break;
                case 0x06:
                    padLen = 1;
                    rawCipherBufLen = rawCipherBuf.length;
                    CipherBuf = new byte[rawCipherBufLen + padLen];
                        CipherBuf[0] = sdVersion;
                        break;
                // Any other keyType is rejected here, after encryption has already run.
                default:
                    logger.error("func Local_Base64_SymEncrypt() check keyType err");
                    throw new SecException(
                        "func Local_Base64_SymEncrypt() check keyType err");
            }

            // padLen doubles as the header length, so the ciphertext lands directly after the
            // version bytes.
            System.arraycopy(rawCipherBuf, 0, CipherBuf, padLen,
                rawCipherBufLen);

            
      
            // The check below treats any encoded length that is not divisible by 4 as a failure.
            // For example, an 18-byte buffer encodes to 24 bytes, which passes.
            CipherData = Base64.encode(CipherBuf);
           

            if (CipherData == null) {

                logger.error("func Local_Base64_SymEncrypt() call Base64.encode(). CipherData is null");
                SecException ex = new SecException(
                        "[2029] : func Local_Base64_SymEncrypt() call Base64.encode().CipherData is null");
                throw ex;
            } else {
                if (CipherData.length % 4 != 0) {
                    logger.error("func Local_Base64_SymEncrypt() call Base64.encode() check err 不是4的倍数");
                    SecException ex = new SecException(
                            "[2030] : func Local_Base64_SymEncrypt() call Base64.encode() check err 不是4的倍数");
                    throw ex;

                }

            }
        } catch (Exception e) {
            logger.error("func Local_Base64_SymEncrypt() err " + e.getMessage());
            throw e;
        }

        logger.debug("func Local_Base64_SymEncrypt() end");

        return CipherData;

    }

}
