/*
 * Standard-alphabet Base64 over java.util.Base64; decode turns the IllegalArgumentException into a
 * null, so callers must check the result.
 */
package cn.symetor.secapiclient.globalFuc;

/**
 * 标准 Base64 编解码
 */
public class Base64 {

	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	/**
	 * 解码失败（不是 Base64 文本）时返回 null
	 */
	public static byte[] decode(byte[] data) {
		try {
			return java.util.Base64.getDecoder().decode(data);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
