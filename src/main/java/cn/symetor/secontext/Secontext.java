/*
 * Contract for security contexts passed along a chain. nodeInit and nodeFinal bracket a node's
 * use, init makes the first context string, gen takes the previous context and makes the next, and
 * check verifies a context against the nodes and the trace id. The _User and _Client variants do
 * the same between a user and a node.
 */
package cn.symetor.secontext;

/**
 * 安全上下文服务接口
 */
public interface Secontext {

	String getError(int err);

	void nodeInit(String secNodeID) throws Exception;

	void nodeFinal(String secNodeID) throws Exception;

	String initSecContext(String secNodeID, String destSecNodeID, String TraceID, String userID) throws Exception;

	String genSecContext(String secNodeID, String destSecNodeID, String TraceID, String oldContext) throws Exception;

	void checkSecContext(String secNodeID, String destSecNodeID, String TraceID, String context) throws Exception;

	void checkSecContext_User(String secNodeID, String userID, String TraceID, String context) throws Exception;

	String genSecContext_User(String secNodeID, String userID, String TraceID, String oldContext) throws Exception;

	String initSecContext_Client(String userID, String secNodeID, String TraceID) throws Exception;

	void checkSecContext_Client(String userID, String secNodeID, String TraceID, String context) throws Exception;
}
