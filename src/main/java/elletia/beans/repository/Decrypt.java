package elletia.beans.repository;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.crypto.SecretKey;

import elletia.beans.encrypt.Decrypter;

public class Decrypt implements RequestReference 
{
	/**
	 * _TYPE selects the source: 1 decrypts the file named by _PATH and _NAME, and 2 decrypts the
	 * _SOURCE string. A missing or other type returns null.
	 */
	public final static byte[] decrypt(String target, String user, Hashtable data) 
	{
		String path = (String) data.get("_PATH");
		String name = (String) data.get("_NAME");
		
		int type = 0;
		
		Object src = data.get("_SOURCE");
		if(data.get("_TYPE") != null)
			type = (Integer) data.get("_TYPE");
		SecretKey encryptKey = (SecretKey) data.get("ENCRYPT_KEY");
		
		Decrypter decrypter = new Decrypter(encryptKey);
		return decrypt(path, name, type, src, decrypter);
	}	
	
	/**
	 * Any exception is printed and null is returned. When only one of path and name is non-null,
	 * that one alone names the file. Parent directories are created for every type when a path or name is given.
	 */
	public final static byte[] decrypt(String path, String name, int type, Object src, Decrypter decrypter) 
	{
		File file = null;
		FileOutputStream fos = null;
		byte[] decryptedValue = (byte[])null;

		try 
		{
			if(path == null && name == null)
				file = null;
			else if(path == null)
				file = new File(name);
			else if(name == null)
				file = new File(path);
			else
				file = new File(path, name);

			if(file != null)
			{
				File parent = file.getParentFile();
				if(parent != null)
					parent.mkdirs();
			}
			
			OutputStream out = null;
			switch (type) 
			{
			case _STREAM:
				decryptedValue = decrypter.decrypt(file);
				break;
			case _STRING:
				String str = (String)src;
				decryptedValue = decrypter.decrypt(str);
				break;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
			} catch (IOException ie) {
			}
		}	
		return decryptedValue;
	}
}
