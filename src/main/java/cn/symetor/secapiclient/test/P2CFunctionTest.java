/*
 * Each method runs one SecAPI client call, or a pair such as encrypt then decrypt or MAC then
 * verify, and prints the outcome. A SecException becomes a printed line instead of escaping. The
 * pair methods return true only when the later call reverses or accepts the earlier one. All state
 * lives in SecAPI, so clientInit and setKeyInfo come first, as in SecAPITest.
 */
package cn.symetor.secapiclient.test;

import cn.symetor.secapiclient.SecAPI;
import cn.symetor.secapiclient.SecException;
import cn.symetor.secapiclient.globalFuc.GlobalFuc;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The SecAPI calls behind each P2CMain menu entry; each prints what came back.
 */
public class P2CFunctionTest
{
	public static void clientInit(String userID)
	{
		try
		{
			SecAPI.clientInit(userID);
			System.out.println("clientInit ok");
		}
		catch (SecException e)
		{
			System.out.println("clientInit err: " + e.getMessage());
		}
	}

	public static void clientFinal(String userID)
	{
		try
		{
			SecAPI.clientFinal(userID);
			System.out.println("clientFinal ok");
		}
		catch (SecException e)
		{
			System.out.println("clientFinal err: " + e.getMessage());
		}
	}

	public static void setKeyInfo(String userID, String secNodeID, byte[] keyInfo)
	{
		try
		{
			SecAPI.setKeyInfo_Client(userID, secNodeID, keyInfo);
			System.out.println("setKeyInfo ok");
		}
		catch (SecException e)
		{
			System.out.println("setKeyInfo err: " + e.getMessage());
		}
	}

	public static boolean pinEncryptAndDecrypt(String userID, String secNodeID, byte[] plain)
	{
		try
		{
			byte[] cipher = SecAPI.pinEncrypt_Client(userID, secNodeID, plain);
			System.out.println("pinEncrypt: " + new String(cipher));
			byte[] result = SecAPI.pinDecrypt_Client(userID, secNodeID, cipher);
			System.out.println("pinDecrypt: " + new String(result));
			// Compares content: true only when decrypt gives back exactly the bytes that went in.
			return Arrays.equals(plain, result);
		}
		catch (SecException e)
		{
			System.out.println("pinEncrypt&Decrypt err: " + e.getMessage());
			return false;
		}
	}

	public static void pinEncryptC(String userID, String secNodeID, byte[] pin, byte[] pan)
	{
		try
		{
			// The result is only printed; nothing here decrypts it to check it.
			System.out.println("pinEncryptC: " + new String(SecAPI.pinEncryptC_Client(userID, secNodeID, pin, pan)));
		}
		catch (SecException e)
		{
			System.out.println("pinEncryptC err: " + e.getMessage());
		}
	}

	public static void pinEncryptP(String userID, String secNodeID, byte[] pin, byte[] pan)
	{
		try
		{
			System.out.println("pinEncryptP: " + new String(SecAPI.pinEncryptP_Client(userID, secNodeID, pin, pan)));
		}
		catch (SecException e)
		{
			System.out.println("pinEncryptP err: " + e.getMessage());
		}
	}

	public static boolean pkgEncryptAndDecrypt(String userID, String secNodeID, byte[] plain)
	{
		try
		{
			byte[] cipher = SecAPI.pkgEncrypt_Client(userID, secNodeID, plain);
			System.out.println("pkgEncrypt: " + new String(cipher));
			byte[] result = SecAPI.pkgDecrypt_Client(userID, secNodeID, cipher);
			System.out.println("pkgDecrypt: " + new String(result));
			return Arrays.equals(plain, result);
		}
		catch (SecException e)
		{
			System.out.println("pkgEncrypt&Decrypt err: " + e.getMessage());
			return false;
		}
	}

	public static boolean fileEncryptAndDecrypt(String userID, String secNodeID, String plainFile, String cipherFile, String newPlainFile)
	{
		try
		{
			// Old outputs go first, so the comparison below can only match files this run wrote.
			GlobalFuc.deleteFile(cipherFile);
			GlobalFuc.deleteFile(newPlainFile);
			SecAPI.encFile_Client(userID, secNodeID, plainFile, cipherFile);
			System.out.println("encFile: " + cipherFile);
			SecAPI.decFile_Client(userID, secNodeID, cipherFile, newPlainFile);
			System.out.println("decFile: " + newPlainFile);
			// Both files are read whole into memory, so a very large test file costs that much
			// heap.
			return Arrays.equals(Files.readAllBytes(new File(plainFile).toPath()), Files.readAllBytes(new File(newPlainFile).toPath()));
		}
		catch (Exception e)
		{
			// The catch takes any Exception because the file reads throw IOException as well as
			// the SecAPI failures.
			System.out.println("fileEncrypt&Decrypt err: " + e.getMessage());
			return false;
		}
	}

	public static boolean dataMacAndVerify(String userID, String secNodeID, byte[] data)
	{
		try
		{
			byte[] mac = SecAPI.mac_Client(userID, secNodeID, data);
			System.out.println("mac: " + new String(mac));
			// Nothing is returned: a mismatch throws, so reaching the next line means the MAC
			// verified.
			SecAPI.macVerify_Client(userID, secNodeID, data, mac);
			System.out.println("macVerify ok");
			return true;
		}
		catch (SecException e)
		{
			System.out.println("dataMac&Verify err: " + e.getMessage());
			return false;
		}
	}

	public static boolean fileMacAndVerify(String userID, String secNodeID, String inFile)
	{
		try
		{
			byte[] mac = SecAPI.fileMac_Client(userID, secNodeID, inFile);
			// Only the length is printed, not the MAC bytes.
			System.out.println("fileMac length: " + mac.length);
			SecAPI.fileMacVefiry_Client(userID, secNodeID, inFile, mac);
			System.out.println("fileMacVerify ok");
			return true;
		}
		catch (SecException e)
		{
			System.out.println("fileMac&Verify err: " + e.getMessage());
			return false;
		}
	}

	/**
	 * The node's share (genSecContext_User) runs between the client's init and check.
	 */
	public static boolean contextInit(String userID, String secNodeID, String traceID)
	{
		try
		{
			String context = SecAPI.initSecContext_Client(userID, secNodeID, traceID);
			System.out.println("initSecContext: " + context);
			// The check below must get nodeContext, not context; SecAPITest shows that the
			// client's own context is refused.
			String nodeContext = SecAPI.tmpContext.genSecContext_User(secNodeID, userID, traceID, context);
			System.out.println("genSecContext_User: " + nodeContext);
			SecAPI.checkSecContext_Client(userID, secNodeID, traceID, nodeContext);
			System.out.println("checkSecContext ok");
			return true;
		}
		catch (Exception e)
		{
			System.out.println("secContextInit&Check err: " + e.getMessage());
			return false;
		}
	}

	public static void getErrorAndStringError()
	{
		try
		{
			// For -2021 this prints AAAAAAAA2021, the value SecAPITest expects.
			System.out.println("getError: " + SecAPI.getError(-2021));
			// print, not println: SecAPITest shows that getStrError's text for 2021 already ends
			// in a newline.
			System.out.print("getStrError: " + SecAPI.getStrError(-2021));
		}
		catch (SecException e)
		{
			System.out.println("getStrError err: " + e.getMessage());
		}
	}
}
