/*
 * One server address and port that P2CThread picks from to open sockets.
 */
package p2ctest;

class Server_Info {
	public String serverIP;
	public int serverPort;
}
