/*
 * Carries one seed key record: the node pair, seed and work key versions, encrypted work key,
 * per-purpose algorithms, validity dates and state. Callers fill it through the short-named
 * setters and read it back through the getters. Arrays and Dates are stored and returned by
 * reference, so a change to one held outside also changes the record.
 */
package cn.symetor.secapiclient.adv;

import java.util.Date;

public class SEED_KEY_INFO2 {
		
	private int   		keyType;                	//种子密钥类型
	private String 		soureNodeID; 				//源节点ID
	private String 		dstNodeID; 					//目标节点ID
	private byte  		sdkeyVersion;				//种子密钥版本
	private byte  		wkkeyVersion;              	//工作密钥版本
	private byte 		workKey[];			 		//工作密钥密文
	
	private int    		pinKeyAlg;					//PIN工作密钥算法
	private int    		pkgKeyAlg;               	//报文工作密钥算法
	private int    		macKeyAlg;               	//MAC工作密钥算法
	private int    		reservedKeyAlg;          	//预留工作密钥算法
	private Date    	keyCreateTime;              //密钥创建时间
	private Date    	keyStartTime;              	//密钥生效时间
	private Date    	keyEndTime;			     	//密钥失效时间
	private int    		keyState;                 	//密钥状态
	/**
	 * Fields from here onward have no getter or setter, so only code inside this class can reach
	 * them.
	 */
	private int    		isUrgent;                	//紧急种子密钥标志
	private byte 		checkInfo[];		     	//身份鉴别信息
	
	private byte  		needNotify;                	//是否需要通知
	private byte  		initKeyVersion;            	//初始密钥版本
	private byte 		reserved[]; 				//保留
	public int getKt() {
		return keyType;
	}
	public void SetKt(int keyType) {
		this.keyType = keyType;
	}
	public String getSn() {
		return soureNodeID;
	}
	public void SetSn(String soureNodeID) {
		this.soureNodeID = soureNodeID;
	}
	public String getDn() {
		return dstNodeID;
	}
	public void SetDn(String dstNodeID) {
		this.dstNodeID = dstNodeID;
	}
	public byte getSv() {
		return sdkeyVersion;
	}
	public void SetSv(byte sdkeyVersion) {
		this.sdkeyVersion = sdkeyVersion;
	}
	public byte getKv() {
		return wkkeyVersion;
	}
	public void SetKv(byte wkkeyVersion) {
		this.wkkeyVersion = wkkeyVersion;
	}
	public byte[] getWk() {
		return workKey;
	}
	public void SetWk(byte workKey[]) {
		this.workKey = workKey;
	}
	public int getPa() {
		return pinKeyAlg;
	}
	public void SetPa(int pinKeyAlg) {
		this.pinKeyAlg = pinKeyAlg;
	}
	public int getGa() {
		return pkgKeyAlg;
	}
	public void SetGa(int pkgKeyAlg) {
		this.pkgKeyAlg = pkgKeyAlg;
	}
	public int getMa() {
		return macKeyAlg;
	}
	public void SetMa(int macKeyAlg) {
		this.macKeyAlg = macKeyAlg;
	}
	public int getRa() {
		return reservedKeyAlg;
	}
	public void SetRa(int reservedKeyAlg) {
		this.reservedKeyAlg = reservedKeyAlg;
	}

	public Date getCt() {
		return keyCreateTime;
	}
	public void SetCt(Date keyCreateTime) {
		this.keyCreateTime = keyCreateTime;
	}
	public Date getSut() {
		return keyStartTime;
	}
	public void SetSut(Date keyStartTime) {
		this.keyStartTime = keyStartTime;
	}
	
	public Date getEx() {
		return keyEndTime;
	}
	public void SetEx(Date keyEndTime) {
		this.keyEndTime = keyEndTime;
	}
	public int getSt() {
		return keyState;
	}
	public void SetSt(int keyState) {
		this.keyState = keyState;
	}

	/**
	 * Builds the copy with new rather than super.clone, so the class need not implement Cloneable
	 * and no CloneNotSupportedException can arise.
	 */
	@Override
	public SEED_KEY_INFO2 clone() {
		SEED_KEY_INFO2 seed_Key_Info2 = new SEED_KEY_INFO2();
		seed_Key_Info2.keyType = this.keyType;
		seed_Key_Info2.soureNodeID = this.soureNodeID;
		seed_Key_Info2.dstNodeID = this.dstNodeID;
		seed_Key_Info2.sdkeyVersion = this.sdkeyVersion;
		seed_Key_Info2.wkkeyVersion = this.wkkeyVersion;
		// Copies the reference only: the clone and the source share one workKey array, and
		// likewise share the three Date objects below, so mutating any of them shows in both.
		seed_Key_Info2.workKey = this.workKey;
		seed_Key_Info2.pinKeyAlg = this.pinKeyAlg;
		seed_Key_Info2.pkgKeyAlg = this.pkgKeyAlg;
		seed_Key_Info2.macKeyAlg = this.macKeyAlg;
		seed_Key_Info2.reservedKeyAlg = this.reservedKeyAlg;
		seed_Key_Info2.keyCreateTime = this.keyCreateTime;
		seed_Key_Info2.keyStartTime = this.keyStartTime;
		seed_Key_Info2.keyEndTime = this.keyEndTime;
		seed_Key_Info2.keyState = this.keyState;
		// isUrgent, checkInfo, needNotify, initKeyVersion and reserved are not carried over and
		// stay at 0 or null in the copy.
		return seed_Key_Info2;
	}
}
