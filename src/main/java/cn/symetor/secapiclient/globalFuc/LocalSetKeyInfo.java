/*
 * Turns a Base64 key-information blob into a SEED_KEY_INFO2 and registers it in the shared
 * GlobalVar.g_P2CKeyLists table, keyed by security node ID. SetKeyInfo checks the encoded and
 * decoded lengths and parses the fixed byte layout through GetCilentKeyInfoClass. It then checks
 * that the decoded source node matches secNodeID and replaces any entry for that node with a new
 * WORK_KEY_INFO. GlobalFuc.GII_GetP2CKey later reads these entries back.
 */
package cn.symetor.secapiclient.globalFuc;

import cn.symetor.secapiclient.SecException;
import cn.symetor.secapiclient.adv.GlobalVar;
import cn.symetor.secapiclient.adv.SEED_KEY_INFO2;
import cn.symetor.secapiclient.adv.WORK_KEY_INFO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LocalSetKeyInfo {
    private static final Log logger = LogFactory.getLog(LocalSetKeyInfo.class);

    // 将解密出来的数据转换到结构
    public static SEED_KEY_INFO2 GetCilentKeyInfoClass(byte[] KeyInfo) throws SecException, Exception {
        // Reads the blob at fixed offsets. Byte 0 is the key type, bytes 1-6 the source node and
        // bytes 8-13 the destination node. Bytes 15 and 16 are two versions, bytes 17-144 the
        // 128-byte key, and four big-endian ints sit at 145, 149, 153 and 157. Bytes 7 and 14 are
        // not read, so the array needs at least 161 bytes.
        SEED_KEY_INFO2 WorkKey = null;
        try {
            int offset = 0;

            WorkKey = new SEED_KEY_INFO2();

            // 获取密钥类别
            int keyType = KeyInfo[0];
            WorkKey.SetKt(keyType);

            // 获取源节点信息
            byte[] soureNodeID = new byte[6];
            System.arraycopy(KeyInfo, 1, soureNodeID, 0, 6);
            // Node IDs are built from six raw bytes with the platform default charset. Any filler
            // bytes stay in the string and take part in the later equals check.
            WorkKey.SetSn(new String(soureNodeID));

            // 获取目的节点信息
            byte[] dstNodeID = new byte[6];
            System.arraycopy(KeyInfo, 8, dstNodeID, 0, 6);
            WorkKey.SetDn(new String(dstNodeID));

            // 获取密钥版本号信息
            byte sdkeyVersion = KeyInfo[15];
            WorkKey.SetSv(sdkeyVersion);

            byte wkkeyVersion = KeyInfo[16];
            WorkKey.SetKv(wkkeyVersion);

            // 获取密钥信息
            byte[] workKey = new byte[128];
            System.arraycopy(KeyInfo, 17, workKey, 0, 128);
            WorkKey.SetWk(workKey);

            // 获取密钥算法信息
            byte[] pinKeyAlg = new byte[4];
            System.arraycopy(KeyInfo, 145 + offset, pinKeyAlg, 0, 4);
            WorkKey.SetPa(GlobalFuc.bytesToInt(pinKeyAlg));

            byte[] pkgKeyAlg = new byte[4];
            System.arraycopy(KeyInfo, 145 + offset + 4, pkgKeyAlg, 0, 4);
            WorkKey.SetGa(GlobalFuc.bytesToInt(pkgKeyAlg));

            byte[] macKeyAlg = new byte[4];
            System.arraycopy(KeyInfo, 145 + offset + 4 + 4, macKeyAlg, 0, 4);
            WorkKey.SetMa(GlobalFuc.bytesToInt(macKeyAlg));

            byte[] reservedKeyAlg = new byte[4];
            System.arraycopy(KeyInfo, 145 + offset + 4 + 4 + 4, reservedKeyAlg, 0, 4);
            WorkKey.SetRa(GlobalFuc.bytesToInt(reservedKeyAlg));

        } catch (Exception e) {
            logger.error("func GetCilentKeyInfoClass() error!" + e.toString());
            throw e;
        }

        return WorkKey;
    }

    // 将收到的密钥信息保存起来
    public static boolean SetKeyInfo(String userID, String secNodeID, byte[] keyInfo) throws Exception {
        logger.debug("func SetKeyInfo_Client() begin");
        byte[] tmpkeyInfo = null;
        SEED_KEY_INFO2 KeyInfo = null;

        try {
            // Base64 text comes in groups of four characters, so any other length is rejected
            // before decoding.
            if (keyInfo.length % 4 != 0) {
                logger.error(" [2030]：func SetKeyInfo() check err.密钥信息长度不合法，必须是4的整数倍！");
                logger.error("获取到的密钥长度是: " + keyInfo.length);
                SecException ex = new SecException("[2030] : func SetKeyInfo() check err. 输入密钥信息长度不合法，必须是4的整数倍");
                throw ex;
            }
            // 对输入进来的密钥信息进行Base64解码
            tmpkeyInfo = Base64.decode(keyInfo);

            // GetCilentKeyInfoClass reads fixed offsets, so the decoded size must equal
            // SEED_KEY_INFO2_LEN exactly.
            if (tmpkeyInfo.length != GlobalVar.SEED_KEY_INFO2_LEN) {
                logger.error("func SetKeyInfo() check err. Base64解码解密出的数据长度：" + tmpkeyInfo.length + "错误");
                SecException ex = new SecException("[2001] : func SetKeyInfo() check err. Base64解码解密出的数据长度：" + tmpkeyInfo.length + "错误");
                throw ex;
            }
            // 将密钥信息保存到结构中
            KeyInfo = GetCilentKeyInfoClass(tmpkeyInfo);
            if (null == KeyInfo) {
                logger.error("func SetKeyInfo() call GetCilentKeyInfoClass() err. return KeyInfo is null");
                SecException ex = new SecException("func SetKeyInfo() call GetCilentKeyInfoClass() err. return KeyInfo is null");
                throw ex;
            }

            logger.debug("SetKeyInfo_Client the pin alg is :" + KeyInfo.getMa());
            logger.debug("SetKeyInfo_Client the pkg alg is :" + KeyInfo.getPa());
            logger.debug("SetKeyInfo_Client the mac alg is :" + KeyInfo.getGa());
            logger.debug("SetKeyInfo_Client the keyVersion  is :" + (KeyInfo.getSv() & 0xFF));

            // 检查输入的SecNodeID与解出来的密钥信息中的SecNodeID是否一致
            if (!secNodeID.equals(KeyInfo.getSn())) {
                logger.error(" [2042] :func SetKeyInfo() check err. 解密出的数据！" + KeyInfo.getSn() + ":" + secNodeID + "不一致错误！");
                SecException ex = new SecException("[2042] : func SetKeyInfo() check err. 解密出的数据！" + KeyInfo.getSn() + ":" + secNodeID + "不一致错误！");
                throw ex;
            }
            // Any earlier entry for this node is removed, so the newly parsed key info takes its
            // place.
            boolean exitFlag = GlobalFuc.GII_FindP2CKeyFlag(secNodeID);
            if (exitFlag) {
                logger.debug("find old key info and secNodeID :" + secNodeID);
                GlobalVar.g_P2CKeyLists.remove(secNodeID);
            }
            WORK_KEY_INFO workKeyInfo = new WORK_KEY_INFO();

            // The map key is secNodeID, the same key that GII_FindP2CKeyFlag and GII_GetP2CKey
            // look up.
            workKeyInfo.flag = 1;
            workKeyInfo.nodeID = secNodeID;
            workKeyInfo.userID = userID;
            workKeyInfo.wkInfo = KeyInfo;

            GlobalVar.g_P2CKeyLists.put(secNodeID, workKeyInfo);

        } catch (Exception e) {
            logger.error("func SetKeyInfo_Client() ：" + e.getMessage());
            throw e;
        }
        logger.debug("func SetKeyInfo_Client() end");
        // Always returns true; every failure is thrown instead of returning false.
        return true;
    }

}
