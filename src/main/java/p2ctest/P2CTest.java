/*
 * Client side of a socket test that runs SecAPI client calls and exchanges their results with a
 * peer in length-prefixed frames. A frame is a 10-byte command field, each byte set to one
 * GlobalVar code, followed by one or two fields, each a 10-digit ASCII length and then that many
 * bytes. A receiver calls GetSocketCmd once and then GetSocketValue once per field, in that order,
 * on the same stream. Settings come from p2c.properties, and report records are appended to
 * tReport.csv.
 */
package p2ctest;

import cn.symetor.secapiclient.SecAPI;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Random;

public class P2CTest {

	/**
	 * For example, a 5-byte value with cmd 4 gives 25 bytes: ten 0x04 bytes, then "0000000005",
	 * then the value.
	 */
	public static byte[] GetSendValue(int cmd, byte[] value) {
		byte[] cmdValue = new byte[10];
		byte[] lengthValue = new byte[10];
		byte[] result = new byte[20 + value.length];
		Arrays.fill(cmdValue, (byte) cmd);
		lengthValue = intToBytes10(value.length);
		System.arraycopy(cmdValue, 0, result, 0, 10);
		System.arraycopy(lengthValue, 0, result, 10, 10);
		System.arraycopy(value, 0, result, 20, value.length);
		return result;
	}

	/**
	 * The plain field goes first; a 3-byte plain and a 2-byte value give 10+10+3+10+2 = 35 bytes,
	 * with the value length at offset 23.
	 */
	public static byte[] GetSendValue(int cmd, byte[] plain, byte[] value) {
		byte[] cmdValue = new byte[10];
		byte[] valueLength = new byte[10];
		byte[] plainLength = new byte[10];
		byte[] result = new byte[30 + value.length + plain.length];
		Arrays.fill(cmdValue, (byte) cmd);
		valueLength = intToBytes10(value.length);
		plainLength = intToBytes10(plain.length);

		System.arraycopy(cmdValue, 0, result, 0, 10);
		System.arraycopy(plainLength, 0, result, 10, 10);
		System.arraycopy(plain, 0, result, 20, plain.length);
		System.arraycopy(valueLength, 0, result, 20 + plain.length, 10);
		System.arraycopy(value, 0, result, 30 + plain.length, value.length);

		return result;

	}

	/******************************************************************
	 * Funtion: GetSocketCmd *
	 * **************************************************************
	 */
	public static int GetSocketCmd(Socket p2s) throws IOException,
			InterruptedException {
		InputStream p2s_in = null;

		p2s_in = p2s.getInputStream();

		// Blocks until all 10 bytes arrive; a connection closed early throws EOFException.
		byte[] cmdCode = new byte[10];
		new DataInputStream(p2s_in).readFully(cmdCode);
		return cmdCode[0];
	}

	/******************************************************************
	 * Funtion: SendSocketValue *
	 * **************************************************************
	 */
	public static void SendSocketValue(Socket p2s, int cmd, byte[] value)
			throws Exception {
		// Any write failure closes both streams and the socket before rethrowing, so the socket
		// cannot be used after an exception; the input stream is fetched only so it can be closed.
		InputStream p2s_in = p2s.getInputStream();
		OutputStream p2s_out = p2s.getOutputStream();
		try {
			byte[] sendValue = GetSendValue(cmd, value);
			p2s_out.write(sendValue);
			p2s_out.flush();

		} catch (Exception e) {
			e.printStackTrace();

			p2s_in.close();
			p2s_out.close();
			p2s.close();

			throw e;
		}
	}

	public static void SendSocketValue(Socket p2s, int cmd, byte[] plain,
			byte[] value) throws Exception {
		InputStream p2s_in = p2s.getInputStream();
		OutputStream p2s_out = p2s.getOutputStream();
		try {
			byte[] sendValue = GetSendValue(cmd, plain, value);
			p2s_out.write(sendValue);
			p2s_out.flush();

		} catch (Exception e) {
			e.printStackTrace();

			p2s_in.close();
			p2s_out.close();
			p2s.close();

			throw e;
		}

	}

	public static byte[] GetSocketValue(Socket p2s) throws IOException,
			InterruptedException {
		InputStream p2s_in = null;

		p2s_in = p2s.getInputStream();

		// Wrapping a new DataInputStream on each call loses no bytes, because it adds no
		// buffering, so p2s_in continues right after the length field.
		byte[] recvLen = new byte[10];

		// Reads only the 10-digit length field, all of it, or throws EOFException if the
		// connection closes first. The 10-byte command field must already have been consumed, for
		// example by GetSocketCmd.
		new DataInputStream(p2s_in).readFully(recvLen);
		int length = bytesToInt10(recvLen);
		if (length < 0) {
			throw new IOException("Invalid value length: "
					+ new String(recvLen, "US-ASCII"));
		}

		ByteArrayOutputStream recvBuf = new ByteArrayOutputStream(Math.min(
				length, 8192));
		byte[] chunk = new byte[8192];
		int remaining = length;
		// read may return fewer bytes than asked for, so the loop repeats until exactly length
		// bytes are collected and stops before the next field; length 0 yields an empty array.
		while (remaining > 0) {
			int n = p2s_in.read(chunk, 0, Math.min(chunk.length, remaining));
			if (n < 0) {
				throw new EOFException("Connection closed after "
						+ (length - remaining) + " of " + length + " bytes");
			}
			recvBuf.write(chunk, 0, n);
			remaining -= n;
		}
		byte[] recvValue = recvBuf.toByteArray();

		return recvValue;
	}

	/**
	 * Zero-pads on the left and fills the digits from index 9 down, so 1142 becomes "0000001142";
	 * any non-negative int fits in ten digits.
	 */
	public static byte[] intToBytes10(int n) {
		byte[] b = new byte[10];
		for (int i = 9; i >= 0; i--) {
			b[i] = (byte) (n % 10 + 48);
			n = n / 10;
		}
		return b;
	}

	public static int bytesToInt10(byte[] b) {

		int len = 0;
		int flag = 0;
		for (int i = 0; i < 10; i++) {
			if (b[i] < 48 || b[i] > 57) {
				flag = 1;
				break;
			}

			int digit = b[i] - 48;
			// Checks for overflow before multiplying: for "2147483648" the last step has len
			// 214748364 and digit 8, and (2147483647 - 8) / 10 = 214748363, so -1 is returned.
			if (len > (Integer.MAX_VALUE - digit) / 10) {
				flag = 1;
				break;
			}
			len = len * 10 + digit;
		}

		if (flag == 1)
			return -1;
		else
			return len;

	}

	/**
	 * Reads the file from the working directory; a missing numeric key makes Integer.parseInt
	 * throw NumberFormatException.
	 */
	public static INI_INFO getP2CConfig() throws FileNotFoundException,
			IOException {
		INI_INFO iniinfo = new INI_INFO();

		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream("p2c.properties")) {
			p.load(in);
		}

		iniinfo.serverIPs = p.getProperty("serverIPs");
		iniinfo.serverPorts = p.getProperty("serverPorts");

		iniinfo.userID = p.getProperty("userID");
		iniinfo.destID = p.getProperty("destID");

		iniinfo.rows = Integer.parseInt(p.getProperty("rows"));
		iniinfo.loopNumOfRow = Integer.parseInt(p.getProperty("loopNumOfRow"));
		iniinfo.threadNum = Integer.parseInt(p.getProperty("threadNum"));
		iniinfo.pkgMaxLen = Integer.parseInt(p.getProperty("pkgMaxLen"));

		return iniinfo;
	}

	/**
	 * Pairs the colon-separated entries by position, so "hostA:hostB" with "9000:9001" gives two
	 * entries; extra ports are ignored, and too few ports throw ArrayIndexOutOfBoundsException.
	 */
	public static List getServer_Info(INI_INFO ini_info) {
		if (ini_info == null)
			return null;

		List list = new ArrayList();
		String[] tmpIPs = ini_info.serverIPs.split(":");
		String[] tmpPorts = ini_info.serverPorts.split(":");

		for (int i = 0; i < tmpIPs.length; i++) {
			Server_Info tmp = new Server_Info();
			tmp.serverIP = tmpIPs[i];
			tmp.serverPort = Integer.parseInt(tmpPorts[i]);
			list.add(tmp);
		}

		return list;
	}

	/**
	 * Returns a value from 0 to range-1; range must be positive, or nextInt throws
	 * IllegalArgumentException.
	 */
	public static int random(int range) {
		Random r = new Random();
		int data = r.nextInt(range);
		return data;
	}

	/**
	 * The newline comes before each record, so a new file starts with an empty line; IO errors are
	 * printed, not thrown.
	 */
	public static void GenErrorReport(String str) {

		try {
			SimpleDateFormat tmp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			File csv = new File("tReport.csv"); // CSV文件
			BufferedWriter bw = new BufferedWriter(new FileWriter(csv, true));
			// 添加新的数据行
			bw.newLine();
			bw.write("======" + Thread.currentThread().getName() + ","
					+ tmp.format(new Date()) + "," + str);
			bw.close();

		} catch (FileNotFoundException e) {
			// File对象的创建过程中的异常捕获
			e.printStackTrace();
		} catch (IOException e) {
			// BufferedWriter在关闭对象捕捉异常
			e.printStackTrace();
		}
	}

	public static void GenErrorReport(Exception e) {

		try {
			File csv = new File("tReport.csv"); // CSV文件
			SimpleDateFormat tmp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			BufferedWriter bw = new BufferedWriter(new FileWriter(csv, true));
			bw.newLine();

			// Writes one record for each frame that mentions "P2Client", with no newline between
			// them; if none matches, a fixed marker record is written instead.
			int m = e.getStackTrace().length;
			int flag = 0;
			for (int i = 0; i < m; i++) {
				if (e.getStackTrace()[i].toString().contains("P2Client")) {
					flag = 1;
					bw.write("=======" + tmp.format(new Date()) + ","
							+ Thread.currentThread().getName() + ","
							+ e.toString() + "," + e.getStackTrace()[i]);
				}
			}

			if (flag == 0) {
				bw.write("=======" + tmp.format(new Date()) + ","
						+ Thread.currentThread().getName() + ","
						+ "GenErrorReport Error!");
			}
			bw.close();

		} catch (FileNotFoundException ee) {
			// File对象的创建过程中的异常捕获
			ee.printStackTrace();
		} catch (IOException ee) {
			// BufferedWriter在关闭对象捕捉异常
			ee.printStackTrace();
		}
	}

	public static void GeneTestReport(String str1, int wrong, String str2,
			int success) {

		try {

			SimpleDateFormat tmp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			File csv = new File("tReport.csv"); // CSV文件
			BufferedWriter bw = new BufferedWriter(new FileWriter(csv, true));
			// 添加新的数据行
			bw.newLine();
			bw.write(tmp.format(new Date()) + "," + Thread.currentThread().getName()
					+ "," + str1 + "," + wrong + "," + str2 + "," + success);
			bw.close();

		} catch (FileNotFoundException e) {
			// File对象的创建过程中的异常捕获
			e.printStackTrace();
		} catch (IOException e) {
			// BufferedWriter在关闭对象捕捉异常
			e.printStackTrace();
		}
	}

	/**
	 * Exceptions are printed and swallowed, so the caller cannot detect a failed encrypt or send.
	 */
	public static void TestPinEncrypt_Client(Socket s, String sn, String dn,
			byte[] data) {
		byte[] pinCipher;
		try {
			pinCipher = SecAPI.pinEncrypt_Client(sn, dn, data);
			SendSocketValue(s, GlobalVar.PinDecClient, pinCipher);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static byte[] TestPinDecrypt_Client(Socket s, String sn, String dn,
			byte[] data) {
		byte[] pinCipher;
		byte[] plain = null;
		try {
			pinCipher = GetSocketValue(s);
			plain = SecAPI.pinDecrypt_Client(sn, dn, pinCipher);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return plain;
	}

	public static void TestPkgEncrypt_Client(Socket s, String sn, String dn,
			byte[] data) {
		byte[] pkgCipher;
		try {
			pkgCipher = SecAPI.pkgEncrypt_Client(sn, dn, data);
			SendSocketValue(s, GlobalVar.PkgDecClient, pkgCipher);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null only if reading or decryption fails; a failed echo still returns the plain
	 * bytes.
	 */
	public static byte[] TestPkgDecrypt_Client(Socket s, String sn, String dn,
			byte[] data) {
		byte[] pkgCipher;
		byte[] plain = null;
		try {
			pkgCipher = GetSocketValue(s);
			plain = SecAPI.pkgDecrypt_Client(sn, dn, pkgCipher);
			SendSocketValue(s, GlobalVar.PinDecClient, plain);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return plain;
	}

	/**
	 * Data first and MAC second, the order TestMacVerify_Client reads them in.
	 */
	public static void TestMac_Client(Socket s, String sn, String dn,
			byte[] data) {
		byte[] mac;
		try {
			mac = SecAPI.mac_Client(sn, dn, data);
			SendSocketValue(s, GlobalVar.macVerifyClient, data, mac);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void TestMacVerify_Client(Socket s, String sn, String dn,
			byte[] indata) throws Exception {
		try {
			// the two-field frame: the data, then its MAC
			GetSocketValue(s);
			// The received data field is discarded; the MAC is checked against the caller's
			// indata.
			byte[] mac = GetSocketValue(s);
			SecAPI.macVerify_Client(sn, dn, indata, mac);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Only the MAC is sent, so the peer verifies it against its own copy of the file.
	 */
	public static void TestFileMac_Client(Socket s, String sn, String dn,
			String path) {

		try {
			byte[] mac = SecAPI.fileMac_Client(sn, dn, path);
			SendSocketValue(s, GlobalVar.macVerifyFileClient, mac);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void TestFileMacVerify_Client(Socket s, String sn, String dn,
			String filePath) throws Exception {
		try {
			byte[] mac = GetSocketValue(s);
			SecAPI.fileMacVefiry_Client(sn, dn, filePath, mac);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * The cipher file is not sent; the frame carries only the bytes of "111" as a signal.
	 */
	public static void TestFileEnc_Client(Socket s, String sn, String dn,
			String plainFile, String cipherFile) {

		try {
			SecAPI.encFile_Client(sn, dn, plainFile, cipherFile);
			SendSocketValue(s, GlobalVar.decFileClient, "111".getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The cipher path comes before the plain path here, the reverse order of encFile_Client.
	 */
	public static void TestFileDec_Client(Socket s, String sn, String dn,
			String plainFile, String cipherFile) throws Exception {
		try {
			GetSocketValue(s);
			SecAPI.decFile_Client(sn, dn, cipherFile, plainFile);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	public static void TestPinEncC_Client(Socket s, String sn, String dn,
			byte[] pin, byte[] pan) {
		byte[] cipher;
		try {
			cipher = SecAPI.pinEncryptC_Client(sn, dn, pin, pan);
			SendSocketValue(s, GlobalVar.PinEncClient_C, cipher);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The local decrypt result is dropped, but an exception from it skips the send.
	 */
	public static void TestPinEncP_Client(Socket s, String sn, String dn,
			byte[] pin, byte[] pan) {
		try {
			byte[] cipher = SecAPI.pinEncryptP_Client(sn, dn, pin, pan);
			System.out.println("pinEncryptP_Client result is :");
			SecAPI.pinDecrypt_Client(sn, dn, cipher);
			SendSocketValue(s, GlobalVar.PinDecClient_P, cipher);
			System.out.println("pinDecrypt_Client result is :");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
