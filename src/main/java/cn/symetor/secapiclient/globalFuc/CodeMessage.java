/*
 * Builds SecException text: codes pass through unchanged, a throwable becomes its toString with
 * null staying null, and MessageFormat fills a pattern's numbered slots.
 */
package cn.symetor.secapiclient.globalFuc;

import java.text.MessageFormat;

/**
 * SecException 的消息格式化
 */
public class CodeMessage {

	public static String format1(String code) {
		return code;
	}

	public static String format2(Throwable e) {
		return e == null ? null : e.toString();
	}

	public static String format(String code, Object[] args) {
		return MessageFormat.format(code, args);
	}
}
