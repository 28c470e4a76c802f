/*
 * Checks that storing key info for a test user completes without throwing.
 */
package cn.symetor.secapiclient.junit;

import cn.symetor.secapiclient.SecAPI;

import org.junit.Assert;
import org.junit.Test;

public class SetKeyInfoTest {
	
	@Test
	public void testSetKeyInfo_Client(){
		try {
			SecAPI.setKeyInfo_Client(TbCode.USERID,TbCode.SECNODEID,TbCode.WORKKEY.getBytes());
		} catch (Exception e) {
			// Any exception caught here fails the assertion, and with it the test.
			Assert.assertFalse(e instanceof Exception);
		}

	}

}
