/*
 * Writes an approval workflow as XML and rebuilds the process-user mappings for it. build first
 * deletes the stored mappings. makeProcessActivity then appends Activity elements numbered from
 * m_id, inserting one mapping per reviewer as each REVIEW activity is made. Once all activities
 * exist, addLinkItem places a Link after each one, finding targets through searchActivityID. The
 * document is saved under the repository path, named by the process id. build never resets m_id,
 * so a second call on the same instance continues the numbering.
 */
package elletia.web.controller.workflow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import elletia.beans.repository.Request;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class ApprovalProcessXMLBuilder {

	Element m_rootElement = new Element("Workflow");
	ApprovalProcessInfo m_appInfo = null; 
	/**
	 * Next activity id to hand out, starting at 1 and incremented once per Activity.
	 */
	int m_id = 1;
	
	public ApprovalProcessXMLBuilder(ApprovalProcessInfo appInfo) {
		m_appInfo = appInfo;
	}
	
	public void build() throws Exception {
		// A new root discards the field's initial element and anything a previous build appended.
		m_rootElement = new Element("Workflow");
		m_rootElement.setAttribute("name", m_appInfo.getProcessName());
		// 조회
		ArrayList approvalList = m_appInfo.getLevelInfoList();

		// 기존에 매핑된 사용자 정보 삭제 
		deleteProcessUser(m_appInfo.getProcessID());
		
		// Links come after all activities exist because their targets are looked up by id among
		// the root's children.
		makeProcessActivity(approvalList);
		addLinkItem(approvalList);
		
		Document doc = new Document(m_rootElement);
		
		XMLOutputter out = new XMLOutputter();
		Format f = out.getFormat();
		f.setEncoding("euc-kr");
		f.setLineSeparator("\n");
		f.setIndent("\t");
		f.setTextMode(Format.TextMode.TRIM);
		out.setFormat(f);
		
		Hashtable params = new Hashtable();
		params.put("TARGET", "PROCESS");
		String process_root = (String)Request.request(Request.SYSTEM, "REPOSITORY_PATH", params);

		File file = new File(process_root);
		if(!file.exists())
			file.mkdirs();
		
		// The id is appended with no separator, so the REPOSITORY_PATH value must end in one for
		// the file to land inside that directory.
		String process_xml_file = process_root + m_appInfo.getProcessID();
		// written in the encoding the declaration names, not the platform's
		OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(process_xml_file), f.getEncoding());
		// Closing in finally releases the file even when output throws.
		try {
			out.output(doc, writer);
		} finally {
			writer.close();
		}
	}
	
	private void makeProcessActivity(ArrayList approvalList) throws Exception {
		// With two levels the ids come out as START 1, REVIEW 2, CB 3, REJECT 4, EDIT 5, REVIEW 6,
		// CB 7, REJECT 8, APPROVAL 9, DEPLOY 10, END 11; EDIT is made only for the first level.
		int approvalLevel = approvalList.size();
		Element element = null;
		LinkedList linkedList = new LinkedList();	
		
		element = makeActivityElement("START");
		element.setAttribute("id", Integer.toString(m_id++));
		linkedList.add(element);
		m_rootElement.addContent(element);
		
		// 세부 Level로 분석하여 Activity 구성
		for(int i=1;i<=approvalLevel;i++) {
			
			ProcessApprovalLevelInfo info = (ProcessApprovalLevelInfo)approvalList.get(i-1);
			
			element = makeActivityElement("REVIEW", info); 
			// The REVIEW's mappings were stored with the current m_id, which equals the id set
			// here because the increment comes after the value is read.
			element.setAttribute("id", Integer.toString(m_id++));
			linkedList.add(element);
			m_rootElement.addContent(element);
			
			element = makeActivityElement("CB", info); 
			element.setAttribute("id", Integer.toString(m_id++));
			linkedList.add(element);
			m_rootElement.addContent(element);
			
			element = makeActivityElement("REJECT", info); 
			element.setAttribute("id", Integer.toString(m_id++));
			linkedList.add(element);
			m_rootElement.addContent(element);
			
			if(i == 1) {
				element = makeActivityElement("EDIT", info); 
				element.setAttribute("id", Integer.toString(m_id++));
				linkedList.add(element);
				m_rootElement.addContent(element);
			}
			
		}
		
		// 승인
		element = makeActivityElement("APPROVAL"); 
		element.setAttribute("id", Integer.toString(m_id++));
		linkedList.add(element);
		m_rootElement.addContent(element);
		
		// 배포
		element = makeActivityElement("DEPLOY"); 
		element.setAttribute("id", Integer.toString(m_id++));
		linkedList.add(element);
		m_rootElement.addContent(element);
		
		// 종료
		element = makeActivityElement("END"); 
		element.setAttribute("id", Integer.toString(m_id++));
		linkedList.add(element);
		m_rootElement.addContent(element);
	}
	
	/**
	 * Overload for types built without level info; passing REVIEW or CB here skips their branches,
	 * so they reach the final else and throw.
	 */
	private Element makeActivityElement(String type) throws Exception {
		return makeActivityElement(type, null);
	}
	
	private Element makeActivityElement(String type, ProcessApprovalLevelInfo info) throws Exception {
		Element activityElement = new Element("Activity");
		Element typeElement = new Element("Type");
		Element nameElement = new Element("Name");
		Element descElement = new Element("Description");
		typeElement.addContent(type);
		
		String name = "";
		String desc = "";
		
		if(type == null)
			return null;
		
		if(type.equals("START")) {
			name = "시작";
		}
		else if(type.equals("DEPLOY")) {
			name = "배포";
			
			Element timer = new Element("Timer");
			timer.setAttribute("unit", "Hour");
			timer.addContent("1");
			
			Element workItem1 = new Element("WorkItem");
			
			Element repository = new Element("Repository");
			repository.addContent("ACTIVE");
			workItem1.addContent(repository);
			
			activityElement.addContent(timer);
			activityElement.addContent(workItem1);
			
		}
		else if(type.equals("END")) {
			name = "종료";
		}
		else if(type.equals("REVIEW") && info != null) {
			name = "검토";
		
			Element timer = new Element("Timer");
			timer.setAttribute("unit", "Hour");
			timer.addContent("1");
			
			Element workItem1 = new Element("WorkItem");
			
			Element repository = new Element("Repository");
			repository.addContent("Staging");
			workItem1.addContent(repository);
			
			Element workItem2 = new Element("WorkItem");
		
			ArrayList arrList = info.getUserList();
		
			// Each reviewer gets a USER Notify and a PROCESS_USER row keyed to this activity's id.
			for(int i=0; i<arrList.size(); i++) {
				Element notify = new Element("Notify");
				notify.setAttribute("target", "USER");
				notify.setAttribute("message", "승인요청");
				notify.addContent((String)arrList.get(i));
				workItem2.addContent(notify);
				
				// 프로세스, 액티비티, 사용자 매핑정보 추가
				insertProcessUser(m_appInfo.getProcessID(), (String)arrList.get(i), ""+m_id);
			}
			
			activityElement.addContent(timer);
			activityElement.addContent(workItem1);
			activityElement.addContent(workItem2);	
		}
		else if(type.equals("CB") && info != null) {
			name = "조건분기";
			
			Element threshold = new Element("Threshold");
			// The threshold is written as decimal text, which the reader parses back with
			// Integer.parseInt.
			threshold.addContent(info.getThreshold()+"");
				
			// The branches stay empty here; addLinkItem fills Branch1 with the pass target and
			// Branch2 with the reject target.
			Element branch1 = new Element("Branch1");
			Element branch2 = new Element("Branch2");
			
			activityElement.addContent(threshold);
			activityElement.addContent(branch1);
			activityElement.addContent(branch2);	
		}
		else if(type.equals("REJECT")) {
			name = "거절";
			
			Element timer = new Element("Timer");
			timer.setAttribute("unit", "Hour");
			timer.addContent("1");
				
			Element workItem1 = new Element("WorkItem");		
			Element repository = new Element("Repository");
			repository.addContent("Rejected");
			workItem1.addContent(repository);
				
			activityElement.addContent(timer);
			activityElement.addContent(workItem1);	
		
		}
		else if(type.equals("APPROVAL")) {
			name = "승인";
			
			Element timer = new Element("Timer");
			timer.setAttribute("unit", "Hour");
			timer.addContent("1");
				
			Element workItem1 = new Element("WorkItem");		
			Element repository = new Element("Repository");
			repository.addContent("Approved");
			workItem1.addContent(repository);
				
			activityElement.addContent(timer);
			activityElement.addContent(workItem1);	
		
		}
		else if(type.equals("EDIT")) {
			name = "편집";
			
			Element timer = new Element("Timer");
			timer.setAttribute("unit", "Hour");
			timer.addContent("1");
				
			Element workItem1 = new Element("WorkItem");		
			
			Element notify = new Element("Notify");
			notify.setAttribute("target", "USER");
			notify.setAttribute("message", "재수정");
			// On rework the notice goes to the author instead of a reviewer.
			notify.addContent(m_appInfo.getAuthorID());
			
			workItem1.addContent(notify);
			
			activityElement.addContent(timer);
			activityElement.addContent(workItem1);
		}
		else {
			throw new Exception("Unkonw Activity Type...");
		}
		
		nameElement.addContent(name);
		descElement.addContent(name);
		// Type, Name and Description are placed at positions 0 to 2, ahead of any children the
		// branches above added.
		activityElement.addContent(0, typeElement);
		activityElement.addContent(1, nameElement);
		activityElement.addContent(2, descElement);
		
		return activityElement;
	}
	
	private void addLinkItem(ArrayList approvalList) {
		// JDOM's getChildren list is live, so each inserted Link grows it and is visited later;
		// Links have no Type child and are skipped.
		List list = m_rootElement.getChildren();
		
		Element element = null;
		String id = null;
		String type = null;
		String searchID = null;
		int curApprovalLevel = 0;
		
		for(int i=0 ; i<list.size() ; i++) {
			element = (Element)list.get(i);
			
			id = element.getAttributeValue("id");
			Element activityElement = element.getChild("Type");
			
			if(activityElement != null) {
				type = activityElement.getText();
				
				// START goes to the first REVIEW after it; with no levels there is none, the
				// search gives "0", and the link falls back to id+1, which is then APPROVAL.
				if(type.equals("START")) {
					searchID = searchActivityID(list, "REVIEW", 1, id);
					if(searchID.equals("0"))
						searchID = Integer.toString(Integer.parseInt(id)+1);	
					m_rootElement.addContent(i+1, makeLinkElement(id, searchID));	
				}
				else if(type.equals("REVIEW")) {
					// A REVIEW is always followed by its CB, so id+1 is that CB.
					m_rootElement.addContent(i+1, makeLinkElement(id, String.valueOf(Integer.parseInt(id)+1)));
				}
				else if(type.equals("CB")) {
					// CBs are met in level order, so the count tells whether this is the last
					// level: the last passes to APPROVAL, earlier ones to the next REVIEW.
					curApprovalLevel += 1;
					if(approvalList.size() == curApprovalLevel) {
						searchID = searchActivityID(list, "APPROVAL", 1, "1");
						m_rootElement.addContent(i+1, makeLinkElement(id, searchID));
						Element content = (Element)m_rootElement.getContent(i);
						content.getChild("Branch1").addContent(searchID);
					}
					else {
						searchID = searchActivityID(list, "REVIEW", 1, id);
						m_rootElement.addContent(i+1, makeLinkElement(id, searchID));
						Element content = (Element)m_rootElement.getContent(i);
						content.getChild("Branch1").addContent(searchID);
					}
					searchID = searchActivityID(list, "REJECT", 1, id);
					// The reject link goes at i+2, right after the pass link just inserted at i+1;
					// getContent(i) is still this CB, whose Branch2 receives the REJECT id.
					m_rootElement.addContent(i+2, makeLinkElement(id, searchID));
					Element content = (Element)m_rootElement.getContent(i);
					content.getChild("Branch2").addContent(searchID);
				}
				else if(type.equals("REJECT")) {
					// Every REJECT returns to the single EDIT and EDIT to the first REVIEW, so in
					// the two-level example 4 and 8 go to 5, and 5 goes to 2.
					searchID = searchActivityID(list, "EDIT", 1, "1");
					m_rootElement.addContent(i+1, makeLinkElement(id, searchID));	
				}
				else if(type.equals("EDIT")) {
					searchID = searchActivityID(list, "REVIEW", 1, "1");
					m_rootElement.addContent(i+1, makeLinkElement(id, searchID));		
				}
				else if(type.equals("APPROVAL")) {
					searchID = searchActivityID(list, "DEPLOY", 1, "1");
					m_rootElement.addContent(i+1, makeLinkElement(id, searchID));	
				}
				else if(type.equals("DEPLOY")) {
					searchID = searchActivityID(list, "END", 1, "1");
					m_rootElement.addContent(i+1, makeLinkElement(id, searchID));
				}
			}
		}
	}
	
	/**
	 * Collects ids of activityType whose numeric id exceeds sourceID, in document order; option 1
	 * or more picks that match, -1 the last, and no match gives "0". In the two-level layout, the
	 * first REVIEW after 3 is 6.
	 */
	private String searchActivityID(List element, String activityType, int option, String sourceID) {
		String id = null;
		String type = null;
		ArrayList arrData = new ArrayList();
		
		for(int i=0 ; i<element.size() ; i++) {
			Element ele = (Element)element.get(i);
			id = ele.getAttributeValue("id");
			if(ele.getChild("Type") != null) {
				type = ele.getChild("Type").getText();
				
				if(Integer.parseInt(sourceID) < Integer.parseInt(id)) {
					if(type.equals(activityType)) {
						arrData.add(id);
					}
				}
			}
		}
		
		if(arrData.size() > 0) {
			if(option > 0)
				id = (String)arrData.get(option-1);
			else if(option == -1)
				id = (String)arrData.get(arrData.size()-1);
		}
		else
			id = "0";
		
		return id;
	}

	private Element makeLinkElement(String source, String target) {
		Element linkElement = new Element("Link");
		Element sourceElement = new Element("Source");
		Element targetElement = new Element("Target");
		
		sourceElement.addContent(source);
		targetElement.addContent(target);
		
		linkElement.addContent(sourceElement);
		linkElement.addContent(targetElement);
		
		return linkElement;
	}
	
	/**
	 * Deletes PROCESS_USER rows matching the process id so the rows inserted during this build
	 * replace them.
	 */
	private void deleteProcessUser(String processID) {

		Hashtable params = new Hashtable();
		params.put("PROCESS_ID", processID);
		
		Request.request(Request.DELETE, "PROCESS_USER", params);
	}
	
	private void insertProcessUser(String processID, String userID, String activityID) {
		Hashtable params = new Hashtable();
		params.put("PROCESS_ID", processID);
		params.put("USER_ID", userID);
		params.put("ACTIVITY_ID", activityID);
		
		Request.request(Request.INSERT, "PROCESS_USER", params);
	}
	
	
}
