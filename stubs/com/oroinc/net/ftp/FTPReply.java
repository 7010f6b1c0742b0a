// Stand-in for com.oroinc.net.ftp.FTPReply of ORO NetComponents (not served by any package
// repository); hands on to commons-net's FTPReply (final, so not extended).
package com.oroinc.net.ftp;

public final class FTPReply {
	public static boolean isPositiveCompletion(int reply) {
		return org.apache.commons.net.ftp.FTPReply.isPositiveCompletion(reply);
	}
}
