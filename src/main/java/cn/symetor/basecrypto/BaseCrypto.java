/*
 * Wraps the JCA, with the BouncyCastle provider, behind GlobalVar integer codes for unpadded ECB
 * or CBC ciphers, digests, HMAC and base64. Each operation runs init, then any number of updates,
 * then final. Init maps the code to a JCA name and returns the engine inside a context, and update
 * and final touch only that context. cryptoInit opens the instance, cryptoFinal closes it, and
 * each init checks that state through provider().
 */
package cn.symetor.basecrypto;

import cn.symetor.secapiclient.adv.ErrorCode;
import cn.symetor.secapiclient.adv.GlobalVar;

import com.ccb.crypto.HashCtx;
import com.ccb.crypto.MacCtx;
import com.ccb.crypto.SymCtx;

import java.security.MessageDigest;
import java.security.Security;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 基础密码模块：对称加解密、摘要、HMAC 及 base64。
 * <p>
 * Every context it hands out holds all of one operation's state, so one instance serves several
 * threads at once. The algorithms come from BouncyCastle, which has SM3, SM4 and IDEA.
 */
public class BaseCrypto {
	private static final Logger logger = Logger.getLogger(BaseCrypto.class);
	private static final String PROVIDER = BouncyCastleProvider.PROVIDER_NAME;

	/**
	 * Written by cryptoInit and cryptoFinal and read by provider() on any thread; volatile makes a
	 * change visible to other threads without a lock.
	 */
	private volatile boolean ready = false;

	/**
	 * 功能：初始化基础密码模块
	 */
	public void cryptoInit(String appName, String id, int mode) throws BaseCryptoException {
		logger.debug("cryptoInit() id: " + id + ", mode: " + mode);
		// The provider list is JVM-wide, so the class lock makes the check and the add one step
		// across all instances.
		synchronized (BaseCrypto.class) {
			if (Security.getProvider(PROVIDER) == null) {
				Security.addProvider(new BouncyCastleProvider());
			}
		}
		ready = true;
	}

	/**
	 * 功能：基础密码模块后处理
	 */
	public void cryptoFinal(String id) throws BaseCryptoException {
		logger.debug("cryptoFinal() id: " + id);
		// After this only new inits fail: the provider stays registered, and contexts made earlier
		// keep working because update and final never call provider().
		ready = false;
	}

	/**
	 * 功能：共享内存密钥初始化（本版本无共享内存密钥库）
	 */
	public void kmcInit() throws BaseCryptoException {
		throw new BaseCryptoException(ErrorCode.getStrErr(48));
	}

	public byte[] base64Encode(byte[] data) {
		return Base64.getEncoder().encode(data);
	}

	public byte[] base64Decode(byte[] data) {
		return Base64.getDecoder().decode(data);
	}

	public byte[] digest(int alg, byte[] inData) throws BaseCryptoException {
		HashCtx ctx = digsetInit(alg);
		digsetUpdate(ctx, inData);
		return digsetFinal(ctx);
	}

	public HashCtx digsetInit(int alg) throws BaseCryptoException {
		String name;
		switch (alg) {
		case GlobalVar.HASH_MD5: name = "MD5"; break;
		case GlobalVar.HASH_SHA1: name = "SHA-1"; break;
		case GlobalVar.HASH_SHA256: name = "SHA-256"; break;
		case GlobalVar.HASH_SHA384: name = "SHA-384"; break;
		case GlobalVar.HASH_SHA512: name = "SHA-512"; break;
		case GlobalVar.HASH_SM3: name = "SM3"; break;
		default: throw unsupported(alg);
		}
		try {
			return new HashCtx(MessageDigest.getInstance(name, provider()));
		} catch (BaseCryptoException e) {
			// Rethrown as is, so the not-initialized error from provider() keeps its own text
			// instead of being wrapped by the catch below.
			throw e;
		} catch (Exception e) {
			throw new BaseCryptoException("digsetInit() error: " + e.getMessage(), e);
		}
	}

	public void digsetUpdate(HashCtx ctx, byte[] inData) {
		ctx.digest.update(inData);
	}

	public byte[] digsetFinal(HashCtx ctx) {
		return ctx.digest.digest();
	}

	/**
	 * 功能：对称加解密初始化。alg 为 GlobalVar 中的对称算法（0x000110xx ECB，0x000111xx CBC），
	 * cryptFlag 为 GlobalVar.ENCRYPT 或 DECRYPT。数据不填充，由调用者按分组长度补齐，ECB 不使用 iv。
	 */
	public SymCtx symEncOrDecInit(int alg, int pad, byte[] key, byte[] iv, int cryptFlag) throws BaseCryptoException {
		String name;
		// The low byte picks the cipher and the bits above it pick the mode: 0x00011109 gives SM4
		// in CBC, and 0x00011004 gives AES in ECB. Where codes share a name, the key length
		// decides the variant.
		switch (alg & 0xFF) {
		case 0x01: name = "DES"; break;
		case 0x02:
		case 0x03: name = "DESede"; break;
		case 0x04:
		case 0x05:
		case 0x06: name = "AES"; break;
		case 0x07: name = "IDEA"; break;
		case 0x09: name = "SM4"; break;
		default: throw unsupported(alg);
		}
		boolean cbc = (alg & 0xFFFFFF00) == 0x00011100;
		if (!cbc && (alg & 0xFFFFFF00) != 0x00011000) {
			throw unsupported(alg);
		}
		try {
			Cipher cipher = Cipher.getInstance(name + (cbc ? "/CBC/NoPadding" : "/ECB/NoPadding"), provider());
			int mode = cryptFlag == GlobalVar.ENCRYPT ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
			if (cbc) {
				// Only the first block-size bytes of iv are read, 8 for DES, DESede and IDEA and
				// 16 for AES and SM4; a shorter iv fails here and is wrapped below.
				cipher.init(mode, new SecretKeySpec(key, name), new IvParameterSpec(iv, 0, cipher.getBlockSize()));
			} else {
				cipher.init(mode, new SecretKeySpec(key, name));
			}
			return new SymCtx(cipher);
		} catch (BaseCryptoException e) {
			throw e;
		} catch (Exception e) {
			throw new BaseCryptoException("symEncOrDecInit() error: " + e.getMessage(), e);
		}
	}

	public byte[] symEncOrDecUpdate(SymCtx ctx, byte[] inData) {
		byte[] out = ctx.cipher.update(inData);
		// Without padding, update returns null while no block is complete, for example 5 bytes
		// into DES; the empty array spares callers a null check.
		return out == null ? new byte[0] : out;
	}

	public byte[] symEncOrDecFinal(SymCtx ctx, byte[] inData) throws BaseCryptoException {
		try {
			// The bytes from all updates plus inData must make whole blocks, or the cipher throws
			// and the error is wrapped below.
			return ctx.cipher.doFinal(inData);
		} catch (Exception e) {
			throw new BaseCryptoException("symEncOrDecFinal() error: " + e.getMessage(), e);
		}
	}

	/**
	 * 功能：HMAC 初始化，alg 为 GlobalVar.HMAC_MD5 或 HMAC_SHA1，iv 不使用。
	 */
	public MacCtx macInit(int alg, byte[] key, byte[] iv) throws BaseCryptoException {
		String name;
		switch (alg) {
		case GlobalVar.HMAC_MD5: name = "HmacMD5"; break;
		case GlobalVar.HMAC_SHA1: name = "HmacSHA1"; break;
		default: throw unsupported(alg);
		}
		try {
			Mac mac = Mac.getInstance(name, provider());
			mac.init(new SecretKeySpec(key, name));
			return new MacCtx(mac);
		} catch (BaseCryptoException e) {
			throw e;
		} catch (Exception e) {
			throw new BaseCryptoException("macInit() error: " + e.getMessage(), e);
		}
	}

	public void macUpdate(MacCtx ctx, byte[] inData) {
		ctx.mac.update(inData);
	}

	public byte[] macFinal(MacCtx ctx) {
		return ctx.mac.doFinal();
	}

	private String provider() throws BaseCryptoException {
		if (!ready) {
			throw new BaseCryptoException(ErrorCode.getStrErr(49));
		}
		return PROVIDER;
	}

	/**
	 * Returns the exception rather than throwing it, so callers write throw unsupported(alg) and
	 * the compiler treats each switch default as leaving, which keeps name definitely assigned.
	 */
	private static BaseCryptoException unsupported(int alg) {
		logger.error("algorithm not supported: " + alg);
		return new BaseCryptoException(ErrorCode.getStrErr(11) + " alg: " + alg);
	}
}
