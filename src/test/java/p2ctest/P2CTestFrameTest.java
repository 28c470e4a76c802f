/*
 * Tests the p2ctest.P2CTest framing, which is ten copies of the command byte and then each value
 * as a ten-digit length and its bytes. It also checks the bounds of bytesToInt10 and a full
 * P2CThread run against a local P2SServer, whose outcome is read from tReport.csv.
 */
package p2ctest;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class P2CTestFrameTest {

	@Test
	public void sendValueLayouts() {
		byte[] cmd = new byte[10];
		Arrays.fill(cmd, (byte) 7);
		Assert.assertArrayEquals(concat(cmd, "0000000005abcde".getBytes()), P2CTest.GetSendValue(7, "abcde".getBytes()));
		Assert.assertArrayEquals(concat(cmd, "0000000002ab0000000003xyz".getBytes()),
				P2CTest.GetSendValue(7, "ab".getBytes(), "xyz".getBytes()));
	}

	@Test
	public void bytesToInt10RefusesNonDigitAndOverflow() {
		Assert.assertEquals(Integer.MAX_VALUE, P2CTest.bytesToInt10("2147483647".getBytes()));
		// One past Integer.MAX_VALUE must give -1 rather than wrap around.
		Assert.assertEquals(-1, P2CTest.bytesToInt10("2147483648".getBytes()));
		Assert.assertEquals(-1, P2CTest.bytesToInt10("00000000a1".getBytes()));
	}

	@Test(timeout = 60000)
	public void threadCountsEachPassedRoundTrip() throws Exception {
		final String port;
		// Binding port 0 finds a free port, which is released again for the server to take.
		try (ServerSocket free = new ServerSocket(0)) {
			port = String.valueOf(free.getLocalPort());
		}
		Thread server = new Thread(() -> {
			try {
				p2s.P2SServer.main(new String[] { port, "p2ctest.P2Client" });
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		// The thread is a daemon, so the server loop cannot keep the JVM running.
		server.setDaemon(true);
		server.start();
		INI_INFO info = new INI_INFO();
		info.serverIPs = InetAddress.getLoopbackAddress().getHostAddress();
		info.serverPorts = port;
		info.userID = "000000";
		info.destID = "101001";
		info.rows = 1;
		info.loopNumOfRow = 1;
		info.pkgMaxLen = 16;
		// Retries every 100 ms until the server accepts, within the 60-second test timeout.
		while (true) {
			try (Socket s = new Socket(info.serverIPs, Integer.parseInt(port))) {
				break;
			} catch (IOException notYet) {
				Thread.sleep(100);
			}
		}
		new P2CThread(info).run();
		// The path is relative, so the report is read from the working directory.
		List<String> report = Files.readAllLines(Paths.get("tReport.csv"));
		// The last report line must show zero wrong and three successes.
		Assert.assertTrue(report.get(report.size() - 1), report.get(report.size() - 1).endsWith(",wrong,0,success,3"));
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}
