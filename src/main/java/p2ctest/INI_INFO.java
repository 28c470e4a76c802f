/*
 * Holds settings filled in by P2CTest.getP2CConfig; until then they are null or zero.
 */
package p2ctest;

class INI_INFO {

	public String serverIPs = null;
	public String serverPorts = null;

	public String userID = null;
	public String destID = null;

	public int rows = 0;
	public int loopNumOfRow = 0;
	public int threadNum = 0;

	public int pkgMaxLen = 0;

}
