/*
 * Loads the test configuration, initialises the security client for the configured user, then
 * starts threadNum P2CThread workers that all share one INI_INFO object, without waiting for them.
 */
package p2ctest;

import cn.symetor.secapiclient.SecAPI;

import java.io.IOException;

public class P2Client {
	public static void main(String[] args) throws Exception {
		INI_INFO iniinfo = null;
		try {
			iniinfo = P2CTest.getP2CConfig();
			System.out.println("========读取配置文件成功！");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// A failed read leaves iniinfo null and ends the program before any initialisation.
		if (iniinfo == null) {
			System.out.println("读取配置信息失败！");
			return;
		}

		// 客户端初始化
		SecAPI.clientInit(iniinfo.userID);
		System.out.println("客户端初始化成功");
		// 生成P2C线程
		Thread[] thr = new Thread[iniinfo.threadNum];

		for (int i = 0; i < iniinfo.threadNum; i++) {
			thr[i] = new P2CThread(iniinfo);
			thr[i].start();
		}
	}

}
