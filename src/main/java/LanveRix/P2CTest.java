/*
 * Frames messages for a socket peer and drives one PIN-encryption exchange. A message is either a
 * command frame of ten bytes built from one int, or a value frame of a ten-digit ASCII length
 * followed by that many payload bytes; GetSocketCmd and GetSocketValue read the same two shapes
 * back. TestPinEncryptP_Client encrypts through SecAPI, then sends one command frame followed by
 * four value frames. The other helpers repeat P2C's, with a loader that also reads four string
 * settings and an exception report that matches "P2Client" frames.
 */
package LanveRix;

import cn.symetor.secapiclient.SecAPI;

import com.dean.util.Arrays;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Random;

public class P2CTest {

    /**
     * cmd is narrowed to its low byte, so 3 and 259 both give 3; the matching reader GetSocketCmd
     * uses only byte 0 of the ten.
     */
    public static byte[] GetSendValue(int cmd ) {
        byte[] cmdValue = new byte[10];
        Arrays.fill(cmdValue,(byte)cmd);
        return cmdValue;
    }

    /**
     * Prefixes value with its length as ten ASCII digits, so a 5-byte value becomes "0000000005"
     * plus those 5 bytes, 15 in all. A null value prints the exception and returns null, which
     * makes the write in SendSocketValue fail.
     */
    public static byte[] GetSendValue(byte[] value) {
        byte[] result = null;
        try {
            byte[] lengthValue = new byte[10];
            result = new byte[10 + value.length];
            lengthValue = intToBytes10(value.length);
            System.arraycopy(lengthValue, 0, result, 0, 10);
            System.arraycopy(value, 0, result, 10, value.length);
        }catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The byte is sign-extended, so codes 128 to 255 come back negative. DataInputStream adds no
     * buffering, so wrapping a fresh one on each call leaves no bytes behind for the next read.
     */
    public static int GetSocketCmd(Socket p2s ) throws IOException, InterruptedException {
        InputStream p2s_in = null;
        p2s_in = p2s.getInputStream();
        byte[] cmdCode = new byte[10];
        // 等待数据到达: all ten bytes are read, so the next field starts right after them; only
        // byte 0 is used as the command. A connection closed early throws EOFException.
        new DataInputStream(p2s_in).readFully(cmdCode);

        return cmdCode[0];
    }

    /**
     * On a write failure both streams and the socket are closed before the exception is rethrown,
     * so the caller must treat the connection as finished; on success the socket stays open for
     * the next frame.
     */
    public static void SendSocketValue(Socket p2s,int cmd) throws Exception {
            InputStream p2s_in = p2s.getInputStream();
            OutputStream p2s_out = p2s.getOutputStream();
            try {
                // 获取通道的长度以及内容
                byte[] sendValue = GetSendValue(cmd);
                p2s_out.write(sendValue);
                p2s_out.flush();
            }catch (Exception e) {
                e.printStackTrace();
                p2s_in.close();
                p2s_out.close();
                p2s.close();
                throw  e;
            }
    }


    /**
     * Same failure handling as the command overload, applied to one length-prefixed frame.
     */
    public static void SendSocketValue(Socket p2s,byte[] value) throws Exception {
        InputStream p2s_in = p2s.getInputStream();
        OutputStream p2s_out = p2s.getOutputStream();

        try {
            // 获取通道的长度以及内容
            byte[] sendValue = GetSendValue(value);
            p2s_out.write(sendValue);
            p2s_out.flush();
        }catch (Exception e) {
            e.printStackTrace();
            p2s_in.close();
            p2s_out.close();
            p2s.close();
            throw  e;
        }
    }


    public static byte[] GetSocketValue(Socket p2s) throws IOException, InterruptedException {
          InputStream p2s_in = null;
          p2s_in = p2s.getInputStream();
          byte[] recvLen = new byte[10];
          // 等待数据到达: each field is read whole, however the packets split it; a connection
          // closed early throws EOFException. The header must be ten ASCII digits. If it is not,
          // length is -1 and the array allocation throws NegativeArraySizeException.
          new DataInputStream(p2s_in).readFully(recvLen);
          int length = bytesToInt10(recvLen);
          // A header of "0000000000" gives an empty array and the next read returns at once;
          // "0000000003" reads exactly three payload bytes.
          byte[] recvValue = new byte[length];
         new DataInputStream(p2s_in).readFully(recvValue);
        return recvValue;
    }

    /**
     * Must agree with bytesToInt10, so that the headers GetSendValue writes and the ones
     * GetSocketValue reads share one format.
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
     * Extends P2C's loader with four string settings, and the serCode key fills the SerCode field.
     * A missing string key leaves null, while a missing numeric key throws NumberFormatException.
     */
    public static INI_INFO getP2CConfig() throws FileNotFoundException, IOException {
        INI_INFO iniinfo = new INI_INFO();

        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream("p2c.properties")) {
            p.load(in);
        }

        iniinfo.serverIPs = p.getProperty("serverIPs");
        iniinfo.serverPorts = p.getProperty("serverPorts");
        iniinfo.userID = p.getProperty("userID");
        iniinfo.destID = p.getProperty("destID");
        iniinfo.rows = Integer.parseInt(p.getProperty("rows"));
        iniinfo.loopNumOfRow = Integer.parseInt(p.getProperty("loopNumOfRow"));
        iniinfo.threadNum = Integer.parseInt(p.getProperty("threadNum"));
        iniinfo.pkgMaxLen = Integer.parseInt(p.getProperty("pkgMaxLen"));
        iniinfo.pin = p.getProperty("pin");
        iniinfo.proId = p.getProperty("proId");
        iniinfo.SerCode = p.getProperty("serCode");
        iniinfo.pan = p.getProperty("pan");
        return iniinfo;
    }

    /**
     * Host i pairs with port i, so the port list must be at least as long as the host list.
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
     * range must be positive, and the result lies in 0 to range-1.
     */
    public static int random(int range) {
        Random r = new Random();
        int data = r.nextInt(range);

        return data;
    }

    /**
     * Appends "======thread,time,message" on a fresh line of tReport.csv in the working directory.
     */
    public static void GenErrorReport(String str) {
        try {

            SimpleDateFormat tmp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            File csv = new File("tReport.csv");
            BufferedWriter bw = new BufferedWriter(new FileWriter(csv, true));
            bw.newLine();
            bw.write("======" + Thread.currentThread().getName() + "," + tmp.format(new Date()) + "," + str);
            bw.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only stack frames containing "P2Client", and every match is written on the same line
     * because newLine runs once. With no match a fixed marker is written. The catch blocks print
     * e, not the I/O error.
     */
    public static void GenErrorReport(Exception e) {
        try {
            File csv = new File("tReport.csv");
            SimpleDateFormat tmp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            BufferedWriter bw;
            bw = new BufferedWriter(new FileWriter(csv, true));
            bw.newLine();
            int m = e.getStackTrace().length;
            int flag = 0;
            for (int i = 0; i < m; i++) {
                if (e.getStackTrace()[i].toString().contains("P2Client")) {
                    flag = 1;
                    bw.write("=======" + tmp.format(new Date()) + "," + Thread.currentThread().getName() + "," + e.toString() + "," + e.getStackTrace()[i].toString());
                }
            }
            if (flag == 0) {
                bw.write("=======" + tmp.format(new Date()) + "," + Thread.currentThread().getName() + "," + "GenErrorReport Error!");
            }
            bw.close();
        } catch (FileNotFoundException ee) {
            e.printStackTrace();
        } catch (IOException ee) {
            e.printStackTrace();
        }
    }

    /**
     * Appends time, thread, str1, wrong, str2 and success as one comma-separated line.
     */
    public static void GeneTestReport(String str1, int wrong, String str2, int success) {
        try {
            SimpleDateFormat tmp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            File csv = new File("tReport.csv");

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


    /**
     * Encrypts pin with pan under sn and dn before sending anything, so a SecAPI failure leaves
     * the socket unused. The peer then receives, in this order, a command frame holding flag, then
     * the configured pan, proId and SerCode from the static P2Client.iniinfo, then the cipher. The
     * pan sent is the configured one, not the pan argument. Any failure is printed and rethrown,
     * and a failed send has already closed the socket.
     */
    public static void TestPinEncryptP_Client(Socket s, String sn,String dn, byte[] pin,byte[] pan,int flag) throws Exception
    {
        try {
            byte[] cipher =  SecAPI.pinEncryptP_Client(sn, dn, pin, pan);
            SendSocketValue(s, flag);
            SendSocketValue(s,P2Client.iniinfo.pan.getBytes());
            SendSocketValue(s, P2Client.iniinfo.proId.getBytes());
            SendSocketValue(s,P2Client.iniinfo.SerCode.getBytes());
            SendSocketValue(s, cipher);
            System.out.println("pinDecrypt_Client result length is :" + cipher.length);
        }catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }
    }


}
