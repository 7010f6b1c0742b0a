/*
 * Reads a process file written by the builder back into one ProcessApprovalLevelInfo per REVIEW
 * activity that has WorkItems. Levels are numbered in document order, each threshold comes from
 * the CB that the Link following the REVIEW targets, and the user list is the text of Notify
 * elements aimed at USER.
 */
package elletia.web.controller.workflow;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import elletia.beans.repository.Request;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class ApprovalProcessXMLReader {
	
	String m_processID = null;
	
	public ApprovalProcessXMLReader(String processID) {
		m_processID = processID;
	}
	
	public ArrayList read() throws Exception {
		ArrayList arrData = new ArrayList();
		Hashtable param = new Hashtable();
		
		param.put("TARGET", "PROCESS");
		String m_tempRoot = (String)Request.request(Request.SYSTEM, "REPOSITORY_PATH", param);
		// 해당 프로세스에 할당한 파일을 읽어들인다.
		File file = new File(m_tempRoot, m_processID);
		
		// SAXBuilder 생성 (DOCTYPE 및 외부 엔티티 차단)
		SAXBuilder saxBuilder = new SAXBuilder();
		// Any document carrying a DOCTYPE declaration fails to parse.
		saxBuilder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		
		// doc 객체에 resource가 저장
		Document doc = saxBuilder.build(file);
		
		// 루트의 자식 요소 목록
		List list = doc.getRootElement().getChildren();
		
		int approvalLevel = 1;

		for(int i = 0; i < list.size(); i++) {
			Element ele = (Element)list.get(i);
			if(ele.getName().equalsIgnoreCase("Activity")) {
				ProcessApprovalLevelInfo info = new ProcessApprovalLevelInfo();
				Element type = ele.getChild("Type");
				if(type.getText().equalsIgnoreCase("REVIEW")) {
					// Relies on the builder's layout, where the element right after a REVIEW is
					// the Link to its CB.
					Element link = (Element)list.get(i+1);
					String targetID = link.getChild("Target").getText();
					info.setProcessLevel(approvalLevel);
					info.setThreshold(getThreshold(doc, targetID));
					// The level advances even for a REVIEW later skipped for having no WorkItem.
					approvalLevel ++;
					List workItemList = ele.getChildren("WorkItem");
					if(workItemList.size()!=0) {
						ArrayList userList = new ArrayList();
						for(int k = 0; k < workItemList.size(); k++) {
							Element workItem = (Element)workItemList.get(k);
							List notifyList = workItem.getChildren("Notify");
							for(int j = 0; j < notifyList.size(); j++) {
								Element notify = (Element)notifyList.get(j);
								// The target is compared ignoring case, so "user" counts as well.
								if("USER".equalsIgnoreCase(notify.getAttributeValue("target"))) {
									userList.add(notify.getText());
								}
							}
						}
						info.setUserList(userList);
						arrData.add(info);
					}
				}
			}
		}
		return arrData;
	}

	/**
	 * Scans every Activity child for the id; the last match wins and no match leaves 0.
	 */
	private int getThreshold(Document doc, String activityID) {
		int threshold = 0;
		
		List list = doc.getRootElement().getChildren("Activity");
		
		for(int i = 0; i < list.size(); i++) {
			Element ele = (Element)list.get(i);
			if(ele.getAttributeValue("id").equalsIgnoreCase(activityID)) {
				threshold = Integer.parseInt(ele.getChild("Threshold").getText());
			}
		}
		return threshold;
	}
}
