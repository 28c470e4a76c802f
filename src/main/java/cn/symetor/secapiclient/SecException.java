package cn.symetor.secapiclient;

import cn.symetor.secapiclient.globalFuc.CodeMessage;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * 安全交易接口异常
 * <p>
 * SecException 继承{@link Exception}， 为jsm安全接口模块异常
 * 
 * @see cn.symetor.secapiclient.globalFuc.CodeMessage
 */
public class SecException extends Exception {

	/**
	 * getCode() returns this value, and it stays null when the exception is built from a Throwable
	 * alone.
	 */
	private static final long serialVersionUID = 1L;
	private String code;
	
	/**
	 * 获取exception错误码
	 */
	public String getCode() {
		return code;
	}
	/**
	 * 传递exception 对象
	 * @param e
	 * @throws SecException
	 */
	public SecException(Throwable e) throws SecException {
		super(CodeMessage.format2(e), e);
	}
	/**
	 * 传递exception 错误码
	 * @param code exception错误码
	 */
	public SecException(String code) throws SecException {
		super(CodeMessage.format1(code));
		this.code = code;
	}
	/**
	 * 传递exception 错误码，并将代表参数的字符串作为参数格式化代表消息的字符串
	 * @param code exception错误码	
	 * @param args 错误的参数表
	 * @see CodeMessage#format(String code, Object[] args)
	 */
	public SecException(String code, Object[] args) throws SecException {
		super(CodeMessage.format(code ,args));
		this.code = code;
	}
	/**
	 * 传递exception 对象,及错误码，并将代表参数的字符串作为参数格式化代表消息的字符串
	 * @param e
	 * @param code exception错误码	
	 * @param args 错误的参数表
	 * @see CodeMessage#format(String pCode, Object[] pArgs)
	 */
	public SecException(Throwable e, String code, Object[] args) throws SecException {
		super(CodeMessage.format(code ,args),e);
		this.code = code;
	}
	
	/**
	 * 获取异常的堆栈信息
	 * @param ex exception异常
	 * @return 异常的堆栈字符串
	 */
	static String ExceptionStackTrace2String(Exception ex){
	    if(ex == null)
	        return "";
	    Writer w = new StringWriter();
	    PrintWriter p = new PrintWriter(w);
	    ex.printStackTrace(p);
	    String smsg = w.toString();
	    return smsg;
	}
	
	
}
