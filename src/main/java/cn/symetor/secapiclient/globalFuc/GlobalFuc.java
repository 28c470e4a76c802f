/*
 * Static helpers for the client's symmetric crypto path: big-endian int and byte conversion,
 * taking an IV from the tail of a key, block padding and its removal, XOR salting, lookups in the
 * shared GlobalVar.g_P2CKeyLists table, and chunked cipher, digest and MAC calls. Each chunked
 * routine feeds its input to the provider GlobalVar.BC in slices of GlobalVar.MAX_DATA_LEN bytes.
 * An init call makes a context, then one update call runs per full slice, and the leftover tail
 * goes to a final call. blockenc and blockdec pick the ECB or CBC routine by a mode flag, and
 * GeneratePad and RemovePad form a matched pair.
 */
package cn.symetor.secapiclient.globalFuc;

import cn.symetor.secapiclient.SecException;
import cn.symetor.secapiclient.adv.GlobalVar;
import cn.symetor.secapiclient.adv.WORK_KEY_INFO;

import com.ccb.crypto.HashCtx;
import com.ccb.crypto.MacCtx;
import com.ccb.crypto.SymCtx;

import java.io.File;
import java.security.MessageDigest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GlobalFuc {

    private static final Log logger = LogFactory.getLog(GlobalFuc.class);

    public GlobalFuc() {

    }

    /**
     * Deletes fileName only when it names an existing regular file, so a directory or missing path
     * is left alone. The boolean from delete() is not checked, so the method returns normally
     * whether or not the file went away. Any exception is printed and rethrown.
     */
    public static void deleteFile(String fileName) throws SecException, Exception {
        try {
            File file = new File(fileName);
            if (file.isFile() && file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * MessageDigest.isEqual compares length and every byte without stopping at the first
     * difference. Two null arrays compare equal, and a single null gives false.
     */
    public static boolean equals(byte value1[], byte value2[]) {
        return MessageDigest.isEqual(value1, value2);
    }

    // 将int转为高字节在前，低字节在后的byte数组
    public static byte[] intToBytes(int n) {
        // For n = 0x01020304 the result is {0x01,0x02,0x03,0x04}. A negative n keeps its
        // two's-complement bytes, so -1 gives four 0xFF bytes.
        byte b[] = new byte[4];
        b[3] = (byte) (n & 0xff);
        b[2] = (byte) (n >> 8 & 0xff);
        b[1] = (byte) (n >> 16 & 0xff);
        b[0] = (byte) (n >> 24 & 0xff);
        return b;
    }

    // 从byte数组中取int数值，本方法适用于(高位在前，低位在后)的顺序，和intToBytes()配套使用
    public static int bytesToInt(byte[] b) {
        // Each byte is masked with 0xff so sign extension does not spill into higher bits. Only
        // b[0..3] are read, so b needs at least four bytes and any extra bytes are ignored. For
        // example, {0x00,0x00,0x01,0x00} gives 256.
        int returnint = ((b[3] & 0xff)) | ((b[2] & 0xff) << 8) | ((b[1] & 0xff) << 16) | ((b[0] & 0xff) << 24);
        return returnint;
    }

    /**
     * Returns the last IvLen bytes of pKey as the IV. For example, a 24-byte key with IvLen 8
     * yields bytes 16 to 23. A key shorter than IvLen raises SecException, which the catch logs
     * and rethrows.
     */
    public static byte[] GetIv(byte[] pKey, int IvLen) throws SecException, Exception {
        byte[] Iv = null;

        logger.debug("func GetIv() begin");
        try {
            if (pKey.length < IvLen) {
                logger.debug("func GetIv() pKey.length < IvLen. pKey.length:" + pKey.length + " IvLen-->" + IvLen);
                throw new SecException("GetIv error");
            }
            Iv = new byte[IvLen];
            System.arraycopy(pKey, pKey.length - IvLen, Iv, 0, IvLen);
        } catch (Exception e) {
            logger.error(" GetIv error!" + e.getMessage());
            throw e;
        }
        logger.debug("Func GetIv() end");
        return Iv;
    }

    public static byte[] GeneratePad(byte[] Data, int blockSize) throws SecException, Exception {
        logger.debug("func GeneratePad() start");
        byte PaddedData[] = null;
        try {
            int DataLength = Data.length;
            // PadLen is always between 1 and blockSize, so input that fills whole blocks still
            // gains a full extra block. With blockSize 16, a 16-byte input gives PadLen 16 and 32
            // bytes out, while a 13-byte input gives PadLen 3. Every pad byte holds PadLen, which
            // RemovePad reads back. A blockSize of zero throws ArithmeticException.
            int PadLen = blockSize - DataLength % blockSize;
            int PaddedDataLen = DataLength + PadLen;

            PaddedData = new byte[PaddedDataLen];
            System.arraycopy(Data, 0, PaddedData, 0, DataLength);
            for (int i = 0; i < PadLen; i++) {
                PaddedData[DataLength + i] = (byte) PadLen;
            }
        } catch (Exception e) {
            logger.error(" GeneratePad() error!" + e.getMessage());
            throw e;
        }
        logger.debug("func GeneratePad() end");
        return PaddedData;
    }

    public static byte[] RemovePad(byte[] Data, int blockSize) throws Exception {
        logger.debug("func RemovePad() start");
        byte PadData[] = null;
        SecException ex;
        try {
            int DataLength = Data.length;
            // The last byte, read unsigned, is taken as the pad length that GeneratePad wrote. For
            // example, 32 bytes ending in 0x03 give back the first 29 bytes. Only SecException is
            // caught here, so an empty array or a pad value larger than the data surfaces as a
            // runtime exception without the error log.
            int PadLen = Data[DataLength - 1] & 0xFF;
            // A pad value above blockSize cannot come from GeneratePad, so it is rejected as a bad
            // decryption result.
            if (PadLen > blockSize) {
                ex = new SecException("[2012] : 对称解密出来的Pad错误");
                throw ex;
            }

            PadData = new byte[DataLength - PadLen];
            System.arraycopy(Data, 0, PadData, 0, DataLength - PadLen);
        } catch (SecException e) {
            logger.error("func RemovePad() error! " + e.getMessage());
            throw e;
        }
        logger.debug("func RemovePad() end");
        return PadData;
    }

    /**
     * 生成只加盐的数据
     *
     * @param plain
     *            明文
     * @param salt
     *            盐值
     * @return 加好盐的数据
     */
    public static byte[] GenSaltValue(byte[] plain, byte[] salt) throws Exception {
        byte[] tmpValue = null;
        byte[] saltValue = null;
        // XORs plain with salt over the shorter of the two lengths and copies any remaining plain
        // bytes unchanged, so the output is always plain.length long. With a 5-byte plain and a
        // 3-byte salt, three XORed bytes are followed by plain[3] and plain[4]. A salt longer than
        // plain uses only its first plain.length bytes.
        int length = plain.length;
        try {
            if (plain.length >= salt.length) {
                length = salt.length;
            }

            tmpValue = new byte[length];
            saltValue = new byte[plain.length];
            for (int i = 0; i < length; i++) {
                tmpValue[i] = (byte) (plain[i] ^ salt[i]);
            }

            // 拼接上没加盐值的剩余数据
            System.arraycopy(tmpValue, 0, saltValue, 0, length);
            System.arraycopy(plain, length, saltValue, length, saltValue.length - length);
        } catch (Exception e) {
            logger.debug("func GenSaltValue() err");
            throw e;
        }

        return saltValue;

    }

    // 在客户端与KeyInfo管理节点的对应表里寻找对应的KEY信息
    // 如果找到返回为真
    public static synchronized boolean GII_FindP2CKeyFlag(String Id) throws Exception {
        // Returns true when g_P2CKeyLists holds a non-null entry for Id. This method and
        // GII_GetP2CKey are both synchronized on the GlobalFuc class, so the two lookups never run
        // at the same time.
        boolean result = false;
        WORK_KEY_INFO workKeyInfo = null;

        workKeyInfo = (WORK_KEY_INFO) GlobalVar.g_P2CKeyLists.get(Id);
        if (workKeyInfo != null) {
            result = true;
        }
        return result;
    }

    /**
     * Returns the WORK_KEY_INFO stored under Id, or null when none is registered. Entries are put
     * there by LocalSetKeyInfo.SetKeyInfo.
     */
    public static synchronized WORK_KEY_INFO GII_GetP2CKey(String Id) throws Exception {
        WORK_KEY_INFO workKeyInfo = null;

        workKeyInfo = (WORK_KEY_INFO) GlobalVar.g_P2CKeyLists.get(Id);
        return workKeyInfo;
    }

    // //加密分块计算
    public static byte[] GII_BLOCK_CBC(byte[] workKey, int cryptFlag, byte[] panblock, int Alg, byte[] iv) throws Exception {
        // The output buffer is sized to the input length, so the update and final outputs together
        // must fit within panblock.length. With MAX_DATA_LEN M and an input of 2M+16 bytes, two
        // update calls take bytes 0 to 2M-1 and the final call gets the last 16.
        int inDataLen = 0;
        int blocknumber = 0;
        int cipherBlockSize = 0;
        int cipherLeftSize = 0;
        int offsetLen = 0;
        byte[] cipherData = null;
        byte[] tmpBlock = null;
        SymCtx keyContext = null;
        byte[] wholeCiherData = null;
        logger.debug("GII_BLOCK_CBC() - start");
        try {
            inDataLen = panblock.length;
            blocknumber = inDataLen / GlobalVar.MAX_DATA_LEN;

            // A single context spans all slices, so chaining carries across update calls.
            // cryptFlag selects the direction: blockenc passes GlobalVar.ENCRYPT and blockdec
            // passes GlobalVar.DECRYPT.
            keyContext = GlobalVar.BC.symEncOrDecInit(Alg, 0, workKey, iv, cryptFlag);

            wholeCiherData = new byte[panblock.length];

            // tmpBlock is reused for each slice, so every update call receives exactly
            // MAX_DATA_LEN bytes.
            tmpBlock = new byte[GlobalVar.MAX_DATA_LEN];
            // //加密分块
            for (int i = 0; i < blocknumber; i++) {
                System.arraycopy(panblock, GlobalVar.MAX_DATA_LEN * i, tmpBlock, 0, GlobalVar.MAX_DATA_LEN);

                cipherData = GlobalVar.BC.symEncOrDecUpdate(keyContext, tmpBlock);

                cipherBlockSize = cipherData.length;

                System.arraycopy(cipherData, 0, wholeCiherData, offsetLen, cipherBlockSize);

                offsetLen += cipherBlockSize;
            }
            // //加密余数据

            inDataLen = inDataLen % GlobalVar.MAX_DATA_LEN;

            // Final is called only when a partial slice remains. Input that is an exact multiple
            // of MAX_DATA_LEN, including empty input, never reaches symEncOrDecFinal.
            if (inDataLen > 0) {
                byte[] PaddedData = new byte[inDataLen];
                System.arraycopy(panblock, blocknumber * GlobalVar.MAX_DATA_LEN, PaddedData, 0, inDataLen);
                cipherData = GlobalVar.BC.symEncOrDecFinal(keyContext, PaddedData);
                cipherLeftSize = cipherData.length;

                System.arraycopy(cipherData, 0, wholeCiherData, offsetLen, cipherLeftSize);
            }

        } catch (Exception e) {
            logger.error("func GII_BLOCK_CBC()" + e.getMessage());
            throw e;
        }
        logger.debug("func GII_BLOCK_CBC()  end");
        return wholeCiherData;
    }

    public static byte[] GII_BLOCK_ECB(byte[] workKey, int cryptFlag, byte[] panblock, int Alg) throws Exception {
        int i;
        int inDataLen = 0;
        int blocknumber = 0;
        int cipherLeftSize = 0;
        int offsetLen = 0;
        byte[] cipherData = null;
        SymCtx keyContext = null;
        byte[] wholeCiherData = null;
        logger.debug(" GII_BLOCK_ECB() - start");
        try {

            inDataLen = panblock.length;
            blocknumber = inDataLen / GlobalVar.MAX_DATA_LEN;

            // Uses the same slice, update and final scheme as GII_BLOCK_CBC, but passes a fixed
            // 16-byte literal as the IV argument, so no caller IV is involved.
            keyContext = GlobalVar.BC.symEncOrDecInit(Alg, 0, workKey, "1234567890123456".getBytes(), cryptFlag);

            wholeCiherData = new byte[panblock.length];
            byte[] bigPaddedData = new byte[GlobalVar.MAX_DATA_LEN];
            for (i = 0; i < blocknumber; i++) {

                System.arraycopy(panblock, i * GlobalVar.MAX_DATA_LEN, bigPaddedData, 0, GlobalVar.MAX_DATA_LEN);

                cipherData = GlobalVar.BC.symEncOrDecUpdate(keyContext, bigPaddedData);
                cipherLeftSize = cipherData.length;

                System.arraycopy(cipherData, 0, wholeCiherData, offsetLen, cipherLeftSize);

                offsetLen += cipherLeftSize;
            }

            // 处理剩余空间数据
            inDataLen = inDataLen % GlobalVar.MAX_DATA_LEN;
            if (inDataLen > 0) {
                byte[] PaddedData = new byte[inDataLen];
                System.arraycopy(panblock, blocknumber * GlobalVar.MAX_DATA_LEN, PaddedData, 0, inDataLen);

                cipherData = GlobalVar.BC.symEncOrDecFinal(keyContext, PaddedData);
                cipherLeftSize = cipherData.length;

                System.arraycopy(cipherData, 0, wholeCiherData, offsetLen, cipherLeftSize);

            }

        } catch (Exception e) {
            logger.error("GII_BLOCK_ECB()" + e.getMessage());
            throw e;
        }
        logger.debug("GII_BLOCK_ECB() - end");
        return wholeCiherData;
    }

    public static byte[] GII_Digest(int Alg, byte[] inData) throws SecException, Exception {
        logger.debug(" GII_Digest() - start");
        byte[] result = null;
        byte[] leftData = null;
        byte[] tmpInData = null;
        int leftLen = 0;
        int length = 0;
        HashCtx HashContext = null;
        int blockNum = inData.length / GlobalVar.MAX_DATA_LEN;
        tmpInData = new byte[GlobalVar.MAX_DATA_LEN];
        try {

            // The caller's algorithm code is mapped through AlgChoice.ChangeAlg before the hash
            // context is made. The MAC and cipher routines instead pass their alg through
            // unchanged.
            Alg = AlgChoice.ChangeAlg(Alg);

            HashContext = GlobalVar.BC.digsetInit(Alg);
            for (int i = 0; i < blockNum; i++) {
                System.arraycopy(inData, i * GlobalVar.MAX_DATA_LEN, tmpInData, 0, GlobalVar.MAX_DATA_LEN);
                GlobalVar.BC.digsetUpdate(HashContext, tmpInData);
                length += GlobalVar.MAX_DATA_LEN;
            }
            // length counts the bytes already hashed, so the leftover is fed as one more update
            // before digsetFinal. Unlike the cipher routines, final always runs, even for empty
            // input.
            leftLen = inData.length - length;
            if (leftLen > 0) {
                leftData = new byte[leftLen];
                System.arraycopy(inData, length, leftData, 0, leftLen);

                GlobalVar.BC.digsetUpdate(HashContext, leftData);
            }

            result = GlobalVar.BC.digsetFinal(HashContext);
        } catch (Exception e) {
            logger.error(" GII_RSAPriKeyDecrypt() - error " + e.toString());
            throw e;
        }

        logger.debug(" GII_RSAPriKeyDecrypt() - end");
        return result;
    }

    /**
     * Starts an incremental MAC with macKey and a fixed 16-byte literal as the third argument. The
     * returned context is typed Object. Pass it to GII_BLOCK_HMACUpdate any number of times, then
     * once to GII_BLOCK_HMACFinal.
     */
    public static Object GII_BLOCK_HMACInit(int alg, byte[] macKey) throws SecException, Exception {
        logger.debug(" GII_BLOCK_HMACInit() - start");

        MacCtx hMacContext = null;

        try {

            hMacContext = GlobalVar.BC.macInit(alg, macKey, "1234567812345678".getBytes());
        } catch (Exception e) {
            logger.error("func GII_BLOCK_HMACInit() - error");
            throw e;
        }
        logger.debug(" GII_BLOCK_HMACInit() - end");
        return hMacContext;
    }

    public static void GII_BLOCK_HMACUpdate(Object hMacContext, byte[] inData) throws SecException, Exception {
        try {

            // The cast needs the object returned by GII_BLOCK_HMACInit; any other object throws
            // ClassCastException.
            GlobalVar.BC.macUpdate((MacCtx) hMacContext, inData);

        } catch (Exception e) {
            logger.error("func macUpdate() error " + e.toString());
            throw e;
        }
    }

    public static byte[] GII_BLOCK_HMACFinal(Object hMacContext) throws SecException, Exception {
        logger.debug(" GII_BLOCK_HMACFinal() - start");
        byte[] macData = null;

        try {

            // Produces the MAC over all data passed to the update calls for this context.
            macData = GlobalVar.BC.macFinal((MacCtx) hMacContext);
        } catch (Exception e) {
            logger.error("func GII_BLOCK_HMACFinal() error" + e.toString());
            throw e;
        }

        logger.debug("func GII_BLOCK_HMACFinal()  end");
        return macData;
    }

    /**
     * One-shot form of the Init, Update and Final trio, using the same fixed literal in macInit.
     * Full MAX_DATA_LEN slices go to update, the remainder goes to one more update, and then
     * macFinal runs even when the input is empty.
     */
    public static byte[] GII_BLOCK_HMAC(int alg, byte[] macKey, byte[] inData) throws SecException, Exception {
        byte[] macData = null;
        byte[] leftData = null;
        byte[] tmpInData = null;
        int leftLen = 0;
        int length = 0;
        MacCtx hMacContext = null;

        int blockNum = inData.length / GlobalVar.MAX_DATA_LEN;
        tmpInData = new byte[GlobalVar.MAX_DATA_LEN];
        logger.debug(" GII_BLOCK_HMAC() - start");
        try {

            hMacContext = GlobalVar.BC.macInit(alg, macKey, "1234567812345678".getBytes());
            for (int i = 0; i < blockNum; i++) {
                System.arraycopy(inData, i * GlobalVar.MAX_DATA_LEN, tmpInData, 0, GlobalVar.MAX_DATA_LEN);
                GlobalVar.BC.macUpdate(hMacContext, tmpInData);
                length += GlobalVar.MAX_DATA_LEN;
            }
            leftLen = inData.length - length;
            if (leftLen > 0) {
                leftData = new byte[leftLen];
                System.arraycopy(inData, length, leftData, 0, leftLen);
                GlobalVar.BC.macUpdate(hMacContext, leftData);
            }
            macData = GlobalVar.BC.macFinal(hMacContext);
        } catch (Exception e) {
            logger.error(" GII_BLOCK_HMAC() - error " + e.toString());
            e.printStackTrace();
            throw e;
        }
        logger.debug(" GII_BLOCK_HMAC() - end");
        return macData;
    }

    public static byte[] blockenc(byte[] workKey, int modeflag, byte[] plainblock, int alg, byte[] iv) throws Exception {
        byte[] encValue = null;

        try {
            // modeflag 0 selects ECB and any other value selects CBC. iv is passed on only in the
            // CBC case.
            if (modeflag == 0) {
                encValue = GlobalFuc.GII_BLOCK_ECB(workKey, GlobalVar.ENCRYPT, plainblock, alg);
            } else {
                encValue = GlobalFuc.GII_BLOCK_CBC(workKey, GlobalVar.ENCRYPT, plainblock, alg, iv);
            }
        } catch (Exception e) {
            logger.error("blockenc()" + e.getMessage());
            throw e;
        }
        return encValue;
    }

    public static byte[] blockdec(byte[] workKey, int modeflag, byte[] cipherblock, int alg, byte[] iv) throws Exception {
        byte[] plainValue = null;

        try {
            // Mirrors blockenc with GlobalVar.DECRYPT. Decryption needs the same key, modeflag,
            // alg and iv that were used to encrypt.
            if (modeflag == 0) {
                plainValue = GlobalFuc.GII_BLOCK_ECB(workKey, GlobalVar.DECRYPT, cipherblock, alg);
            } else {
                plainValue = GlobalFuc.GII_BLOCK_CBC(workKey, GlobalVar.DECRYPT, cipherblock, alg, iv);
            }
        } catch (Exception e) {
            logger.error("blockenc()" + e.getMessage());
            throw e;
        }
        return plainValue;
    }
}
