/*
 * Byte helpers: uppercase hex at two characters per byte, array equality, and a hex dump to
 * standard output at 16 bytes per line.
 */
package cn.symetor.secontext.util;

import java.util.Arrays;

/**
 * 工具类
 */
public class Tools {
	private static final Tools tools = new Tools();
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public static Tools get() {
		return tools;
	}

	/**
	 * 比较两个字节数组，type 为 1 时两者长度与内容都须一致
	 */
	public static boolean compareBytes(byte[] src, byte[] dst, int type) {
		// Equal only when length and content match, or when both arrays are null.
		return Arrays.equals(src, dst);
	}

	/**
	 * 二进制转十六进制字符串
	 */
	public String binaryToBCD(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// For 0xA5, b >> 4 is sign-extended and the mask leaves 0x0A, giving A; the low nibble
			// 5 then gives A5.
			sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * 按每行 16 字节打印字节数组
	 */
	public static void lookbyte(byte[] data) {
		for (int i = 0; i < data.length; i += 16) {
			// 20 bytes print as one line of 32 hex characters, then one of 8.
			System.out.println(get().binaryToBCD(Arrays.copyOfRange(data, i, Math.min(i + 16, data.length))));
		}
	}
}
