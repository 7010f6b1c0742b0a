/*
 * Turns a deploy command into a Parameter object and sends it to a deployment proxy over a socket.
 * The two list-based action overloads map a DeployConstants command to a proxy code: 1 deploy, 2
 * delete, 3 execute, plus 5 batch in the first overload. They build the matching Param object, add
 * ContentEntity items, set the user, and call the socket overload. For execute commands only the
 * first content ID is used, and a LOCK lookup supplies the plugin IP and port. The socket overload
 * sends one UserActionRequest and returns the reply's deploy ID, or -1.
 */
package elletia.beans.deploy;

import deploy.common.ContentEntity;
import deploy.common.UserActionReply;
import deploy.common.UserActionRequest;
import deploy.common.param.ParamBatchContent;
import deploy.common.param.ParamDeleteContent;
import deploy.common.param.ParamDeployContent;
import deploy.common.param.ParamExecuteContent;
import deploy.common.param.Parameter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import elletia.beans.repository.Request;
import elletia.beans.repository.RequestReference;
import elletia.fw.sql.RowSet;

public class DeployManager implements RequestReference, DeployConstants {
	/**
	 * Builds the request from content IDs plus optional server, version and presentation lists. It
	 * returns without sending for an unhandled command or a null contentList.
	 */
	public static void action(int command, int classifier, int serverGroup, String userID, ArrayList contentList, Vector serverList, ArrayList versionList,
	                          Vector presentationInfoList) {
		Object o = null;
		int proxyCommand = 0;

		/**
		 * param class 생성
		 */
		switch (command) {
		case DEPLOY_CONTENT:
			proxyCommand = 1;
			if (serverList != null && serverList.size() > 0)
				o = new ParamDeployContent(serverList);
			else
				o = new ParamDeployContent();
			if (presentationInfoList != null) {
				((ParamDeployContent) o).setPresentationList(presentationInfoList);
			} else {
				((ParamDeployContent) o).setPresentationList(null);
			}
			break;
		case DELETE_CONTENT:
			proxyCommand = 2;
			int deleteType = 0;
			// Delete type becomes DELETE_CONTENT_WITH_REPOSITORY (2) only for ALL_FILE_SERVER
			// (200), and stays 0 otherwise. Only a classifier of DELETE_CONTENT_ONLY_VERSION (1)
			// passes true.
			if (serverGroup == ALL_FILE_SERVER) {
				deleteType = DELETE_CONTENT_WITH_REPOSITORY;
			}
			if (classifier == DELETE_CONTENT_ONLY_VERSION) {
				o = new ParamDeleteContent(userID, deleteType, true);
			} else {
				o = new ParamDeleteContent(userID, deleteType, false);
			}
			break;
		case EXECUTE_CONTENT:
		// DEPLOY_EXECUTE_CONTENT equals 1, so a command value of 1 also selects execute here.
		case DEPLOY_EXECUTE_CONTENT:
			proxyCommand = 3;
			o = new ParamExecuteContent();
			break;
		case BATCH_CONTENT:
			proxyCommand = 5;
			o = new ParamBatchContent(userID, serverList);
			break;
		} //switch end

		// Commands without a case, such as EXPIRE_CONTENT (530), leave o null, so nothing is sent.
		if (o == null) {
			return;
		}

		if (contentList == null) {
			return;
		}

		if (command == EXECUTE_CONTENT || command == DEPLOY_EXECUTE_CONTENT) {
			// Only the first ID is used, and an empty list throws IndexOutOfBoundsException here.
			ContentEntity ent = new ContentEntity((String) contentList.get(0));
			Hashtable data = new Hashtable();
			data.put("USER_ID", userID);
			data.put("DATA_ID", (String) contentList.get(0));
			data.put("DATA_TYPE", "CONTENT");
			// The first LOCK row for this user and content supplies USER_IP and USER_PORT. With no
			// row, both stay empty strings.
			RowSet rowSet = (RowSet) Request.request(SELECT, "LOCK", data);
			String pluginIP = "";
			String pluginPort = "";
			if (rowSet != null && rowSet.size() > 0) {
				pluginIP = rowSet.getRow(0).getString("USER_IP");
				pluginPort = rowSet.getRow(0).getString("USER_PORT");
			}

			// Groups other than TEST, REAL and STAGING give an empty string here, whereas the
			// other overload defaults to ALL.
			String serverGroupStr = "";
			if (serverGroup == TEST_SERVER) {
				serverGroupStr = "TEST";
			} else if (serverGroup == REAL_SERVER) {
				serverGroupStr = "REAL";
			} else if (serverGroup == STAGING_SERVER) {
				serverGroupStr = "STAGING";
			}

			// Replaces the no-argument instance from the switch, so no content entities are added
			// to it.
			o = new ParamExecuteContent(userID, ent, classifier, pluginIP, pluginPort, serverGroupStr, serverList);
		} else {
			int i;
			for (i = 0; i < contentList.size(); i++) {
				ContentEntity ent = null;
				// With contentList ["c1"] and versionList ["v1","v2"], entities (c1,v1) and
				// (c1,v2) are added. With ["c1","c2"] and ["v1"], it adds (c1,v1) and then c2 with
				// no version.
				if (versionList != null && versionList.size() > 1 && contentList.size() == 1) {
					// one content with several versions (ContentController.deleteVersion): each of them
					for (int j = 0; j < versionList.size(); j++)
						((Parameter) o).addContentEntity(new ContentEntity((String) contentList.get(i), (String) versionList.get(j)));
				} else if (versionList != null && versionList.size() > i) {
					ent = new ContentEntity((String) contentList.get(i), (String) versionList.get(i));
					((Parameter) o).addContentEntity(ent);
				} else {
					ent = new ContentEntity((String) contentList.get(i));
					((Parameter) o).addContentEntity(ent);
				}
			}
		}
		((Parameter) o).setUserID(userID);
		// The deploy ID returned by the socket call is discarded.
		action(proxyCommand, (Parameter) o);
	}

	/**
	 * A shorter variant with no server or version lists. The deploy parameter gets the group name
	 * instead of servers.
	 */
	public static void action(int command, String userID, ArrayList contentList, int serverGroup, Vector presentationInfoList) {
		String serverGroupStr = "ALL";
		Object o = null;
		int proxyCommand = 0;
		
		if (serverGroup == TEST_SERVER)
			serverGroupStr = "TEST";
		else if (serverGroup == REAL_SERVER)
			serverGroupStr = "REAL";
		else if (serverGroup == STAGING_SERVER)
			serverGroupStr = "STAGING";

		switch (command) {
		case DEPLOY_CONTENT:
			proxyCommand = 1;
			o = new ParamDeployContent(userID, serverGroupStr, 1);
			if (presentationInfoList != null) {
				((ParamDeployContent) o).setPresentationList(presentationInfoList);
			} else {
				((ParamDeployContent) o).setPresentationList(null);
			}
			break;
		case DELETE_CONTENT:
			proxyCommand = 2;
			o = new ParamDeleteContent();
			break;
		case EXECUTE_CONTENT:
		case DEPLOY_EXECUTE_CONTENT:
			proxyCommand = 3;
			o = new ParamExecuteContent();
			break;
		} //switch end

		if (o == null)
			return;

		if (contentList == null)
			return;

		if (command == EXECUTE_CONTENT || command == DEPLOY_EXECUTE_CONTENT) {
			ContentEntity ent = new ContentEntity((String) contentList.get(0));
			Hashtable data = new Hashtable();
			data.put("USER_ID", userID);
			data.put("DATA_ID", (String) contentList.get(0));
			data.put("DATA_TYPE", "CONTENT");
			RowSet rowSet = (RowSet) Request.request(SELECT, "LOCK", data);
			String pluginIP = "";
			String pluginPort = "";
			if (rowSet != null && rowSet.size() > 0) {
				pluginIP = rowSet.getRow(0).getString("USER_IP");
				pluginPort = rowSet.getRow(0).getString("USER_PORT");
			}

			// The classifier is fixed at 1 here, and no server list is passed.
			o = new ParamExecuteContent(userID, ent, 1, pluginIP, pluginPort, serverGroupStr);
		} else {
			// Each ID becomes an entity without a version.
			for (int i = 0; i < contentList.size(); i++) {
				ContentEntity ent = new ContentEntity((String) contentList.get(i));
				((Parameter) o).addContentEntity(ent);
			}
		}

		((Parameter) o).setUserID(userID);
		action(proxyCommand, (Parameter) o);
	}

	/**
	 * Opens one connection per call and exchanges exactly one request and one reply.
	 */
	public static long action(int command, Parameter parameterObject) {
		UserActionRequest userActionRequest = new UserActionRequest(command, parameterObject);
		ObjectOutputStream out = null;
		ObjectInputStream in = null;

		Socket socket = null;

		UserActionReply userActionReply = null;

		long result = -1;

		try {
			String proxyIP = (String) Request.request(SYSTEM, "DEPLOY_PROXY_HOST", null);
			// Host and port are looked up on every call. A non-numeric or missing port throws, and
			// the catch below turns that into -1.
			int proxyPort = Integer.parseInt((String) Request.request(SYSTEM, "DEPLOY_PROXY_PORT", null));
			
			socket = new Socket(proxyIP, proxyPort);
			// The output stream is created first because its constructor writes the stream header.
			// The ObjectInputStream constructor blocks until the proxy's header arrives, so the
			// reverse order could leave both sides waiting.
			out = new ObjectOutputStream(socket.getOutputStream());
			in = new ObjectInputStream(socket.getInputStream());

			out.writeObject(userActionRequest);

			userActionReply = (UserActionReply) in.readObject();

			// A null reply and any failure both give -1, so callers cannot tell them apart.
			result = (userActionReply != null ? userActionReply.getDeployID() : -1);
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		} finally {
			// Closing the socket also closes its streams. Errors from the later close calls are
			// ignored.
			if (socket != null) {
				try {
					socket.close();
					socket = null;
				} catch (Exception e) {
				}
			}
			if (out != null) {
				try {
					out.close();
					out = null;
				} catch (IOException e) {
				}
			}
			if (in != null) {
				try {
					in.close();
					in = null;
				} catch (IOException e) {
				}
			}
		}
		return result;
	}
}
