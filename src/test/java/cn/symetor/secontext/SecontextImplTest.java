/*
 * A single SecontextImpl plays each node in turn. A context made for one pair checks on the
 * receiver, and a new one built from it after setting an error number also checks. The first
 * context, checked under another trace id, must throw.
 */
package cn.symetor.secontext;

import org.junit.Assert;
import org.junit.Test;

public class SecontextImplTest {

	@Test
	public void contextPassesFromNodeToNode() throws Exception {
		SecontextImpl secontext = new SecontextImpl();
		secontext.nodeInit("112001");
		String context = secontext.initSecContext("111111", "222222", "hello", "UID123456789");
		secontext.checkSecContext("222222", "111111", "hello", context);
		secontext.setErrorNo("1234");
		String next = secontext.genSecContext("107001", "108001", "TRACE_ID_0123456789ABCDEF", context);
		secontext.checkSecContext("108001", "107001", "TRACE_ID_0123456789ABCDEF", next);
		try {
			secontext.checkSecContext("222222", "111111", "other", context);
			Assert.fail("context accepted under another trace id");
		} catch (RuntimeException expected) {
		}
		secontext.nodeFinal("112001");
	}
}
