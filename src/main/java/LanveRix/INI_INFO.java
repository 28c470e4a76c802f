/*
 * Mutable holder for settings loaded from p2c.properties; any field a loader does not set stays
 * null or zero.
 */
package LanveRix;

/**
 * 配置文件数据结构
 */

class INI_INFO {
    public String serverIPs = null;      // 签名服务器IP
    public String serverPorts = null;    // 签名服务器端口，各个服务器之间由":"分隔
    public String userID = null;
    public String destID = null;         // 签名所使用密钥的索引
    public int rows = 0;    // 循环数据行数
    public int loopNumOfRow = 0; // 每行循环次数
    public int threadNum = 0; // 线程数
    public int pkgMaxLen = 0;

    /**
     * Set by P2CTest.getP2CConfig; P2C.getP2CConfig leaves these four null.
     */
    String pin = null;
    String pan = null;
    String proId = null;
    String SerCode = null;

}
