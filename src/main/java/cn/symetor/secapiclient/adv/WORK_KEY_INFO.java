/*
 * Groups a work key's usability flag, its node and user IDs, and its seed record.
 */
package cn.symetor.secapiclient.adv;

public class WORK_KEY_INFO {
	
	public int   		 flag     = 0;  //标识位，用于表示此工作密钥是否能使用
    public String 		 nodeID   = ""; //密钥节点ID
    public String 	     userID   = ""; //用户ID
    public SEED_KEY_INFO2 wkInfo  = null; //工作密钥结构体类
    
}
