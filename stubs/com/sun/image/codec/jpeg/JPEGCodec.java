// Stand-in for com.sun.image.codec.jpeg.JPEGCodec (Sun JDK-internal JPEG codec, removed from the
// JDK); hands on to javax.imageio's JPEG writer.
package com.sun.image.codec.jpeg;

import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class JPEGCodec {
	public static JPEGImageEncoder createJPEGEncoder(final OutputStream out) {
		return bi -> {
			if (!ImageIO.write(bi, "jpeg", out))
				throw new IOException("no JPEG writer for the image");
		};
	}
}
