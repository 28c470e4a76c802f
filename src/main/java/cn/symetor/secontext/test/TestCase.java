/*
 * Runs one SecontextImpl instance through a fixed demo sequence: node init, building an initial
 * context, checking it, setting an error code and deriving a new context, then the client and user
 * calls, an error lookup and nodeFinal. Each context string returned is passed into the next call,
 * and the EBCDIC hex dumps are only printed. Every step shares one try block, so an exception from
 * any call prints its stack trace and skips all later steps, nodeFinal included.
 */
package cn.symetor.secontext.test;

import cn.symetor.secontext.SecontextImpl;
import cn.symetor.secontext.util.Tools;

public class TestCase {

	public static void main(String[] args) {
		/** --------------------------------	安全服务初始化 --------------------------------*/
		SecontextImpl secontextImpl = new SecontextImpl();
		try {
			/**
			 * 安全服务初始化，传给函数的参数为本地节点ID
			 * */
			secontextImpl.nodeInit("112001");
			/** --------------------------------	安全上下文的生成与校验 --------------------------------*/
			// init安全上下文
			String  userId = "hello";
			// The check below passes the same two node IDs in the opposite order ("222222" first)
			// with the same userId.
			String iniSecontext = secontextImpl.initSecContext("111111", "222222", userId,"UID123456789");
			System.out.println("init安全上下文:" + iniSecontext);
			System.out.println("安全上下文len:"+iniSecontext.length());
			byte[] ebcdicBytes = SecontextImpl.ascii2ebcdic(iniSecontext);
			String sHex = Tools.get().binaryToBCD(ebcdicBytes);
			Tools.lookbyte(ebcdicBytes);
			System.out.println("十六进制s:"+sHex);
			// 校验安全上下文
			secontextImpl.checkSecContext("222222", "111111", userId, iniSecontext);
			
			// 设置错误码
			secontextImpl.setErrorNo("1234");
			// Takes iniSecontext, the string from initSecContext, not anything derived from the
			// EBCDIC conversion above.
			String newStr = secontextImpl.genSecContext("107001", "108001","TRACE_ID_0123456789ABCDEF", iniSecontext);
			System.out.println("gen新的安全上下文:" + newStr);
			System.out.println("=---------------------------------------------------------");
			
			byte[] bs2 = SecontextImpl.ascii2ebcdic(newStr);
			String sHex2 = Tools.get().binaryToBCD(bs2);
			Tools.lookbyte(bs2);
			System.out.println("sHex2:"+sHex2);
			System.out.println("123");
			
			System.out.println("=---------------------------------------------------------");
			/** --------------------------------	客户端的安全上下文生成与校验 --------------------------------*/
			// 客户端接口一
			String testData2 = "hello";
			// Each later client or user call receives the string returned by the one before it
			// (clientContext, then userContext), and all of them share testData2.
			String clientContext = secontextImpl.initSecContext_Client(
					"UID123456789", "000001", testData2);
			System.out.println("client_init:" + clientContext);

			// 用户ID校验接口一
			secontextImpl.checkSecContext_User("000001",
					"UID123456789", testData2, clientContext);

			// 用户节点生成接口一
			String userContext = secontextImpl.genSecContext_User(
					"000001", "UID123456789", testData2, clientContext);
			
			System.out.println("user_gensc: "+userContext);
			// 客户端校验接口一
			secontextImpl.checkSecContext_Client("UID123456789", "000001", testData2,
					userContext);

			// 错误描述获取
			 String err=secontextImpl.getError(-122);
			 System.out.println("错误码err:"+err);
			// 安全服务清空
			secontextImpl.nodeFinal("000000000");
			

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
