package cn.symetor.secapiclient.adv;

/**
 * SymKey and IV start as null, and nIVLen is 0 until they are assigned.
 */
public class SYM_CONTEX {

	public byte  symVersion;     /* 对称密钥版本号*/
	public int	 symKeyAlg;		  /* 对称密钥算法 */
	public int 	 AlgType  = 0;	 // 算法类型
	public SYMMETRIC_KEY SymKey = null; // 密钥对象
	public byte[]    IV       = null; // 对称密钥IV
	public int  	 nIVLen   = 0 ;  /* init vector length */
}
