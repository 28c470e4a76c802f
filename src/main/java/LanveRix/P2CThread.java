/*
 * Runs a load test against the configured servers: for each of iniinfo.rows rounds it picks a
 * random server, fetches symmetric key info over a short-lived socket and installs it with SecAPI.
 * It then makes iniinfo.loopNumOfRow encrypted round trips to that same server. Each trip builds
 * random PIN digits and filler data, encrypts both and MACs their concatenation, then sends a
 * length-prefixed frame on a new socket. It parses the reply, checks its security context,
 * decrypts it and verifies its MAC. Failed trips bump wrong and successful ones bump success; both
 * are reported and reset after each round, and any return or uncaught exception ends the whole
 * thread.
 */
package LanveRix;

import cn.symetor.secapiclient.SecAPI;
import cn.symetor.secapiclient.SecException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

class P2CThread extends Thread{

	/**
	 * Read on every round: the server list, rows, loopNumOfRow, pkgMaxLen, and the user and
	 * destination IDs passed to each SecAPI call.
	 */
	INI_INFO iniinfo = null;
	P2CThread(INI_INFO initinfo){
		iniinfo = initinfo;
	}
	/**
	 * Rejects a field of len bytes at offset that would run past data; comparing offset with
	 * data.length - len avoids the int overflow that offset + len could hit. Example: data.length
	 * 30, offset 25, len 10 gives 25 > 20, so it throws.
	 */
	private static void checkRange(byte[] data, int offset, int len) throws IOException {
		if (len < 0 || offset < 0 || offset > data.length - len) {
			throw new IOException("P2S返回数据长度不正确");
		}
	}
	public void run(){
		try{	
			//取对称密钥时用到的socket连接用的变量
			InputStream getKey_in = null;
			OutputStream getKey_out = null;
			Socket getKey = null;
			// wrong and success count round trips within one round; flag marks the current trip as
			// failed and is cleared before each continue so the next trip starts clean.
			int wrong = 0;
			int success = 0;
			int flag = 0;//0:正常 1：异常 

			List serverList = P2C.getServer_Info(iniinfo); //获取服务端配置信息
			
			int serverNum = serverList.size();//服务端ip数
			// Copied into an array once so each round can index a randomly chosen server.
			Server_Info[] serverInfo = new Server_Info[serverNum];
			for(int j=0;j<serverNum;j++){//构造服务端配置信息数组
				serverInfo[j] = (Server_Info)serverList.get(j);
			}
				for(int i=0;i<iniinfo.rows;i++ ){//循环获取密钥次数（建链次数）
					
					// The same serverIndex is reused for every trip in this round, so traffic goes
					// to the server whose key was just installed.
					int serverIndex = P2C.random(serverNum);
					
					getKey = new Socket(serverInfo[serverIndex].serverIP,serverInfo[serverIndex].serverPort); //与服务端建立socket连接
					getKey.setReuseAddress(true);//设置重复使用本地地址
					// A linger time of 0 makes close reset the connection at once instead of
					// waiting on unsent data.
					getKey.setSoLinger(true,0);//设置立即关闭连接
									
					try{	
						getKey_in = getKey.getInputStream();//获取socket输入流
						getKey_out = getKey.getOutputStream();//获取socket输出流
					}catch(IOException e){
						e.printStackTrace();
						P2C.GenErrorReport(e);
						if (getKey_in != null)
							getKey_in.close();
						if (getKey_out != null)
							getKey_out.close();
						getKey.close();
						// Returning here ends the whole thread, not just this round.
						return;
					}
					
					// Ten bytes of 65 ('A') form the key request; the reply carries the key info
					// read below.
					byte[] sign = new byte[10];//建链，取对称密钥的标记
					Arrays.fill(sign, (byte)65);//用ascii 65 填充前十个字节
					getKey_out.write(sign);
					getKey_out.flush();

					//接收对称密钥的超时控制，2000*0.1S判断为异常
					int t = 0;
					
					// Polls available() every 100 ms; 2000 polls is about 200 s before giving up
					// and ending the thread.
					while(getKey_in.available() == 0){
						Thread.sleep(100);
						t++;//循环计数
						if(t==2000){
							System.out.println("===========接收P2S发送的密钥信息数据超时！");
							P2C.GenErrorReport("接收P2S发送的密钥信息数据超时！");
							getKey_in.close();
							getKey_out.close();
							getKey.close();
							return;
						}
					}
					//从服务器获取密钥
					byte[]  keyInfoLen = new byte[10];
					new DataInputStream(getKey_in).readFully(keyInfoLen);
					
					int keyLen = P2C.bytesToInt10(keyInfoLen);
					// The 10-byte length field, decoded by P2C.bytesToInt10, counts itself, so
					// keyLen 42 leaves 32 bytes of key info; a value under 10 would give a
					// negative array size, so it is rejected first.
					if (keyLen < 10) {
						getKey_in.close();
						getKey_out.close();
						getKey.close();
						throw new IOException("P2S发送的密钥信息长度不正确");
					}
					
					byte[] keyInfo = new byte[keyLen - 10];
					
					// readFully blocks until all keyLen - 10 bytes arrive, or throws EOFException,
					// which falls to the outer catch and ends the thread.
					new DataInputStream(getKey_in).readFully(keyInfo);
					
					getKey_in.close();
					getKey_out.close();
					getKey.close();
					
					//初始化秘钥
					try{
						// Installs the key for this userID and destID pair; every SecAPI call in
						// this round's trips uses it.
						SecAPI.setKeyInfo_Client(iniinfo.userID, iniinfo.destID, keyInfo);
						System.out.println("==========客户端信息初始化成功！");
					}catch(SecException e){
						e.printStackTrace();
						P2C.GenErrorReport(e);
						return;
					}

					for(int j = 0;j<iniinfo.loopNumOfRow;j++){
						//产生数字密码数据
						int pinLen = P2C.random(7) + 6;
						byte[] pinData  = new byte[pinLen];
						for (int m=0; m < pinLen; m++)
						{
							// The PIN length is 6 plus P2C.random(7), and each byte is '0' (48)
							// plus P2C.random(10).
							pinData[m] = (byte)(P2C.random(10) + 48);
						}
						
						//随机填充普通数据
						int pkgLen = P2C.random(iniinfo.pkgMaxLen) + 12;
						// The filler length is 12 plus P2C.random(iniinfo.pkgMaxLen), and each
						// byte is 1 plus P2C.random(254).
						byte[] pkgData  = new byte[pkgLen];
						for (int m=0; m < pkgLen; m++)
						{
							pkgData[m] = (byte)(P2C.random(254) + 1);
						}

						//将数据组合
						byte[] pinAndPkgData  = new byte[pinLen + pkgLen];
						// The MAC covers PIN then filler in this order; the reply's MAC is
						// verified over its decrypted PIN and filler in the same order.
						System.arraycopy(pinData, 0, pinAndPkgData, 0, pinLen);
						System.arraycopy(pkgData, 0, pinAndPkgData, pinLen, pkgLen);
	
			           	byte[] pinCipher=null;
			           	byte[] pkgCipher=null;
			           	byte[] macData=null;
						String SecContextClient = "";
						try{							
						    // A new security context string is made for every trip and sent in the
						    // frame; the reply's context is checked with the same "111111"
						    // argument.
						    SecContextClient = SecAPI.initSecContext_Client(iniinfo.userID, iniinfo.destID, "111111");
						    
						    System.out.println("安全上下文长度是："+SecContextClient.length());
						    System.out.println("安全上下文内容是："+new String(SecContextClient));

						    System.out.println(" SecAPI.initSecContext_Client ok");
						    //PIN 加密
						    pinCipher = SecAPI.pinEncrypt_Client(iniinfo.userID, iniinfo.destID, pinData);
						 
						    pkgCipher = SecAPI.pkgEncrypt_Client(iniinfo.userID, iniinfo.destID, pkgData);
						   
						    macData = SecAPI.mac_Client(iniinfo.userID, iniinfo.destID, pinAndPkgData);					   
						   
						}catch(SecException e){
							e.printStackTrace();
							P2C.GenErrorReport(e);
							// Any SecAPI failure here skips sending, so the trip counts as wrong
							// and the next one starts.
							flag =1;
						}
						
		            	if (flag == 1){
		            		flag = 0;
		            		wrong++;
		            		continue;
		            	}
		            	
					    //***********安全上下文长度**************//
					    byte[] ConstCipherLen = P2C.intToBytes10(SecContextClient.length());//获取安全上下文的长度
					    

					    //***********PIN密文**************//
					    if (pinCipher==null)
					    {
					    	System.out.println("pinCipher内容为空");
					    	// A null cipher ends the whole thread rather than counting as a failed
					    	// trip.
					    	return;
					    }
					    byte[] pinCipherLen = P2C.intToBytes10(pinCipher.length);//获取PIN密文的长度
					   
					    
					    //***********普通数据密文**************//
					    if (pkgCipher==null)
					    {
					    	System.out.println("pkgCipher内容为空");
					    	return;
					    }
					    byte[] pkgCipherLen = P2C.intToBytes10(pkgCipher.length);//获取普通数据密文的长度
					    
					    
					    //***********MAC校验值**************//
					    if (macData==null)
					    {
					    	System.out.println("macData内容为空");
					    	return;
					    }
					    byte[] macDataLen = P2C.intToBytes10(macData.length);//获取MAC校验值的长度
					    
					    // 50 covers the five 10-byte length fields: total, context, PIN, filler
					    // and MAC. Example: context 20, PIN cipher 16, filler cipher 32 and MAC 8
					    // give 50 + 76 = 126, and the total field also holds 126, counting itself.
					    int sendLen = 50 + SecContextClient.length() + pinCipher.length + pkgCipher.length + macData.length;//计算此次向服务端发送数据的总长度
						
					    byte[] sendData = new byte[sendLen];//用于向服务端发送数据的变量
				 		byte[] sendDataLen = P2C.intToBytes10(sendLen);//发送数据总长度

				 		// Frame layout: total length, then each 10-byte length followed by its
				 		// bytes in the order context, PIN cipher, filler cipher, MAC; tmpindex
				 		// tracks the write offset.
				 		int tmpindex = 0;
				 		System.arraycopy(sendDataLen, 0, sendData, 0, 10);//总长度					
						tmpindex = tmpindex + 10;
						
						System.arraycopy(ConstCipherLen, 0, sendData, tmpindex, 10);//安全上下文长度
						tmpindex = tmpindex + 10;

						System.arraycopy(SecContextClient.getBytes(), 0, sendData, tmpindex, SecContextClient.length());//安全上下文
						tmpindex = tmpindex + SecContextClient.length();
						
						System.arraycopy(pinCipherLen, 0, sendData, tmpindex, 10);//PIN密文长度
						tmpindex = tmpindex + 10;
						
						System.arraycopy(pinCipher, 0, sendData, tmpindex, pinCipher.length);//PIN密文
						tmpindex = tmpindex + pinCipher.length;
						
						System.arraycopy(pkgCipherLen, 0, sendData, tmpindex, 10);//普通数据密文长度
						tmpindex = tmpindex + 10;
						
						System.arraycopy(pkgCipher, 0, sendData, tmpindex, pkgCipher.length);//普通数据密文
						tmpindex = tmpindex + pkgCipher.length;
						
						System.arraycopy(macDataLen, 0, sendData, tmpindex, 10);//mac长度
						tmpindex = tmpindex + 10;
						
						System.arraycopy(macData, 0, sendData, tmpindex, macData.length);//mac内容

						// Each trip opens its own connection to the server chosen for this round.
						Socket p2c = new Socket(serverInfo[serverIndex].serverIP,serverInfo[serverIndex].serverPort);//创建p2c广义通道连接

						p2c.setReuseAddress(true);
						p2c.setSoLinger(true,0);
						
						InputStream p2c_in = null;
						OutputStream p2c_out = null;//定义广义通道连接的输入输出流
						
						try{
							p2c_in = p2c.getInputStream();
							p2c_out = p2c.getOutputStream();
						}catch(IOException e){
							e.printStackTrace();
							// This return skips the counters and the report, ending the thread.
							return;
						}
						p2c_out.write(sendData);//开始往广义通道连接中写入数据
						p2c_out.flush();
						
						t = 0;
						
						//设置接收p2c串过来的负载数据超时时间
						while(p2c_in.available() == 0){
							// Polls every 10 ms; 3000 polls is about 30 s, after which the sockets
							// are closed and the trip counts as wrong.
							Thread.sleep(10);
							t++;
							//m=3000*0.01=30S超时
							if(t==3000){
								System.out.println("----------------接收数据超时！");
								P2C.GenErrorReport(" 接收数据超时！");
								p2c_in.close();
								p2c_out.close();
								p2c.close();
								flag = 1;
								break;
							}
						}
						if (flag == 1){
		            		flag = 0;
		            		wrong++;
		            		continue;
		            	}
						byte[] recvDataLen = new byte[10];
						new DataInputStream(p2c_in).readFully(recvDataLen);//读取返回的数据总长度
						// The returned total also counts its own 10 bytes, so recvLen - 10 bytes
						// remain to read; a value under 10 would make the loop target negative, so
						// it throws and ends the thread.
						int recvLen = P2C.bytesToInt10(recvDataLen);
						System.out.println("P2S返回总长度是："+recvLen);//接收返回的总长度
						
						if (recvLen < 10)
							throw new IOException("P2S返回总长度不正确");
						ByteArrayOutputStream recvBuf = new ByteArrayOutputStream();//用于获取一次返回信息的变量
						byte[] tmprecv = new byte[4096];
						int tmprecvlen=0;
						
						//循环读取P2S返回的数据，一次读不完则分多次读完

						tmpindex = 0;
						
						// Reads in chunks of up to 4096 bytes until exactly recvLen - 10 bytes are
						// gathered; end of stream, or a chunk reaching past the frame, throws.
						// Example: recvLen 126 needs 116 bytes, which may arrive as 100 then 16.
						while(tmpindex != (recvLen - 10))
				        {				        	
				        	tmprecvlen = p2c_in.read(tmprecv);				        
				        	if (tmprecvlen == -1 || tmprecvlen > recvLen - 10 - tmpindex)
				        		throw new IOException("接收P2S返回数据不完整");
				        	recvBuf.write(tmprecv, 0, tmprecvlen);//获取信息
				        	tmpindex = tmpindex + tmprecvlen;
				        }
						
						tmpindex = 0;
						
						byte[] recvData = recvBuf.toByteArray();
						byte[]  recvContestDataLen = new byte[10];
						byte[]  recvPinDataLen = new byte[10];
						byte[]  recvPkgDataLen = new byte[10];
						byte[]  recvMacDataLen = new byte[10];
						
						// The body mirrors the request without the total field. Each 10-byte
						// length is checked by checkRange before copying, so a negative or
						// oversized length throws IOException instead of an array error.
						checkRange(recvData, 0, 10);
						System.arraycopy(recvData,0, recvContestDataLen, 0, 10);//获取安全上下文长度
						tmpindex = tmpindex  + 10;
						int recvContestLen = P2C.bytesToInt10(recvContestDataLen);

						checkRange(recvData, tmpindex, recvContestLen);
						byte[] recvContestCipher = new byte[recvContestLen];
						System.arraycopy(recvData,tmpindex, recvContestCipher, 0, recvContestLen);//获取安全上下文
						tmpindex =tmpindex  + recvContestLen;
						System.out.println("安全上下文长度是："+recvContestLen);//安全上下文长度							      	       
				        System.out.println("安全上下文内容是："+new String(recvContestCipher));//安全上下文				        
				        
				        
						checkRange(recvData, tmpindex, 10);
						System.arraycopy(recvData,tmpindex, recvPinDataLen, 0, 10);
						tmpindex = tmpindex + 10;
						int recvPinLen = P2C.bytesToInt10(recvPinDataLen);					
						checkRange(recvData, tmpindex, recvPinLen);
						byte[] recvPinCipher = new byte[recvPinLen];	
						System.arraycopy(recvData,tmpindex, recvPinCipher, 0, recvPinLen);//PIN密文
						tmpindex = tmpindex + recvPinLen;					

						checkRange(recvData, tmpindex, 10);
						System.arraycopy(recvData,tmpindex, recvPkgDataLen, 0, 10);
						tmpindex = tmpindex + 10;
						
						int recvPkgLen = P2C.bytesToInt10(recvPkgDataLen);							
						checkRange(recvData, tmpindex, recvPkgLen);
						byte[] recvPkgCipher = new byte[recvPkgLen];
						System.arraycopy(recvData,tmpindex, recvPkgCipher, 0, recvPkgLen);//普通数据密文
						tmpindex = tmpindex + recvPkgLen;
						
						checkRange(recvData, tmpindex, 10);
						System.arraycopy(recvData,tmpindex, recvMacDataLen, 0, 10);
						tmpindex = tmpindex + 10;
						
						int recvMacLen = P2C.bytesToInt10(recvMacDataLen);							
						checkRange(recvData, tmpindex, recvMacLen);
						byte[] recvMacCipher = new byte[recvMacLen];
						System.arraycopy(recvData,tmpindex, recvMacCipher, 0, recvMacLen);//MAC校验值
						tmpindex = tmpindex + recvMacLen;
						
						//校验安全上下文，解密返回的数据并校验MAC
				            try{
				            	// The context is checked first, then PIN and filler are decrypted
				            	// and the MAC is verified over their concatenation, PIN first; any
				            	// SecException closes the sockets and counts the trip as wrong.
				            	SecAPI.checkSecContext_Client(iniinfo.userID, iniinfo.destID, "111111", new String(recvContestCipher));
				            	System.out.println(" SecAPI.checkSecContext_Client ok");
				                byte[] recvPinData  = SecAPI.pinDecrypt_Client(iniinfo.userID,iniinfo.destID, recvPinCipher);	
				                byte[] recvPkgData  = SecAPI.pkgDecrypt_Client(iniinfo.userID,iniinfo.destID, recvPkgCipher);	
								//将数据组合																
								byte[] recvPinAndPkgData  = new byte[recvPinData.length + recvPkgData.length];								
								System.arraycopy(recvPinData, 0, recvPinAndPkgData, 0, recvPinData.length);
								System.arraycopy(recvPkgData, 0, recvPinAndPkgData, recvPinData.length, recvPkgData.length);
								
				                SecAPI.macVerify_Client(iniinfo.userID,iniinfo.destID, recvPinAndPkgData, recvMacCipher);
				            }catch(SecException e){
				            	e.printStackTrace();
				            	P2C.GenErrorReport(e);
				            	p2c_in.close();
								p2c_out.close();
								p2c.close();
				            	flag = 1;
				            }
				            if (flag == 1){
			            		flag = 0;
			            		wrong++;
			            		System.out.println("运算失败。。。。。。。。。。。。。。。。");
			            		continue;
			            	}

							//已没有数据可读，则关闭输入流
							if (p2c_in != null && p2c_in.read() == -1)
							{
								p2c_in.close();
								p2c_out.close();
							}
							
							//如果连接对象没关闭则关闭此连接对象
							if (p2c !=null)
							{
								p2c.close();
							}
							success++;
							System.out.println("运算成功。。。。。。。。。。。。。。。。");
													
					}
					
					// Reports this round's counts, then resets them so each report covers one
					// round only.
					P2C.GeneTestReport("wrong",wrong,"success",success);
					wrong = 0;
					success = 0;

				}
			}
		catch(Exception ee){
			// Any exception not handled above, including the IOExceptions thrown on bad lengths,
			// ends all remaining rounds.
			ee.printStackTrace();
			P2C.GenErrorReport(ee);		
		}
	}
}
