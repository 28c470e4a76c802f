/*
 * Checked exception that BaseCrypto raises; the two-argument form keeps the underlying JCA
 * exception as its cause.
 */
package cn.symetor.basecrypto;

/**
 * 基础密码模块异常
 */
public class BaseCryptoException extends Exception {

	private static final long serialVersionUID = 1L;

	public BaseCryptoException(String message) {
		super(message);
	}

	public BaseCryptoException(String message, Throwable cause) {
		super(message, cause);
	}
}
