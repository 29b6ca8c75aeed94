/*
 * Static helpers that encrypt and decrypt with DES, using a key taken from the bytes of a string.
 * They offer stream wrappers, whole-file copies to and from a sibling file, and sealing of
 * serializable objects. Each method builds its own Cipher from the key, so decoding needs the same
 * key string used to encode. The file methods name their output by adding or removing a
 * one-character prefix and refuse to overwrite an existing file. Most failures are printed and
 * swallowed: the stream wrappers throw IllegalArgumentException, while seal and unseal return
 * null.
 */
package au.jalrara.app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SealedObject;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.net.ssl.SSLServerSocketFactory;

public class CryptUtils {
	/**
	 * <b>private CryptUtils ( )</b><br/>
	 *
	 */
	private CryptUtils() {
		// Make this class un-instantiable
	}
    /**
     * <b>public static InputStream createXInput ( InputStream in , String key )</b><br/>
     *
     * @param in
     *     InputStream
     * @param key
     *     String
     * @return InputStream
     */
    public static InputStream createXInput(InputStream in, String key)
    {
        Cipher c;
        try
        {
            // DESKeySpec reads the first 8 bytes of the key's default-charset encoding and throws
            // InvalidKeyException when fewer are given, so a 7-character ASCII key lands in a
            // catch below and ends as an IllegalArgumentException.
            c = Cipher.getInstance("DES");
            DESKeySpec mdc = new DESKeySpec(key.getBytes());
            c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(mdc));
        }
        catch (InvalidKeySpecException ive)
        {
            ive.printStackTrace();
            c = null;
        }
        catch (InvalidKeyException ive)
        {
            ive.printStackTrace();
            c = null;
        }
        catch (NoSuchAlgorithmException nosae)
        {
            nosae.printStackTrace();
            c = null;
        }
        catch (NoSuchPaddingException nosp)
        {
            nosp.printStackTrace();
            c = null;
        }
        // Every caught failure leaves c null, turning the checked crypto errors into one unchecked
        // exception.
        if (c != null){
        	return new CipherInputStream(in,c);
        }
        else {
        	throw new IllegalArgumentException("Cipher could not be initialised");
        }
    }
    /**
     * <b>public static OutputStream createXOutput ( OutputStream out , String key )</b><br/>
     *
     * @param out
     *     OutputStream
     * @param key
     *     String
     * @return OutputStream
     */
    public static OutputStream createXOutput(OutputStream out, String key)
    {
        Cipher c;
        try
        {
            // Mirror of createXInput in ENCRYPT_MODE; bytes written are encrypted and passed on to
            // out, and the final block is emitted when the returned stream is closed.
            c = Cipher.getInstance("DES");
            DESKeySpec mdc = new DESKeySpec(key.getBytes());
            c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(mdc));
        }
        catch (InvalidKeySpecException ive)
        {
            ive.printStackTrace();
            c = null;
        }
        catch (InvalidKeyException ive)
        {
            ive.printStackTrace();
            c = null;
        }
        catch (NoSuchAlgorithmException nosae)
        {
            nosae.printStackTrace();
            c = null;
        }
        catch (NoSuchPaddingException nosp)
        {
            nosp.printStackTrace();
            c = null;
        }
        if (c != null){
        	return new CipherOutputStream(out,c);
        }
        else {
        	throw new IllegalArgumentException("Cipher could not be initialised");
        }
    }
    /**
     * <b>public static void encodeX ( String path , String key )</b><br/>
     *
     * @param path
     *     String
     * @param key
     *     String
     */
    public static void encodeX(String path, String key)
    {
        File fin = new File(path);
        // Directories and missing paths are skipped without any message.
        if (!fin.isDirectory() && fin.exists()){
            try
            {
                InputStream in = new FileInputStream(fin);
            	// The output sits beside the input with an 'x' prepended to the name, so notes.txt
            	// becomes xnotes.txt; the parent directory is prefixed only when ParserUtils.valid
            	// accepts it.
            	File fout = new File(
            		(ParserUtils.valid(fin.getParent()) ? fin.getParent() + "/" : "")+"x"+fin.getName()
            		);
	            // An existing output file is not overwritten; the method prints a message and
	            // returns.
	            if (fout.exists()){
	            	in.close();
	            	System.err.println("Outputfile exists...");
	            	return;
	            }
	            fout.createNewFile();
	            if (!fout.canWrite()){
	            	in.close();
	            	System.err.println("Cannot write Outputfile...");
	            	return;
	            }
	            OutputStream out = createXOutput(new FileOutputStream(fout), key);
	            byte[] buffer = new byte[32];
	            int avail = in.read(buffer);
	            // Copies in 32-byte reads until read returns no bytes.
	            while (avail > 0){
	            	out.write(buffer, 0, avail);
	            	out.flush();
	                avail = in.read(buffer);
	            }
	            in.close();
	            // Closing out makes the cipher write its final block.
	            out.close();
            }
        	catch(Exception e){
        		e.printStackTrace();
        	}
        }
    }
    /**
     * <b>public static void decodeX ( String path , String key )</b><br/>
     *
     * @param path
     *     String
     * @param key
     *     String
     */
    public static void decodeX(String path, String key)
    {
        File fin = new File(path);
        if (!fin.isDirectory() && fin.exists()){
            try
            {
                InputStream in = new FileInputStream(fin);
            	// Drops the first character of the name, reversing encodeX's naming: xnotes.txt
            	// becomes notes.txt.
            	File fout = new File(
            		(ParserUtils.valid(fin.getParent()) ? fin.getParent() + "/" : "")+fin.getName().substring(1)
            		);
	            if (fout.exists()){
	            	in.close();
	            	System.err.println("Outputfile exists...");
	            	return;
	            }
	            fout.createNewFile();
	            if (!fout.canWrite()){
	            	in.close();
	            	System.err.println("Cannot write Outputfile...");
	            	return;
	            }
	            OutputStream out = new FileOutputStream(fout);
	            in = createXInput(in, key);
	            // If a read fails during decryption, the partial output is closed and deleted
	            // before the exception is rethrown to the outer handler, which prints it.
	            try {
	            byte[] buffer = new byte[32];
	            int avail = in.read(buffer);
	            while (avail > 0){
	            	out.write(buffer, 0, avail);
	            	out.flush();
	                avail = in.read(buffer);
	            }
	            } catch (IOException e) {
	            	out.close();
	            	fout.delete();
	            	in.close();
	            	throw e;
	            }
	            in.close();
	            out.close();
            }
        	catch(Exception e){
        		e.printStackTrace();
        	}
        }
    }
    /**
     * <b>public static SealedObject seal ( Serializable o , String key )</b><br/>
     *
     * @param o
     *     Serializable
     * @param key
     *     String
     * @return SealedObject
     */
    public static SealedObject seal(Serializable o, String key){
        try
        {
            // Encrypts the serialized form of o into a SealedObject; any failure, including a key
            // under 8 bytes or an object that cannot be serialized, prints a stack trace and
            // returns null.
            Cipher c = Cipher.getInstance("DES");
            DESKeySpec mdc = new DESKeySpec(key.getBytes());
        	c.init(Cipher.ENCRYPT_MODE,SecretKeyFactory.getInstance("DES").generateSecret(mdc));
        	SealedObject so = new SealedObject(o, c);
            return so;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * <b>public static Object unseal ( SealedObject o , String key )</b><br/>
     *
     * @param o
     *     SealedObject
     * @param key
     *     String
     * @return Object
     */
    public static Object unseal(SealedObject o, String key){
        try
        {
            Cipher c = Cipher.getInstance("DES");
            DESKeySpec mdc = new DESKeySpec(key.getBytes());
        	c.init(Cipher.DECRYPT_MODE,SecretKeyFactory.getInstance("DES").generateSecret(mdc));
            // Needs the same key string used by seal; a wrong key or any other failure yields null
            // after printing.
            return o.getObject(c);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * <b>public static void main ( String[] args )</b><br/>
     *
     * @param args
     *     String[] 
     */
	public static void main(String[] args) {
		// Prints the cipher suites supported by the default SSL server socket factory, joined with
		// commas.
		SSLServerSocketFactory sslsf = (SSLServerSocketFactory)SSLServerSocketFactory.getDefault();
		System.out.println(ParserUtils.arrayToString(sslsf.getSupportedCipherSuites(),","));
	}
}
