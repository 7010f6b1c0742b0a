/*
 * Encrypts data with a DES cipher and writes it to a file. The Hashtable form unpacks path, name,
 * type, source, length and key, calls init to build the cipher, then delegates to the
 * five-argument form. The cipher is one static field shared by all calls, so init must run before
 * the five-argument form is used, and both public methods are synchronized on the class so one
 * call's setup and write cannot interleave with another's.
 */
package elletia.beans.repository;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * <strong>Data 암호화 모듈</strong>
 *	Data를 암호화 하여 File로 쓴다.
 * @see elletia.beans.repository.Read
 */
public class Encrypt implements RequestReference {
	
	/**
	 * Set by init and read by the stream case of encrypt; null until init has run once.
	 */
	private static Cipher ecipher = null;
	
	public static final synchronized void encrypt(String target, String user, Hashtable data) {

		String path   = (String) data.get("_PATH");
		String name   = (String) data.get("_NAME");
		Object src    = data.get("_SOURCE");
		int length = 0;
		// _TYPE must be present, since unboxing a missing entry throws NullPointerException;
		// _LENGTH is read only for the stream type.
		int type = ((Integer) (data.get("_TYPE"))).intValue();
		if (type == _STREAM) {
			length = ((Integer) (data.get("_LENGTH"))).intValue();
		}
		
		SecretKey encryptKey = (SecretKey) data.get("ENCRYPT_KEY");

		init(encryptKey);
		
		encrypt(path, name, type, src, length);

	}
	
	private static void init(SecretKey key) {
		
		try {
			// 이 키 객체를 사용하여 Cipher 객체를 초기화함
			ecipher = Cipher.getInstance("DES");
			ecipher.init(Cipher.ENCRYPT_MODE, key);
			
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			throw new IllegalStateException("Encrypt.java init() NoSuchPaddingException", e);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new IllegalStateException("Encrypt.java init() NoSuchAlgorithmException", e);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			throw new IllegalStateException("Encrypt.java init() InvalidKeyException", e);
		}

	}

	/**
	 * 해당 경로의 URI에 해당 Data를 암호화하여 File로 쓴다.
	 * @param path '.'이 제외된 relative Path
	 * @param name File Name
	 * @param type Data의 Type
	 * @param src 원본 Data
	 * @param length 길이
	 */
	public static final synchronized void encrypt(String path, String name, int type, Object src, int length) {

		File file = null;
		FileOutputStream fos = null;
		CipherInputStream cis = null;
		CipherOutputStream cos = null;

		try {
			if (path == null) {
				file = new File(name);
			} else if (name == null) {
				file = new File(path);
			} else {
				file = new File(path, name);
			}

 			// Missing directories above the target are created first so the FileOutputStream can
 			// open the file.
 			File parent = file.getParentFile();
 			if (parent != null) {
 				parent.mkdirs();
 			}
			
			OutputStream out = null;
			fos = new FileOutputStream(file);

			switch(type) {
			case _STREAM :
				// Stream을 암호화하여 File로 씀
				InputStream in = (InputStream) src;

				cis = new CipherInputStream(in, ecipher);
				// Only the output side goes through the cipher: bytes are read raw from the source
				// stream and encrypted as they are written.
				cos = new CipherOutputStream(fos, ecipher);
				int buffer_size = 8192;
				// The requested read size never exceeds the bytes still expected, so at most
				// length bytes are taken from the stream: for length 20000 the reads ask for 8192,
				// 8192, then 3616. A read returning -1 first ends the loop early.
				buffer_size = Math.min(buffer_size, length);
				int size = 0;
				int read_size = 0;
				byte[] buffer = new byte[buffer_size];
				
				while (size < length) {
					read_size = in.read(buffer, 0, buffer_size);
					if (read_size < 0) {
						break;
					}
					size += read_size;
					buffer_size = Math.min(buffer_size, length - size);
					cos.write(buffer, 0, read_size);
					cos.flush();
				}

				// Clean up 
				cos.close();
				fos.close();
				
				break;
				
			case _STRING :
				String str = (String) src;
				
				// String to bytes code
				buffer = (byte[]) null;
				if ("UTF-8".equals(Request.getProperty("SERVER_CHARSET"))) {
					buffer = str.getBytes("UTF-8");
				} else {
					buffer = str.getBytes("EUC-KR");
				}

				break;
			}

		} catch (FileNotFoundException fne) {
			// A file that cannot be opened is only reported, not rethrown; other I/O failures are
			// wrapped in IllegalStateException.
			System.err.println("Usage: Encrypt.java encrypt() FileNotFoundException - " + path + "/" + name);
		} catch (IOException ie) {
			System.err.println("Usage: Encrypt.java encrypt() IOException");
			throw new IllegalStateException("Encrypt.java encrypt() IOException", ie);
		} finally {
			try {
				if (cos != null) {
					cos.flush();
					cos.close();
				}
				if (fos != null) {
					fos.flush();
					fos.close();
				}	
				System.out.println("File Length : " + file.length());
			} catch (IOException ie) {
			}
		}

	}

}
