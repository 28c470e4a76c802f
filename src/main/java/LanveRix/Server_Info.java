/*
 * Holds one server's IP and port, as listed by P2C.getServer_Info.
 */
package LanveRix;

class Server_Info {
	public String serverIP;
	public int serverPort;
}
