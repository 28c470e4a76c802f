/*
 * Initialises the security client for a fixed user, installs key information for destination
 * 101001 and encrypts a PIN with a PAN through both pinEncryptP_Client and pinEncryptC_Client,
 * printing each result. It then installs keys for 102001, replaces the 101001 key with a second
 * blob, and repeats both encryptions for both destinations, so outputs before and after the key
 * change can be compared. Any exception is printed and ends the demo.
 */
package p2ctest;

import cn.symetor.secapiclient.SecAPI;

/**
 * Demo
 */
public class UserMastKeyEnc {
	static String userID = "1234567890";
	static String destID_101001 = "101001";
	static String destID_102001 = "102001";
	static String pin = "abcdefgh";
	static String pan = "053187158007";
	/**
	 * Key information reaches setKeyInfo_Client as the bytes of this text, not decoded first.
	 */
	static String keyInfo_101001 = 
			"AzEwMTAwMQAxMDEwMDEAAQEl/lLJNZB3I/abx8B6vYCs0LA+o2bnB2MEQgcjiF/L5iX+Usk1kHcj9pvHwHq9gKzQsD6jZucHYwRCByOIX8vmJf5SyTWQdyP2m8fAer2ArNCwPqNm5wdjBEIHI4hfy+Yl/lLJNZB3I/abx8B6vYCs0LA+o2bnB2MEQgcjiF/L5gABEQQAAREEAAQRBAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAADAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA";

	/**
	 * A second key blob for 101001, installed later to replace the first before encrypting again.
	 */
	static String keyInfo_101001_new = 
			"AzEwMTAwMQAxMDEwMDEAAQEWT6r7MRBXDgLwYSQDAsB90LA+o2bnB2MEQgcjiF/L5iX+Usk1kHcj9pvHwHq9gKzQsD6jZucHYwRCByOIX8vmJf5SyTWQdyP2m8fAer2ArNCwPqNm5wdjBEIHI4hfy+Yl/lLJNZB3I/abx8B6vYCs0LA+o2bnB2MEQgcjiF/L5gABEQQAAREEAAQRBAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAADAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA";
	static String keyInfo_102001 =
			"AzEwMjAwMQAxMDIwMDEAAQF9MDLwY58VNKidecDLNrBR0LA+o2bnB2MEQgcjiF/L5iX+Usk1kHcj9pvHwHq9gKzQsD6jZucHYwRCByOIX8vmJf5SyTWQdyP2m8fAer2ArNCwPqNm5wdjBEIHI4hfy+Yl/lLJNZB3I/abx8B6vYCs0LA+o2bnB2MEQgcjiF/L5gABEQQAAREEAAQRBAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAADAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA";
	static String secMe="AWMTCZ53tX6Ep8y06pJYXDw=";
	
	public static void main(String[] args) {
		try {
			// Client initialisation comes first, as in P2Client before its threads install keys.
			SecAPI.clientInit(userID);

			SecAPI.setKeyInfo_Client(userID, destID_101001, keyInfo_101001.getBytes());
			byte[] pinCipher_101001 = SecAPI.pinEncryptP_Client(userID, destID_101001, pin.getBytes(), pan.getBytes());
			// Ciphertext bytes are turned into text with the platform default charset for
			// printing.
			System.out.println(new String(pinCipher_101001));

			pinCipher_101001 = SecAPI.pinEncryptC_Client(userID, destID_101001,pin.getBytes(), pan.getBytes());
			System.out.println(new String(pinCipher_101001));

			SecAPI.setKeyInfo_Client(userID, destID_102001, keyInfo_102001.getBytes());
			
			// 更新101001的密钥后再次加密
			SecAPI.setKeyInfo_Client(userID, destID_101001, keyInfo_101001_new.getBytes());
			SecAPI.setKeyInfo_Client(userID, destID_102001, keyInfo_102001.getBytes());
			pinCipher_101001 = SecAPI.pinEncryptP_Client(userID, destID_101001, pin.getBytes(), pan.getBytes());
			System.out.println(new String(pinCipher_101001));
			byte[] pinCipher_102001 = SecAPI.pinEncryptP_Client(userID, destID_102001, pin.getBytes(), pan.getBytes());
			System.out.println(new String(pinCipher_102001));
			
			pinCipher_101001 = SecAPI.pinEncryptC_Client(userID, destID_101001, pin.getBytes(), pan.getBytes());
			System.out.println(new String(pinCipher_101001));
			pinCipher_102001= SecAPI.pinEncryptC_Client(userID, destID_102001, pin.getBytes(), pan.getBytes());
			System.out.println(new String(pinCipher_102001));
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
