package p2s;

import cn.symetor.secapiclient.SecAPI;
import cn.symetor.secapiclient.adv.GlobalVar;
import cn.symetor.secapiclient.globalFuc.Base64;
import cn.symetor.secapiclient.globalFuc.GlobalFuc;

import java.io.ByteArrayInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the P2S server that the network clients fetch their work key from and run their
 * requests against. It listens on this machine's loopback address only, reads userID and destID
 * from p2c.properties in the working directory, hands every key request the same key info, and
 * does the server's share of each request with SecAPI on its own side.
 * <p>
 * Usage: P2SServer &lt;port&gt; &lt;p2ctest.P2Client | LanveRix.P2C | LanveRix.P2Client&gt;
 */
public class P2SServer {
	private static String userID;
	private static String destID;
	private static byte[] keyInfo;
	private static final Map<String, byte[]> pinBlocks = new ConcurrentHashMap<String, byte[]>();

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.out.println("Usage: P2SServer <port> <p2ctest.P2Client | LanveRix.P2C | LanveRix.P2Client>");
			return;
		}
		final String client = args[1];
		Properties p = new Properties();
		p.load(new FileInputStream("p2c.properties"));
		userID = p.getProperty("userID");
		destID = p.getProperty("destID");

		SecAPI.clientInit(userID);
		keyInfo = newKeyInfo(destID);
		SecAPI.setKeyInfo_Client(userID, destID, keyInfo);

		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		System.out.println("P2S stand-in for " + client + " listening on " + server.getLocalSocketAddress());
		while (true) {
			final Socket s = server.accept();
			new Thread(new Runnable() {
				public void run() {
					serve(s, client);
				}
			}).start();
		}
	}

	/**
	 * The 291-byte key info that LocalSetKeyInfo.GetCilentKeyInfoClass reads, as Base64 text.
	 */
	private static byte[] newKeyInfo(String node) {
		byte[] info = new byte[GlobalVar.SEED_KEY_INFO2_LEN];
		info[0] = GlobalVar.KS_KT_USERMASTER;
		System.arraycopy(node.getBytes(), 0, info, 1, 6);
		System.arraycopy(node.getBytes(), 0, info, 8, 6);
		info[15] = 1;
		info[16] = 1;
		byte[] workKey = new byte[GlobalVar.SA_WORKKEY_LENGTH];
		new SecureRandom().nextBytes(workKey);
		System.arraycopy(workKey, 0, info, 17, workKey.length);
		System.arraycopy(GlobalFuc.intToBytes(GlobalVar.AES_128_CBC), 0, info, 145, 4);
		System.arraycopy(GlobalFuc.intToBytes(GlobalVar.AES_128_CBC), 0, info, 149, 4);
		System.arraycopy(GlobalFuc.intToBytes(GlobalVar.MAC_AES128_CBC), 0, info, 153, 4);
		return Base64.encode(info);
	}

	private static void serve(Socket s, String client) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			// Each reply leaves in one write.
			OutputStream out = new BufferedOutputStream(s.getOutputStream(), 65536);
			byte[] head = new byte[10];
			in.readFully(head);
			if ("p2ctest.P2Client".equals(client)) {
				serveP2ctest(head[0], in, out);
			} else if ("LanveRix.P2C".equals(client)) {
				serveLanveRixP2C(head, in, out);
			} else {
				serveLanveRixP2Client(head, in, out);
			}
			out.flush();
		} catch (Exception e) {
			System.out.println("P2S request failed: " + e);
		} finally {
			try {
				s.close();
			} catch (IOException e) {
				System.out.println("P2S close failed: " + e);
			}
		}
	}

	/** Frames of p2ctest: the command byte ten times, a 10-digit length, the body. */
	private static void serveP2ctest(int cmd, DataInputStream in, OutputStream out) throws Exception {
		byte[] value = readField(in);
		try {
			switch (cmd) {
			case p2ctest.GlobalVar.Sign:
				out.write(p2ctest.P2CTest.GetSendValue(cmd, keyInfo));
				break;
			case p2ctest.GlobalVar.PinDecClient:
				byte[] pin = SecAPI.pinDecrypt_Client(userID, destID, value);
				out.write(p2ctest.P2CTest.GetSendValue(cmd, SecAPI.pinEncrypt_Client(userID, destID, pin)));
				break;
			case p2ctest.GlobalVar.PkgDecClient:
				byte[] pkg = SecAPI.pkgDecrypt_Client(userID, destID, value);
				out.write(p2ctest.P2CTest.GetSendValue(cmd, SecAPI.pkgEncrypt_Client(userID, destID, pkg)));
				out.flush();
				in.readFully(new byte[10]);
				System.out.println("package plain from client matches: " + Arrays.equals(pkg, readField(in)));
				break;
			case p2ctest.GlobalVar.macVerifyClient:
				byte[] mac = readField(in);
				SecAPI.macVerify_Client(userID, destID, value, mac);
				out.write(p2ctest.P2CTest.GetSendValue(cmd, value, SecAPI.mac_Client(userID, destID, value)));
				break;
			default:
				throw new IOException("unknown command " + cmd);
			}
		} catch (Exception e) {
			out.write(p2ctest.P2CTest.GetSendValue(0, ("P2S error: " + e.getMessage()).getBytes()));
			out.flush();
			throw e;
		}
	}

	/** LanveRix.P2CThread: ten bytes 'A' ask for the key; a data frame starts with its total length. */
	private static void serveLanveRixP2C(byte[] head, DataInputStream in, OutputStream out) throws Exception {
		if (head[0] == 'A') {
			out.write(LanveRix.P2C.intToBytes10(10 + keyInfo.length));
			out.write(keyInfo);
			return;
		}
		byte[] body = new byte[LanveRix.P2C.bytesToInt10(head) - 10];
		in.readFully(body);
		DataInputStream fields = new DataInputStream(new ByteArrayInputStream(body));
		String context = new String(readField(fields));
		byte[] pin = SecAPI.pinDecrypt_Client(userID, destID, readField(fields));
		byte[] pkg = SecAPI.pkgDecrypt_Client(userID, destID, readField(fields));
		byte[] pinAndPkg = new byte[pin.length + pkg.length];
		System.arraycopy(pin, 0, pinAndPkg, 0, pin.length);
		System.arraycopy(pkg, 0, pinAndPkg, pin.length, pkg.length);
		SecAPI.macVerify_Client(userID, destID, pinAndPkg, readField(fields));

		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		writeField(reply, SecAPI.tmpContext.genSecContext_User(destID, userID, "111111", context).getBytes());
		writeField(reply, SecAPI.pinEncrypt_Client(userID, destID, pin));
		writeField(reply, SecAPI.pkgEncrypt_Client(userID, destID, pkg));
		writeField(reply, SecAPI.mac_Client(userID, destID, pinAndPkg));
		out.write(LanveRix.P2C.intToBytes10(10 + reply.size()));
		out.write(reply.toByteArray());
	}

	/** LanveRix.P2Client: a flag byte ten times, then pan, proId, serCode and the PIN cipher. */
	private static void serveLanveRixP2Client(byte[] head, DataInputStream in, OutputStream out) throws Exception {
		int flag = head[0];
		if (flag == LanveRix.GlobalVar.Sign) {
			out.write(head);
			writeField(out, keyInfo);
			return;
		}
		if (flag == LanveRix.GlobalVar.checkCvv2) {
			System.out.println("CVV2 check request came");
			return;
		}
		String pan = new String(readField(in));
		String proId = new String(readField(in));
		String serCode = new String(readField(in));
		byte[] pinBlock = SecAPI.pinDecrypt_Client(userID, destID, readField(in));
		if (flag == LanveRix.GlobalVar.genPin) {
			pinBlocks.put(pan, pinBlock);
			writeField(out, ("0000000000PIN set for pan " + pan).getBytes());
		} else if (flag == LanveRix.GlobalVar.checkPin) {
			System.out.println("PIN check for pan " + pan + ": " + (Arrays.equals(pinBlock, pinBlocks.get(pan)) ? "match" : "no match"));
		} else {
			System.out.println("CVV1 check request: pan " + pan + ", proId " + proId + ", serCode " + serCode
					+ ", PIN block " + new String(org.bouncycastle.util.encoders.Hex.encode(pinBlock)));
		}
	}

	private static byte[] readField(DataInputStream in) throws IOException {
		byte[] len = new byte[10];
		in.readFully(len);
		int n = p2ctest.P2CTest.bytesToInt10(len);
		if (n < 0) {
			throw new IOException("bad length field: " + new String(len));
		}
		byte[] value = new byte[n];
		in.readFully(value);
		return value;
	}

	private static void writeField(OutputStream out, byte[] value) throws IOException {
		out.write(LanveRix.P2CTest.GetSendValue(value));
	}
}
