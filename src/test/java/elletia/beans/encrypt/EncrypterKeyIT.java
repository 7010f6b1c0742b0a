/*
 * Runs the key tool in its own JVM from target/classes and checks its effect. run merges error
 * output into standard output, reads it all, then fails unless the exit code is 0, using the
 * output as the message. One test reads the written file back as a serialized SecretKey and
 * round-trips text through DES; the other gives no argument.
 */
package elletia.beans.encrypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import org.junit.Test;

/** The key tool run as its users run it: java -cp target/classes elletia.beans.encrypt.EncrypterKey <file>. */
public class EncrypterKeyIT {
	static String run(String... args) throws Exception {
		String[] command = new String[args.length + 4];
		command[0] = System.getProperty("java.home") + "/bin/java";
		command[1] = "-cp";
		command[2] = "target/classes";
		command[3] = "elletia.beans.encrypt.EncrypterKey";
		System.arraycopy(args, 0, command, 4, args.length);
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), "UTF-8");
		// Output is read before waitFor, so a tool that fills the pipe cannot block waiting for a
		// reader.
		assertEquals(output, 0, process.waitFor());
		return output;
	}

	@Test
	public void writesADesKeyThatEncryptsAndDecrypts() throws Exception {
		File file = new File("target/it-encrypt_key");
		// Deleting first proves the key read below was written by this run.
		file.delete();
		run(file.getPath());
		SecretKey key;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			key = (SecretKey) in.readObject();
		}
		assertEquals("DES", key.getAlgorithm());
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] secret = cipher.doFinal("content".getBytes("UTF-8"));
		cipher.init(Cipher.DECRYPT_MODE, key);
		assertArrayEquals("content".getBytes("UTF-8"), cipher.doFinal(secret));
	}

	@Test
	public void withoutAFileNameItAsksForOne() throws Exception {
		assertTrue(run().contains("encrypt_key"));
		// Without a file name no default-named key file may appear.
		assertFalse(new File("encrypt_key").exists());
	}
}
