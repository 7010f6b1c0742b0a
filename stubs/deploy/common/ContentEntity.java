// Stand-in for deploy.common.ContentEntity of the deploy proxy/agent product (its client jar is
// not available). One content (and optionally one version) to be handled by the deploy proxy;
// travels inside a Parameter by Java serialization.
package deploy.common;

import java.io.Serializable;

public class ContentEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String contentID = null;
	private String version = null;

	public ContentEntity(String contentID) {
		this.contentID = contentID;
	}

	public ContentEntity(String contentID, String version) {
		this.contentID = contentID;
		this.version = version;
	}

	// read by the deploy proxy stand-in
	public String getContentID() {
		return contentID;
	}

	// null when no version was given (the current version is meant)
	public String getVersion() {
		return version;
	}
}
