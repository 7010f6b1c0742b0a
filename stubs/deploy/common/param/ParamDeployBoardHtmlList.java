// Stand-in for deploy.common.param.ParamDeployBoardHtmlList of the deploy proxy/agent product (its
// client jar is not available). Proxy command 9: deploy the listed board HTML list pages.
package deploy.common.param;

public class ParamDeployBoardHtmlList extends Parameter {
	private static final long serialVersionUID = 1L;

	public ParamDeployBoardHtmlList(String userID, String serverGroup) {
		this.userID = userID;
		this.serverGroup = serverGroup;
	}
}
