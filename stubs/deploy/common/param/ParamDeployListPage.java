// Stand-in for deploy.common.param.ParamDeployListPage of the deploy proxy/agent product (its
// client jar is not available). Proxy command 6: deploy the listed list pages (generated HTML
// under LIST_PAGE_ROOT).
package deploy.common.param;

public class ParamDeployListPage extends Parameter {
	private static final long serialVersionUID = 1L;

	public ParamDeployListPage(String userID, String serverGroup) {
		this.userID = userID;
		this.serverGroup = serverGroup;
	}
}
