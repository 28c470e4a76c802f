/*
 * Runs one pass through the SecAPI client calls. It initializes a client ID and installs key info
 * for two node IDs. It encrypts and decrypts the same plaintext under each node, produces two
 * PIN-with-PAN ciphertexts under the first node, and prints the four results before releasing the
 * client. There is no error handling, so any SecException leaves main before clientFinal is
 * called.
 */
package MimeNia;

import cn.symetor.secapiclient.SecAPI;
import cn.symetor.secapiclient.SecException;

public class P2cTest {

    public static void main(String[] args) throws SecException {
        String userPin = "111111";//pin
        String userPan = "123456789012";//卡号
        byte[] plainData = "12345678".getBytes();
        String userID = "000000";//client id
        String secNodeID1 = "101001";
        String secNodeID2 = "102001";
        byte[] KeyInfo1 = "AzEwMTAwMQAxMDEwMDEAAQEl/lLJNZB3I/abx8B6vYCs0LA+o2bnB2MEQgcjiF/L5iX+Usk1kHcj9pvHwHq9gKzQsD6jZucHYwRCByOIX8vmJf5SyTWQdyP2m8fAer2ArNCwPqNm5wdjBEIHI4hfy+Yl/lLJNZB3I/abx8B6vYCs0LA+o2bnB2MEQgcjiF/L5gABEQQAAREEAAQRBAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAADAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA".getBytes();
        byte[] KeyInfo2 = "AzEwMjAwMQAxMDIwMDEAAQEl/lLJNZB3I/abx8B6vYCs0LA+o2bnB2MEQgcjiF/L5iX+Usk1kHcj9pvHwHq9gKzQsD6jZucHYwRCByOIX8vmJf5SyTWQdyP2m8fAer2ArNCwPqNm5wdjBEIHI4hfy+Yl/lLJNZB3I/abx8B6vYCs0LA+o2bnB2MEQgcjiF/L5gABEQQAAREEAAQRBAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAADAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA".getBytes();
        SecAPI.clientInit(userID);
        SecAPI.setKeyInfo_Client(userID, secNodeID1, KeyInfo1);
        SecAPI.setKeyInfo_Client(userID, secNodeID2, KeyInfo2);
        byte[] cipherData1 =  SecAPI.pinEncrypt_Client(userID, secNodeID1, plainData);
        byte[] cipherData2 =  SecAPI.pinEncrypt_Client(userID, secNodeID2, plainData);
        // Each ciphertext is decrypted under the same node ID it was encrypted with.
        byte[] tmp1 =  SecAPI.pinDecrypt_Client(userID, secNodeID1, cipherData1);
        byte[] tmp2 =  SecAPI.pinDecrypt_Client(userID, secNodeID2, cipherData2);
        // Both calls take the PIN and card number as raw bytes under secNodeID1 and differ only in
        // the SecAPI method used.
        byte[] tmp3 = SecAPI.pinEncryptC_Client(userID, secNodeID1, userPin.getBytes(), userPan.getBytes());
        byte[] tmp4 = SecAPI.pinEncryptP_Client(userID, secNodeID1, userPin.getBytes(), userPan.getBytes());
        // new String decodes with the platform default charset, so ciphertext bytes that are not
        // text may print as replacement characters.
        System.out.println("tmp1 is : " + new String(tmp1));
        System.out.println("tmp2 is : " + new String(tmp2));
        System.out.println("tmp3 is : " + new String(tmp3));
        System.out.println("tmp4 is : " + new String(tmp4));
        SecAPI.clientFinal(userID);
    }

}
