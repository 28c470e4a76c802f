/*
 * Computes and checks a file's MAC with the user's MAC work key, using LocalEncFile.FileSymMac for
 * the computation itself. SymMac uses the current key and puts its one-byte version in front of
 * the MAC. VerifyMac reads that version back from the first byte, fetches that key version,
 * recomputes the MAC and compares, so verification uses the key version recorded when the MAC was
 * made.
 */
package cn.symetor.secapiclient.p2c;

import cn.symetor.secapiclient.SecException;
import cn.symetor.secapiclient.adv.GlobalVar;
import cn.symetor.secapiclient.adv.KeyStruct;
import cn.symetor.secapiclient.adv.SYM_CONTEX;
import cn.symetor.secapiclient.globalFuc.AlgChoice;
import cn.symetor.secapiclient.globalFuc.GetKey;

import org.apache.log4j.Logger;

/*
 * 用于前置机计算和验证文件的MAC
 */
public class LocalFileMac {

	private static final Logger logger = Logger.getLogger(LocalDecFile.class);

	/***
	 * 计算文件的mac
	 * @param secNodeID
	 * @param userID
	 * @param inFile
	 * @return
	 * @throws Exception
	 */
	public static byte[] SymMac(String secNodeID,String userID,
			String inFile) throws Exception{
		int Alg=0;
		byte sdVersion=0;
		byte[] macData = null;
		byte[] macValue= null;
		
		byte[] workKeyMAC = new byte[32];
		SYM_CONTEX symKey =null;
		try {
			logger.debug("func SymMac() - start！");
			//1. 取出MAC工作密钥
			symKey =GetKey.GetCurUserWk(secNodeID, userID, GlobalVar.MAC_TAG);
			if(symKey == null){
				logger.error("func SymMac call GetKey.GetCurUserWk err . return symKey is null");
				throw new SecException("func SymMac call GetKey.GetCurUserWk err . return symKey is null");
			}
			
			// Key and IV come from the 32-byte buffer as in LocalEncFile: the key from the front,
			// the IV from the last IvLen bytes.
			workKeyMAC = symKey.SymKey.pbKeyBuffer;
			Alg =symKey.symKeyAlg;
			sdVersion=symKey.symVersion;

			// The HMAC flag is taken from the raw algorithm id, before it is replaced by the
			// mapped id.
			boolean hMacFlag = AlgChoice.JudgeHMacFlag(Alg);
			KeyStruct alg = AlgChoice.AlgChoiceH2D(GlobalVar.MAC_TAG, Alg);
			Alg = alg.nAlg;
			byte[] KeyMac = new byte[alg.keyLen];
			System.arraycopy(workKeyMAC, 0, KeyMac, 0, alg.keyLen);
			byte[] IvMac = new byte[alg.IvLen];
			System.arraycopy(workKeyMAC, 32-alg.IvLen, IvMac, 0, alg.IvLen);
			//2. 计算文件的MAC 调用LocalEncFile.FileSymMac
			macData =LocalEncFile.FileSymMac(KeyMac, inFile,sdVersion, sdVersion, alg.modeflag, alg.blockSize, IvMac, Alg,hMacFlag);
			if(macData == null){
				logger.error("func SymMac() LocalEncFile.FileSymMac() err. result macData is null");
				throw new SecException("func SymMac() LocalEncFile.FileSymMac() err");
			}
			
			// The result layout is the version byte followed by the MAC. For example, a 16-byte
			// MAC gives a 17-byte array with the version at index 0.
			macValue=new byte[macData.length+1];
			macValue[0]=sdVersion;
			System.arraycopy(macData, 0, macValue,1,macData.length);
		} catch (Exception e) {
			logger.error(" SymMac() error!"+e.getMessage());
			throw e;
		}
		logger.debug("func SymMac() end");
		return macValue;	
	}

	/**
	 * 验证文件的MAC
	 * @param secNodeID
	 * @param userID
	 * @param inFile
	 * @param mac
	 * @return
	 * @throws Exception
	 */
	public static boolean VerifyMac(String secNodeID,String userID
			,String inFile,byte[] mac)throws Exception{
		int Alg=0;
		byte[] macData = null;
		byte[] workKeyMAC = new byte[32];
		byte[] rawMacData= null;
		SYM_CONTEX symKey =null;
		try {
			logger.debug("func VerifyMac() begin");
			// mac must follow SymMac's layout: byte 0 selects the key version, and the remaining
			// bytes are the MAC.
			byte sdVersion=mac[0];
			//从mac数据取出工作密钥的版本，按版本取密钥
			symKey =GetKey.GetOneUserWk(secNodeID, userID, GlobalVar.MAC_TAG, sdVersion);
			
			if(symKey == null){
				logger.error("func VerifyMac() call GetKey.GetOneUserWk err. result symKey is null");
				throw new SecException("func VerifyMac() call GetKey.GetOneUserWk err. result symKey is null");
			}
			workKeyMAC = symKey.SymKey.pbKeyBuffer;
			Alg =symKey.symKeyAlg;
			boolean hMacFlag = AlgChoice.JudgeHMacFlag(Alg);
			KeyStruct alg = AlgChoice.AlgChoiceH2D(GlobalVar.MAC_TAG, Alg);
			Alg = alg.nAlg;
			byte[] KeyMac = new byte[alg.keyLen];
			System.arraycopy(workKeyMAC, 0, KeyMac, 0, alg.keyLen);
			byte[] IvMac = new byte[alg.IvLen];
			System.arraycopy(workKeyMAC, 32-alg.IvLen, IvMac, 0, alg.IvLen);
			//2. 计算文件的MAC
			macData = LocalEncFile.FileSymMac(KeyMac, inFile, sdVersion, sdVersion, alg.modeflag, alg.blockSize, IvMac,Alg,hMacFlag);
			if(macData == null){
				logger.error("func VerifyMac() call LocalEncFile.FileSymMa() err. result macData is null");
				throw new SecException("func VerifyMac() call LocalEncFile.FileSymMa() err. result macData is null");
			}
			// Strips the version byte so rawMacData lines up index for index with the recomputed
			// MAC.
			rawMacData = new byte[mac.length-1];
			System.arraycopy(mac, 1,rawMacData, 0, mac.length-1);
			// Only macData.length bytes are compared, and the first differing byte throws
			// SecException 2013. The method therefore either returns true or throws; it never
			// returns false.
			for(int i=0;i<macData.length;i++){
				if(macData[i] !=rawMacData[i]){
					logger.error("func VerifyMac() mac verfy fail");
					throw new SecException("[2013] : func VerifyMac() mac verfy fail");					
				}
			}			
		} catch (Exception e) {
			logger.error(new StringBuilder("func VerifyMac() exception ").append(e.getMessage()).toString());
			throw e;
		}
		logger.debug("func VerifyMac() end ");
		return true;
	}
}
