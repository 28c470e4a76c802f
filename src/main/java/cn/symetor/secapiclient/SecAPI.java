/*
 * Provides a static client API that checks caller arguments and passes each request to local
 * crypto helpers. The requests cover key storage, digests, session context creation and checking,
 * symmetric encryption of PIN and package data, MAC generation and checking, and file encryption
 * and file MACs. Shared state lives in static fields: one SecontextImpl used by the lifecycle and
 * context calls, plus GlobalVar's key table and BaseCrypto instance, which clientInit rebuilds and
 * clientFinal clears. Most operations share one shape: a combined guard, a nested chain that picks
 * a "[2004]" message for a missing argument or "[2008]" for a bad length, the helper call, a null
 * or false result turned into an exception, and a catch that logs and rethrows a SecException with
 * the original as its cause. Keys stored by setKeyInfo_Client are dropped whenever clientInit or
 * clientFinal runs, because both clear the key table.
 */
package cn.symetor.secapiclient;

import cn.symetor.basecrypto.BaseCrypto;
import cn.symetor.secapiclient.adv.ErrorCode;
import cn.symetor.secapiclient.adv.GlobalVar;
import cn.symetor.secapiclient.globalFuc.GlobalFuc;
import cn.symetor.secapiclient.globalFuc.LocalSetKeyInfo;
import cn.symetor.secapiclient.p2c.LocalDecFile;
import cn.symetor.secapiclient.p2c.LocalEncFile;
import cn.symetor.secapiclient.p2c.LocalFileMac;
import cn.symetor.secapiclient.p2c.Mac;
import cn.symetor.secapiclient.p2c.PinBlock;
import cn.symetor.secapiclient.p2c.SymDecrypt;
import cn.symetor.secapiclient.p2c.SymEncrypt;
import cn.symetor.secapiclient.p2c.VerifyMac;
import cn.symetor.secontext.SecontextImpl;

import org.apache.log4j.Logger;

/**
 * 安全服务客户端API类，使用该类提交的数据经过安全P2C协议加密。
 */
public class SecAPI {

	/**
	 * Public and static, so one value is shared by every caller in the JVM; clientFinal resets it
	 * to 0 together with clearing the key table.
	 */
	public static int initflag = 0;
	public static int errorCode = 0;
	/**
	 * Single context shared by all callers, created at class load so it exists even before
	 * clientInit; clientInit and clientFinal drive its node lifecycle, and both session-context
	 * methods delegate to it.
	 */
	public static SecontextImpl tmpContext = new SecontextImpl();
	private static final Logger logger = Logger.getLogger(SecAPI.class);

	// 错误码格式转换
	public static String getError(int err) {
		// The sign is dropped so that a negative code and its positive form format alike: -2004
		// and 2004 both give "AAAAAAAA2004". Math.abs leaves Integer.MIN_VALUE negative, so that
		// one input keeps a minus sign in the text.
		int errVal = Math.abs(err);
		String errString = "AAAAAAAA" + errVal;
		return errString;
	}

	/**
	 * 功能：根据错误码返回错误解释信息
	 */
	public static String getStrError(int err) throws SecException {
		// Taking the absolute value lets callers pass a code with either sign.
		int errMod = Math.abs(err);
		// Only codes from 2000 to 2049 inclusive, after the sign is dropped, have text; 1999 or
		// 2050 throws straight to the caller, because this method has no catch.
		if (errMod < 2000 || errMod > 2049) {
			logger.error("func getStrError 您输入的错误码不存在，请检查！");
			SecException ex = new SecException("[2004] : func getStrError  您输入的错误码查询不到，请核实！");
			throw ex;
		}
		// The table index is the offset from 2000: -2015 becomes 2015, then 15, which is looked up
		// in ErrorCode.
		int errorCodeStr = errMod - 2000;
		String errString = ErrorCode.getStrErr(errorCodeStr);
		// A gap in the table is logged and returned as null rather than thrown, so callers must
		// handle a null string even for an in-range code.
		if (errString == null) {
			logger.error( " 获取错误码字符串错误！");
			return null;
		} 
		return errString;

	}

	/**
	 * 功能：安全服务API初始化
	 */
	public static void clientInit(String userID) throws SecException {
		logger.debug( "func clientInit() begin");
		// The isDebugEnabled guard avoids building the concatenated message when debug logging is
		// off.
		if (logger.isDebugEnabled()) {
			logger.debug( "clientInit :" + userID);
		}
		// The outer test is a quick filter, and the inner chain decides the code: null gives
		// [2004], while empty or longer than GlobalVar.USERIDLENGTH gives [2008]. Null is tested
		// first because length() on null would throw NullPointerException. These throws sit before
		// the try, so callers receive them directly, not wrapped.
		if (userID == null || userID.length() == 0 || userID.length() > GlobalVar.USERIDLENGTH) {
			if (userID == null) {
				logger.error( " func clientInit() 本地用户ID为空！func clientInit() check userID = NULL err");
				SecException ex = new SecException("[2004] : func clientInit() check userID = NULL err");
				throw ex;
			} else if (userID.length() == 0 || userID.length() > GlobalVar.USERIDLENGTH) {
				logger.error( " func clientInit() 本地用户ID长度超长错误！");
				SecException ex = new SecException("[2008] : func clientInit() check userID=0 or userID>32 err");
				throw ex;
			}
		}
		// Clearing the shared key table drops every key stored by an earlier setKeyInfo_Client, so
		// keys have to be stored after this call, not before it.
		GlobalVar.g_P2CKeyLists.clear();//先清空原来的哈希表
		// From here on, any failure in node or crypto initialisation is caught and rethrown as a
		// SecException carrying the original as its cause.
		try {
			/**
			 * 初始化本地节点信息
			 */
			tmpContext.nodeInit(null);
			/**
			 * 初始化基础密码模块
			 */
			GlobalVar.BC = new BaseCrypto();
			// Node initialisation runs first; if it throws, this line is never reached and
			// GlobalVar.BC keeps whatever instance an earlier clientInit left. On success a fresh
			// BaseCrypto, initialised with the userID and the USE_JVM mode, replaces it.
			GlobalVar.BC.cryptoInit("aaa", userID, GlobalVar.USE_JVM);

		} catch (Exception e) {
			// The message and the full stack trace both go to the error log before the rethrow, so
			// the root failure is recorded even if the caller ignores the cause.
			logger.error( "func clientInit() error!" + e.getMessage());
			logger.error( "func clientInit() Exception --->\n" + SecException.ExceptionStackTrace2String(e));
			// printStackTrace also writes the trace to standard error, on top of the two log
			// lines.
			e.printStackTrace();
			SecException tmpe = new SecException("SecException.ExceptionStackTrace2String(e)");
			// Attaching the caught exception as the cause is the only way callers can reach the
			// underlying error, since the new exception's message is a fixed string.
			tmpe.initCause(e);
			throw tmpe;
		}
		logger.debug( "func clientInit() - end");
	}

	/**
	 * 功能：安全服务API后处理
	 */
	public static void clientFinal(String userID) throws SecException {
		logger.debug( "func clientFinal() begin");
		if (logger.isDebugEnabled()) {
			logger.debug( "clientFinal :" + userID);
		}
		// Same userID rules and codes as clientInit, also thrown before the try and so not
		// wrapped.
		if (userID == null || userID.length() == 0 || userID.length() > GlobalVar.USERIDLENGTH) {
			if (userID == null) {
				logger.error( "func clientFinal() 本地用户ID为空！");
				SecException ex = new SecException("[2004] : func clientFinal() check userID = NULL err");
				throw ex;
			} else if (userID.length() == 0 || userID.length() > GlobalVar.USERIDLENGTH) {
				logger.error( "func clientFinal()本地用户ID长度超长错误！");
				SecException ex = new SecException("[2008] : func clientFinal() check userID=0 or userID>32");
				throw ex;
			}
		}
		// The key table is cleared and initflag reset before nodeFinal runs, so even when
		// nodeFinal fails the stored keys are already gone.
		GlobalVar.g_P2CKeyLists.clear();//先清空原来的哈希表
		initflag = 0;
		try {
			// nodeFinal receives the userID, whereas clientInit passes null to nodeInit.
			tmpContext.nodeFinal(userID);
		} catch (Exception e) {
			logger.error( "func clientFinal() error!" + e.getMessage());
			logger.error( "func clientFinal() Exception --->\n"+ SecException.ExceptionStackTrace2String(e));
			e.printStackTrace();
			SecException tmpe = new SecException("SecException.ExceptionStackTrace2String(e)");
			tmpe.initCause(e);
			throw tmpe;
		}
		logger.debug( "func clientFinal() clientFinal() end");
	}
	/**
	 * 功能：安全服务客户端存储P2C密钥
	 */
	public static void setKeyInfo_Client(String userID, String secNodeID, byte[] KeyInfo) throws SecException {

		logger.debug( " SetKeyInfo() - start");

		if (logger.isDebugEnabled()) {
			// Only the key's length is logged, not the key bytes themselves.
			logger.debug( "获取到的密钥长度是: " + KeyInfo.length);
		}

		// In this combined test the null checks for all three arguments come before any length()
		// or .length access, so the short-circuit || cannot throw. The inner chain then reports
		// the first bad argument in the order userID, secNodeID, KeyInfo. secNodeID must match
		// GlobalVar.NODEIDLENGTH exactly, not just stay under a bound.
		if (userID == null || secNodeID == null || KeyInfo == null || userID.length() == 0 || userID.length() > GlobalVar.USERIDLENGTH || secNodeID.length() != GlobalVar.NODEIDLENGTH || KeyInfo.length == 0) {
			if (userID == null) {
				logger.error( " 本地客户端用户ID为空");
				SecException ex = new SecException("[2004] : func setKeyInfo_Client() check userID = NULL err");
				throw ex;
			} else if (userID.length() == 0 || userID.length() > GlobalVar.USERIDLENGTH) {
				logger.error( " 本地客户端用户ID长度 userID=0 or userID>32 err");
				SecException ex = new SecException("[2008] : setKeyInfo_Client() check userID=0 or userID>32 err");
				throw ex;
			} else if (secNodeID == null) {
				logger.error( " 安全节点编号为空");
				SecException ex = new SecException("[2004] : secNodeID = NULL");
				throw ex;
			} else if (secNodeID.length() != GlobalVar.NODEIDLENGTH) {
				logger.error( " 安全节点编号为空");
				SecException ex = new SecException("[2008] : secNodeID 长度不等于6");
				throw ex;
			} else if (KeyInfo == null || KeyInfo.length == 0) {
				logger.error( " 客户端密钥信息为空！");
				SecException ex = new SecException("[2004] : KeyInfo = NULL");
				throw ex;
			}
		}
		// Argument errors above reach callers unwrapped; from here on, failures are wrapped by the
		// catch.
		try {
			// LocalSetKeyInfo reports failure by returning false. The SecException thrown for that
			// is inside the try, so the catch wraps it again and callers see "SetKeyInfo error"
			// only as the cause.
			boolean isOk = LocalSetKeyInfo.SetKeyInfo(userID, secNodeID, KeyInfo);

			if (!isOk) {
				logger.error( " 调用SetKeyInfo() 失败！");
				throw new SecException("SetKeyInfo error");

			}
		} catch (Exception e) {
			logger.error( " setKeyInfo_Client() error!" + e.getMessage());
			logger.error( " setKeyInfo_Client() Exception --->\n"+ SecException.ExceptionStackTrace2String(e));
			e.printStackTrace();
			SecException tmpe = new SecException("SecException.ExceptionStackTrace2String(e)");
			tmpe.initCause(e);
			throw tmpe;
		}
		logger.debug( " SetKeyInfo() end");

	}

	/**
	 * 功能：摘要操作
	 */
	public static byte[] digest(int alg, byte[] inData) throws SecException {

		logger.debug( "func digest() begin");
		if (logger.isDebugEnabled()) {
			// With debug on, the input bytes are logged as text decoded in the platform default
			// charset, so binary input appears garbled but is still written to the log.
			logger.debug( "digest() alg: " + alg + ", inData: " + (inData == null ? null : new String(inData)));
		}
		byte[] digestValue = null;

		// Unlike clientInit, the argument errors here are thrown inside the try, so callers get a
		// wrapper whose cause carries the [2004] message.
		try {
			// Only alg 0 is rejected here; any other value, negative ones included, is passed to
			// GII_Digest, which decides whether it is supported.
			if (alg == 0) {
				logger.error( "func digest() alg 参数不合法！");
				SecException ex = new SecException("[2004] : alg 参数错误！");
				throw ex;
			} else if (inData == null || inData.length == 0) {
				logger.error( "func digest() 参数错误！");
				SecException ex = new SecException("[2004] : inData = NULL");
				throw ex;
			} else {
				// A null from the digest helper counts as failure and becomes an exception.
				digestValue = GlobalFuc.GII_Digest(alg, inData);
				if (digestValue == null) {
					logger.error( "func digest() 运算失败！");
					throw new SecException("GlobalFuc.GII_Digest 值为空");
				}
				
			}

		} catch (Exception e) {
			logger.error( "func digest() err" + e.getMessage());
			logger.error( "func digest() Exception --> \n"+ SecException.ExceptionStackTrace2String(e));
			e.printStackTrace();
			SecException tmpe = new SecException("SecException.ExceptionStackTrace2String(e)");
			tmpe.initCause(e);
			throw tmpe;
		}
		logger.debug( "func digest() end");
		// On success the digest bytes are returned exactly as GII_Digest produced them.
		return digestValue;
	}

	/**
	 * 功能：安全服务客户端会话请初始化，返回安全上下文
	 */
	public static String initSecContext_Client(String userID, String secNodeID, String TraceID) throws SecException {
		String context = null;
		logger.debug( "func initSecContext_Client() begin");
		if (logger.isDebugEnabled()) {
			logger.debug( "initSecContext_Client() userID: " + userID + ", secNodeID: " + secNodeID);
		}
		try {
			// TraceID is only checked for null, so an empty string passes; userID and secNodeID
			// follow the same length rules as the other methods.
			if (userID == null || userID.length() == 0 || userID.length() > GlobalVar.USERIDLENGTH || secNodeID == null || secNodeID.length() != GlobalVar.NODEIDLENGTH || TraceID == null) {
				if (userID == null) {
					logger.error( " 本地客户端用户ID为空");
					SecException ex = new SecException("[2004] : func initSecContext_Client() check userID = null err");
					throw ex;
				} else if (userID.length() == 0 || userID.length() > GlobalVar.USERIDLENGTH) {
					logger.error( " 本地客户端用户长度错误 userID=0 or userID>32");
					SecException ex = new SecException("[2008] : func initSecContext_Client() check userID=0 or userID>32");
					throw ex;
				} else if (secNodeID == null) {
					logger.error( " 安全节点编号为空");
					SecException ex = new SecException("[2004] : secNodeID = NULL");
					throw ex;
				} else if (secNodeID.length() != GlobalVar.NODEIDLENGTH) {
					logger.error( " 安全节点编号长度错误");
					SecException ex = new SecException("[2008] : secNodeID 长度不等于6");
					throw ex;
				} else if (TraceID == null) {
					logger.error( " 全局交易跟踪号为空");
					SecException ex = new SecException("[2004] : TraceID = NULL");
					throw ex;

				}

			}
			// The context string comes from the shared tmpContext. checkSecContext_Client later
			// takes the same three identifiers plus a context string.
			context = tmpContext.initSecContext_Client(userID, secNodeID, TraceID);
			// A null context is treated as failure, so a successful call always returns a non-null
			// string.
			if(context == null) {
				logger.error( " initSecContext 调用失败，返回数据为空！");
				throw new SecException("initSecContext 调用失败，返回数据为空");
			}
		} catch (Exception e) {
			logger.error( " initSecContext_Client() 失败！" + e.getMessage());
			logger.error( " initSecContext_Client() Exception --->\n"+ SecException.ExceptionStackTrace2String(e));
			e.printStackTrace();
			SecException tmpe = new SecException("SecException.ExceptionStackTrace2String(e)");
			tmpe.initCause(e);
			throw tmpe;
		}
		logger.debug( "func initSecContext_Client() end ");
		return context;

	}

	/**
	 * 功能：安全服务客户端会话校验
	 */
	public static void checkSecContext_Client(String userID, String secNodeID, String TraceID, String context) throws SecException {
		logger.debug( "func checkSecContext_Client() begin");
		try {
			// The context is only checked for null; an empty string is passed on to tmpContext.
			if (userID == null || userID.length() == 0 || userID.length() > GlobalVar.USERIDLENGTH || secNodeID == null || secNodeID.length() != GlobalVar.NODEIDLENGTH || TraceID == null || context == null) {
				if (userID == null) {
					logger.error( " 本地客户端用户ID为空");
					SecException ex = new SecException("[2004] : func checkSecContext_Client() userID = null");
					throw ex;
				} else if (userID.length() == 0 || userID.length() > GlobalVar.USERIDLENGTH) {
					logger.error( " 本地客户端用户ID长度错误");
					SecException ex = new SecException("[2008] : func checkSecContext_Client() check userID=0 or userID>32 err");
					throw ex;
				} else if (secNodeID == null) {
					logger.error( " 安全节点编号为空");
					SecException ex = new SecException("[2004] : secNodeID = NULL");
					throw ex;
				} else if (secNodeID.length() != GlobalVar.NODEIDLENGTH) {
					logger.error( " 安全节点编号为空");
					SecException ex = new SecException("[2008] : secNodeID 长度不等于6");
					throw ex;
				} else if (TraceID == null) {
					logger.error( " 全局交易跟踪号为空");
					SecException ex = new SecException("[2004] : TraceID = NULL");
					throw ex;
				} else if (context == null) {
					logger.error("安全上下文为空");
					SecException ex = new SecException("[2004] : context = NULL");
					throw ex;

				} 
			}
			// Nothing is returned. A normal return from tmpContext is passed on as success, and
			// anything it throws is wrapped by the catch below.
			tmpContext.checkSecContext_Client(userID, secNodeID, TraceID, context);
		} catch (Exception e) {
			logger.error( "func checkSecContext_Client() err！" + e.getMessage());
			logger.error( "func checkSecContext_Client() Exception --->\n"+ SecException.ExceptionStackTrace2String(e));
			e.printStackTrace();
			SecException tmpe = new SecException("SecException.ExceptionStackTrace2String(e)");
			tmpe.initCause(e);
			throw tmpe;
		}
		logger.debug( " checkSecContext_Client() end");
	}

	/**
	 * 功能：安全服务客户端pin加密
	 */
	public static byte[] pinEncrypt_Client(String userID, String secNodeID, byte[] plainData) throws SecException {

		byte[] cipherData = null;
		// Version byte 1 is passed as the protocol-version argument of the encryption helper;
		// pkgEncrypt_Client and pkgDecrypt_Client use the same value.
		byte p2SdVersion = 1;
		logger.debug( "func pinEncrypt_Client() begin");

		try {
			// plainData must be non-null and non-empty; userID and secNodeID follow the usual
			// length rules.
			if (userID == null || secNodeID == null || userID.length() == 0 || userID.length() > GlobalVar.USERIDLENGTH || secNodeID.length() != GlobalVar.NODEIDLENGTH || plainData == null || plainData.length == 0) {
				if (userID == null) {
					logger.error( " 本地客户端用户ID为空");
					SecException ex = new SecException("[2004] : func pinEncrypt_Client() check userID = null err");
					throw ex;
				} else if (userID.length() == 0 || userID.length() > GlobalVar.USERIDLENGTH) {
					logger.error( " 本地客户端用户ID为空");
					SecException ex = new SecException("[2008] : func pinEncrypt_Client() check userID==0 or userID>32");
					throw ex;
				} else if (secNodeID == null) {
					logger.error( " 安全节点编号为空");
					SecException ex = new SecException("[2004] : secNodeID = NULL");
					throw ex;
				} else if (secNodeID.length() != GlobalVar.NODEIDLENGTH) {
					logger.error( " 安全节点编号为空");
					SecException ex = new SecException("[2008] : secNodeID 长度不等于6");
					throw ex;
				} else if (plainData == null || plainData.length == 0) {
					logger.error( " 需要加密的明文为空");
					SecException ex = new SecException("[2004] : plainData = NULL");
					throw ex;
				}
			}

			// The salt step uses userID.getBytes(), encoded in the platform default charset, so a
			// userID with non-ASCII characters gives different salt bytes on machines with
			// different defaults. The salted buffer is encrypted, not the caller's plaintext.
			byte[] saltPlain = GlobalFuc.GenSaltValue(plainData,userID.getBytes());

			// PIN calls pass PIN_TAG and package calls pass PKG_TAG; an encrypt and its matching
			// decrypt must pass the same tag.
			cipherData = SymEncrypt.Local_Base64_SymEncrypt(secNodeID, userID, p2SdVersion, GlobalVar.KS_KT_USERWORK, GlobalVar.PIN_TAG, saltPlain);

			// A null ciphertext is turned into an exception, which the catch below wraps.
			if (cipherData == null) {
				logger.error( " Local_Base64_SymEncrypt 调用失败，返回数据为空！");
				throw new SecException("Local_Base64_SymEncrypt 调用失败，返回数据为空");
			}

		} catch (Exception e) {
			logger.error( "func pinEncrypt_Client() err" + e.getMessage());
			logger.error( "func pinEncrypt_Client() Exception --->\n"+ SecException.ExceptionStackTrace2String(e));
			e.printStackTrace();
			SecException tmpe = new SecException("SecException.ExceptionStackTrace2String(e)");
			tmpe.initCause(e);
			throw tmpe;
		}
		logger.debug( "pinEncrypt_Client() end");
		// The returned array is the helper's output unchanged.
		return cipherData;
	}

	/**
	 * 功能：客户端pin解密
	 */
	public static byte[] pinDecrypt_Client(String userID, String secNodeID, byte[] cipherData) throws SecException {

		byte[] plainData = null;
		byte p2SdVersion = 2;
		logger.debug( "func pinDecrypt_Client() begin");
		try {
			if (userID == null || secNodeID == null || userID.length() == 0 || userID.length() > GlobalVar.USERIDLENGTH || secNodeID.length() != GlobalVar.NODEIDLENGTH || cipherData == null || cipherData.length == 0) {
				if (userID == null) {
					logger.error( " 本地客户端用户ID为空");
					SecException ex = new SecException("[2004] : func pinDecrypt_Client() check userID = NULL err");
					throw ex;
				} else if (userID.length() == 0 || userID.length() > GlobalVar.USERIDLENGTH) {
					logger.error( " 本地客户端用户ID长度错误 userID=0 or userID>32");
					SecException ex = new SecException("[2008] : func pinDecrypt_Client() check userID=0 or userID>32");
					throw ex;
				} else if (secNodeID == null) {
					logger.error( " 安全节点编号为空");
					SecException ex = new SecException("[2004] : secNodeID = NULL");
					throw ex;
				} else if (secNodeID.length() != GlobalVar.NODEIDLENGTH) {
					logger.error( " 安全节点编号为空");
					SecException ex = new SecException("[2008] : secNodeID 长度不等于6");
					throw ex;
				} else if (cipherData == null || cipherData.length == 0) {
					logger.error( " 需要加密的明文为空");
					SecException ex = new SecException("[2004] : cipherData = NULL");
					throw ex;
				}
			}

			// The same key tag PIN_TAG is used here as in pinEncrypt_Client.
			plainData = SymDecrypt.Local_Base64_SymDecrypt(secNodeID, userID, p2SdVersion, GlobalVar.KS_KT_USERWORK, GlobalVar.PIN_TAG, cipherData);

			// A null result from the decrypt helper is treated as failure.
			if (plainData == null) {
				logger.error( " Local_Base64_SymDecrypt 调用失败，返回数据为空！");
				throw new SecException("Local_Base64_SymDecrypt 调用失败，返回数据为空");
			}
			// The encrypt side's salt step is run again on the decrypted bytes with the same
			// userID, and its output becomes the returned plaintext.
			byte[] saltPlain = GlobalFuc.GenSaltValue(plainData,userID.getBytes());

			// The salted output is copied over the front of the decrypted buffer, so the returned
			// array keeps the decrypted length. If saltPlain were longer, arraycopy would throw
			// IndexOutOfBoundsException, which the catch wraps.
			System.arraycopy(saltPlain,0,plainData,0,saltPlain.length);

		} catch (Exception e) {
			logger.error( " pinDecrypt_Client 出错！" + e.getMessage());
			logger.error( " pinDecrypt_Client() Exception --->\n"+ SecException.ExceptionStackTrace2String(e));
			e.printStackTrace();
			SecException tmpe = new SecException("SecException.ExceptionStackTrace2String(e)");
			tmpe.initCause(e);
			throw tmpe;
		}
		logger.debug( "func pinDecrypt_Client() ");
		// Returns the decrypted buffer after the salt step has overwritten its leading bytes.
		return plainData;
	}

	/**
	 * 功能：安全服务批量对称加密
	 */
	public static byte[] pkgEncrypt_Client(String userID, String secNodeID, byte[] plainData) throws SecException {

		byte[] cipherData = null;
		// Version byte 1 is shared with pkgDecrypt_Client.
		byte p2SdVersion = 1;
		logger.debug( "func pkgEncrypt_Client() begin");
		try {
			// Same guard as pinEncrypt_Client: the usual userID and secNodeID rules plus non-empty
			// plaintext.
			if (userID == null || secNodeID == null || userID.length() == 0 || userID.length() > GlobalVar.USERIDLENGTH || secNodeID.length() != GlobalVar.NODEIDLENGTH || plainData == null || plainData.length == 0) {
				if (userID == null) {
					logger.error( " 本地客户端用户ID为空");
					SecException ex = new SecException("[2004] : func pkgEncrypt_Client() check userID = NULL err");
					throw ex;
				} else if (userID.length() == 0 || userID.length() > GlobalVar.USERIDLENGTH) {
					logger.error( " 本地客户端用户ID长度错误 userID=0 or userID>32");
					SecException ex = new SecException("[2008] : func pkgEncrypt_Client() check userID=0 or userID>32 err");
					throw ex;
				} else if (secNodeID == null) {
					logger.error( " 安全节点编号为空");
					SecException ex = new SecException("[2004] : secNodeID = NULL");
					throw ex;
				} else if (secNodeID.length() != GlobalVar.NODEIDLENGTH) {
					logger.error( " 安全节点编号为空");
					SecException ex = new SecException("[2008] : secNodeID 长度不等于6");
					throw ex;
				} else if (plainData == null || plainData.length == 0) {
					logger.error( " 需要加密的明文为空");
					SecException ex = new SecException("[2004] : plainData = NULL");
					throw ex;
				}
			}

			// Package data is salted with the userID in the same way as PIN data, but it is
			// encrypted under PKG_TAG.
			byte[] saltPlain = GlobalFuc.GenSaltValue(plainData,userID.getBytes());
			// Node ID comes first, then userID, the reverse of this method's parameter order;
			// KS_KT_USERWORK selects the key type.
			cipherData = SymEncrypt.Local_Base64_SymEncrypt(secNodeID, userID, p2SdVersion, GlobalVar.KS_KT_USERWORK, GlobalVar.PKG_TAG, saltPlain);

			if (cipherData == null) {
				logger.error( " Local_Base64_SymEncrypt 调用失败，返回数据为空！");
				throw new SecException("Local_Base64_SymEncrypt 调用失败，返回数据为空");
			}

		} catch (Exception e) {
			logger.error( " pkgEncrypt_Client 出错！" + e.getMessage());
			logger.error( " pkgEncrypt_Client() Exception --->\n"+ SecException.ExceptionStackTrace2String(e));
			e.printStackTrace();
			SecException tmpe = new SecException("SecException.ExceptionStackTrace2String(e)");
			tmpe.initCause(e);
			throw tmpe;
		}
		logger.debug( "func pkgEncrypt_Client() end");
		return cipherData;
	}

	/**
	 * 功能：安全服务批量对称解密
	 */
	public static byte[] pkgDecrypt_Client(String userID, String secNodeID, byte[] cipherData) throws SecException {

		byte[] plainData = null;
		byte p2SdVersion = 1;
		logger.debug( "func pkgDecrypt_Client() begin");
		try {
			if (userID == null || secNodeID == null || userID.length() == 0 || userID.length() > GlobalVar.USERIDLENGTH || secNodeID.length() != GlobalVar.NODEIDLENGTH || cipherData == null || cipherData.length == 0) {
				if (userID == null) {
					logger.error( " 本地客户端用户ID为空");
					SecException ex = new SecException("[2004] : func pkgDecrypt_Client() check userID = NULL err");
					throw ex;
				} else if (userID.length() == 0 || userID.length() > GlobalVar.USERIDLENGTH) {
					logger.error( " 本地客户端用户ID长度错误 func pkgDecrypt_Client() userID=0 or userID>32");
					SecException ex = new SecException("[2008] : func pkgDecrypt_Client() userID=0 or userID>32 err");
					throw ex;
				} else if (secNodeID == null) {
					logger.error( " 安全节点编号为空");
					SecException ex = new SecException("[2004] : secNodeID = NULL");
					throw ex;
				} else if (secNodeID.length() != GlobalVar.NODEIDLENGTH) {
					logger.error( " 安全节点编号长度错误");
					SecException ex = new SecException("[2008] : secNodeID 长度不等于6");
					throw ex;
				} else if (cipherData == null || cipherData.length == 0) {
					logger.error( " 明文为空");
					SecException ex = new SecException("[2004] : cipherData = NULL");
					throw ex;
				}
			}

			// Version 1 and PKG_TAG match the values used by pkgEncrypt_Client.
			plainData = SymDecrypt.Local_Base64_SymDecrypt(secNodeID, userID, p2SdVersion, GlobalVar.KS_KT_USERWORK, GlobalVar.PKG_TAG, cipherData);

			// A null decrypt result means the ciphertext could not be decrypted under this node,
			// user and tag.
			if (plainData == null) {
				logger.error( " Local_Base64_SymDecrypt 调用失败，返回数据为空！");
				throw new SecException("Local_Base64_SymDecrypt 调用失败，返回数据为空");
			}
			// As in pinDecrypt_Client, the salt step is applied to the decrypted bytes with the
			// same userID.
			byte[] saltPlain = GlobalFuc.GenSaltValue(plainData,userID.getBytes());

			// The overwrite keeps the decrypted buffer's length, and a longer salt output would
			// throw and be wrapped.
			System.arraycopy(saltPlain,0,plainData,0,saltPlain.length);

		} catch (Exception e) {
			logger.error( " pkgDecrypt_Client 出错！" + e.getMessage());
			logger.error( " pkgDecrypt_Client() Exception --->\n"+ SecException.ExceptionStackTrace2String(e));
			e.printStackTrace();
			SecException tmpe = new SecException("SecException.ExceptionStackTrace2String(e)");
			tmpe.initCause(e);
			throw tmpe;
		}
		logger.debug( "func pkgDecrypt_Client() end");
		return plainData;
	}

	/**
	 * 功能：mac生成
	 */
	public static byte[] mac_Client(String userID, String secNodeID, byte[] inData) throws SecException {

		byte[] macData = null;
		// Version byte 1 is passed to the MAC helper.
		byte p2SdVersion = 1;
		logger.debug( "func mac_Client() end");
		try {
			if (userID == null || secNodeID == null || userID.length() == 0 || userID.length() > GlobalVar.USERIDLENGTH || secNodeID.length() != GlobalVar.NODEIDLENGTH || inData == null || inData.length == 0) {
				if (userID == null) {
					logger.error( " 本地客户端用户ID为空");
					SecException ex = new SecException("[2004] : func mac_Client() check userID = null err");
					throw ex;
				} else if (userID.length() == 0 || userID.length() > GlobalVar.USERIDLENGTH) {
					logger.error( " 本地客户端用户ID长度错误 func mac_Client() check userID==0 or userID>32");
					SecException ex = new SecException("[2008] : func mac_Client() check userID==0 or userID>32");
					throw ex;
				} else if (secNodeID == null) {
					logger.error( " 安全节点编号为空");
					SecException ex = new SecException("[2004] : secNodeID = NULL");
					throw ex;
				} else if (secNodeID.length() != GlobalVar.NODEIDLENGTH) {
					logger.error( " 安全节点编号为空");
					SecException ex = new SecException("[2008] : secNodeID 长度不等于6");
					throw ex;
				} else if (inData == null || inData.length == 0) {
					logger.error( " 需要加密的明文为空");
					SecException ex = new SecException("[2004] : inData = NULL");
					throw ex;
				}
			}
			// Unlike the encryptions, the MAC helper takes no key tag and the input is not salted;
			// node ID goes first, then userID.
			macData = Mac.Local_Base64_Mac(secNodeID, userID, p2SdVersion, GlobalVar.KS_KT_USERWORK, inData);
			// A null MAC means generation failed.
			if (macData == null) {
				logger.error("Local_Base64_Mac 调用失败，返回数据为空！");
				throw new SecException("Local_Base64_Mac 调用失败，返回数据为空");
			}
		} catch (Exception e) {
			logger.error( " mac_Client 出错！" + e.getMessage());
			logger.error( " mac_Client() Exception --->\n"+ SecException.ExceptionStackTrace2String(e));
			e.printStackTrace();
			SecException tmpe = new SecException("SecException.ExceptionStackTrace2String(e)");
			tmpe.initCause(e);
			throw tmpe;
		}
		logger.debug( "func mac_Client() end");
		return macData;

	}

	/**
	 * 功能：mac验证
	 */
	public static void macVerify_Client(String userID, String secNodeID, byte[] inData, byte[] macData) throws SecException {
		logger.debug( "func mac_Client() begin");
		try {
			// Both the data and the MAC must be non-empty; each is checked for null before its
			// length is read.
			if (userID == null || secNodeID == null || userID.length() == 0 || userID.length() > GlobalVar.USERIDLENGTH || secNodeID.length() != GlobalVar.NODEIDLENGTH || inData == null || inData.length == 0 || macData == null || macData.length == 0) {
				if (userID == null) {
					logger.error( " 本地客户端用户ID为空");
					SecException ex = new SecException("[2004] : func macVerify_Client() check userID = NULL err");
					throw ex;
				} else if (userID.length() == 0 || userID.length() > GlobalVar.USERIDLENGTH) {
					logger.error( " 本地客户端用户ID长度错误 func macVerify_Client() check userID=0 or userID>32 err");
					SecException ex = new SecException("[2008] : func macVerify_Client() check userID=0 or userID>32 err");
					throw ex;
				} else if (secNodeID == null) {
					logger.error( " 安全节点编号为空");
					SecException ex = new SecException("[2004] : secNodeID = NULL");
					throw ex;
				} else if (secNodeID.length() != GlobalVar.NODEIDLENGTH) {
					logger.error( " 安全节点编号为空");
					SecException ex = new SecException("[2008] : secNodeID 长度不等于6");
					throw ex;
				} else if (inData == null || inData.length == 0) {
					logger.error( " 明文数据为空");
					SecException ex = new SecException("[2004] : inData = NULL");
					throw ex;
				} else if (macData == null || macData.length == 0) {
					logger.error( " mac为空");
					SecException ex = new SecException("[2004] : macData = NULL");
					throw ex;
				}

			}

			// The verification helper takes no version byte and returns a boolean; a mismatch is
			// thrown and wrapped, so callers detect it only by catching SecException.
			boolean isOk = VerifyMac.Local_Base64_VerifyMac(secNodeID, userID, GlobalVar.KS_KT_USERWORK, inData, macData);
			if (!isOk) {
				logger.error( " VerifyMac 验证失败！");
				throw new SecException("VerifyMac 验证失败");
			}
		} catch (Exception e) {
			logger.error( " macVerify_Client 出错！" + e.getMessage());
			logger.error( " macVerify_Client() Exception --->\n"+ SecException.ExceptionStackTrace2String(e));
			e.printStackTrace();
			SecException tmpe = new SecException("SecException.ExceptionStackTrace2String(e)");
			tmpe.initCause(e);
			throw tmpe;
		}

		logger.debug( "func mac_Client()  end");
	}

	/**
	 * 功能：安全服务客户端文件加密
	 */
	public static void encFile_Client(String userID, String secNodeID, String plainFile, String cipherFile) throws SecException {

		logger.debug( "func encFile_Client() end ");
		try {

			// Both file paths are only checked for null; empty strings are passed on to
			// LocalEncFile as they are.
			if (userID == null || secNodeID == null || userID.length() == 0 || userID.length() > GlobalVar.USERIDLENGTH || secNodeID.length() != GlobalVar.NODEIDLENGTH || plainFile == null || cipherFile == null) {
				if (userID == null) {
					logger.error(" 本地客户端用户ID为空 func encFile_Client() check userID is null err");
					SecException ex = new SecException("[2004] : func encFile_Client() check userID is null err");
					throw ex;
				} else if (userID.length() == 0 || userID.length() > GlobalVar.USERIDLENGTH) {
					logger.error( " 本地客户端用户ID长度错误 func encFile_Client() check userID=0 or userID>32");
					SecException ex = new SecException("[2008] : func encFile_Client() check userID=0 or userID>32");
					throw ex;
				} else if (secNodeID == null) {
					logger.error( " 安全节点编号为空");
					SecException ex = new SecException("[2004] : secNodeID = NULL");
					throw ex;
				} else if (secNodeID.length() != GlobalVar.NODEIDLENGTH) {
					logger.error( " 安全节点编号为空");
					SecException ex = new SecException("[2008] : secNodeID 长度不等于6");
					throw ex;
				} else if (plainFile == null) {
					logger.error( " 需要加密的明文为空");
					SecException ex = new SecException("[2004] : plainFile = NULL");
					throw ex;
				} else if (cipherFile == null) {
					logger.error( " 需要解密的密文为空");
					SecException ex = new SecException("[2004] : cipherFile = NULL");
					throw ex;
				}
			}

			// The helper takes secNodeID before userID, then the source and target paths. No
			// result is read from it, so only an exception from it counts as failure.
			LocalEncFile.SecApi_encFile_Client(secNodeID, userID, plainFile, cipherFile);

		} catch (Exception e) {
			logger.error( " encFile_Client 出错！" + e.getMessage());
			logger.error( " encFile_Client() Exception --->\n"+ SecException.ExceptionStackTrace2String(e));
			e.printStackTrace();
			SecException tmpe = new SecException("SecException.ExceptionStackTrace2String(e)");
			tmpe.initCause(e);
			throw tmpe;
		}
		logger.debug( "func encFile_Client() end");
	}

	/**
	 * 功能：安全服务客户端文件解密
	 */
	public static void decFile_Client(String userID, String secNodeID, String cipherFile, String plainFile) throws SecException {

		logger.debug( "func decFile_Client() begin");
		try {
			// The parameters run cipherFile then plainFile, and the helper below receives them in
			// that same order; null paths are reported plainFile first.
			if (userID == null || secNodeID == null || userID.length() == 0 || userID.length() > GlobalVar.USERIDLENGTH || secNodeID.length() != GlobalVar.NODEIDLENGTH || plainFile == null || cipherFile == null) {
				if (userID == null) {
					logger.error( " 本地客户端用户ID为空");
					SecException ex = new SecException("[2004] : userID = NULL err");
					throw ex;
				} else if (userID.length() == 0 || userID.length() > GlobalVar.USERIDLENGTH) {
					logger.error("本地客户端用户ID长度错误 func decFile_Client() check userID=0 or userID>32 err");
					SecException ex = new SecException("[2008] : func decFile_Client() check userID=0 or userID>32 err");
					throw ex;
				} else if (secNodeID == null) {
					logger.error( " 安全节点编号为空");
					SecException ex = new SecException("[2004] : secNodeID = NULL");
					throw ex;
				} else if (secNodeID.length() != GlobalVar.NODEIDLENGTH) {
					logger.error( " 安全节点编号为空");
					SecException ex = new SecException("[2008] : secNodeID 长度不等于6");
					throw ex;
				} else if (plainFile == null) {
					logger.error( " 需要加密的明文为空");
					SecException ex = new SecException("[2004] : plainFile = NULL");
					throw ex;
				} else if (cipherFile == null) {
					logger.error( " 需要解密的密文为空");
					SecException ex = new SecException("[2004] : cipherFile = NULL");
					throw ex;
				}
			}

			// As in encFile_Client, only an exception from the helper signals failure.
			LocalDecFile.SecApi_decFile_Client(secNodeID, userID, cipherFile, plainFile);
		} catch (Exception e) {
			logger.error( " decFile_Client 出错！" + e.getMessage());
			logger.error( " decFile_Client() Exception --->\n"+ SecException.ExceptionStackTrace2String(e));
			e.printStackTrace();
			SecException tmpe = new SecException("SecException.ExceptionStackTrace2String(e)");
			tmpe.initCause(e);
			throw tmpe;
		}
		logger.debug( "func decFile_Client() end");
	}

	/**
	 * 功能：安全服务客户端pin加密（渠道）
	 */
	public static byte[] pinEncryptC_Client(String userID, String nodeID, byte[] userPin, byte[] userPan) throws SecException {

		// Version byte -128 is shared by both PIN-block methods and differs from the 1 used by
		// pinEncrypt_Client.
		byte p2SdVersion = -128;
		byte[] cipherData = null;
		logger.debug( "func pinEncryptC_Client() begin");
		try {
			// The PIN must be 4 to 12 bytes inclusive and the PAN at least 12 bytes, with no upper
			// bound; nulls are tested before either .length is read. Example: a 6-byte PIN with a
			// 16-byte PAN passes, while a 3-byte PIN gives [2008], wrapped by the catch.
			if (userID == null || userID.length() == 0 || userID.length() > GlobalVar.USERIDLENGTH || nodeID == null || nodeID.length() != GlobalVar.NODEIDLENGTH || userPin == null || userPan == null || userPin.length < 4 || userPin.length > 12 || userPan.length < 12 ) {
				if (userID == null) {
					logger.error(" 本地客户端用户ID为空 func pinEncryptC_Client() check userID = NULL");
					SecException ex = new SecException("[2004] : func pinEncryptC_Client() check userID = NULL");
					throw ex;
				} else if (userID.length() == 0 || userID.length() > GlobalVar.USERIDLENGTH) {
					logger.error( " 本地客户端用户ID长度错误 func pinEncryptC_Client() check userID=0 or userID>32");
					SecException ex = new SecException("[2008] : func pinEncryptC_Client() check userID=0 or userID>32");
					throw ex;
				} else if (nodeID == null) {
					logger.error( " 安全节点编号为空");
					SecException ex = new SecException("[2004] : secNodeID = NULL");
					throw ex;
				} else if (nodeID.length() != GlobalVar.NODEIDLENGTH) {
					logger.error( " 安全节点编号为空");
					SecException ex = new SecException("[2008] : secNodeID 长度不等于6");
					throw ex;
				} else if (userPin == null) {
					logger.error( " 用户密码为空！");
					SecException ex = new SecException("[2004] : userPin = NULL");
					throw ex;
				} else if (userPin.length < 4 || userPin.length > 12) {
					logger.error( " 用户密码长度<4 或>12！");
					SecException ex = new SecException("[2008] : userPin <4 or >12错误！");
					throw ex;
				} else if (userPan == null) {
					logger.error( " 用户名为空");
					SecException ex = new SecException("[2004] : userPan = NULL");
					throw ex;
				} else if (userPan.length < 12) {
					logger.error("用户名长度<12");
					SecException ex = new SecException("[2008] : userPan 长度<12");
					throw ex;
				}

			}
			byte[] pinBlock ;
			// The block is built with the PAN first and the PIN second; only this block, salted,
			// is encrypted, not the raw PIN.
			pinBlock = PinBlock.getpinblock_channel(userPan, userPin);
			if (pinBlock == null) {
				logger.error( " 调用 getpinblock_channel 中输出数据为空！");
				throw new SecException("调用 getpinblock_channel 中输出数据为空");
			}
			// The block is salted with the userID bytes in the same way as the other PIN and
			// package calls.
			byte[] saltPlain = GlobalFuc.GenSaltValue(pinBlock,userID.getBytes());

			// The key tag is PIN_TAG, the same as the other PIN calls, so the block is encrypted
			// under the PIN key.
			cipherData = SymEncrypt.Local_Base64_SymEncrypt(nodeID, userID, p2SdVersion, GlobalVar.KS_KT_USERWORK, GlobalVar.PIN_TAG, saltPlain);

			// A null ciphertext becomes an exception, wrapped below.
			if (cipherData == null) {
				logger.error( " 调用 Local_Base64_SymEncrypt失败，返回数据为空！");
				throw new SecException(" Local_Base64_SymEncrypt失败");
			}
			
		} catch (Exception e) {
			logger.error( " pinEncryptC_Client 出错！" + e.getMessage());
			logger.error( " pinEncryptC_Client() Exception --->\n"+ SecException.ExceptionStackTrace2String(e));
			e.printStackTrace();
			SecException tmpe = new SecException("SecException.ExceptionStackTrace2String(e)");
			tmpe.initCause(e);
			throw tmpe;
		}

		logger.debug( "func pinEncryptC_Client() end");
		return cipherData;
	}

	/**
	 * 功能：安全服务客户端pin加密
	 */
	public static byte[] pinEncryptP_Client(String userID, String nodeID, byte[] pinData, byte[] panData) throws SecException {

		// Same version byte as pinEncryptC_Client.
		byte p2SdVersion = -128;
		byte[] cipherData = null;
		logger.debug( "func pinEncryptP_Client() begin");
		try {
			// Same bounds as pinEncryptC_Client: PIN of 4 to 12 bytes and PAN of at least 12
			// bytes.
			if (userID == null || userID.length() == 0 || userID.length() > GlobalVar.USERIDLENGTH || nodeID == null || nodeID.length() != GlobalVar.NODEIDLENGTH ||
				 pinData == null || panData == null || pinData.length < 4 || pinData.length > 12 || panData.length < 12 ) {
				if (userID == null) {
					logger.error( " 本地客户端用户ID为空");
					SecException ex = new SecException("[2004] : func pinEncryptP_Client() check userID = NULL err");
					throw ex;
				} else if (userID.length() == 0 || userID.length() > GlobalVar.USERIDLENGTH) {
					logger.error( " 本地客户端用户ID长度错误");
					SecException ex = new SecException("[2008] : func pinEncryptP_Client() check userID=0 or userID>32");
					throw ex;
				} else if (nodeID == null) {
					logger.error( " 安全节点编号为空");
					SecException ex = new SecException("[2004] : secNodeID = NULL");
					throw ex;
				} else if (nodeID.length() != GlobalVar.NODEIDLENGTH) {
					logger.error( " 安全节点编号为空");
					SecException ex = new SecException("[2008] : secNodeID 长度不等于6");
					throw ex;
				} else if (pinData == null) {
					logger.error( " 用户密码为空！");
					SecException ex = new SecException("[2004] : pinData = NULL");
					throw ex;
				} else if (pinData.length < 4 || pinData.length > 12) {
					logger.error( " 用户密码长度<4 或>12！");
					SecException ex = new SecException("[2008] : pinData <4 or >12错误！");
					throw ex;
				} else if (panData == null) {
					logger.error( " 用户名为空");
					SecException ex = new SecException("[2004] : panData = NULL");
					throw ex;
				} else if (panData.length < 12) {
					logger.error("用户名长度<12");
					SecException ex = new SecException("[2008] : panData 长度<12");
					throw ex;
				}

			}
			byte[] pinBlock ;
			// pin2block takes the PIN first, with explicit lengths, the reverse of
			// getpinblock_channel's argument order; both lengths are the full array lengths. After
			// this the path matches pinEncryptC_Client.
			pinBlock = PinBlock.pin2block(pinData, pinData.length, panData, panData.length);
			if (pinBlock == null) {
				logger.error("func 调用 getpinblock_channel 中输出数据为空！");
				throw new SecException("getpinblock_channel  中输出数据为空");
			}
			byte[] saltPlain = GlobalFuc.GenSaltValue(pinBlock,userID.getBytes());

			// Encrypted under PIN_TAG with version -128, as in pinEncryptC_Client.
			cipherData = SymEncrypt.Local_Base64_SymEncrypt(nodeID, userID, p2SdVersion, GlobalVar.KS_KT_USERWORK, GlobalVar.PIN_TAG, saltPlain);

			if (cipherData == null) {
				logger.error("func 调用 Local_Base64_SymEncrypt失败，返回数据为空！");
				throw new SecException("Local_Base64_SymEncrypt  中输出数据为空");
			}
			
		} catch (Exception e) {
			logger.error("func pinEncryptP_Client 出错！" + e.getMessage());
			logger.error( "func pinEncryptP_Client() Exception --->\n"+ SecException.ExceptionStackTrace2String(e));
			e.printStackTrace();
			SecException tmpe = new SecException("SecException.ExceptionStackTrace2String(e)");
			tmpe.initCause(e);
			throw tmpe;
		}

		logger.debug( "func pinEncryptP_Client() end");
		return cipherData;
	}


	/**
	 * 功能：文件mac生成
	 */
	public static byte[] fileMac_Client(String userID, String secNodeID, String inFile) throws SecException {

		byte[] macData = null;
		logger.debug( "func fileMac_Client() begin");
		try {
			// inFile is only checked for null; no version byte or key tag is involved for file
			// MACs.
			if (userID == null || secNodeID == null || inFile == null || userID.length() == 0 || userID.length() > GlobalVar.USERIDLENGTH || secNodeID.length() != GlobalVar.NODEIDLENGTH) {
				if (userID == null) {
					logger.error( " 本地客户端用户ID为空");
					SecException ex = new SecException("[2004] : func fileMac_Client() check userID = NULL err");
					throw ex;
				} else if (userID.length() == 0 || userID.length() > GlobalVar.USERIDLENGTH) {
					logger.error( " 本地客户端用户ID长度错误 func fileMac_Client() check userID=0 or userID>32 err");
					SecException ex = new SecException("[2008] : func fileMac_Client() check userID=0 or userID>32 err");
					throw ex;
				} else if (secNodeID == null) {
					logger.error( " 安全节点编号为空");
					SecException ex = new SecException("[2004] : secNodeID = NULL");
					throw ex;
				} else if (secNodeID.length() != GlobalVar.NODEIDLENGTH) {
					logger.error( " 安全节点编号为空");
					SecException ex = new SecException("[2008] : secNodeID 长度不等于6");
					throw ex;
				} else if (inFile == null) {
					logger.error( " 需要加密的明文为空");
					SecException ex = new SecException("[2004] : inFile = NULL");
					throw ex;
				}
			}

			// SymMac takes the node ID, the userID and the file path; a null result means the MAC
			// could not be produced.
			macData = LocalFileMac.SymMac(secNodeID, userID, inFile);
			if (macData == null) {
				logger.error( " 调用SymMac()生成Mac值 错误！");
				throw new SecException("调用SymMac()生成Mac值 错误");
			}

		} catch (Exception e) {
			logger.error( " fileMac_Client 出错！" + e.getMessage());
			logger.error( " fileMac_Client() Exception --->\n"+ SecException.ExceptionStackTrace2String(e));
			e.printStackTrace();
			SecException tmpe = new SecException("SecException.ExceptionStackTrace2String(e)");
			tmpe.initCause(e);
			throw tmpe;
		}

		logger.debug( "func fileMac_Client() end");
		return macData;
	}

	/**
	 * 功能：文件mac验证
	 */
	public static void fileMacVefiry_Client(String userID, String secNodeID, String inFile, byte[] mac) throws SecException {

		logger.debug( "func fileMacVefiry_Client() begin");
		try {
			// The expected MAC must be non-empty; an empty array is rejected before the file is
			// read.
			if (userID == null || secNodeID == null || inFile == null || mac == null || mac.length == 0 || userID.length() == 0 || userID.length() > GlobalVar.USERIDLENGTH || secNodeID.length() != GlobalVar.NODEIDLENGTH) {
				if (userID == null) {
					logger.error( " 本地客户端用户ID为空  func fileMacVefiry_Client() check userID = NULL err");
					SecException ex = new SecException("[2004] : func fileMacVefiry_Client() check userID = NULL err");
					throw ex;
				} else if (userID.length() == 0 || userID.length() > GlobalVar.USERIDLENGTH) {
					logger.error( " 本地客户端用户ID长度错误  func fileMacVefiry_Client() check userID=0 or userID>32");
					SecException ex = new SecException("[2008] : func fileMacVefiry_Client() check userID=0 or userID>32");
					throw ex;
				} else if (secNodeID == null) {
					logger.error( " 安全节点编号为空");
					SecException ex = new SecException("[2004] : secNodeID = NULL");
					throw ex;
				} else if (secNodeID.length() != GlobalVar.NODEIDLENGTH) {
					logger.error( " 安全节点编号为空");
					SecException ex = new SecException("[2008] : secNodeID 长度不等于6");
					throw ex;
				} else if (inFile == null) {
					logger.error( " 需要加密的明文为空");
					SecException ex = new SecException("[2004] : inFile = NULL");
					throw ex;
				} else if (mac == null || mac.length == 0) {
					logger.error( " 中输入文件名称错误！");
					SecException ex = new SecException("[2004] : inFile = NULL");
					throw ex;
				}
			}

			// A false result means the file's MAC did not match or could not be checked; it is
			// thrown and wrapped, and a normal return means success.
			boolean isOk = LocalFileMac.VerifyMac(secNodeID, userID, inFile, mac);
			if (!isOk) {
				logger.error( " fileMacVefiry_Client 验证失败！");
				throw new SecException("fileMacVefiry_Client 验证失败");
			}
		} catch (Exception e) {
			logger.error( "func fileMacVefiry_Client 出错！" + e.getMessage());
			logger.error( "func fileMacVefiry_Client() Exception --->\n"+ SecException.ExceptionStackTrace2String(e));
			e.printStackTrace();
			SecException tmpe = new SecException("SecException.ExceptionStackTrace2String(e)");
			tmpe.initCause(e);
			throw tmpe;

		}

		logger.debug( "func fileMacVefiry_Client() end");
	}

}
