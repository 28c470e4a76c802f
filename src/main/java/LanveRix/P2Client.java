/*
 * Interactive client: main loads the configuration, starts the SecAPI client, fetches key info
 * once from the configured server, then loops on a console menu. Each menu choice opens its own
 * socket and runs one request through P2CTest helpers. Errors inside a choice are printed and the
 * menu continues. Choice 0 or end of input finishes the SecAPI client and exits.
 */
package LanveRix;

import cn.symetor.secapiclient.SecAPI;
import cn.symetor.secapiclient.SecException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

public class P2Client  {
	/**
	 * Set by main and also passed explicitly to each helper.
	 */
	public static INI_INFO iniinfo = null;
	/**
	 * Opens one socket to serverIPs, with serverPorts parsed as an int, sends GlobalVar.Sign, and
	 * reads a command and a value back. It closes the connection before installing the key, and
	 * installs it only when the returned command equals Sign; otherwise, or on a SecAPI failure,
	 * it throws. An IOException makes main return, while other exceptions propagate out of main.
	 */
	static public void getKeyInfo(INI_INFO iniinfo) throws Exception{
		Socket getKey = new Socket(iniinfo.serverIPs,Integer.parseInt(iniinfo.serverPorts));

		
		InputStream getKey_in = null;
		OutputStream getKey_out = null;
		
		try{
			
			getKey.setReuseAddress(true);
			
			getKey.setSoLinger(true,0);
			getKey_in = getKey.getInputStream();
			getKey_out = getKey.getOutputStream();
		}catch(IOException e){
			e.printStackTrace();
			P2CTest.GenErrorReport(e);
			if (getKey_in != null)
				getKey_in.close();
			if (getKey != null)
				getKey.close();
			throw e;
		}
		
		P2CTest.SendSocketValue(getKey, GlobalVar.Sign);  //送对称秘钥的标记

		
		// GetSocketCmd waits for the reply
		int cmd = P2CTest.GetSocketCmd(getKey);
		// The value is read before the command is checked, so the connection is drained and closed
		// on both paths.
		byte[] keyInfo = P2CTest.GetSocketValue(getKey);
		if (getKey_in != null)
			getKey_in.close();
		if (getKey_out != null)
			getKey_out.close();
		getKey.close();
		if(cmd==GlobalVar.Sign){
			try{
				SecAPI.setKeyInfo_Client(iniinfo.userID,iniinfo.destID,keyInfo);
				System.out.println("==========客户端信息初始化成功！");
			}catch(SecException e){
				e.printStackTrace();
				P2CTest.GenErrorReport(e);
				throw e;
			}
		} else {
			throw new IOException("P2S返回的命令不正确: " + cmd);
		}	
	}
	
	private static void CheckCVV2(byte[] pin, byte[] pan, INI_INFO iniinfo) {
		// try-with-resources closes the socket even when a call throws; the extra close() has no
		// effect, since closing a closed socket does nothing.
		try (Socket s = new Socket(iniinfo.serverIPs,Integer.parseInt(iniinfo.serverPorts))) {
			P2CTest.SendSocketValue(s, GlobalVar.checkCvv2);
			
			s.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	private static void CheckCvv1(byte[] pin, byte[] pan, INI_INFO iniinfo) {
		try (Socket s = new Socket(iniinfo.serverIPs,Integer.parseInt(iniinfo.serverPorts))) {
			P2CTest.TestPinEncryptP_Client(s, iniinfo.userID,iniinfo.destID,pin,pan,GlobalVar.checkCvv1);
			s.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	private static void SetCvv1(byte[] pin, byte[] pan, INI_INFO iniinfo) {
		try (Socket s = new Socket(iniinfo.serverIPs,Integer.parseInt(iniinfo.serverPorts))) {
			P2CTest.TestPinEncryptP_Client(s, iniinfo.userID,iniinfo.destID,pin,pan,GlobalVar.checkCvv1);
			s.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	private static void CheckPin(byte[] pin, byte[] pan, INI_INFO iniinfo) {
		try (Socket s = new Socket(iniinfo.serverIPs,Integer.parseInt(iniinfo.serverPorts))) {
			P2CTest.TestPinEncryptP_Client(s, iniinfo.userID, iniinfo.destID, pin,pan,GlobalVar.checkPin);
			s.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
	}

	private static void SetPin(byte[] pin, byte[] pan, INI_INFO iniinfo) throws SecException {
		try (Socket s = new Socket(iniinfo.serverIPs,Integer.parseInt(iniinfo.serverPorts))) {
			P2CTest.TestPinEncryptP_Client(s, iniinfo.userID, iniinfo.destID, pin,pan,GlobalVar.genPin);
			byte[] result = P2CTest.GetSocketValue(s);
			
			// The first 10 characters of the result are dropped before printing; a result shorter
			// than 10 throws, and the catch below prints that.
			String resString = new String(result).substring(10);
			System.out.println("SetPin operation is :"+resString);
			s.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	public static void main(String[] args) throws Exception  {
		int ch = 0;
		BufferedReader br = new BufferedReader( new InputStreamReader(System.in));
		try{
			iniinfo = P2CTest.getP2CConfig();
			System.out.println("========读取配置文件成功！");
			SecAPI.clientInit(iniinfo.userID);
			getKeyInfo(iniinfo);				
			System.out.println("客户端获取密钥成功");
		}catch (IOException e1) {
			e1.printStackTrace();
			return ;
		}		
		while (true) {
			System.out.println("+++++++++++++++++++++++++++++++++++");
			System.out.println("++++++     1. 从柜台设置PIN码      ++++++");
			System.out.println("++++++     2. 校验PIN码                     ++++++");
			System.out.println("++++++     3. 校验CVV1         ++++++");
			System.out.println("++++++     4. 校验CVV2     ++++++");
			
			System.out.println("++++++     0. exit           ++++++");
			System.out.println("+++++++++++++++++++++++++++++++++++");

			try {
				System.out.println("Input a  choice: ");
				String line = br.readLine();
				// the end of input exits like choice 0
				ch = line == null ? 0 : Integer.parseInt(line);
			} catch (Exception ce) {
				// Non-numeric input sets -1, which the switch ignores, so the menu is shown again.
				ch = -1;
				System.out.println("Input a right choice: ");
			}

			if (ch == 0) {
				SecAPI.clientFinal(iniinfo.userID);
				System.exit(0);
			}

			switch (ch) {			
			
				case 1:
					SetPin(iniinfo.pin.getBytes(),iniinfo.pan.getBytes(), iniinfo);
					break;
				case 2:
					CheckPin(iniinfo.pin.getBytes(),iniinfo.pan.getBytes(),iniinfo);
					break;
				case 3:
					CheckCvv1(iniinfo.pin.getBytes(),iniinfo.pan.getBytes(),iniinfo);
					break;
					
				case 4:
					CheckCVV2(iniinfo.pin.getBytes(),iniinfo.pan.getBytes(),iniinfo);
					break;
				default:
					break;
			}
				
		}
	}

}
