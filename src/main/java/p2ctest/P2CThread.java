/*
 * Runs one load-test worker: it builds one random payload, then for each row picks a random
 * server, fetches key information over a socket and installs it with SecAPI. It then runs PIN,
 * package and MAC round trips loopNumOfRow times, each on a fresh socket. Wrong and success counts
 * are reported and reset per row. Any exception ends the thread.
 */
package p2ctest;

import cn.symetor.secapiclient.SecAPI;
import cn.symetor.secapiclient.SecException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

class P2CThread extends Thread {
	/**
	 * The same configuration object is shared by every thread started in P2Client.
	 */
	INI_INFO iniinfo = null;

	P2CThread(INI_INFO iniinfo) {
		this.iniinfo = iniinfo;
	}

	@Override
	public void run() {
		try {
			int wrong = 0;
			int success = 0;
			// ----------初始化-----------------
			int length = P2CTest.random(iniinfo.pkgMaxLen) + 1;
			byte[] value = new byte[length];
			for (int m = 0; m < length; m++) {
				value[m] = (byte) P2CTest.random(256);
			}
			// -----------初始化结束-----------------
			List serverList = P2CTest.getServer_Info(this.iniinfo);
			int serverNum = serverList.size();
			Server_Info[] serverInfo = new Server_Info[serverNum];
			for (int i = 0; i < serverNum; i++) {
				serverInfo[i] = (Server_Info) serverList.get(i);
			}
			for (int i = 0; i < iniinfo.rows; i++) { // 数据行循环
				// One server is chosen per row, and the key fetch and all tests of that row use
				// it.
				int serverIndex = P2CTest.random(serverNum);
				// ----------获取密钥-----------------
				Socket getKey = new Socket(serverInfo[serverIndex].serverIP,
						serverInfo[serverIndex].serverPort);
				getKey.setReuseAddress(true);
				// A linger of zero makes close reset the connection at once instead of leaving it
				// in TIME_WAIT.
				getKey.setSoLinger(true, 0);
				InputStream getKey_in = null;
				OutputStream getKey_out = null;
				try {
					getKey_in = getKey.getInputStream();
					getKey_out = getKey.getOutputStream();
				} catch (IOException e) {
					e.printStackTrace();
					P2CTest.GenErrorReport(e);
					// Streams are closed before the socket, and the return skips all remaining
					// rows without a report.
					if (getKey_in != null)
						getKey_in.close();
					if (getKey_out != null)
						getKey_out.close();
					getKey.close();
					return;
				}
				// 发送密钥协商消息
				byte[] tmpCmd = new byte[10];
				Arrays.fill(tmpCmd, (byte) 1);
				P2CTest.SendSocketValue(getKey, GlobalVar.Sign, tmpCmd);
				int t = 0;
				// This polls every 100 ms; after 2000 waits (200 s) the key fetch fails.
				while (getKey_in.available() == 0) { // 循环等待直到得到服务器响应
					Thread.sleep(100);
					t++;
					if (t == 2000) {
						getKey.close();
						throw new IOException("接收P2S发送的密钥信息数据超时！");
					}
				}
				// The reply is read as a command followed by its value, so this call must come
				// before GetSocketValue.
				int cmd = P2CTest.GetSocketCmd(getKey);
				// 接收key的信息，提交安全模块
				byte[] keyInfo = P2CTest.GetSocketValue(getKey);
				getKey_in.close();
				getKey_out.close();
				getKey.close();
				// Key info is installed only when the reply carries Sign; otherwise the tests
				// below run without installing it.
				if (cmd == GlobalVar.Sign) {
					try {
						SecAPI.setKeyInfo_Client(this.iniinfo.userID,
								this.iniinfo.destID, keyInfo);
						System.out.println("==========客户端信息初始化成功！");
					} catch (SecException e) {
						e.printStackTrace();
						P2CTest.GenErrorReport(e);
						return;
					}
				}
				// --------------获取密钥结束-----------------
				for (int j = 0; j < this.iniinfo.loopNumOfRow; j++) { // 数据行内部循环
					// 测试1 -- pinenc
					System.out.println("P2C 进入 业务模块");
					Socket p2c = new Socket(serverInfo[serverIndex].serverIP,
							serverInfo[serverIndex].serverPort);
					p2c.setReuseAddress(true);
					p2c.setSoLinger(true, 0);
					P2CTest.TestPinEncrypt_Client(p2c, this.iniinfo.userID,
							this.iniinfo.destID, value);
					// Encryption and decryption share one socket, so the reply command is consumed
					// here before the decrypt call reads from it.
					cmd = P2CTest.GetSocketCmd(p2c);
					byte[] plain = P2CTest.TestPinDecrypt_Client(p2c,
							this.iniinfo.userID, this.iniinfo.destID, value);
					if (!Arrays.equals(value, plain)) {
						System.out.println("TestPinDecrypt_Client error");
						wrong++;
					} else {
						System.out.println("TestPinDecrypt_Client ok");
						success++;
					}
					p2c.close();

					// 测试2 -- pkgenc
					p2c = new Socket(serverInfo[serverIndex].serverIP,
							serverInfo[serverIndex].serverPort);
					P2CTest.TestPkgEncrypt_Client(p2c, this.iniinfo.userID,
							this.iniinfo.destID, value);
					cmd = P2CTest.GetSocketCmd(p2c);
					plain = P2CTest.TestPkgDecrypt_Client(p2c,
							this.iniinfo.userID, this.iniinfo.destID, value);
					if (!Arrays.equals(value, plain)) {
						System.out.println("TestPkgDecrypt_Client error");
						wrong++;
					} else {
						System.out.println("TestPkgDecrypt_Client ok");
						success++;
					}
					p2c.close();

					// 测试3
					p2c = new Socket(serverInfo[serverIndex].serverIP,
							serverInfo[serverIndex].serverPort);
					P2CTest.TestMac_Client(p2c, this.iniinfo.userID,
							this.iniinfo.destID, value);
					cmd = P2CTest.GetSocketCmd(p2c);
					// MAC verification signals failure by throwing, so any exception counts as
					// wrong instead of ending the thread.
					try {
						P2CTest.TestMacVerify_Client(p2c, this.iniinfo.userID,
								this.iniinfo.destID, value);
						System.out.println("TestMacVerify_Client ok");
						success++;
					} catch (Exception e) {
						System.out.println("TestMacVerify_Client error");
						wrong++;
					}
					p2c.close();
				}
				// One report per row: with loopNumOfRow 5 and no exception, wrong plus success is
				// 15.
				P2CTest.GeneTestReport("wrong", wrong, "success", success);
				wrong = 0; // 统计信息清零
				success = 0;
			}
		} catch (Exception ee) {
			ee.printStackTrace();
			P2CTest.GenErrorReport(ee);
		}
	}
}
