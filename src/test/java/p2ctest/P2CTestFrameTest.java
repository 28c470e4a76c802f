package p2ctest;

import java.util.Arrays;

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
		Assert.assertEquals(-1, P2CTest.bytesToInt10("2147483648".getBytes()));
		Assert.assertEquals(-1, P2CTest.bytesToInt10("00000000a1".getBytes()));
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}
