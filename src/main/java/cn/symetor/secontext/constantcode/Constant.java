package cn.symetor.secontext.constantcode;

/**   
* 静态常量
*/
public class Constant {
	//失败
	public final static int RC_FAILURE = -1;
	//成功
	public final static int RC_SUCCESS = 0;
	//locale模式
	public static int MODEFLAG = 1;
	//开放平台
	public final static byte ENCODING_OPEN = '0';
	//核心系统平台
	public final static byte ENCODING_MAINFRAME = '1';
	//编码标识
	public final static byte ENCODING = ENCODING_OPEN;
	//核心平台字符集
	public final static String EBCDIC = "Cp1047";
	//Open平台字符集
	public final static String GBK = "GBK";
	//开放平台单字节编码
	public final static String ASCII = "US-ASCII";
	//密态安全上下文采用base64编码
	public final static String BASE64= "";

	//版本号长度
	public final static int LEN_VERSION = 1;
	//错误码长度
	public final static int LEN_ERRORNO = 4;
	//用户ID的长度
	public final static int LEN_USERID = 32;
	//describe source ip，描述源IP
	public final static int LEN_SOURIP = 30;
	//源节点ID长度
	public final static int LEN_SECSOURNODEID = 10;
	//源节点保存的密钥编码长度
	public final static int LEN_SOURSECNODESIGN = 64;
	// node id，描述本地的节点密钥编码
	public final static int LEN_SECNODEID = 6;
	// trace id,记录分配全局的sid序列号, 以便于查询和跟踪
	public final static int LEN_TRACEID = 25;
    //传输消息的MAC长度
	public final static int LEN_SECTESTMAC = 20;
	//安全上下文的版本
	public final static int VERSIONNUM = 1;
	//交易out_doc的长度
	public final static int LEN_TRANSMESS = 1142;
	//安全服务返回成功码
	public final static int SEC_SUCCESS = 0;
	//安全上下文最大长度
	public final static int SEC_CONTEXT_MAXLEN = 4098;
	//上下文无加密的长度
	public final static int LEN_SECONTEXT = 198;
	//基础安全上下文长度
	public final static int LEN_BASESECONTEXT = 300;
	//数字信封后的长度
	public final static int LEN_KEYDIGITENVELOPE =  384;
	//交易消息mac码的长度
	public final static int LEN_TRANSMESSMAC = 32;
	
	//安全服务基础错误码
	public final static int ERR_SEC_BASE = -2800;
	//用户ID大于指定长度
	public final static int ERR_SEC_USERID_MORE = ERR_SEC_BASE-1; 
	//用户ID为空
	public final static int ERR_SEC_USERID_NULL = ERR_SEC_BASE-2;
	//本地密钥节点号大于指定长度
	public final static int ERR_SEC_LOCAL_CODEID = ERR_SEC_BASE-3;
	//本地密钥节点号为空
	public final static int ERR_SEC_LOCAL_CODEID_NULL = ERR_SEC_BASE-4;
	//目的节点号大于指定长度
	public final static int ERR_SEC_DESE_NODEID = ERR_SEC_BASE-5;
	//目的节点号为空
	public final static int ERR_SEC_DESE_NODEID_NULL = ERR_SEC_BASE-6;
	//跟踪号大于指定长度
	public final static int ERR_SEC_TRACEID_MORE = ERR_SEC_BASE-7;
	//跟踪号为空
	public final static int ERR_SEC_TRACEID_NULL = ERR_SEC_BASE-8;
	//用户ID有误
	public final static int ERR_SEC_USERID_UNLIKE = ERR_SEC_BASE-9;
	//本地密钥ID有误
	public final static int ERR_SEC_LOCAL_CODEID_UNLIKE = ERR_SEC_BASE-10;
	//目的密钥节点有误
	public final static int ERR_SEC_DESE_CODEID_UNLIKE = ERR_SEC_BASE-11;
	//TRACE_ID有误
	public final static int ERR_SEC_TRACEID_UNLIKE = ERR_SEC_BASE-12;
	//设置错误码有误
	public final static int ERR_SEC_SET_ERRORNO = ERR_SEC_BASE-13;
	//获取错误码有误
	public final static int ERR_SEC_GET_ERRORNO = ERR_SEC_BASE-14;
	//输入安全上下文有误
	public final static int ERR_SEC_IN_CONTEXT = ERR_SEC_BASE-15;
	//输出安全上下文有误
	public final static int ERR_SEC_OUT_CONTEXT = ERR_SEC_BASE-16;
	//生成安全上下文有误
	public final static int ERR_SEC_GEN_CONTEXT = ERR_SEC_BASE-17;
	//描述源IP有误
	public final static int ERR_SEC_SOUR_IP = ERR_SEC_BASE-18;
	//描述源节点ID有误
	public final static int ERR_SEC_SOUR_NODEID = ERR_SEC_BASE-19;
	//描述源节点密钥编码有误
	public final static int ERR_SEC_SOUR_NODESIGN = ERR_SEC_BASE-20;
	//数字信封有误
	public final static int ERR_SEC_ENVELOPE = ERR_SEC_BASE-21;
	//交易消息摘要有误
	public final static int ERR_SEC_TRANMESSMAC = ERR_SEC_BASE-22;
	//交易消息长度有误
	public final static int ERR_SEC_TRANMESSLEN = ERR_SEC_BASE-23;
	//交易消息有误
	public final static int ERR_SEC_TRANMESS = ERR_SEC_BASE-24;
	//上下文MAC有误
	public final static int ERR_SEC_CONTEXTMAC = ERR_SEC_BASE-25;
	//源IP长度错误
	public final static int ERR_SEC_LNE_SOUR_IP = ERR_SEC_BASE-26;
	//源IP格式有问题
	public final static int ERR_SEC_FORM_SOUR_IP = ERR_SEC_BASE-27;
	//NODEID长度错误
	public final static int ERR_SEC_LEN_NODEID = ERR_SEC_BASE-28;
	//请求上下文有误
	public final static int ERR_SEC_SOUR_CONTEXT = ERR_SEC_BASE-29;
	//公共数据上下文拆分个数有误
	public final static int ERR_SEC_PUBLIC_SPLIT_NUM = ERR_SEC_BASE-30;
	//表结构中最后一字段必须非空
	public final static int ERR_SEC_PUBLIC_LAST = ERR_SEC_BASE-31;
	//解析上个节点的请求安全上下文有误
	public final static int ERR_SEC_PARSE_CONTEXT = ERR_SEC_BASE-32;
	//UserID不为0
	public final static int ERR_SEC_USERID_ZERO = ERR_SEC_BASE-33;
	//trace id不为0
	public final static int ERR_SEC_TRACEID_ZERO = ERR_SEC_BASE-34;
	

}
