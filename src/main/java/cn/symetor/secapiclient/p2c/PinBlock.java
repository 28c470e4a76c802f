/*
 * Builds PIN blocks. pin2block packs an ASCII-digit PIN behind a length byte, padding with F
 * nibbles, then XORs it with up to 12 PAN digits that precede the PAN's last digit, right-aligned.
 * getpinblock_channel hashes the PAN with blockHash using SHA-256, then pin2block_channel XORs
 * that 32-byte hash with a length-prefixed, 0xFF-filled copy of the password. blockHash returns a
 * plain digest, except that for MD5 it digests the two halves of the input separately.
 */
package cn.symetor.secapiclient.p2c;

import cn.symetor.secapiclient.SecAPI;
import cn.symetor.secapiclient.SecException;
import cn.symetor.secapiclient.adv.GlobalVar;

import org.apache.log4j.Logger;

public class PinBlock {
	private static final Logger logger = Logger.getLogger(SymEncrypt.class);

	/**
	 * 由pin码和主账号组成1个8字节的PIN分组
	 * 
	 * @return byte []
	 */
	public static byte[] pin2block(byte pin[], int pin_len, byte pan[],
			int pan_len) {
		int i = 0, j = 0;
		int k = 0;
		byte final_pin_block[] = new byte[8];
		byte xor_pin[] = new byte[8];
		byte xor_pan[] = new byte[8];
		byte tmp_pan[] = new byte[12];

		// 进行错误判定
		if ((pin == null) || (pin.length == 0) || (pin_len == 0)
				|| (pan == null) || (pan.length == 0) || (pan_len == 0)
				|| (pin_len < 4) || (pin_len > 12)) {
			logger.error("func pin2block() check param err");
			return null;
		}
		// 初始化xor_pin[]
		for(i=0;i<8;i++){
			xor_pin[i]=(byte)0xFF;
		}
		// Byte 0 holds the PIN length, and the other bytes start at 0xFF so unused nibbles stay F.
		xor_pin[0] = (byte) pin_len;
		// 初始化xor_pan[]
		for(i=0;i<8;i++){
			xor_pan[i]=(byte) 0;
		}
		//将pin填入到xor_pin[]
		for (i = 0, j = 1; i < pin_len; i++) {
			if ((i + 1) == pin_len) {
				/* 剩余奇数个pin */
				xor_pin[j] = (byte) (((pin[i] - 48) << 4) | 0xf);
			} else {
				xor_pin[j] = (byte) (((pin[i] - 48) << 4) | (pin[i + 1] - 48));
				i++;
			}
			j++;
		}
		// 取pan最后的12个(除末尾的 校验位之外),不足12位，在高位补0
		k = (pan_len - 1) > 12 ? 12 : (pan_len - 1);
		for (i = 0; i < k; i++) {
			tmp_pan[i] = pan[(pan_len - k - 1 + i)];
		}
		// 将tmp_pan[]填入到xor_pan[]中
		for (i = k, j = 7; i > 0; i--) {
			if (i == 1) {
				xor_pan[j] = (byte) (tmp_pan[i - 1] - 48);
			} else {
				xor_pan[j] = (byte) (((tmp_pan[i - 2] - 48) << 4) | (tmp_pan[i - 1] - 48));
				i--;
			}
			j--;
		}

		// 将xor_pin[]和xor_pan[]进行异或运算为final_pin_block[]
		for (i = 0; i < 8; i++) {
			final_pin_block[i] = (byte) (xor_pin[i] ^ xor_pan[i]);
		}
		return final_pin_block;
	}

	/**
	 * 
	 * @param idhash  证件号码hash值
	 * @param userpwd  密码
	 * @return  byte[32]
	 */
	public static byte[] pin2block_channel(byte idhash[], byte[] userpwd) {
		// Byte 0 holds the password length and the password bytes are copied raw. The password
		// must be at most 31 bytes, and idhash at least 32, or indexing throws.
		int pwd_len = userpwd.length;
		int i = 0;
		byte pintmp[] = new byte[32];
		byte pinblock[] = new byte[32];
		// 初始化
		for (i = 0; i < 32; i++) {
			pintmp[i] = (byte) 0xFF;
			pinblock[i] = 0;
		}
		// 填入密码长度和密码
		pintmp[0] = (byte) pwd_len;
		for (i = 0; i < pwd_len; i++) {
			pintmp[i + 1] = userpwd[i];
		}

		// pintmp和idhash异或
		for (i = 0; i < 32; i++) {
			pinblock[i] = (byte) (idhash[i] ^ pintmp[i]);
		}

		return pinblock;
	}

	/**
	 * For a non-MD5 algorithm the digest replaces the 128-byte buffer outright. For MD5 the first
	 * half gets floor(len/2) bytes (a 7-byte input splits 3 and 4), and the result is the 128-byte
	 * buffer with 16 bytes of each digest in bytes 0 to 31 and zeros after.
	 */
	public static byte [] blockHash( int Alg, byte [] pInData) throws Exception
	{
	    byte [] hashbuf = new byte [128];
	    try{
		if(Alg != GlobalVar.HASH_MD5)
		{
		    hashbuf = SecAPI.digest(Alg, pInData);
		}
		else
		{
		    // 数据分成两半分别计算摘要，各取前16字节拼接
		    byte [] hashbuf1 = null;
		    byte [] hashbuf2 = null;
		    int firstLen = pInData.length/2;
		    byte [] inData1 = new byte[firstLen];
		    int secondLen = pInData.length -firstLen;
		    byte [] inData2 = new byte[secondLen];
		    
		    System.arraycopy(pInData,0,inData1,0,firstLen);
		    System.arraycopy(pInData,firstLen,inData2,0,secondLen);
		    hashbuf1 = SecAPI.digest(Alg, inData1);
		    hashbuf2 = SecAPI.digest(Alg, inData2);
		    
		    System.arraycopy(hashbuf1,0,hashbuf,0,16);
		    System.arraycopy(hashbuf2,0,hashbuf,16,16);
		}
	    }catch (Exception e) {
		logger.error("-----------> blockHash() error!"+e.getMessage());
		throw e;
	    }			
	    return hashbuf;
	}
	
	/**
	 * 通道使用：获取32字节密码块(首字节是口令长度)
	 */
	public static byte [] getpinblock_channel( byte [] userPan, byte [] userPin) throws SecException, Exception{
	    byte[] pinBlock = null;
	    byte[] panHash = null;
	    try {
		// SHA-256 yields 32 bytes, which is exactly what pin2block_channel XORs against.
		panHash = blockHash(GlobalVar.HASH_SHA256, userPan);
		if(panHash == null){
		    logger.error("---------->blockHash() 错误！");
		    throw new SecException("blockHash() 错误");
		}
		pinBlock = pin2block_channel(panHash, userPin);
		if(pinBlock==null){
		    logger.error("---------->pin2block_channel()错误！");
		    throw new SecException("pin2block_channel()错误");
		}
	    }  catch (Exception e) {
		logger.error("-----------> blockHash() error!"+e.getMessage());
		throw e;
	    }		    		
		return pinBlock;
	}
}
