/*
 * Computes MD5 digests of strings as lower-case hexadecimal text, using ByteUtils for the hex
 * conversion. The main method prints the hash of one fixed string using the same steps.
 */
package uml.api.bigdata.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    /**
     * Hashes the string's UTF-8 bytes, so non-ASCII input gives the same digest on any platform
     * default charset. The hex text is lower-cased, so the output does not depend on the letter
     * case ByteUtils produces. The declared exceptions cannot occur on a standard Java platform,
     * where MD5 and UTF-8 are always available, but callers must still handle them; a null
     * argument throws NullPointerException.
     */
    public static String MD5(String str) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // A new MessageDigest is created on each call because instances are not thread-safe, so
        // sharing one across threads could mix inputs.
        MessageDigest md = MessageDigest.getInstance("MD5");
        return ByteUtils.getHexByteString(md.digest(str.getBytes("utf-8"))).toLowerCase();//编码为UTF-8
    }

    /**
     * Prints the digest of a fixed sample string, repeating the body of MD5 instead of calling it.
     */
    public static void main(String[] args) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        System.out.println(ByteUtils.getHexByteString(md.digest("demouser10000000000".getBytes("utf-8"))).toLowerCase());
    }
}
