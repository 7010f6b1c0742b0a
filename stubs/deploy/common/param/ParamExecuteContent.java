// Stand-in for deploy.common.param.ParamExecuteContent of the deploy proxy/agent product (its
// client jar is not available). Proxy command 3: execute/compile one content and report to the
// plug-in at pluginIP:pluginPort.
package deploy.common.param;

import java.util.Vector;

import deploy.common.ContentEntity;

public class ParamExecuteContent extends Parameter {
	private static final long serialVersionUID = 1L;

	/** DeployConstants: 1 JAVA_COMPILE, 2 USER_DEFINED_COMPILE */
	private int classifier = 0;
	private String pluginIP = null;
	private String pluginPort = null;

	public ParamExecuteContent() {
	}

	public ParamExecuteContent(String userID, ContentEntity ent, int classifier, String pluginIP, String pluginPort, String serverGroup) {
		this.userID = userID;
		this.classifier = classifier;
		this.pluginIP = pluginIP;
		this.pluginPort = pluginPort;
		this.serverGroup = serverGroup;
		addContentEntity(ent);
	}

	public ParamExecuteContent(String userID, ContentEntity ent, int classifier, String pluginIP, String pluginPort, String serverGroup,
	                           Vector serverList) {
		this(userID, ent, classifier, pluginIP, pluginPort, serverGroup);
		this.serverList = serverList;
	}

	// read by the deploy proxy stand-in
	public int getClassifier() {
		return classifier;
	}

	public String getPluginIP() {
		return pluginIP;
	}

	public String getPluginPort() {
		return pluginPort;
	}
}
