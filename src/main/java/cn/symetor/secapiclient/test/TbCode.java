/*
 * Holds the fixed identifiers, key, sample data and file paths that P2CMain passes to the
 * P2CFunctionTest calls.
 */
package cn.symetor.secapiclient.test;

public class TbCode
{
    public static final String USERID = "000000";
  public static final String SECNODEID = "101001";
  public static final String DESTNODEID = "102001";
  /**
   * Passed to setKeyInfo as the raw bytes of this text.
   */
  public static final String WORKKEY = "AzEwMTAwMQAxMDEwMDEAAQEl/lLJNZB3I/abx8B6vYCs0LA+o2bnB2MEQgcjiF/L5iX+Usk1kHcj9pvHwHq9gKzQsD6jZucHYwRCByOIX8vmJf5SyTWQdyP2m8fAer2ArNCwPqNm5wdjBEIHI4hfy+Yl/lLJNZB3I/abx8B6vYCs0LA+o2bnB2MEQgcjiF/L5gABEQQAAREEAAQRBAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA";
  public static final String USERMASTKEY = "";
  public static final String PLAINSTRING = "0123456789";
  /**
   * USERPIN and USERPAN are passed together to both pinEncryptC and pinEncryptP.
   */
  public static final String USERPIN = "012345";
  public static final String USERPAN = "012345678901";
  /**
   * Absolute paths on drive C, used by the file encryption and file MAC tests regardless of the
   * working directory.
   */
  public static final String PLAINFILENAME = "c:\\plian.dat";
  public static final String CIHPERFILENAME = "c:\\cipher.dat";
  public static final String NEWCIHPERFILENAME = "c:\\newcipher.dat";
  public static final String TRACEID = "0123456789";
}
