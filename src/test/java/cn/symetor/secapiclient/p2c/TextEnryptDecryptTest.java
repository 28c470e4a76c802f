/*
 * Mode 1 of textCrypt gives a string that mode 0 turns back into the original, non-ASCII text
 * included; any other mode gives null.
 */
package cn.symetor.secapiclient.p2c;

import org.junit.Assert;
import org.junit.Test;

public class TextEnryptDecryptTest {

	@Test
	public void textCryptRoundTrip() throws Exception {
		String cipher = TextEnryptDecrypt.textCrypt(1, "hello 你好".getBytes());
		Assert.assertEquals("hello 你好", TextEnryptDecrypt.textCrypt(0, cipher.getBytes()));
	}

	@Test
	public void textCryptRefusesOtherModes() throws Exception {
		Assert.assertNull(TextEnryptDecrypt.textCrypt(2, "hello".getBytes()));
	}
}
