/*
 * Runs an interactive console menu that reads a number from standard input and dispatches it to
 * one P2CFunctionTest call, feeding each call fixed arguments from TbCode. main repeats funMenu
 * forever. funMenu prints the menu, parses one line, and either calls doTest once or, for 13 and
 * above, calls it for every test number in turn. The static reader and choice persist between
 * passes. Failures from the boolean tests go to standard error, while any exception ends the
 * current pass with a message.
 */
package cn.symetor.secapiclient.test;

public class P2CMain
{
     static java.io.BufferedReader keyIn=null;
     /**
      * Holds the most recently parsed menu number; doTest's parameter of the same name shadows it.
      */
     static int choice=0;		 
	 static int initTag=0;

    /**
     * Loops one menu per pass until the end of input.
     */
    public static void main(String[] args)
    {
    	System.out.println(System.getProperty("user.dir"));
    	// The only way out of this loop is the System.exit call in funMenu at end of input.
    	while(true)
    		funMenu();
    }  
	
    public static void funMenu() 
    {
		System.out.println("*********************************************************************************");
		System.out.println("**                             P2C  SecAPI Java 功能测试程序                                        **");
		System.out.println("*********************************************************************************");
		System.out.println("**   1.clientInit             2.clientFinal            3. setKeyInfo           ** ");
		System.out.println("**   4.pinEncrypt&Decrype     5.pinEncryptC            6. pinEncryptP          ** ");
		System.out.println("**   7.pkgEncrypt&Decrype     8.fileEncrypt&Decrype    9. dateMac&Verify       ** ");
		System.out.println("**   10.fileMac&Verify        11.secContextInit&Check  12.getError&StringError ** ");
		System.out.println("*********************************************************************************");
		System.out.print("Please give your choice:");
		try
		{
			// One reader over System.in serves every pass, so lines it has read ahead are kept.
			if (keyIn == null)
				keyIn = new java.io.BufferedReader(new java.io.InputStreamReader(System.in));
			String line = keyIn.readLine();
			// At the end of input the program ends.
			if (line == null)
				System.exit(0);
			// Non-numeric input throws here, which the catch below turns into a message and
			// another menu.
			choice = Integer.valueOf(line).intValue();	

			// Any number of 13 or more, for example 13 or 99, starts the full run; 0 and negative
			// numbers fall through to doTest and print input err.
			if(choice>=13)
			{
				// run every test, leaving clientFinal for last
				for(int i=1;i<13;i++)
				{
					if(i==2)	continue;
	                // Loop order puts clientInit (1) and setKeyInfo (3) ahead of tests 4 to 12. An
	                // exception from any test jumps to the catch and skips the rest, including
	                // clientFinal.
	                doTest(i);
				}
				
				doTest(2);
			}
			else
				doTest(choice);
		}
		catch(Exception ex)
		{
			System.out.println("选择参数 错误！" + ex.getMessage());
		}
		return;
	}
	
	public static void doTest(int choice)
	{
		switch(choice)
                {
			case 1:
			System.out.println("clientInit");
			P2CFunctionTest.clientInit(TbCode.USERID);
		break;
			case 2:
			System.out.println("clientFinal");
			P2CFunctionTest.clientFinal(TbCode.USERID);		
		break;
			case 3:
			System.out.println("setKeyInfo");
			// The key string is passed as the bytes of its characters under the platform default
			// charset; nothing here decodes it.
			P2CFunctionTest.setKeyInfo(TbCode.USERID,TbCode.SECNODEID,TbCode.WORKKEY.getBytes());
		break;
		
		
			case 4:
			System.out.println("pinEncrypt&Decrype");
			// Only the boolean tests report failure, on standard error; cases 1, 2, 3, 5, 6 and 12
			// do not check a result.
			if(!P2CFunctionTest.pinEncryptAndDecrypt(TbCode.USERID,TbCode.SECNODEID,TbCode.PLAINSTRING.getBytes()))
				System.err.println("pinEncrypt&Decrype err");		
		break;	

			case 5:
			System.out.println("pinEncryptC");
			P2CFunctionTest.pinEncryptC(TbCode.USERID,TbCode.SECNODEID,TbCode.USERPIN.getBytes(),TbCode.USERPAN.getBytes());
		break;
		
			case 6:
			System.out.println(" pinEncryptP");
			P2CFunctionTest.pinEncryptP(TbCode.USERID,TbCode.SECNODEID,TbCode.USERPIN.getBytes(),TbCode.USERPAN.getBytes());
		break;
			
			case 7:
			System.out.println("pkgEncrypt&Decrype");
			if(!P2CFunctionTest.pkgEncryptAndDecrypt(TbCode.USERID,TbCode.SECNODEID,TbCode.PLAINSTRING.getBytes()))
				System.err.println("pkgEncrypt&Decrype err");
		break; 
       					
			case 8:
			System.out.println("fileEncrypt&Decrype");
			// Passes three fixed paths from TbCode: the plain file name and two cipher file names.
			if(!P2CFunctionTest.fileEncryptAndDecrypt(TbCode.USERID,TbCode.SECNODEID,TbCode.PLAINFILENAME,TbCode.CIHPERFILENAME,TbCode.NEWCIHPERFILENAME))
				System.err.println("fileEncrypt&Decrype err");
		break; 
						
			case 9:
			System.out.println("dataMac&Verify");
			if(!P2CFunctionTest.dataMacAndVerify(TbCode.USERID,TbCode.SECNODEID,TbCode.PLAINSTRING.getBytes()))
				System.err.println("dataMac&Verify err");
		break;
								
			case 10:
			System.out.println("fileMac&Verify");
			if(!P2CFunctionTest.fileMacAndVerify(TbCode.USERID,TbCode.SECNODEID,TbCode.PLAINFILENAME))
				System.err.println("fileMac&Verify err");
		break;
			
			case 11:
			System.out.println("ContextInit&Check");
			if(!P2CFunctionTest.contextInit(TbCode.USERID,TbCode.SECNODEID,TbCode.TRACEID))
				System.err.println("ContextInit&Check err");
		break;
    								   
			case 12:
			System.out.println("getError&StringError");
			P2CFunctionTest.getErrorAndStringError();
		break;

			case 13:
			System.out.println("allTest");
		break;

			default:
			System.out.println("input err");
		break;
		}
	}
}
