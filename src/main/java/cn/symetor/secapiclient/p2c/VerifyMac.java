/*
 * Verifies a MAC locally by recomputing it over the input and comparing it byte for byte with the
 * supplied value. Local_VerifyMac fetches a specific version of the user's MAC work key when
 * keyType is 0x06 and computes the MAC through Mac.Local_Mac_Data. It throws SecException on a
 * mismatch, so it either returns true or throws. Local_Base64_VerifyMac checks and decodes the
 * Base64 MAC, strips a one- or two-byte version header according to keyType, and passes the rest
 * to Local_VerifyMac.
 */
package cn.symetor.secapiclient.p2c;

import cn.symetor.secapiclient.SecException;
import cn.symetor.secapiclient.adv.GlobalVar;
import cn.symetor.secapiclient.adv.SYM_CONTEX;
import cn.symetor.secapiclient.globalFuc.Base64;
import cn.symetor.secapiclient.globalFuc.GetKey;

import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * 
 * 本地MAC 验证
 *
 */
public class VerifyMac {
    private static final Logger logger = Logger.getLogger(VerifyMac.class);

    /**
     * 本地MAC验证
     * 
     * @param secNode
     *            安全节点
     * @param userId
     *            用户Id
     * @param keyType
     *            密钥类型
     * @param sdVersion
     *            密钥类型为0x06时用于获取工作密钥
     * @param keyVersion
     *            可不处理该字段
     * @param inData
     *            拟计算的数据
     * @param pMacPlain
     *            inData的mac计算值
     * @return boolean true,false
     * @throws SecException
     *             系统异常
     * @throws Exception
     *             其他异常
     */
    public static boolean Local_VerifyMac(String secNode, String userId,
                                          byte keyType, byte keyVersion,
                                          byte sdVersion, byte[] inData,
                                          byte[] pMacPlain)
                                                           throws SecException,
                                                           Exception {
        logger.debug("func Local_VerifyMac() start");
        byte[] pCipherData = null;

        int Alg = 0;
        // Only keyType 0x06 replaces this buffer, and Alg likewise stays 0 for any other type.
        byte[] workKey = new byte[32];
        SYM_CONTEX symKey = null;

        try {

            if (keyType == 0x06) {
                // Encryption takes the current key, but verification selects the key by
                // GlobalVar.MAC_TAG and by the version passed in the sdVersion parameter.
                symKey = GetKey.GetOneUserWk(secNode, userId, GlobalVar.MAC_TAG, sdVersion);
                if (symKey == null) {
                    logger.error("func Local_VerifyMac() call GetKey.GetOneUserWk err. return symKey is null");
                    throw new SecException(
                        "func Local_VerifyMac() call GetKey.GetOneUserWk err. return symKey is null");
                }

                workKey = symKey.SymKey.pbKeyBuffer;
                Alg = symKey.symKeyAlg;
            }

            // The MAC over inData is recomputed with the same key and algorithm so it can be
            // compared with the supplied one.
            pCipherData = Mac.Local_Mac_Data(workKey, inData, Alg);
            if (pCipherData == null) {
                logger.error("func Local_VerifyMac() call Mac.Local_Mac_Data err. return symKey is null");
                throw new SecException(
                    "func Local_VerifyMac() call Mac.Local_Mac_Data err. return symKey is null");
            }

            // Arrays.equals requires equal lengths and equal contents. A null pMacPlain compared
            // with this non-null result gives false.
            boolean result = Arrays.equals(pCipherData, pMacPlain);
            // A mismatch throws instead of returning false, so the only normal result of this
            // method is true.
            if (result == false) {
                logger.error("func Local_VerifyMac() call Arrays.equals err. mac check err");
                throw new SecException(
                    " func Local_VerifyMac() call Arrays.equals err. mac check err");
            }

        } catch (Exception e) {
            logger.error("func Local_VerifyMac() error " + e.getMessage());
            throw e;
        }

        return true;

    }

    /**
     * 本地MAC验证 base64
     * 
     * @param secNode
     *            安全节点
     * @param userId
     *            用户Id
     * @param keyType
     *            密钥类型
     * @param inData
     *            拟计算的数据
     * @param macData
     *            inData的mac计算值（base64编码）
     * @return boolean true,false
     * @throws SecException
     *             系统异常
     * @throws Exception
     *             其他异常
     */
    public static boolean Local_Base64_VerifyMac(String secNode, String userId,
                                                 byte keyType, byte[] inData,
                                                 byte[] macData)
                                                                throws Exception {
        logger.debug("func Local_Base64_SymDecrypt() start");
        int padLen = 0;
        byte sdVersion = 0;
        byte keyVersion = 0;
        byte[] macBuf = null;

        boolean result = false;
        try {

            // macData must be non-null, or this length check throws NullPointerException. Padded
            // Base64 text always has a length divisible by 4, so any other length is rejected
            // before decoding.
            if (macData.length % 4 != 0) {
                logger.error("[2030] :func Local_Base64_VerifyMac() err 解码数据长度不正确，必须是4的整数倍");
                SecException ex = new SecException(
                        "[2030] : func Local_Base64_VerifyMac() err base64解码数据长度不正确，必须是4的整数倍");
                throw ex;

            }

            macBuf = Base64.decode(macData);

            if (macBuf == null) {
                logger.error("[2029] : func Local_Base64_VerifyMac() Base64.decode 解密后的密文格式不正确");
                SecException ex = new SecException(
                        "[2029] : func Local_Base64_VerifyMac() cipherDataBase64 = null");
                throw ex;
            }

            // The header length matches the encryption layout: two bytes for 0x04 and one byte for
            // any other type.
            if (keyType != 0x04) {
                padLen = 1;
            } else {
                padLen = 2;
            }

            // 根据使用的密钥类型确定密文结构
            switch (keyType) {
                // Only 0x04 and 0x06 are accepted. 0x04 reads sdVersion and keyVersion from the
                // first two bytes, and 0x06 reads both from the single header byte.
                case 0x04:
                    sdVersion = macBuf[0];
                    keyVersion = macBuf[1];
                    break;
                case 0x06:
                    sdVersion = macBuf[0];
                    keyVersion = macBuf[0];
                    break;
                // An unsupported keyType returns false without throwing. This is the only path on
                // which this method returns false.
                default:
                    logger.error(" func Local_Base64_VerifyMac()check  keyType ");
                    return false;

            }

            // The MAC bytes are everything after the header. For example, a 17-byte decoded buffer
            // under 0x06 leaves a 16-byte MAC to compare.
            byte[] pMacPlain = new byte[macBuf.length - padLen];

            System.arraycopy(macBuf, padLen, pMacPlain, 0, macBuf.length
                - padLen);

            result = Local_VerifyMac(secNode, userId, keyType, sdVersion,
                keyVersion, inData, pMacPlain);
            if (result == false) {
                logger.error("[2013]: func Local_Base64_VerifyMac() call Local_VerifyMac err");
                SecException ex = new SecException(
                        "[2013]: func Local_Base64_VerifyMac() call Local_VerifyMac err");
                throw ex;
            }

        } catch (SecException e) {
            // Only SecException is caught and logged here, so other exception types propagate
            // without this log line.
            logger.error("func Local_Base64_VerifyMac() exception" + e.getMessage());
            throw e;
        }

        logger.debug("func Local_Base64_VerifyMact() end");

        return true;

    }
}
