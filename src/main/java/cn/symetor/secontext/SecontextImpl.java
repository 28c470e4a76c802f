/*
 * Builds, forwards and verifies a security context that travels between nodes as a Base64 string.
 * The creators (initSecContext, initSecContext_Client) validate their inputs through the check*
 * helpers and checkReturn, fill a SecContextInfo, and store a SHA-1 digest of its fields as the
 * MAC. They then serialize the record with its text fields converted to EBCDIC (Cp1047) and
 * Base64-encode it. genSecContext and genSecContext_User decode an incoming context, overwrite the
 * hop-specific fields, recompute the MAC and re-encode it. The check* entry points decode, convert
 * fields back to ASCII, compare them with the caller's values and recompute the MAC; one static
 * BaseCrypto instance serves every call.
 */
package cn.symetor.secontext;

import cn.symetor.basecrypto.BaseCrypto;
import cn.symetor.basecrypto.BaseCryptoException;
import cn.symetor.secapiclient.adv.GlobalVar;
import cn.symetor.secontext.constantcode.Constant;
import cn.symetor.secontext.entity.SecContextInfo;
import cn.symetor.secontext.util.KmcBufferOutputStream;
import cn.symetor.secontext.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SecontextImpl implements Secontext {
	/**
	 * Entries from this class are logged under the Tools logger category, not under SecontextImpl.
	 */
	private static Log log = LogFactory.getLog(Tools.class);
	
	/**
	 * Shared by all instances; it supplies node init/final, Base64 and the digest used for the
	 * MAC.
	 */
	private static BaseCrypto baseCrypto = new BaseCrypto();
	
	/**
	 * Static, so a value set through setErrorNo is seen by every instance and thread.
	 */
	public static String secErrno = "";

	/**
	 * Turns the int codes from the check* helpers into control flow: 0 passes and returns null,
	 * and any other code aborts with a RuntimeException whose message is the decimal code. For
	 * example, a failing checkNodeID ends here as a RuntimeException carrying
	 * String.valueOf(Constant.ERR_SEC_LOCAL_CODEID).
	 */
	private static String checkReturn(int retval) {
		int code = retval;
		if (code != 0) {
			throw new RuntimeException(String.valueOf(code));
		}
		
		return null;
	}

	public void setErrorNo(String no) {
		secErrno = no;
	}

	@Override
	public String getError(int err) {
		// The code is converted to decimal text and placed after getErrorNo's fixed
		// eight-character prefix, so getError(12) returns "AAAAAAAA12".
		return getErrorNo(String.valueOf(err));
	}

	private static void shareMemoryInit() throws BaseCryptoException {
		try {
			baseCrypto.kmcInit();
		} catch (Exception e) {
		}
	}

	@Override
	public void nodeInit(String secNodeID) throws Exception {
		try {
			// Registers the node with the crypto layer in the mode given by Constant.MODEFLAG. Any
			// failure is rethrown as a checked Exception whose message is the original exception's
			// text plus a failure note.
			baseCrypto.cryptoInit("aaa", secNodeID, Constant.MODEFLAG);
		} catch (Exception e) {
			throw new Exception(e + "节点初始化失败");
		}
	}

	@Override
	public void nodeFinal(String secNodeID) throws Exception {
		try {
			// Failures are rewrapped the same way as in nodeInit.
			baseCrypto.cryptoFinal(secNodeID);
		} catch (Exception e) {
			throw new Exception(e + "节点退出失败");
		}
	}

	/**
	 * Creates the first context of a chain: source and local node are both secNodeID, destination
	 * is destSecNodeID, and errorNo starts at "0000". All four inputs are validated before any
	 * field is set, so a bad argument throws through checkReturn before the crypto layer is used.
	 */
	@Override
	public String initSecContext(String secNodeID, String destSecNodeID,
			String TraceID, String userID) throws Exception {
		SecContextInfo context = new SecContextInfo();

		String ip = "";
		int ret = 0;

		// 检查用户ID
		checkReturn(checkUserID(userID));

		// 检查源节点
		checkReturn(checkNodeID(secNodeID));

		// 检查目标节点
		checkReturn(checkDestNodeID(destSecNodeID));

		// 检查全局交易跟踪号
		checkReturn(checkTraceID(TraceID));

		// version 从1 开始
		context.setVerion((byte) Constant.VERSIONNUM);

		// errorno 初始值都是为0
		context.setErrorNo("0000".getBytes());
		context.setUserId(userID.getBytes());

		// 取得源IP地址
		ret = getLocalIp(ip);

		if (ret != 0) {
			log.error("getLocalIp出错，错误码[" + ret + "]");
			throw new RuntimeException("getLocalIp出错，错误码[" + ret + "]");
		}

		context.setSourIp(ip.getBytes());

		context.setSourSecNodeId(secNodeID.getBytes());

		// 源节点签名，当前使用全0占位值
		checkReturn(genSourSecNodeSign(context));

		// sourSecNodeSign is hashed as raw bytes, not converted to EBCDIC, in
		// genSecContextVerifyCode, and changEcoding leaves it untouched.
		context.setSourSecNodeSign("0000000000000000000000000000000000000000000000000000000000000000"
						.getBytes());

		context.setLocalSecNodeId(secNodeID.getBytes());
		context.setDestSecNodeId(destSecNodeID.getBytes());
		context.setTraceId(TraceID.getBytes());

		// 计算SecContext的MAC
		context.setSecContextMac(genSecContextVerifyCode(context));

		// 对于字符串通过base64编码转为字符串供用户使用

		byte[] bytes = null;
		try {
			// dumpSecContext converts this object's text fields to EBCDIC in place, which is why
			// the MAC is taken beforehand. Hashing after the dump would encode already converted
			// bytes a second time and give a different digest.
			bytes = dumpSecContext(context);
		} catch (IOException e) {
			throw e;
		}

		// Base64 output is ASCII, so turning it into a String with the default charset keeps it
		// intact.
		byte[] bytes_64 = baseCrypto.base64Encode(bytes);

		return new String(bytes_64);
	}

	/**
	 * Forwards an existing context to the next hop. It keeps version, userId, source IP, source
	 * node id and sign from the decoded context, resets errorNo to "0000", replaces local node,
	 * destination and trace id, then recomputes the MAC. Unlike the check methods, it does not
	 * compare the incoming MAC before overwriting it.
	 */
	@Override
	public String genSecContext(String secNodeID, String destSecNodeID,
			String TraceID, String oldContext) throws Exception {
		String errNo = "";

		SecContextInfo context = new SecContextInfo();

		SecContextInfo old = new SecContextInfo();

		// 2.1检查函数：
		// 1、 检查传入DVCP是否为空
		checkReturn(checkInContext(oldContext));

		// 2、 检查源节点是否为空;
		checkReturn(checkNodeID(secNodeID));

		// 3、 检查目标节点
		checkReturn(checkDestNodeID(destSecNodeID));

		// 4、 检查全局交易跟踪号；
		checkReturn(checkTraceID(TraceID));

		// 2.2进行base64转换
		byte[] base64 = oldContext.getBytes();

		// 2.3进行base64解码
		byte[] deData = baseCrypto.base64Decode(base64);

		// 解析成SecContext
		try {
			// parseSecContext returns fields already converted back to ASCII, so they hash the
			// same way as freshly created ones.
			old = parseSecContext(deData);
		} catch (Exception e) {
			throw e;
		}

		// context and old are the same object, so the edits below change the decoded record
		// itself.
		context = old;

		getErrorNo(errNo);
		
		context.setErrorNo(errOperate(errNo).getBytes());

		// 去掉DCVP的errno部分
		context.setErrorNo("0000".getBytes());

		// 更改localSecNodeID

		context.setLocalSecNodeId(secNodeID.getBytes());
		// 更改destSecNodeID
		context.setDestSecNodeId(destSecNodeID.getBytes());

		// 更改TraceID
		context.setTraceId(TraceID.getBytes());

		// 计算MAC

		context.setSecContextMac(genSecContextVerifyCode(context));
		byte[] bytes = null;

		// DVCP编码
		try {
			bytes = dumpSecContext(context);
		} catch (Exception e) {
			throw e;
		}

		// base64 编码
		byte[] bytes2 = baseCrypto.base64Encode(bytes);

		return new String(bytes2);
	}

	/**
	 * Validates a context received from a peer. The decoded destination must equal this node
	 * (secNodeID), the decoded local node must equal the sender passed as destSecNodeID, and the
	 * trace id must match. Finally, the MAC recomputed from the decoded fields must equal the
	 * stored one. Each mismatch is logged and thrown, so a normal return means every check passed.
	 */
	@Override
	public void checkSecContext(String secNodeID, String destSecNodeID,
			String TraceID, String context) throws Exception {
		SecContextInfo tcontext = new SecContextInfo();
		// 1、 检查传入DVCP是否为空
		checkReturn(checkInContext(context));

		// 2、 检查源节点是否为空;
		checkReturn(checkNodeID(secNodeID));

		// 3、 检查目标节点
		checkReturn(checkDestNodeID(destSecNodeID));

		// 4、 检查全局交易跟踪号；
		checkReturn(checkTraceID(TraceID));

		// 3、Base64解码；
		// base64 解码
		byte[] deData64 = null;
		byte[] deBase64 = context.getBytes();

		deData64 = baseCrypto.base64Decode(deBase64);

		// DVCP 解码到SecContext 结构体
		try {
			tcontext = parseSecContext(deData64);
		} catch (Exception e) {
			throw e;
		}

		// 4、 验证sourSecNodeSign
		verifySourceSecNodeSign(tcontext);

		// 5、 验证目的节点，此时tcontext 解析的上下文中的destSecNodeID 值应该和此时传入的secNodeID
		// 相同；
		boolean b = Tools.compareBytes(tcontext.getDestSecNodeId(), secNodeID.getBytes(), 1);
		if (!b) {
			log.error("当前节点不一致");
			throw new RuntimeException("当前节点不一致");

		}
		// 6、 验证本地localSecNodeID，此时tcontext 解析的上下文中的localSecNodeID值应该和此时传入的destSecNodeID
		// 相同

		b = Tools.compareBytes(tcontext.getLocalSecNodeId(), destSecNodeID.getBytes(), 1);
		if (!b) {
			log.error("目标节点不一致");
			throw new RuntimeException("目标节点不一致");
		}

		// 7、 验证TraceId，此时tcontext 解析的上下文中的TraceID 值应该和此时传入的TraceID 相同；
		b = Tools.compareBytes(tcontext.getTraceId(), TraceID.getBytes(), 1);
		if (!b) {
			log.error("全局交易跟踪不一致");
			throw new RuntimeException("全局交易跟踪不一致");
		}

		// 验证SecContext中的数字签名secContextMac
		verifySecContextVerifyCode(tcontext);
	}

	/**
	 * Strings are immutable, so reassigning no only builds the returned value; the caller's string
	 * is unchanged.
	 */
	private static String getErrorNo(String no) {
		no = "AAAAAAAA" + no;
		return no;
	}

	// 获取本地IP（当前未实现，始终返回0）
	private static int getLocalIp(String outip) {
		outip = ("");
		return 0;
	}

	// dump SecContext

	private static byte[] dumpSecContext(SecContextInfo context)
	throws IOException {

		// changEcoding(context, 1) rewrites every text field of the caller's object into Cp1047
		// before SecContextInfo.write lays out the record. The caller's object therefore holds
		// EBCDIC bytes after this returns.
		KmcBufferOutputStream os = new KmcBufferOutputStream();

		context = changEcoding(context, 1);
		if (context instanceof SecContextInfo && context != null) {
			context.write(os);
		} else {
			log.error("安全上下文为空出错");
			throw new IOException("安全上下文为空出错");
		}
		return os.toByteArray();

	}

	// 验证签名摘要

	private static void verifySecContextVerifyCode(SecContextInfo context)
			throws Exception {
		// Recomputes the digest from the parsed ASCII fields exactly as at creation. A change to
		// any hashed field since the MAC was set makes the comparison fail with an exception.
		if (!(context instanceof SecContextInfo)) {
			log.error("入参数为空");
			throw new IOException("入参数为空");
		}
		// result 为保存生成摘要结果
		byte[] bytes = genSecContextVerifyCode(context);
		// 比较输入数据与生成的摘要
		if (!Tools.compareBytes(bytes, context.getSecContextMac(), 1)) {
			log.error("验证码不一致");
			throw new RuntimeException("验证码不一致");

		}
	}

	@SuppressWarnings("unused")
	private static String errOperate(String errno) {
		String err = "";
		if (errno.length() != 0) {
			// 检查errno长度
			if (errno.length() == 12) {
				err = errno.substring(8, 4);
			} else if (errno.length() <= 4) {
				err = errno.substring(8, errno.length());
			} else {
				err = errno.substring(0, 4);
			}
		} else {
			err = "0000";
		}

		return err;
	}

	@SuppressWarnings("unused")
	private static SecContextInfo changEcoding(SecContextInfo context, int type)
			throws IOException {

		if (!(context instanceof SecContextInfo)) {
			log.error("没有对SecContextInfo 进行初始化出错");
			throw new RuntimeException("没有对SecContextInfo 进行初始化出错");
		}

		context.setVerion(context.getVerion());
		// Type 1 converts each text field from ASCII to Cp1047 for output, type 0 reverses this
		// after parsing, and any other type throws. version, sourSecNodeSign and secContextMac
		// stay raw bytes. Because fields are read as US-ASCII on the way out, only ASCII text
		// survives the round trip unchanged.
		if (type == 1) {
			context.setErrorNo(ascii2ebcdic(new String(context.getErrorNo(),
					"US-ASCII")));
			context.setUserId(ascii2ebcdic(new String(context.getUserId(),
					"US-ASCII")));
			context.setSourIp(ascii2ebcdic(new String(context.getSourIp(),
					"US-ASCII")));
			context.setSourSecNodeId(ascii2ebcdic(new String(context
					.getSourSecNodeId(), "US-ASCII")));
			byte[] sourSecNodeSign = context.getSourSecNodeSign();
			context
					.setLocalSecNodeId(ascii2ebcdic(new String(context
							.getLocalSecNodeId(), "US-ASCII")));
			context.setDestSecNodeId(ascii2ebcdic(new String(context
					.getDestSecNodeId(), "US-ASCII")));
			context.setTraceId(ascii2ebcdic(new String(context.getTraceId(),
					"US-ASCII")));
		} else if (type == 0) {
			context.setErrorNo(ebcdic2ascii(new String(context.getErrorNo(),
					"Cp1047")));
			context.setUserId(ebcdic2ascii(new String(context.getUserId(),
					"Cp1047")));
			context.setSourIp(ebcdic2ascii(new String(context.getSourIp(),
					"Cp1047")));
			context.setSourSecNodeId(ebcdic2ascii(new String(context
					.getSourSecNodeId(), "Cp1047")));
			byte[] sourSecNodeSign = context.getSourSecNodeSign();
			context
					.setLocalSecNodeId(ebcdic2ascii(new String(context
							.getLocalSecNodeId(), "Cp1047")));
			context.setDestSecNodeId(ebcdic2ascii(new String(context
					.getDestSecNodeId(), "Cp1047")));
			context.setTraceId(ebcdic2ascii(new String(context.getTraceId(),
					"Cp1047")));

		} else {
			log.error("type类型不合法");
			throw new RuntimeException("type类型不合法");
		}

		context.setSecContextMac(context.getSecContextMac());
		
		return context;
	}

	private static byte[] genSecContextVerifyCode(SecContextInfo context)
			throws Exception {

		// Concatenates the version byte, then errorNo, userId, sourIp and sourSecNodeId in EBCDIC,
		// the raw sourSecNodeSign, then localSecNodeId, destSecNodeId and traceId in EBCDIC, with
		// no separators. The result is digested with SHA-1 (GlobalVar.HASH_SHA1). Creator and
		// verifier must use this same order and encoding, or every MAC comparison fails.
		ByteArrayOutputStream os = new ByteArrayOutputStream();

		// 计算SecContext的MAC

		byte[] bytes = new byte[1024];

		byte b = context.getVerion();

		os.write(b);
		bytes = ascii2ebcdic(new String(context.getErrorNo(), "US-ASCII"));
		os.write(bytes);

		bytes = ascii2ebcdic(new String(context.getUserId(), "US-ASCII"));

		os.write(bytes);

		bytes = ascii2ebcdic(new String(context.getSourIp(), "US-ASCII"));
		os.write(bytes);

		bytes = ascii2ebcdic(new String(context.getSourSecNodeId(), "US-ASCII"));
		os.write(bytes);

		bytes = context.getSourSecNodeSign();
		os.write(bytes);

		bytes = ascii2ebcdic(new String(context.getLocalSecNodeId(), "US-ASCII"));
		os.write(bytes);

		bytes = ascii2ebcdic(new String(context.getDestSecNodeId(), "US-ASCII"));
		os.write(bytes);

		bytes = ascii2ebcdic(new String(context.getTraceId(), "US-ASCII"));
		os.write(bytes);

		byte[] inData = os.toByteArray();
		// 摘要算法标识
		int alg = GlobalVar.HASH_SHA1;

		byte[] hash = baseCrypto.digest(alg, inData);

		if (os != null) {
			os.flush();
			os.close();
		}

		return hash;

	}

	public static byte[] ascii2ebcdic(String str) throws IOException {
		// Cp1047 is the JDK's name for an IBM EBCDIC code page.
		return str.getBytes("Cp1047");
	}

	// 解析二进制流到上下文

	private static SecContextInfo parseSecContext(byte[] bytes)
			throws IOException {

		SecContextInfo info = new SecContextInfo();

		// read fills the fields from the layout written by write; they stay EBCDIC until
		// changEcoding(info, 0) turns them back into ASCII.
		info.read(bytes);

		info = changEcoding(info, 0);
		
		if (info != null && info instanceof SecContextInfo) {
			return info;
		} else {
			log.error("解析流到对象出错");
			throw new RuntimeException("解析流到对象出错");
		}
	}

	public static byte[] ebcdic2ascii(String str) throws IOException {
		// The string was already decoded from Cp1047, so this only re-encodes it as US-ASCII; Java
		// replaces any non-ASCII character with '?'.
		return str.getBytes("US-ASCII");
	}

	private static int genSourSecNodeSign(SecContextInfo context) {
		return 0;
	}

	private static int verifySourceSecNodeSign(SecContextInfo context) {
		return 0;
	}

	private static int checkNodeID(String nodeId) {
		// Null or whitespace-only ids fail first. Otherwise the untrimmed length must equal
		// Constant.LEN_SECNODEID exactly, so padding spaces count toward the length.
		if (nodeId == null || nodeId != null && nodeId.trim().length() == 0) {
			log.error("当前节点为空");
			return Constant.ERR_SEC_LOCAL_CODEID_NULL;
		}

		if (nodeId.length() != Constant.LEN_SECNODEID) {
			log.error("当前节点不一致");
			return Constant.ERR_SEC_LOCAL_CODEID;
		}
		
		return 0;
	}

	private static int checkUserID(String userId) {
		// Whitespace-only ids are rejected as null; other ids pass when their untrimmed length is
		// at most Constant.LEN_USERID.
		if (userId == null || userId != null && userId.trim().length() == 0) {
			log.error("用户名ID为空");
			return Constant.ERR_SEC_USERID_NULL;
		}
			
		if (userId.length() > Constant.LEN_USERID) {
			log.error("用户名ID超长");
			return Constant.ERR_SEC_USERID_MORE;
		}

		if (userId.length() == 0) {
			log.error("用户名ID长度为0");
			return Constant.ERR_SEC_USERID_ZERO;
		}
		
		return 0;
	}

	private static int checkDestNodeID(String destId) {
		// Same rule as checkNodeID but with destination-specific error codes, so the exception
		// message shows which id failed.
		if (destId == null || destId != null && destId.trim().length() == 0){
			log.error("目标节点为空");
			return Constant.ERR_SEC_DESE_NODEID_NULL;
		}

		if (destId.length() != Constant.LEN_SECNODEID){
			log.error("目标节点长度出错");
			return Constant.ERR_SEC_DESE_NODEID;
		}
		
		return 0;
	}

	private static int checkTraceID(String traceId) {
		// Same rule as checkUserID, with Constant.LEN_TRACEID as the upper bound.
		if (traceId == null || traceId != null && traceId.trim().length() == 0){
			log.error("全局交易跟踪号为空");
			return Constant.ERR_SEC_TRACEID_NULL;
		}
			
		if (traceId.length() > Constant.LEN_TRACEID) {
			log.error("全局交易跟踪号超长");
			return Constant.ERR_SEC_TRACEID_MORE;
		}

		if (traceId.length() == 0) {
			log.error("全局交易跟踪号长度为0");
			return Constant.ERR_SEC_TRACEID_ZERO;
		}
		
		return 0;
	}

	private int checkOutContext(String outData) {
		if (outData == null) {
			log.error("传出上下文为空");
			return Constant.ERR_SEC_OUT_CONTEXT;
		}

		return 0;
	}

	private static int checkInContext(String inData) {
		// Only null or blank input is rejected here; malformed Base64 or a bad record layout
		// surfaces later from base64Decode or parseSecContext.
		if (inData == null || inData != null && inData.trim().length() == 0){
			log.error("传入上下文为空");
			return Constant.ERR_SEC_IN_CONTEXT;
		}

		return 0;
	}

	/**
	 * Server-side check for a user-bound context. secNodeID is validated with the destination
	 * rules and must equal the decoded destination, the decoded userId must equal userID, and the
	 * trace id must match. The MAC is checked last; the decoded local node is not compared.
	 */
	@Override
	public void checkSecContext_User(String secNodeID, String userID,
			String TraceID, String context) throws Exception {

		SecContextInfo tcontext = new SecContextInfo();

		// 2.1检查函数：
		// 1、 检查传入DVCP是否为空
		checkReturn(checkInContext(context));

		// 2、 检查用户ID
		checkReturn(checkUserID(userID));

		// 3、 检查目标节点
		checkReturn(checkDestNodeID(secNodeID));

		// 4、 检查全局交易跟踪号；
		checkReturn(checkTraceID(TraceID));

		// 3、Base64解码；
		// base64 解码
		byte[] deData64 = baseCrypto.base64Decode(context.getBytes());

		// DVCP 解码到SecContext 结构体

		tcontext = parseSecContext(deData64);

		// 1.验证用户ID是否一致
		boolean b = Tools.compareBytes(tcontext.getUserId(), userID.getBytes(), 1);
		if (!b) {
			log.error("用户ID不一致");
			throw new RuntimeException("用户ID不一致");
		}

		// 2.验证sourSecNodeSign
		verifySourceSecNodeSign(tcontext);

		// 1.验证目的节点,此时tcontext 解析的上下文中的destSecNodeID 值应该和此时传入的secNodeID
		// 相同；
		b = Tools.compareBytes(tcontext.getDestSecNodeId(), secNodeID.getBytes(), 1);
		if (!b) {
			log.error("目标节点不一致");
			throw new RuntimeException("目标节点不一致");
		}
		// 2.验证TraceId，此时tcontext 解析的上下文中的TraceID 值应该和此时传入的TraceID 相同；
		b = Tools.compareBytes(tcontext.getTraceId(), TraceID.getBytes(), 1);
		if (!b) {
			log.error("全局交易跟踪不一致");
			throw new RuntimeException("全局交易跟踪不一致");
		}

		// 3.验证SecContext中的数字签名secContextMac
		verifySecContextVerifyCode(tcontext);
	}

	/**
	 * Like genSecContext, but the destination is kept from the incoming context; only errorNo,
	 * local node and trace id are replaced before the MAC is recomputed.
	 */
	@Override
	public String genSecContext_User(String secNodeID, String userID,
			String TraceID, String oldContext) throws Exception {
		String errNo = "";

		SecContextInfo context = new SecContextInfo();

		SecContextInfo old = new SecContextInfo();

		// 2.1检查函数：
		// 1、 检查传入DVCP是否为空
		checkReturn(checkInContext(oldContext));

		// 2、 检查源节点是否为空;
		checkReturn(checkNodeID(secNodeID));

		// 3、 检查目标节点
		// genSecContext_User 进行不检查

		// 4、 检查全局交易跟踪号；
		checkReturn(checkTraceID(TraceID));

		// 2.2进行base64转换
		byte[] base64 = oldContext.getBytes();

		// 2.3进行base64解码
		byte[] deData = baseCrypto.base64Decode(base64);

		// 解析成SecContext
		old = parseSecContext(deData);

		context = old;

		getErrorNo(errNo);
		context.setErrorNo(errOperate(errNo).getBytes());

		// 去掉DCVP的errno部分
		context.setErrorNo("0000".getBytes());

		// 更改localSecNodeID

		context.setLocalSecNodeId(secNodeID.getBytes());

		// 更改TraceID
		context.setTraceId(TraceID.getBytes());

		// 计算MAC

		context.setSecContextMac(genSecContextVerifyCode(context));

		// SecContext -> DVCP
		byte[] bytes = null;

		// DVCP编码

		bytes = dumpSecContext(context);

		// base64 编码
		byte[] bytes2 = baseCrypto.base64Encode(bytes);

		return new String(bytes2);
	}

	/**
	 * Client-side origin: sets version, errorNo, userId, source IP, sign, destination and trace
	 * id. It sets neither source nor local node id, so those fields hash and dump with whatever
	 * SecContextInfo holds by default.
	 */
	@Override
	public String initSecContext_Client(String userID, String secNodeID,
			String TraceID) throws Exception {

		SecContextInfo context = new SecContextInfo();

		// 2.1检查函数：
		// 1 . 检查用户ID
		// 2. 检查目标节点
		// 3. 检查全局交易跟踪号
		String ip = "";
		int ret = 0;

		// 检查用户ID
		checkReturn(checkUserID(userID));

		// 检查目标节点
		checkReturn(checkDestNodeID(secNodeID));

		// 检查全局交易跟踪号
		checkReturn(checkTraceID(TraceID));

		// version 从1 开始
		context.setVerion((byte) Constant.VERSIONNUM);

		// errorno 初始值都是为0
		context.setErrorNo("0000".getBytes());
		
		context.setUserId(userID.getBytes());

		// 取得源IP地址
		ret = getLocalIp(ip);

		if (ret != 0) {
			log.error("getLocalIp出错，错误码[" + ret + "]");
			throw new RuntimeException("getLocalIp出错，错误码[" + ret + "]");
		}

		context.setSourIp(ip.getBytes());

		// 源节点签名，当前使用全0占位值
		checkReturn(genSourSecNodeSign(context));

		context.setSourSecNodeSign("0000000000000000000000000000000000000000000000000000000000000000"
						.getBytes());

		context.setDestSecNodeId(secNodeID.getBytes());
		context.setTraceId(TraceID.getBytes());

		// 计算SecContext的MAC
		context.setSecContextMac(genSecContextVerifyCode(context));

		// 序列化为二进制流

		byte[] bytes = null;
		try {
			bytes = dumpSecContext(context);
		} catch (IOException e) {
			throw e;
		}

		// 对于字符串通过base64编码转为字符串供用户使用

		byte[] bytes_64 = baseCrypto.base64Encode(bytes);

		return new String(bytes_64);
	}

	/**
	 * Checks a context returned to a client. The decoded userId must equal userID, the decoded
	 * local node must equal secNodeID (the node that last set it via genSecContext), and the trace
	 * id must match; the MAC is compared last.
	 */
	@Override
	public void checkSecContext_Client(String userID, String secNodeID,
			String TraceID, String context) throws Exception {
		SecContextInfo tcontext = new SecContextInfo();
		// 1、 检查传入DVCP是否为空
		checkReturn(checkInContext(context));

		// 2、 检查用户ID
		checkReturn(checkUserID(userID));

		// 3、 检查目标节点
		checkReturn(checkDestNodeID(secNodeID));

		// 4、 检查全局交易跟踪号；
		checkReturn(checkTraceID(TraceID));

		// 3、Base64解码；
		// base64 解码
		byte[] deData64 = baseCrypto.base64Decode(context.getBytes());

		// DVCP 解码到SecContext 结构体

		tcontext = parseSecContext(deData64);

		// 1. 验证用户ID
		boolean b = Tools.compareBytes(tcontext.getUserId(), userID.getBytes(), 1);
		if (!b) {
			log.error("用户ID不一致");
			throw new RuntimeException("用户ID不一致");
		}

		// 2. 验证sourSecNodeSign
		verifySourceSecNodeSign(tcontext);

		// 3. 验证本地节点是否一致
		b = Tools.compareBytes(tcontext.getLocalSecNodeId(), secNodeID.getBytes(), 1);
		if (!b) {
			log.error("当前节点不一致");
			throw new RuntimeException("当前节点不一致");
		}

		// 4、 验证TraceId，此时tcontext 解析的上下文中的TraceID 值应该和此时传入的TraceID 相同；
		b = Tools.compareBytes(tcontext.getTraceId(), TraceID.getBytes(), 1);
		if (!b) {
			log.error("全局交易跟踪不一致");
			throw new RuntimeException("全局交易跟踪不一致");
		}
		
		verifySecContextVerifyCode(tcontext);
		
	}
}
