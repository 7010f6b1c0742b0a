/*
 * Command-line tool that generates a random DES SecretKey and writes it as a serialized Java
 * object to the file named by the first argument, so loading it needs ObjectInputStream.
 */
package elletia.beans.encrypt;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class EncrypterKey {
    Cipher ecipher;
    Cipher dcipher;

    EncrypterKey() {
    }
    /**
     * Generates a new DES key and serializes it into the given file.
     * @param fileName
     */
    public void createEncrypterKey(String fileName) {
        try {
            SecretKey key = KeyGenerator.getInstance("DES").generateKey();
            try (FileOutputStream fos = new FileOutputStream(fileName);
                 ObjectOutputStream oos = new ObjectOutputStream(fos)) {
                // writeObject stores the key's serialized form; any failure, such as an unwritable
                // path, is only printed, so the caller sees no error.
                oos.writeObject(key);
                oos.flush();
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }
    public static void main(String[] args) {


        // Without a file name argument it prints a usage message and exits without creating a key.
        if(args.length<1)
        {
        	System.out.println("암호화 키파일 이름을 입력하세요. 표준 이름은 encrypt_key 입니다.");
        	return;
        }

         EncrypterKey encrypterKey = new EncrypterKey();
         encrypterKey.createEncrypterKey(args[0]);
    }
}
