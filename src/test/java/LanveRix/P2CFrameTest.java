/*
 * Checks the framing helpers in P2C and P2CTest and the socket reads built on them. A value is a
 * ten-digit ASCII length followed by its bytes, and a command is ten copies of one byte. A
 * loopback thread answers in timed pieces, so each read must wait for a whole field and must end
 * in EOFException once the peer has closed.
 */
package LanveRix;

import cn.symetor.secapiclient.SecAPI;
import cn.symetor.secapiclient.junit.TbCode;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Assert;
import org.junit.Test;

public class P2CFrameTest {

	@Test
	public void lengthFieldRoundTripAndRefusal() {
		// 42 becomes ten ASCII digits, zero-filled on the left.
		Assert.assertArrayEquals("0000000042".getBytes(), P2C.intToBytes10(42));
		Assert.assertEquals(1234567890, P2C.bytesToInt10(P2C.intToBytes10(1234567890)));
		// A space among the digits gives -1.
		Assert.assertEquals(-1, P2C.bytesToInt10("0000 00042".getBytes()));
	}

	@Test
	public void sendValueLayouts() {
		// Command 2 is ten raw bytes of value 2, not digits.
		Assert.assertArrayEquals(new byte[] {2, 2, 2, 2, 2, 2, 2, 2, 2, 2}, P2CTest.GetSendValue(2));
		Assert.assertArrayEquals("0000000003pan".getBytes(), P2CTest.GetSendValue("pan".getBytes()));
	}

	@Test(timeout = 10000)
	public void socketReadsWaitForSplitFieldsAndFailAtClose() throws Exception {
		byte[] cmd = P2CTest.GetSendValue(2);
		byte[] value = P2CTest.GetSendValue("abcde".getBytes());
		byte[] frame = new byte[cmd.length + value.length];
		System.arraycopy(cmd, 0, frame, 0, cmd.length);
		System.arraycopy(value, 0, frame, cmd.length, value.length);
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The 25-byte frame is 10 command bytes, a 10-byte length field and 5 value bytes; the
			// cuts at 5, 17 and 22 split the command, the length field and the value.
			servePieces(server, frame, 5, 17, 22);
			try (Socket s = new Socket(server.getInetAddress(), server.getLocalPort())) {
				P2CTest.SendSocketValue(s, 1);
				Assert.assertEquals(2, P2CTest.GetSocketCmd(s));
				Assert.assertArrayEquals("abcde".getBytes(), P2CTest.GetSocketValue(s));
				try {
					// By now the server thread has closed its socket after writing the whole
					// frame.
					P2CTest.GetSocketCmd(s);
					Assert.fail("command read after the peer closed");
				} catch (EOFException expected) {
				}
				try {
					P2CTest.GetSocketValue(s);
					Assert.fail("value read after the peer closed");
				} catch (EOFException expected) {
				}
			}
		}
	}

	@Test(timeout = 10000)
	public void threadInstallsKeySentInPieces() throws Exception {
		SecAPI.clientInit(TbCode.USERID);
		byte[] key = TbCode.WORKKEY.getBytes();
		byte[] frame = new byte[10 + key.length];
		// The length prefix counts the whole frame, including its own 10 bytes.
		System.arraycopy(P2C.intToBytes10(frame.length), 0, frame, 0, 10);
		System.arraycopy(key, 0, frame, 10, key.length);
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			servePieces(server, frame, 5, 110);
			INI_INFO info = new INI_INFO();
			info.serverIPs = server.getInetAddress().getHostAddress();
			info.serverPorts = String.valueOf(server.getLocalPort());
			info.userID = TbCode.USERID;
			info.destID = TbCode.SECNODEID;
			info.rows = 1;
			// run() is called on this thread, not through start(), so the thread's work is
			// finished before the next line.
			new P2CThread(info).run();
		}
		// The test passes when this call does not throw, which shows the thread installed the key.
		SecAPI.pinEncrypt_Client(TbCode.USERID, TbCode.SECNODEID, "1234".getBytes());
	}

	/** Accepts one connection, reads its 10-byte request and answers with frame, cut at the given offsets. */
	private static void servePieces(final ServerSocket server, final byte[] frame, final int... cuts) {
		new Thread(() -> {
			try (Socket s = server.accept()) {
				new DataInputStream(s.getInputStream()).readFully(new byte[10]);
				OutputStream out = s.getOutputStream();
				int from = 0;
				for (int cut : cuts) {
					out.write(frame, from, cut - from);
					out.flush();
					// The pause lets each piece arrive on its own, so the reads meet partial
					// fields.
					Thread.sleep(200);
					from = cut;
				}
				// Sends what is left after the last cut; closing the socket then gives the client
				// its EOF.
				out.write(frame, from, frame.length - from);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
	}
}
