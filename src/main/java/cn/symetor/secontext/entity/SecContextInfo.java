/*
 * Holds one security context and moves it to and from bytes. write puts the version byte first and
 * then each field at its fixed width, and read walks the same order and widths back. The two must
 * stay in step, because a width or order changed in only one of them shifts every later field.
 * Getters and setters share arrays with the caller without copying.
 */
package cn.symetor.secontext.entity;

import cn.symetor.secontext.constantcode.Constant;
import cn.symetor.secontext.util.KmcBufferOutputStream;

import java.io.IOException;
import java.util.Arrays;

/**
 * 安全上下文结构，定长 Constant.LEN_SECONTEXT 字节。文本字段写出时以 0x00 补足长度，读入时去掉补位；
 * 源节点签名和上下文 MAC 为定长二进制，原样读写。
 */
public class SecContextInfo {
	private byte verion;
	/**
	 * Fields start empty, not null, so calling write before any setter emits all-padding fields
	 * instead of failing.
	 */
	private byte[] errorNo = new byte[0];
	private byte[] userId = new byte[0];
	private byte[] sourIp = new byte[0];
	private byte[] sourSecNodeId = new byte[0];
	private byte[] sourSecNodeSign = new byte[0];
	private byte[] localSecNodeId = new byte[0];
	private byte[] destSecNodeId = new byte[0];
	private byte[] traceId = new byte[0];
	private byte[] secContextMac = new byte[0];

	public void write(KmcBufferOutputStream os) throws IOException {
		os.write(verion);
		writeField(os, errorNo, Constant.LEN_ERRORNO);
		writeField(os, userId, Constant.LEN_USERID);
		writeField(os, sourIp, Constant.LEN_SOURIP);
		writeField(os, sourSecNodeId, Constant.LEN_SECSOURNODEID);
		// The signature goes through the padding writer too, but read takes it back at full width,
		// so a short signature returns with zero bytes appended.
		writeField(os, sourSecNodeSign, Constant.LEN_SOURSECNODESIGN);
		writeField(os, localSecNodeId, Constant.LEN_SECNODEID);
		writeField(os, destSecNodeId, Constant.LEN_SECNODEID);
		writeField(os, traceId, Constant.LEN_TRACEID);
		writeField(os, secContextMac, Constant.LEN_SECTESTMAC);
	}

	public void read(byte[] bytes) throws IOException {
		// A null or wrongly sized buffer is refused before any field changes; the size must equal
		// one byte plus the widths write uses.
		if (bytes == null || bytes.length != Constant.LEN_SECONTEXT) {
			throw new IOException("安全上下文长度错误");
		}
		int offset = 0;
		// Reads byte 0 and leaves offset at 1 for the first field.
		verion = bytes[offset++];
		errorNo = readText(bytes, offset, Constant.LEN_ERRORNO);
		offset += Constant.LEN_ERRORNO;
		userId = readText(bytes, offset, Constant.LEN_USERID);
		offset += Constant.LEN_USERID;
		sourIp = readText(bytes, offset, Constant.LEN_SOURIP);
		offset += Constant.LEN_SOURIP;
		sourSecNodeId = readText(bytes, offset, Constant.LEN_SECSOURNODEID);
		offset += Constant.LEN_SECSOURNODEID;
		// Binary fields keep all their bytes, trailing zeros included, since zero is a valid value
		// there.
		sourSecNodeSign = Arrays.copyOfRange(bytes, offset, offset + Constant.LEN_SOURSECNODESIGN);
		offset += Constant.LEN_SOURSECNODESIGN;
		localSecNodeId = readText(bytes, offset, Constant.LEN_SECNODEID);
		offset += Constant.LEN_SECNODEID;
		destSecNodeId = readText(bytes, offset, Constant.LEN_SECNODEID);
		offset += Constant.LEN_SECNODEID;
		traceId = readText(bytes, offset, Constant.LEN_TRACEID);
		offset += Constant.LEN_TRACEID;
		secContextMac = Arrays.copyOfRange(bytes, offset, offset + Constant.LEN_SECTESTMAC);
	}

	private static void writeField(KmcBufferOutputStream os, byte[] field, int len) throws IOException {
		// An over-long field fails, but the fields before it are already in the stream, so the
		// buffer then holds a partial record.
		if (field.length > len) {
			throw new IOException("安全上下文字段超长：" + field.length + ">" + len);
		}
		os.write(field);
		os.write(new byte[len - field.length]);
	}

	/**
	 * Drops only trailing zero bytes. With width 4, AB followed by two zeros reads as AB, A 0 B 0
	 * reads as A 0 B, and an all-zero field reads as an empty array. A value that ends in a real
	 * 0x00 byte comes back shorter.
	 */
	private static byte[] readText(byte[] bytes, int offset, int len) {
		int end = offset + len;
		while (end > offset && bytes[end - 1] == 0) {
			end--;
		}
		return Arrays.copyOfRange(bytes, offset, end);
	}

	public byte getVerion() {
		return verion;
	}

	public void setVerion(byte verion) {
		this.verion = verion;
	}

	public byte[] getErrorNo() {
		return errorNo;
	}

	public void setErrorNo(byte[] errorNo) {
		this.errorNo = errorNo;
	}

	public byte[] getUserId() {
		return userId;
	}

	public void setUserId(byte[] userId) {
		this.userId = userId;
	}

	public byte[] getSourIp() {
		return sourIp;
	}

	public void setSourIp(byte[] sourIp) {
		this.sourIp = sourIp;
	}

	public byte[] getSourSecNodeId() {
		return sourSecNodeId;
	}

	public void setSourSecNodeId(byte[] sourSecNodeId) {
		this.sourSecNodeId = sourSecNodeId;
	}

	public byte[] getSourSecNodeSign() {
		return sourSecNodeSign;
	}

	public void setSourSecNodeSign(byte[] sourSecNodeSign) {
		this.sourSecNodeSign = sourSecNodeSign;
	}

	public byte[] getLocalSecNodeId() {
		return localSecNodeId;
	}

	public void setLocalSecNodeId(byte[] localSecNodeId) {
		this.localSecNodeId = localSecNodeId;
	}

	public byte[] getDestSecNodeId() {
		return destSecNodeId;
	}

	public void setDestSecNodeId(byte[] destSecNodeId) {
		this.destSecNodeId = destSecNodeId;
	}

	public byte[] getTraceId() {
		return traceId;
	}

	public void setTraceId(byte[] traceId) {
		this.traceId = traceId;
	}

	public byte[] getSecContextMac() {
		return secContextMac;
	}

	public void setSecContextMac(byte[] secContextMac) {
		this.secContextMac = secContextMac;
	}
}
