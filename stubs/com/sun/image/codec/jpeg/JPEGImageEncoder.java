// Stand-in for com.sun.image.codec.jpeg.JPEGImageEncoder (Sun JDK-internal JPEG codec, removed from
// the JDK); made by JPEGCodec, writes through javax.imageio.
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

public interface JPEGImageEncoder {
	public void encode(BufferedImage bi) throws IOException;
}
