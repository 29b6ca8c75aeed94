package au.jalrara.app.util;

/**
 * Base64 text for the byte values stored in text columns (the user store's passwords); the JDK's
 * codec does the work.
 */
public class Base64
{
    public static String encodeBytes(byte[] source)
    {
        return java.util.Base64.getEncoder().encodeToString(source);
    }

    public static byte[] decode(String s)
    {
        return java.util.Base64.getDecoder().decode(s);
    }
}
