package elletia.mboard;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * A local FTP server (Apache FtpServer) on port 21, the port elletia.beans.ftp.FtpClient uses, with the
 * account of conf/repository.properties (board/board), and the settings switch that sends the board's
 * files to it: BOARD_FTP_YN or PHOTO_FTP_YN=TRUE appended to conf/repository.properties, which the
 * program reloads within five seconds, and taken out again. With a null flag the settings stay as they are.
 */
public class LocalFtp implements AutoCloseable {
	static final Path SETTINGS = Paths.get("conf/repository.properties");
	public final File home = new File("target/it-ftp");
	final FtpServer server;
	final String original;

	public LocalFtp(String flag) throws Exception {
		home.mkdirs();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setPort(21);
		DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
		data.setPassivePorts("30100-30200");
		listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("board");
		user.setPassword("board");
		user.setHomeDirectory(home.getAbsolutePath());
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		factory.getUserManager().save(user);
		server = factory.createServer();
		server.start();
		original = flag == null ? null : new String(Files.readAllBytes(SETTINGS), "ISO-8859-1");
		if (flag == null) return;
		Files.write(SETTINGS, (original + flag + "=TRUE\n").getBytes("ISO-8859-1"));
		Thread.sleep(6500);
	}

	@Override
	public void close() throws Exception {
		// the file names BOARD_FTP_YN=N and PHOTO_FTP_YN=N, which the reload puts back
		server.stop();
		if (original == null) return;
		Files.write(SETTINGS, original.getBytes("ISO-8859-1"));
		Thread.sleep(6500);
	}
}
