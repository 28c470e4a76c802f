/*
 * Decrypts a file whose ciphertext starts at offset 0 and which ends in a trailer, then checks the
 * file's MAC. Read backwards from the end, the trailer holds two version bytes, a 4-byte MAC
 * length, a 4-byte ciphertext length and then the MAC value. SecApi_decFile_Client reads the
 * version bytes and hands them to FileSymDecMac. FileSymDecMac fetches the user's decryption key
 * and MAC key, decrypts the ciphertext in chunks into the plain file, recomputes the MAC over that
 * plain file and compares it with the stored one. Each trailer reader opens, seeks and closes the
 * file by itself, so no stream is shared between calls.
 */
package cn.symetor.secapiclient.p2c;

import cn.symetor.secapiclient.SecException;
import cn.symetor.secapiclient.adv.GlobalVar;
import cn.symetor.secapiclient.adv.KeyStruct;
import cn.symetor.secapiclient.adv.SYM_CONTEX;
import cn.symetor.secapiclient.globalFuc.AlgChoice;
import cn.symetor.secapiclient.globalFuc.GetKey;
import cn.symetor.secapiclient.globalFuc.GlobalFuc;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;

import org.apache.log4j.Logger;

public class LocalDecFile {
	
	private static final Logger logger = Logger.getLogger(LocalDecFile.class);
	
	/**
	 * Returns the last two bytes of the file; SecApi_decFile_Client takes index 0 as the maker
	 * version and index 1 as the key version. A file shorter than two bytes gives a negative seek
	 * position, which RandomAccessFile rejects with an IOException.
	 */
	public static byte[] GetFileVersion(String CipherFile) throws Exception {
		byte[] Version = new byte[2];//文件版本
		long totallength = 0;
		RandomAccessFile stream = null;
		try {
		    try {
		        stream = new RandomAccessFile(CipherFile, "r");
		    } catch (FileNotFoundException e) {
		    	throw new FileNotFoundException("func GetFileVersion() [2022]: 打开文件错误");
		    }
		    totallength = stream.length();
		    // 从文件末尾减两个字节从流中读文件版本号
		    stream.seek(totallength - 2);
		    stream.read(Version);
		} catch (Exception e) {
		    logger.error("func GetFileVersion() error!" + e.getMessage());
		    throw e;
		} finally {
		    try {
		        if (stream != null) {
		            stream.close();
		        }
		    } catch (IOException e) {
		    	logger.error("func GetFileVersion() close file error!" + e.getMessage());
		        // An exception thrown from this finally block replaces any exception already
		        // propagating from the try block.
		        throw e;
		    }
		}
		
		return Version;
	}
	
	/**
	 * Reads macLen bytes of stored MAC, which sit just before the two length ints and the version
	 * bytes. Example: a 1000-byte file with a 32-byte MAC gives 1000 - 10 - 32 = 958, so bytes 958
	 * to 989 are read. macLen comes from GetDecFileMacLen, and a negative value fails when the
	 * array is created.
	 */
	public static byte[] GetDecFileMacValue(int macLen, String CipherFile) throws SecException, Exception {
	 byte[] MacValue = new byte[macLen];
	 long totallength = 0;
	 RandomAccessFile stream = null;
	 try {
	     try {
	         stream = new RandomAccessFile(CipherFile, "r");
	     } catch (FileNotFoundException e) {
	         throw new FileNotFoundException("[2022]: 打开文件错误");
	     }
	     totallength = stream.length();
	 // 文件长度减去版本号、MAC长度值、密文长度值及MAC值所占字节后得到MAC值的位置
	    stream.seek(totallength - 4 - 4 - 1 - 1 - macLen);
	    stream.read(MacValue);
	 } catch (Exception e) {
	     logger.error("func GetDecFileMacValue() error " + e.getMessage());
	     throw e;
	 } finally {
	     try {
	         if (stream != null) {
	             stream.close();
	         }
	     } catch (IOException e) {
	         logger.error("func GetDecFileMacValue() close file err.");
	         throw new SecException("[2022]: 关闭文件错误");
	     }
	 }
	 
	 return MacValue;
	 }
	
	/**
	 * 获取密文数据 MAC 长度
	 *
	 * @param CipherFile
	 *            文件名称
	 * @return the dec file mac len
	 * @throws SecException
	 *             the sec exception
	 * @throws Exception
	 *             the exception
	 */
	public static int GetDecFileMacLen(String CipherFile)
	 throws SecException, Exception {
	 long totallength = 0;
	 int macLen = 0;
	 RandomAccessFile stream = null;
	 try {
	     try {
	         stream = new RandomAccessFile(CipherFile,"r");
	     } catch (FileNotFoundException e) {
	         throw new FileNotFoundException("[2022]: 打开文件错误");
	     }
	     // readInt decodes four bytes in big-endian order, so for a 1000-byte file it reads bytes
	     // 994 to 997, just before the two version bytes.
	     totallength = stream.length();
	     // 文件长度减去版本号及MAC长度值所占字节后得到MAC长度值的位置
	     stream.seek(totallength - 4 - 1 - 1);
	     // 读取一个int数据
	     macLen = stream.readInt();
	 } catch (Exception e) {
	     logger.error(" GetDecFileMacLen() error!" + e.getMessage());
	     throw e;
	 } finally {
	     try {
	         if (stream != null) {
	             stream.close();
	         }
	     } catch (IOException e) {
	         logger.error("func GetDecFileMacLen() error!" + e.getMessage());
	         throw new SecException("[2022]: 关闭文件错误");
	     }
	 }
	 return macLen;
	 }

	
	/**
	 * 获取密文数据长度
	 *
	 * @param CipherFile
	 *            所要操作的文件名称
	 * @return the dec file cipher len
	 * @throws SecException
	 *             the sec exception
	 * @throws Exception
	 *             the exception
	 */
	public static int GetDecFileCipherLen(String CipherFile)
	 throws SecException, Exception {
		long totallength = 0;
		int cipherLen = 0;
		RandomAccessFile stream = null;
		try {
		 try {
		     stream = new RandomAccessFile(CipherFile, "r");
		 } catch (FileNotFoundException e) {
		     logger.error(" GetDecFileCipherLen() 打开文件错误 error!" + e.getMessage());
		     throw new FileNotFoundException("[2022]: 打开文件错误");
		 }
		 totallength = stream.length();// 获取加密文件的长度
		    // 文件长度减去制作者版本号和密钥版本号个字节、
		// 密文长度值和MAC长度值所在字节数后得到密文长度值的位置
		 stream.seek(totallength - 4 - 4 - 1 - 1);
		 // The same big-endian decoding applies here; for a 1000-byte file it covers bytes 990 to
		 // 993. FileSymDec treats the result as the number of ciphertext bytes counted from offset
		 // 0, so trailer bytes are never decrypted.
		 cipherLen = stream.readInt();
		} catch (Exception e) {
		 logger.error("func GetDecFileCipherLen() error!" + e.getMessage());
		 throw e;
		} finally {
		 try {
		     if (stream != null) {
		         stream.close();
		     }
		 } catch (IOException e) {
		     logger.error(" GetDecFileCipherLen()" + " 关闭文件错误 error!"
		             + e.getMessage());
		     throw new SecException("GetDecFileCipherLen [2022]: 关闭文件错误");
		 }
		}
		return cipherLen;
	}
	
	/**
	 * 文件对称解密函数
	 *
	 * @param key
	 *            密钥明文
	 * @param iv
	 *            初始化向量
	 * @param CipherFile
	 *            密文
	 * @param PlainFile
	 *            解密明文
	 * @param sdVersion the sd version--制作者版本
	 * @param keyVersion //密钥版本
	 * @param modeFlag
	 *            模式标志
	 * @param blockSize
	 *            填充块长度
	 * @param Alg
	 *            对称算法
	 * @return true, if file sym dec
	 * @throws Exception
	 *             解密异常
	 */
	public static boolean FileSymDec(byte[] key, String CipherFile,
	 String PlainFile, byte sdVersion, int keyVersion, int modeFlag,
	 int blockSize, byte[] iv, int Alg) throws Exception {
	 logger.debug("func FileSymDec() start");
	 // offset is where the next chunk starts in the cipher file, leftlength is the count of
	 // ciphertext bytes not yet read, and nextlength is the size of the current chunk.
	 long totallength = 0, nextlength = 0, leftlength = 0, offset = 0, length = 0;
	 // 按每次8K的大小计算共分为几次读文件及写文件
	 byte[] cipherData = null;
	 byte[] noPadData = null;
	 int noPadDataLen = 0;
	 // 密文总长度
	 totallength = GetDecFileCipherLen(CipherFile);
	 RandomAccessFile stream = null;// 创建一个密文输入流
	 RandomAccessFile streamout = null;// 创建一个原文输出流
	 try {
	     try {
	         stream = new RandomAccessFile(CipherFile, "r");
	     } catch (FileNotFoundException e) {
	         logger.error("func FileSymDec() [2022] : 密文文件打开失败！");
	         throw new SecException(e);
	     }
	     try {
	         streamout = new RandomAccessFile(PlainFile, "rw");
	         // Truncating first means an existing, longer plain file keeps no old bytes past the
	         // new content.
	         streamout.setLength(0);
	     } catch (FileNotFoundException e) {
	         logger.error("func FileSymDec() [2022] : 原文文件打开失败！");
	         throw new SecException(e);
	     }
	     // 每次处理8K
	     length = 8 * 1024;
	     // With a cipher length of zero or less, leftlength stays 0, the loop is skipped, and the
	     // plain file is left empty.
	     if (totallength > 0) {
	         leftlength = totallength;
	     }
	     // 从offset开始读放到inputbyte中
	     while (leftlength > 0) {
	         // Chunks are 8192 bytes except the last. For example, a 20000-byte ciphertext is read
	         // as 8192, 8192 and 3616 bytes, and only the 3616-byte chunk goes through padding
	         // removal.
	         if (leftlength > length) {
	             nextlength = length;
	             leftlength -= nextlength;
	         } else {
	             nextlength = leftlength;
	             leftlength = 0;
	         }
	         byte[] inputbyte = new byte[(int) nextlength];
	         stream.seek(offset);
	         stream.read(inputbyte);
	        // 分块解密并去除填充数据
	        cipherData = GlobalFuc.blockdec(key, modeFlag, inputbyte, Alg,
	                iv);
	         // The last blockSize ciphertext bytes of this chunk become the IV for the next chunk,
	         // so decryption carries on across chunk borders. This overwrites the caller's iv
	         // array in place, and arraycopy throws if iv is shorter than blockSize.
	         System.arraycopy(inputbyte, inputbyte.length - blockSize, iv,
	                 0, blockSize);// //作为下一轮的初始向量
	         if (leftlength == 0) {
	             // The last decrypted byte, read unsigned through & 0xFF, gives the pad length,
	             // which must be 1 to blockSize. Example: with blockSize 16, a decrypted chunk of
	             // 3616 bytes ending in 0x04 passes the check, and its first 3612 bytes are
	             // written.
	             if ((cipherData[cipherData.length - 1] & 0xFF) > blockSize || cipherData[cipherData.length - 1] == 0) {
	                 logger.error("func FileSymDec() 解pad失败！");
	                 throw new Exception("func FileSymDec() 解pad失败");
	             }
	             noPadDataLen = cipherData.length
	                     - cipherData[cipherData.length - 1];
	             noPadData = new byte[noPadDataLen];
	             for (int i = 0; i < noPadDataLen; i++) {
	                 noPadData[i] = cipherData[i];
	             }
	             streamout.write(noPadData);
	         } else {
	             streamout.write(cipherData);
	         }
	         // offset moves past the bytes just consumed, so the next seek lands on the start of
	         // the next chunk.
	         offset += nextlength;
	     }
	 } catch (Exception e) {
	     logger.error("func FileSymDec() exception : " + e.getMessage());
	     throw e;
	 } finally {
	     if (stream != null) {
	         try {
	             stream.close();
	         } catch (IOException e) {
	             logger.error("func FileSymDec() [2022] : 密文文件关闭失败！");
	             throw new SecException(e);
	         }
	     }
	     if (streamout != null) {
	         try {
	             streamout.close();
	         } catch (IOException e) {
	             logger.error("func FileSymDec() [2022] : 原文文件关闭失败！");
	             throw e;
	         }
	     }
	 }
	 logger.debug("func FileSymDec() end");
	 // Reaching this line means every chunk was written; any failure above throws instead of
	 // returning false.
	 return true;
	}
	
	/**
	 * Decrypts cipherFile into plainFile with the user's package key, then recomputes the MAC of
	 * plainFile with the user's MAC key. It compares that value with the MAC stored in
	 * cipherFile's trailer and throws SecException on a mismatch. Verification has to follow
	 * decryption because the MAC is computed over the plaintext file.
	 */
	public static void FileSymDecMac(String secNode, String userId, String cipherFile,
	 String plainFile, byte sdVersion, byte keyVersion)
	 throws SecException, Exception {
	 byte[] macData = null;
	 byte[] oldMacData = null;
	 int oldMacDataLen = 0;
	 SYM_CONTEX symKey = null;
	 SYM_CONTEX macKey = null;
	 KeyStruct Galg = null;
	 KeyStruct Malg = null;
	 logger.debug("func FileSymDecMac() start");
	 try {
		 // 调用GetKey.GetOneUserWk获取加密密钥
	     symKey = GetKey.GetOneUserWk(secNode, userId, GlobalVar.PKG_TAG, sdVersion);
	     // A null key ends the call before any output file is opened.
	     if (symKey == null) {
	         logger.error("func FileSymDecMac call GetKey.GetOneUserWk() err");
	         throw new SecException(
	                 "func FileSymDecMac call GetKey.GetOneUserWk() err");
	     }
	     // 提取解密用密钥
	     byte[] workKeyPKG = symKey.SymKey.pbKeyBuffer;// 对称密钥的密钥明文
	     // 提取密钥此时的算法类型
	     int GAlg = symKey.symKeyAlg;
	     // 获取GBCS标准类型的算法KeyStruct
	     Galg = AlgChoice.AlgChoiceH2D(GlobalVar.PKG_TAG, GAlg);
	     // From here on GAlg holds the algorithm code taken from the KeyStruct, and that code is
	     // what FileSymDec passes to the block decryption.
	     GAlg = Galg.nAlg;
	     // 准备解密operationPackage赋值参数
	     byte[] KeyPkg = new byte[Galg.keyLen];
	     // The key is the first keyLen bytes of the key buffer, and the IV is the last IvLen bytes
	     // of its first 32. For example, keyLen 16 and IvLen 16 use bytes 0 to 15 and 16 to 31.
	     // arraycopy throws if the buffer is shorter than 32 bytes or than keyLen.
	     System.arraycopy(workKeyPKG, 0, KeyPkg, 0, Galg.keyLen);
	     // 从32字节密钥缓冲区末尾截取初始向量
	     byte[] IvPkg = new byte[Galg.IvLen];
	     System.arraycopy(workKeyPKG, 32
	             - Galg.IvLen, IvPkg, 0, Galg.IvLen);
	     boolean isOk = FileSymDec(KeyPkg, cipherFile, plainFile, sdVersion, 0,
	             Galg.modeflag, Galg.blockSize, IvPkg,
	             GAlg);
	     if (!isOk) {
	         logger.error("func FileSymDecMac() call FileSymDec() err");
	         throw new SecException("func FileSymDecMac() call FileSymDec() err");
	     }
	     // 调用GetKey.GetOneUserWk来获取签名密钥
	     macKey = GetKey.GetOneUserWk(secNode, userId, GlobalVar.MAC_TAG, sdVersion);
	     // By this point plainFile already holds the decrypted data; a missing MAC key throws but
	     // leaves that file in place.
	     if (macKey == null) {
	         logger.error("func FileSymDecMac() call GetKey.GetOneUserWk() err ");
	         throw new SecException(
	                 "func FileSymDecMac call GetOneUserWk() err ");
	     }
	     // 提取签名用密钥
	     byte[] workKeyMAC = macKey.SymKey.pbKeyBuffer;// 对称密钥的密钥明文
	     // 提取密钥此时的算法类型
	     int MAlg = macKey.symKeyAlg;
	     // 获取GBCS标准类型的算法KeyStruct
	     Malg = AlgChoice.AlgChoiceH2D(GlobalVar.MAC_TAG, MAlg);
	     MAlg = Malg.nAlg;
	     // 判断消息验证码的模式
	     boolean hMacFlag = AlgChoice.JudgeHMacFlag(MAlg);
	     byte[] KeyMac = new byte[Malg.keyLen];
	     // The MAC key buffer is sliced the same way as the package key, using the MAC algorithm's
	     // key and IV lengths.
	     System.arraycopy(workKeyMAC, 0, KeyMac, 0, Malg.keyLen);
	     // 从32字节密钥缓冲区末尾截取初始向量
	     byte[] IvMac = new byte[Malg.IvLen];
	     System.arraycopy(workKeyMAC, 32
	             - Malg.IvLen, IvMac, 0, Malg.IvLen);
	     // 此处传原文文件做校验
	     macData = LocalEncFile.FileSymMac(KeyMac, plainFile, sdVersion, 0,
	             Malg.modeflag, Malg.blockSize, IvMac,
	             MAlg, hMacFlag);
	     if (macData == null) {
	         logger
	                 .error("func FileSymDecMac() call LocalEncFile.FileSymMac() result is null ");
	         throw new SecException(
	                 "func FileSymDecMac() call LocalEncFile.FileSymMac() result is null ");
	     }
	     
	     // MAC验证
	     oldMacDataLen = GetDecFileMacLen(cipherFile);
	     // A stored MAC length of zero or less is rejected before it is used to size the array
	     // read from the trailer.
	     if (oldMacDataLen <= 0) {
	         logger
	                 .error("func FileSymDecMac() call "
	                         + " LocalDecFile.GetDecFileMacLen() oldMacDataLen<=0 ");
	         throw new SecException(
	                 "func FileSymDecMac() call "
	                         + " LocalDecFile.GetDecFileMacLen() oldMacDataLen<=0 "
	                         + " ");
	     }
	     oldMacData = GetDecFileMacValue(oldMacDataLen, cipherFile);
	     if (oldMacData == null) {
	         logger
	                 .error("func FileSymDecMac() call "
	                         + " LocalDecFile.GetDecFileMacValue() result is null");
	         throw new SecException(
	                 "func FileSymDecMac() call "
	                         + " LocalDecFile.GetDecFileMacValue() result is null");
	     }
	     // 比较完整MAC值
	     if (oldMacData.length != macData.length
	             || !MessageDigest.isEqual(macData, oldMacData)) {
	         logger.error("func FileSymDecMac() [2013]: Mac校验失败！");
	         SecException ex = new SecException("[2013]: Mac校验失败！");
	         throw ex;
	     }
	 } catch (Exception e) {
	     // Every failure, including the MAC mismatch above, is logged and rethrown unchanged.
	     logger.error(" FileSymDecMac() error!" + e.getMessage());
	     throw e;
	 }
	 logger.debug("func FileSymDecMac() end ");
	}
	


	/**
	 * Reads the two trailing version bytes, then decrypts and verifies the file. sdVersion selects
	 * both the package key and the MAC key in FileSymDecMac.
	 */
	public static void SecApi_decFile_Client(String secNode,String userId, String cipherFile, String plainFile)
			throws Exception {
        byte sdVersion = 0;//# 制作者版本
        byte keyVersion = 0;//# 密钥版本
        byte[] tmpVersion = new byte[2];

		try {
		    // 读取文件当前版本号
		    tmpVersion = GetFileVersion(cipherFile);
		    sdVersion= tmpVersion[0];
		    keyVersion =tmpVersion[1];
		    FileSymDecMac(secNode,userId,cipherFile, plainFile,sdVersion, keyVersion);
		   } catch (Exception e) {
		      logger.error("func SecApi_decFile_Client() error!" + e.getMessage());
		      throw e;
		    }
	}
	

}
