package it.brasabex.library.printerlibrary;

/**
 * Utils for printer library
 */
public class UtilsPrinter {
    /**
     * Substring method
     * @param str string to substring
     * @param max maximum char
     * @return substring of max length if trimmed string > max
     */
    public static String substring(String str, int max){
        String temp = str;
        // The length is tested on the trimmed text but the cut is taken from the original, so "ab
        // " with max 2 is returned whole.
        if(temp.trim().length() > max){
            temp = temp.substring(0,max);
        }
        return temp;
    }

    /**
     * Convert String hex to byte array
     * @param hexString hex string
     * @return byte array
     */
    public static byte[] hexStringToByteArray(String hexString){
        int len = hexString.length();
        // Each pair of characters becomes one byte: "1F" gives 31 and "FF" gives -1. An odd length
        // throws on the last, unpaired character.
        byte[] b = new byte[len/2];
        for (int i = 0; i < len; i+=2) {
            String hex = hexString.substring(i, i + 2);
            b[((i/2))] = (byte) ((Character.digit(hex.charAt(0), 16) << 4)
                    + Character.digit(hex.charAt(1), 16));
        }
        return b;
    }

    /**
     * Convert Hexadecimal number to Binary
     * @param hex Hexadecimal number
     * @return binary number
     */
    public static String hexToBin(String hex){
        // unknown characters repeat the last converted nibble
        String bin = "";
        StringBuilder LongBinStr = new StringBuilder();
        // Each uppercase digit becomes four bits, most significant first, so "1A" gives
        // "00011010". Lowercase letters are read as uppercase; other characters take the default
        // branch, and one at the very start adds nothing.
        for (int i = 0; i < hex.length(); i++){

            char hexadecimal = Character.toUpperCase(hex.charAt(i));

            switch (hexadecimal){
                case '0':
                    bin = "0000";
                    break;
                case '1':
                    bin = "0001";
                    break;
                case '2':
                    bin = "0010";
                    break;
                case '3':
                    bin = "0011";
                    break;
                case '4':
                    bin = "0100";
                    break;
                case '5':
                    bin = "0101";
                    break;
                case '6':
                    bin = "0110";
                    break;
                case '7':
                    bin = "0111";
                    break;
                case '8':
                    bin = "1000";
                    break;
                case '9':
                    bin = "1001";
                    break;
                case 'A':
                    bin = "1010";
                    break;
                case 'B':
                    bin = "1011";
                    break;
                case 'C':
                    bin = "1100";
                    break;
                case 'D':
                    bin = "1101";
                    break;
                case 'E':
                    bin = "1110";
                    break;
                case 'F':
                    bin = "1111";
                    break;
                default:
                    break;
            }
            LongBinStr.append(bin);
        }
        return LongBinStr.toString();
    }
}
