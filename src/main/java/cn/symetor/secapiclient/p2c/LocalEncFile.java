/*
 * Encrypts a plaintext file chunk by chunk into a ciphertext file, computes a MAC over the same
 * plaintext, and appends a tail holding the MAC, the lengths and the key version bytes.
 * SecApi_encFile_Client hands off to FileSymEncMac. That method fetches the user's current
 * encryption and MAC work keys and splits each key buffer into a key and an IV. It then calls
 * FileSymEnc, FileSymMac and WriteEncFileUserTail in that order; the tail must come last because
 * it is appended after the ciphertext. FileSymEnc and FileSymMac both walk the file in 8192-byte
 * chunks, pad only the final chunk, and overwrite the caller's IV array with each chunk's last
 * cipher block, so chaining carries on across chunks.
 */
package cn.symetor.secapiclient.p2c;

import cn.symetor.secapiclient.SecException;
import cn.symetor.secapiclient.adv.GlobalVar;
import cn.symetor.secapiclient.adv.KeyStruct;
import cn.symetor.secapiclient.adv.SYM_CONTEX;
import cn.symetor.secapiclient.globalFuc.AlgChoice;
import cn.symetor.secapiclient.globalFuc.GetKey;
import cn.symetor.secapiclient.globalFuc.GlobalFuc;

import com.datech.util.encoders.Hex;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.log4j.Logger;

/*
 * @file:LocalEncFile.java
 * @brief:前置机对文件进行加密以及写文件尾和mac
 */
public class LocalEncFile {

	private static final Logger logger = Logger.getLogger(SymEncrypt.class);
	/**
	 * 写密文文件尾信息
	 * @np1：文件名
	 * @np2： mac 值
	 * @np3： 密文数据长度
	 * @np4： mac 数据长度
	 * @np5： 工作密钥版本号
	 * @np6： 系统保护密钥版本号
	 * @return void
	 * @throws Exception
	 */
		public static void WriteEncFileUserTail(String cipherFile,byte[] macData,int cipherDataLen,int macDataLen,
				byte sdVersion, byte keyVersion)
				throws Exception{

/*		参数释义：
		cipherFile	:密文文件
		macData 	:MAC密文区缓冲区
		macDataLen:mac数据长度
		cipherDataLen:密文数据长度
		sdVersion :工作密钥版本
		keyVersion:系统保护密钥版本*/
			long totallength=0;
			RandomAccessFile streamout = null;
			byte[] byteMacLen=null;
			byte[] byteCipherLen=null;
				try{
					try{
						streamout=new RandomAccessFile(cipherFile,"rw");
					}catch(FileNotFoundException e){
						logger.error("func WriteEncFileUserTail() [2022] : 打开文件错误！");
						// A missing or unopenable file is reported as SecException code 2022
						// instead of the FileNotFoundException.
						throw new SecException("2022");
					}
					// Seeks to the current end so the tail lands after the ciphertext FileSymEnc
					// wrote. The resulting tail layout is the MAC bytes, the ciphertext length,
					// the MAC length, then the two single version bytes.
					totallength=streamout.length();
					streamout.seek(totallength);
					streamout.write(macData);
					byteCipherLen=GlobalFuc.intToBytes(cipherDataLen);
					byteMacLen=GlobalFuc.intToBytes(macDataLen);
					streamout.write(byteCipherLen);
					streamout.write(byteMacLen);
					streamout.write(sdVersion);
					streamout.write(keyVersion);

				}catch(IOException e){
					logger.error("func WriteEncFileUserTail() exception");
					throw e;
				}finally{
					if(streamout!=null){
						try {
							streamout.close();
						} catch (IOException e) {
							logger.error("func WriteEncFileUserTail() [2022] : 关闭文件错误！");
							// A close failure here raises 2022 and replaces any exception already
							// propagating from the try block.
							throw new SecException("2022");
						}
					}
				}
			}
		/*
		 *  @brief:对源文件进行分块加密
		 *  @np1PlainFile 明文文件
		 *  @np2 CipherFile密文文件
		 */
		public static int FileSymEnc(byte[] key,String PlainFile,String CipherFile,
				byte sdVersion,int keyVersion,int modeFlag,int blockSize,byte[] iv,int alg)
				throws Exception{
		/*参数释义
			key：	算法的“原始密钥”
			PlainFile:	明文文件
			CipherFile：	密文文件
			sdVersion:	工作密钥版本
			keyVersion：  系统保护密钥版本
			modeFlag:	模式标志
			blockSize:	块长度
			iv：  初始化向量算法的iv
	        alg 算法标识*/
			long totallength = 0;
			long nextlength = 0;
			long leftlength = 0;
			long offset = 0;
			long length = 0;
			int cipherDataLen=0;
			RandomAccessFile stream = null;
			RandomAccessFile streamout = null;
			int padLen = 0;
			int i = 0;
			byte[] cipherData=null;
				try {
					try {
						stream = new RandomAccessFile(PlainFile, "r");
					} catch (FileNotFoundException e) {
						logger.error("func FileSymEnc() [2022] : 原文文件打开失败！");
						throw new SecException("2022");
					}

					try {
						streamout = new RandomAccessFile(CipherFile, "rw");
						// Truncates an existing output file so stale bytes from a longer earlier
						// file cannot follow the new ciphertext or the tail appended later.
						streamout.setLength(0);
					} catch (FileNotFoundException e) {
						logger.error("func FileSymEnc() [2022] : 密文文件打开失败！");
						throw new SecException("2022");
					}
					// Chunk size in bytes; every chunk except the last is exactly this long.
					// Because 8192 is a multiple of 8 and of 16, with those block sizes only the
					// final chunk needs padding.
					length = 8192;
					totallength = stream.length();
					leftlength = 0;

					// An empty file leaves leftlength at 0, so the loop is skipped and the method
					// returns 0, which FileSymEncMac treats as failure.
					if (totallength > 0) {
						leftlength = totallength;
					}

					while (leftlength > 0) {
						// A chunk is final only when at most 8192 bytes remain. For example, a
						// 16384-byte file gives two full chunks, and the second one takes the
						// final branch.
						if (leftlength > length) {
							nextlength = length;
							leftlength -= nextlength;
						} else {
							nextlength = leftlength;
							leftlength = 0;
							// Padding always adds 1 to blockSize bytes, each holding the pad
							// count. For example, 8190 bytes with blockSize 16 gives 8190 % 16 =
							// 14 and padLen 2, while an exact multiple gets a whole extra block of
							// 16.
							padLen=(int) (blockSize - (nextlength % blockSize));
						}
						byte[] inputbyte = null;
						// nextlength never exceeds 8192 here, so this branch runs every time;
						// padLen is still 0 for non-final chunks, which leaves their arrays
						// unpadded.
						if(nextlength <= 8192) {
							inputbyte=new byte[(int)nextlength+padLen];
							for(i=(int) nextlength;i<(nextlength+padLen);i++){
								inputbyte[i]=(byte)padLen;
							}
						}else{
							inputbyte=new byte[(int)nextlength];
						}
						stream.seek(offset);
						// For the final chunk the file ends after nextlength bytes, so read fills
						// only the data part and leaves the pad bytes set above.
						stream.read(inputbyte);
						// blockenc receives the shared iv array, and the copy that follows writes
						// this chunk's last cipher block into it. The caller's IV therefore
						// changes, and the next chunk chains from it.
						cipherData=GlobalFuc.blockenc(key,modeFlag,inputbyte,alg,iv);
						// 以本块密文的最后一个分组作为下一块的iv
						System.arraycopy(cipherData, cipherData.length-blockSize, iv, 0, blockSize);
						// Sums the padded ciphertext sizes, so in the 8190-byte, blockSize 16
						// example the result is 8192 rather than the plaintext size.
						cipherDataLen+=cipherData.length;
						streamout.write(cipherData);
						offset += nextlength;
					}
					return cipherDataLen;
				} catch (Exception e) {
					logger.error("func FileSymEnc() exception"+e.getMessage());
					throw e;
				} finally {
					if (stream != null) {
						try {
							stream.close();
						} catch (IOException e) {
							logger.error("func FileSymEnc() [2022] : 密文文件关闭失败！");
							throw new SecException("2022");
						}
					}
					if (streamout != null) {
						try {
							streamout.close();
						} catch (IOException e) {
							logger.error("func FileSymEnc() [2022] : 原文文件关闭失败！");
							throw new SecException("2022");
						}
					}
				}
			}
	 /**
	 * 
	 * @brief:计算整个文件的MAC
	 
	 * @note  参数释义：
		key				算法的“原始密钥”
		PlainFile		明文文件
		sdVersion		工作密钥版本
		keyVersion 	系统保护密钥版本
		modeFlag    模式标志
		blockSize   块长度 iv 初始化向量8/16
		 Alg 算法标识
		 hMacFlag 是否是HMAC算法

	 */
		public static byte[] FileSymMac(byte[] key,String PlainFile,byte sdVersion, int keyVersion, int modeFlag,int blockSize,byte[] iv,int Alg,boolean hMacFlag)
				throws Exception{
			logger.debug(" FileSymMac() FileSymMac() - start!" );
			byte[]  macData=null;
			long  totallength = 0;
			long  nextlength = 0;
			long  leftlength = 0;
			long offset = 0;
			long length =0 ;
			int i=0;
			int padLen = 0;
			Object HM = null;
			byte MACBuf[]= null;
			RandomAccessFile stream = null;
			byte[] cipherData=null;

			try {
					try {
						stream = new RandomAccessFile(PlainFile, "r");
					} catch (FileNotFoundException e) {
						logger.error("[2022] : FileSymMac()打开文件错误！");
						throw new SecException("2022 FileSymMac()openFile error");
					}
					totallength = stream.length();
					length = 8192;

					//判断文件长度是否大于0
					if (totallength > 0) {
						leftlength =totallength;
					}
					/*根据是否为HMAC算法选择MAC的生成方式：
					 * HMAC算法分块更新，否则分块加密并取最后一个分组作为MAC
					 */
					if(hMacFlag==true){
						// In HMAC mode, HM carries state across chunks: GII_BLOCK_HMACUpdate feeds
						// it and GII_BLOCK_HMACFinal closes it. Otherwise MACBuf holds the latest
						// cipher block.
						HM = GlobalFuc.GII_BLOCK_HMACInit(Alg,key);
					}else{
						MACBuf=new byte[blockSize];
					}

					while (leftlength > 0) {
						if (leftlength > length) {
							nextlength = length;
							leftlength -= nextlength;
						} else {
							nextlength = leftlength;
							leftlength = 0;
							/*
							 * 非HMAC算法最后一块需要填充，HMAC分块时不需要填充
							 */
							if(hMacFlag==false){
								// Uses the same pad rule as FileSymEnc: 1 to blockSize bytes, each
								// set to the pad count.
								padLen=(int)(blockSize-(nextlength%blockSize));
							}
						}
						byte[] inputbyte = null;
						if(nextlength<=8192) {
							if(hMacFlag==false){
									inputbyte=new byte[(int)nextlength+padLen];
								for(i=(int) nextlength;i<(nextlength+padLen);i++){
									inputbyte[i]=(byte)padLen;
								}
							}else{
								// HMAC chunks are read unpadded, at their exact length.
								inputbyte=new byte[(int)nextlength];
							}

						}else{
							inputbyte=new byte[(int)nextlength];
						}

						stream.seek(offset);
						stream.read(inputbyte);

						if(hMacFlag==true){
							GlobalFuc.GII_BLOCK_HMACUpdate(HM,inputbyte);
						}else{
							// Each chunk is encrypted with the chained iv and only its last block
							// is kept, so after the loop MACBuf holds the last cipher block of the
							// whole padded file.
							cipherData=GlobalFuc.blockenc(key,modeFlag,inputbyte,Alg,iv);
						    System.arraycopy(cipherData, cipherData.length-blockSize, iv, 0, blockSize);
						    //MAC取最后一块
							System.arraycopy(cipherData, cipherData.length-blockSize, MACBuf, 0, blockSize);
							}
						offset += nextlength;
					}

					if(hMacFlag==true){
						macData=GlobalFuc.GII_BLOCK_HMACFinal(HM);
					}else{
						// A copy is returned. An empty file skips the loop and yields the
						// untouched blockSize buffer.
						macData = MACBuf.clone();
					}

				} catch (Exception e) {
					logger.error("fuc FileSymMac() error");
					throw e;
				} finally {
					if (stream != null) {
						try {
							stream.close();
						} catch (IOException e) {
							logger.error("[2022] :  FileSymMac()关闭文件错误 ！");
							throw new SecException("2022");
						}
					}
				}
				logger.debug(" FileSymMac() - end!");
				return macData;
 }
	 /**
	 * 
	 * @brief:用于前置机对大文件的加密和MAC的计算
	 
	 * @note:	  参数释义：
		secNode			安全节点
		userId			用户名
		plainFile		明文文件
		cipherFile		密文文件
	 */
		public static void FileSymEncMac(String secNode, String userId,
				 String plainFile,String cipherFile) throws SecException,Exception {

			byte[] macData=null;
			byte[]KeyPkg=null;
			byte[] IvPkg=null;
			int  GAlg=0;
			byte[] KeyMac=null;
			byte[] IvMac=null;
			int MAlg=0;
			int cipherDataLen=0;
			SYM_CONTEX symKey = null;
			SYM_CONTEX macKey = null;
				try {
					//取出工作密钥

					symKey=GetKey.GetCurUserWk(secNode, userId, GlobalVar.PKG_TAG);
					if(symKey==null){
						logger.error("func FileSymEncMac() 读取相应的工作密钥错误！");
						throw new SecException("func FileSymEncMac() 读取相应的工作密钥错误");
					}

					// The work key buffer is treated as 32 bytes: the key is its first keyLen
					// bytes and the IV its last IvLen bytes. For example, with IvLen 16 the IV is
					// bytes 16 through 31.
					byte[] workKeyPKG =symKey.SymKey.pbKeyBuffer;
					GAlg=symKey.symKeyAlg;
					byte sdVersion=symKey.symVersion;
					// keyVersion is passed as 0; neither FileSymEnc nor FileSymMac uses it in its
					// computation.
					int keyVersion=0;

					KeyStruct Galg=AlgChoice.AlgChoiceH2D(GlobalVar.PKG_TAG,GAlg);
					KeyPkg=new byte[Galg.keyLen];
					System.arraycopy(workKeyPKG,0, KeyPkg,0,Galg.keyLen);
					IvPkg=new byte[Galg.IvLen];
					System.arraycopy(workKeyPKG, (32-Galg.IvLen),IvPkg,0,Galg.IvLen);
					// The algorithm id is replaced by the one AlgChoiceH2D maps it to before it
					// reaches blockenc.
					GAlg=Galg.nAlg;
					cipherDataLen=FileSymEnc(KeyPkg, plainFile, cipherFile, sdVersion, keyVersion,Galg.modeflag,Galg.blockSize,IvPkg,GAlg);
					// A zero length arises only when the loop never ran, that is, for an empty
					// plaintext file, so empty files are rejected here.
					if(cipherDataLen==0){
						logger.error("func FileSymEnc() 调用失败！");
						throw new SecException("func FileSymEnc() 调用失败！");
					}

					// The MAC uses a separately fetched MAC work key; the encryption key and IV
					// are not reused for it.
					macKey=GetKey.GetCurUserWk(secNode, userId, GlobalVar.MAC_TAG);
					if(macKey==null){
						logger.error("func FileSymEnc() 读取相应的工作密钥错误！");
						throw new SecException(" func FileSymEnc() 读取相应的工作密钥错误！");
					}
					byte[] workKeyMAC = macKey.SymKey.pbKeyBuffer;
					MAlg=macKey.symKeyAlg;
					// The HMAC flag is decided from the raw algorithm id, before MAlg is replaced
					// by the mapped id.
					boolean hMacFlag=AlgChoice.JudgeHMacFlag(MAlg);
					KeyStruct Malg=AlgChoice.AlgChoiceH2D(GlobalVar.MAC_TAG,MAlg);
					MAlg=Malg.nAlg;
					KeyMac=new byte[Malg.keyLen];
					System.arraycopy(workKeyMAC,0, KeyMac,0,Malg.keyLen);
					IvMac=new byte[Malg.IvLen];
					System.arraycopy(workKeyMAC, (32-Malg.IvLen),IvMac,0,Malg.IvLen);

					macData=FileSymMac(KeyMac, plainFile,sdVersion, keyVersion, Malg.modeflag, Malg.blockSize,IvMac,MAlg,hMacFlag);
					if(macData==null){
						logger.error("func FileSymEnc() call FileSymMac() err");
						throw new SecException("func FileSymEnc() call FileSymMac() err");
					}
					// The tail records macData.length as the MAC length and writes the work key
					// version into both version bytes.
					WriteEncFileUserTail(cipherFile, macData, cipherDataLen, macData.length, sdVersion, sdVersion);
				} catch (Exception e) {
					// These null checks gate the logging so that only values already set are
					// hex-encoded before the exception is rethrown.
					if(KeyPkg!=null)
					{
						logger.error("func FileSymEnc() GAlg:"+GAlg+" IvPkg:"+new String(Hex.encode(IvPkg)));
					}
					if(macData!=null)
					{
						logger.error("func FileSymEnc() macData-->"+new String(Hex.encode(macData))+" MAlg:"+MAlg+" IvMac:"+new String(Hex.encode(IvMac)));
					}
					logger.error("func FileSymEnc() Exceptio"+e.getMessage());
					throw e;
				}
			}
		 /**
		 * 
		 * @brief:前置机对文件加密的接口
		 
		 * @note:用于前置机直接对文件进行加密
		 */
		public static void SecApi_encFile_Client(String secNode, String userId,
				 String plainFile, String cipherFile) throws Exception {
            try {
            	// Exceptions are logged here and rethrown unchanged.
            	FileSymEncMac(secNode,userId,plainFile,cipherFile);
    		} catch (Exception e) {
    			logger.error(" SecApi_encFile_Client() error!"+e.getMessage());
    			throw e;
    		}

		}

}
