package LanveRix;

import org.junit.Assert;
import org.junit.Test;

public class P2CFrameTest {

	@Test
	public void lengthFieldRoundTripAndRefusal() {
		Assert.assertArrayEquals("0000000042".getBytes(), P2C.intToBytes10(42));
		Assert.assertEquals(1234567890, P2C.bytesToInt10(P2C.intToBytes10(1234567890)));
		Assert.assertEquals(-1, P2C.bytesToInt10("0000 00042".getBytes()));
	}

	@Test
	public void sendValueLayouts() {
		Assert.assertArrayEquals(new byte[] {2, 2, 2, 2, 2, 2, 2, 2, 2, 2}, P2CTest.GetSendValue(2));
		Assert.assertArrayEquals("0000000003pan".getBytes(), P2CTest.GetSendValue("pan".getBytes()));
	}
}
