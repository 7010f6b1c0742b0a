// Stand-in for deploy.common.param.ParamBatchContent of the deploy proxy/agent product (its client
// jar is not available). Proxy command 5: batch deploy of the listed contents to the given servers.
package deploy.common.param;

import java.util.Vector;

public class ParamBatchContent extends Parameter {
	private static final long serialVersionUID = 1L;

	public ParamBatchContent(String userID, Vector serverList) {
		this.userID = userID;
		this.serverList = serverList;
	}
}
