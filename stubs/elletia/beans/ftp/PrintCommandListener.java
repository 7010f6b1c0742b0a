// Stand-in for the PrintCommandListener of ORO NetComponents (an example class the program kept in
// its own package: elletia.beans.ftp.FtpClient uses it without an import). Hands on to
// commons-net's PrintCommandListener, which prints the FTP commands and replies.
package elletia.beans.ftp;

import java.io.PrintWriter;

public class PrintCommandListener extends org.apache.commons.net.PrintCommandListener {
	public PrintCommandListener(PrintWriter writer) {
		super(writer);
	}
}
