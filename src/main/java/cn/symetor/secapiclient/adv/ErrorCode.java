/*
 * Turns a numeric error offset into a fixed English description. Its single static method is a
 * lookup with no state. It covers offsets 0 to 49, where 0 means no error, and any other value
 * gets a generic text saying the code does not exist.
 */
package cn.symetor.secapiclient.adv;

/*
 *Error Code 
 */
public class ErrorCode
{    
     /**
      * Expects the offset, not the 2000-based value from ErrCodeConst: getStrErr(12) returns the
      * symmetric pad message, and getStrErr(2012) returns the default text. Negative numbers and
      * anything above 49 also land in the default.
      */
     public static  String  getStrErr(int ErrCode)
     {
         // Every branch, the default included, overwrites this starting value, so the method never
         // returns it and never returns null.
         String ErrStr = new String();
         switch(ErrCode)
        {
        	// Each known message ends in a newline, so callers that print it need not add one; the
        	// default text has no newline, so output written after an unknown code stays on the
        	// same line.
        	case 0: ErrStr = "No Error\n" ;break;
         
            case 1: ErrStr = "General Erro, nonsupport Key type, out of the range Work key, Storage Key and User Master Key\n";break;      
            case 2: ErrStr = "RSA operation Error, Illegal input data length\n";break;
            case 3: ErrStr = "Out buffer too small to keep result\n";break;
            case 4: ErrStr = "Parameter Pointer is NULL\n";break;
            case 5: ErrStr = "RSA operation decrypt result Pad error\n";break;
            case 6: ErrStr = "Malloc memory error\n";break;
            case 7: ErrStr = "Digital signature illegal\n";break;
            case 8: ErrStr = "Parameter value out of the range\n";break;
            case 9: ErrStr = "RSA public or private key's module length illegal\n";break;
                    
            case 10: ErrStr = "Illegal key type, nonsupport key type or mismatch the algorithm type\n";break;
            case 11: ErrStr = "Illegal algorithm type nonsupport algorithm or mismatch the interface\n";break;
            case 12: ErrStr = "Symmetric decrypt Pad error\n";break;
            case 13: ErrStr = "Symmetric encrypt or decrypt, MAC or MAC verify, hash operation input data length illegal\n";break;
            case 14: ErrStr = "Illegal signature length\n";break;
            case 15: ErrStr = "Get work key error\n";break;
            case 16: ErrStr = "IV length mismatch the algorithm\n";break;
            case 17: ErrStr = "Illegal symmetric key length\n";break;
            case 18: ErrStr = "Verify HMAC error, HMAC value length illegal\n";break;
            case 19: ErrStr = "Verify HMAC error, HMAC value mismatch\n";break;

            case 20: ErrStr = "Verify MAC error, MAC value length illegal\n";break;
            case 21: ErrStr = "Verify MAC error, MAC value mismatch\n";break;
            case 22: ErrStr = "Open file error\n";break;
            case 23: ErrStr = "Create output file error\n";break;
            case 24: ErrStr = "Output file has exists\n";break;
            case 25: ErrStr = "Read file error\n";break;
            case 26: ErrStr = "Write file error\n";break;
            // Offset 27 returns the constant's own name instead of a sentence.
            case 27: ErrStr = "GI_ERR_KEY_OR_MAC_OR_HMAC\n";break;
            case 28: ErrStr = "The entry ID of SecAgent mismatch the old version\n";break;
            case 29: ErrStr = "Illegal base64 result\n";break;

            case 30: ErrStr = "Illegal base64 result lenght\n";break;
            case 31: ErrStr = "Nonsupport the function temporary\n";break;
            case 32: ErrStr = "The PEM format of Public Cert trans Der format error\n";break;
            case 33: ErrStr = "Decode Public Cert error, initialise environment error\n";break;
            case 34: ErrStr = "Decode Public Cert error\n";break;
            case 35: ErrStr = "Decode public cert and get public key from cert error\n";break;
            case 36: ErrStr = "Decode public key error\n";break;
            case 37: ErrStr = "Decrypt operation Remove PAD error\n";break;
            case 38: ErrStr = "Get private key from share memory error\n";break;
            case 39: ErrStr = "Find key seed error according to key seed version\n";break;

            case 40: ErrStr = "Find current usable key seed error\n";break;            
            case 41: ErrStr = "Find key seed according to entry ID error\n";break;
            case 42: ErrStr = "Security entry ID length error\n";break;
            case 43: ErrStr = "Find user work key error\n";break;
            case 44: ErrStr = "Get security policy between security entry error\n";break;
            case 45: ErrStr = "Security policy is empty between security entry error\n";break;
            case 46: ErrStr = "Get key info between security entry error\n";break;
            case 47: ErrStr = "User ID length error\n";break;
            case 48: ErrStr = "Attach share memory error\n";break;
            // Offset 49 has no matching constant in ErrCodeConst, which stops at offset 48.
            case 49: ErrStr = "Invoker has not initialised secapi interface, please invoke SecApi_NodeInit function\n";break;
                           
            // Reached for any value outside 0 to 49, including the codes 2001 to 2048 when they
            // are passed without removing the base.
            default: ErrStr = "The ErrorCode isnot exist !"; break;
            
         }
         return ErrStr;
     }
    
}
