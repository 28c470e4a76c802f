package cn.symetor.secontext.util;

import java.io.ByteArrayOutputStream;

/**
 * 安全上下文序列化缓冲区
 */
public class KmcBufferOutputStream extends ByteArrayOutputStream {
}
