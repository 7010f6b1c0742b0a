// Stand-in for deploy.common.param.ParamDeployContent of the deploy proxy/agent product (its client
// jar is not available). Proxy command 1: copy the listed contents (with their presentation
// outputs) to the servers of a group or of an explicit list.
package deploy.common.param;

import java.util.Vector;

public class ParamDeployContent extends Parameter {
	private static final long serialVersionUID = 1L;

	/** always 1 from DeployManager (DeployConstants.PARALLEL_SENDER_START_TYPE); 0 when not given */
	private int startType = 0;
	private Vector presentationList = null;

	public ParamDeployContent() {
	}

	public ParamDeployContent(Vector serverList) {
		this.serverList = serverList;
	}

	public ParamDeployContent(String userID, String serverGroup, int startType) {
		this.userID = userID;
		this.serverGroup = serverGroup;
		this.startType = startType;
	}

	public void setPresentationList(Vector presentationList) {
		this.presentationList = presentationList;
	}

	// read by the deploy proxy stand-in
	public int getStartType() {
		return startType;
	}

	public Vector getPresentationList() {
		return presentationList;
	}
}
