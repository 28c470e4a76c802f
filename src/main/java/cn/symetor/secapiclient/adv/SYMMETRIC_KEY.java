/*
 * Public holder for a key's bytes, its declared length and its type.
 */
package cn.symetor.secapiclient.adv;

public class SYMMETRIC_KEY {
	public int 		 nKeyLength;	//密钥长度
	public int  	 nKeyType;	    // 密钥类型
	public byte[]    pbKeyBuffer;	//密钥数据
}
