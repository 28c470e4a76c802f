/*
 * Launches a multithreaded SecAPI client run. main loads p2c.properties into one INI_INFO, calls
 * SecAPI.clientInit with its userID, then starts threadNum P2CThread instances, all sharing that
 * same INI_INFO object, and returns without joining them. The static helpers convert lengths to
 * and from ten ASCII digits, split the colon-separated server lists into Server_Info entries, draw
 * random indexes and append report lines to tReport.csv in the working directory.
 */
package LanveRix;

import cn.symetor.secapiclient.SecAPI;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Random;

public class P2C {

	/**
	 * Writes n as exactly ten ASCII digits, filling from the last byte and zero-padding on the
	 * left, so 42 gives "0000000042". Only the lowest ten digits survive, and n must be
	 * non-negative, because a negative remainder yields bytes below '0'.
	 */
	public static byte[] intToBytes10(int n)
	{
		byte[] b = new byte[10];
		
		for (int i = 9; i >= 0 ; --i)
		{
			b[i] = (byte)(n % 10 + 0x30);
			n /= 10;
		}
		
		return b;
	}
	
	/**
	 * Reverses intToBytes10 over the first ten bytes, so "0000000042" gives 42, and any byte
	 * outside '0'..'9' returns -1 at once. b needs at least ten bytes, and values above 2147483647
	 * wrap silently in the int arithmetic.
	 */
	public static int bytesToInt10(byte[] b)
	{
		int len = 0;
		int flag = 0;
		int i = 0;
		
		for (i = 0; i < 10 ; ++i)
		{
			if (b[i] < 0x30 || b[i] > 0x39)
			{
				flag = 1;
				break;
			}
			
			len = len * 10 + (b[i] - 0x30);
		}
		
		if (flag == 1) return -1;
		
		return len;
	}	
	
    /**
     * 读取配置文件信息
     */
    public static INI_INFO getP2CConfig() throws FileNotFoundException, IOException {
        INI_INFO iniinfo = new INI_INFO();

        Properties p = new Properties();
        // The file is resolved against the working directory, and try-with-resources closes the
        // stream even if load fails.
        try (FileInputStream in = new FileInputStream("p2c.properties")) {
            p.load(in);
        }

        iniinfo.serverIPs = p.getProperty("serverIPs");
        iniinfo.serverPorts = p.getProperty("serverPorts");
        iniinfo.userID = p.getProperty("userID");
        iniinfo.destID = p.getProperty("destID");
        // A missing or non-numeric key throws NumberFormatException, which is not an IOException,
        // so main's catch does not handle it and the exception leaves main.
        iniinfo.rows = Integer.parseInt(p.getProperty("rows"));
        iniinfo.loopNumOfRow = Integer.parseInt(p.getProperty("loopNumOfRow"));
        iniinfo.threadNum = Integer.parseInt(p.getProperty("threadNum"));
        iniinfo.pkgMaxLen = Integer.parseInt(p.getProperty("pkgMaxLen"));

        return iniinfo;
    }

    /**
     * Pairs the i-th colon-separated host with the i-th port, so "hostA:hostB" with "8000:8001"
     * gives two entries. The port list needs at least as many entries as the host list or indexing
     * throws, extra ports are ignored, and a null serverIPs or serverPorts throws
     * NullPointerException.
     */
    public static List getServer_Info(INI_INFO ini_info) {
        if (ini_info == null) {
            return null;
        }
        List list = new ArrayList<>();
        String tmpIPs[] = ini_info.serverIPs.split(":");
        String tmpPorts[] = ini_info.serverPorts.split(":");
        for (int i = 0; i < tmpIPs.length; i++) {
            Server_Info tmp = new Server_Info();
            tmp.serverIP = tmpIPs[i];
            tmp.serverPort = Integer.parseInt(tmpPorts[i]);
            list.add(tmp);
        }

        return list;
    }

    /**
     * Yields a value from 0 to range-1 using a fresh Random on each call; range must be positive
     * or nextInt throws IllegalArgumentException.
     */
    public static int random(int range) {
        Random r = new Random();
        int data = r.nextInt(range);

        return data;
    }

    /**
     * Each record starts with newLine, so it begins on its own line; here the thread name comes
     * before the timestamp, the reverse of the other two writers.
     */
    public static void GenErrorReport(String str) {

        BufferedWriter bw = null;
        try {

            SimpleDateFormat tmp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            File csv = new File("tReport.csv"); // CSV文件
            bw = new BufferedWriter(new FileWriter(csv, true));

            bw.newLine();
            bw.write("======" + Thread.currentThread().getName() + "," + tmp.format(new Date()) + "," + str);
            bw.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes a record for every stack frame whose text contains "P2C", which also matches
     * P2CThread and P2CTest frames; newLine runs only once, so several matches share one line.
     * With no match a fixed marker is written instead. Both catch blocks print e, the reported
     * exception, not the I/O error.
     */
    public static void GenErrorReport(Exception e) {

        try {
            File csv = new File("tReport.csv"); // CSV文件
            SimpleDateFormat tmp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // 新写一行作为标记
            BufferedWriter bw;
            bw = new BufferedWriter(new FileWriter(csv, true));
            bw.newLine();
            int m = e.getStackTrace().length;
            int flag = 0;
            for (int i = 0; i < m; i++) {
                if (e.getStackTrace()[i].toString().contains("P2C")) {
                    flag = 1;
                    bw.write("=======" + tmp.format(new Date()) + "," + Thread.currentThread().getName() + "," + e.toString() + "," + e.getStackTrace()[i].toString());
                }
            }
            if (flag == 0) {
                bw.write("=======" + tmp.format(new Date()) + "," + Thread.currentThread().getName() + "," + "GenErrorReport Error!");
            }
            bw.close();
        } catch (FileNotFoundException ee) {
            // File对象的创建过程中的异常捕获
            e.printStackTrace();
        } catch (IOException ee) {
            // BufferedWriter在关闭对象捕捉异常
            e.printStackTrace();
        }
    }

    public static void GeneTestReport(String str1, int wrong, String str2, int success) {
        try {
            SimpleDateFormat tmp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            File csv = new File("tReport.csv"); // CSV文件

            BufferedWriter bw = new BufferedWriter(new FileWriter(csv, true));
            bw.newLine();
            bw.write(tmp.format(new Date()) + "," + Thread.currentThread().getName() + "," + str1 + "," + wrong + "," + str2 + "," + success);
            bw.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) throws Exception {
        INI_INFO iniinfo = null;

        try {
            iniinfo = getP2CConfig();
            System.out.println("========读取配置文件成功！");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null here means getP2CConfig threw an IOException, so the run stops before SecAPI is
        // initialized.
        if (iniinfo == null) {
            System.out.println("获取配置信息失败！");
            return;
        }
        // Runs once, before any worker thread is created.
        SecAPI.clientInit(iniinfo.userID);
        Thread thr[] = new Thread[iniinfo.threadNum];
        for (int i = 0; i < iniinfo.threadNum; i++) {
            thr[i] = new P2CThread(iniinfo);
            thr[i].start();
        }
    }

}
