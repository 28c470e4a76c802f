/*
 * Encrypts and decrypts small data with AES, using a key derived from GlobalVar.SYM_KEY, and
 * converts between text and Base64 for callers. EncryptData and DecryptData build the key with
 * identical steps: a SHA1PRNG instance seeded with the SYM_KEY bytes feeds a 128-bit KeyGenerator.
 * Decryption therefore matches encryption only while that seeded generator yields the same key.
 * textCrypt picks the direction by mode and handles the Base64 and String conversions around the
 * two methods.
 */
package cn.symetor.secapiclient.p2c;

import cn.symetor.secapiclient.adv.GlobalVar;
import cn.symetor.secapiclient.globalFuc.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;

public class TextEnryptDecrypt {
    private static final Logger logger = Logger.getLogger(TextEnryptDecrypt.class);

    /** 简单数据加密 **/
    /**
     * 
     * @param text
     *            明文
     * return 密文
     */

    public static byte[] EncryptData(byte[] text) throws Exception {

        byte[] encryptedData = null;

        try {

            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
            // getBytes uses the platform default charset, so the derived key depends on that
            // charset as well as on SYM_KEY.
            random.setSeed(GlobalVar.SYM_KEY.getBytes());
            kgen.init(128, random);
            SecretKey secretKey = kgen.generateKey();

            // The bare "AES" name leaves mode and padding to the provider default. DecryptData
            // requests the same name, so both sides agree.
            Cipher cipher = Cipher.getInstance("AES");
            byte[] encodeFormat = secretKey.getEncoded();
            SecretKeySpec key = new SecretKeySpec(encodeFormat, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            encryptedData = cipher.doFinal(text);
        } catch (Exception e) {
            logger.error("func  EncryptData() error "+e.getMessage());
            throw e;
        }
        return encryptedData;

    }

    /** 简单数据解密 **/

    public static byte[] DecryptData(byte[] text) throws Exception {

        byte[] plainData = null;

        try {

            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
            // This mirrors EncryptData step for step. Any difference in the seed or the
            // transformation makes doFinal fail or yield different bytes.
            random.setSeed(GlobalVar.SYM_KEY.getBytes());
            kgen.init(128, random);
            SecretKey secretKey = kgen.generateKey();

            Cipher cipher = Cipher.getInstance("AES");
            byte[] encodeFormat = secretKey.getEncoded();
            SecretKeySpec key = new SecretKeySpec(encodeFormat, "AES");

            cipher.init(Cipher.DECRYPT_MODE, key);
            plainData = cipher.doFinal(text);

        } catch (Exception e) {
            logger.error("func DecryptData() error!"+e.getMessage());
            throw e;
        }

        return plainData;

    }

    /**
     * 简单对称加解密
     * 
     * @param mode
     *            0 解密 1加密
     * @param text
     *            加密时为明文，解密时为base64编码的密文
     * return 加密后的密文或者解密后的明文
     */
    public static String textCrypt(int mode, byte[] text) throws Exception {

        String result = "";
        byte[] cipherData = null;
        byte[] plainData = null;

        try {
            // Mode 1 encrypts and returns Base64 text, while mode 0 expects Base64 input and
            // returns the decrypted text.
            if (mode == 1) {
                cipherData = EncryptData(text);
                result = new String(Base64.encode(cipherData));

            } else if (mode == 0) {

                cipherData = Base64.decode(text);
                plainData = DecryptData(cipherData);
                // new String uses the platform default charset, here and at the encode step above.
                result = new String(plainData);
            } else {
                logger.error("func textCrypt() chcek mode err.mode:"+mode);
                // Unknown modes return null instead of throwing, unlike failures in the crypto
                // calls, which are rethrown.
                return null;
            }
        } catch (Exception e) {
            logger.error("func textCrypt() error "+e.getMessage());
            throw e;
        }

        return result;

    }

}
