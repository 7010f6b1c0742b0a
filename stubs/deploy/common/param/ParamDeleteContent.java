// Stand-in for deploy.common.param.ParamDeleteContent of the deploy proxy/agent product (its client
// jar is not available). Proxy command 2: remove the listed contents from the servers.
package deploy.common.param;

public class ParamDeleteContent extends Parameter {
	private static final long serialVersionUID = 1L;

	/** DeployConstants: 0 default, 2 DELETE_CONTENT_WITH_REPOSITORY (repository as well) */
	private int deleteType = 0;
	/** true when the classifier was 1 (DeployConstants.DELETE_CONTENT_ONLY_VERSION) */
	private boolean onlyVersion = false;

	public ParamDeleteContent() {
	}

	public ParamDeleteContent(String userID, int deleteType, boolean onlyVersion) {
		this.userID = userID;
		this.deleteType = deleteType;
		this.onlyVersion = onlyVersion;
	}

	// read by the deploy proxy stand-in
	public int getDeleteType() {
		return deleteType;
	}

	public boolean isOnlyVersion() {
		return onlyVersion;
	}
}
