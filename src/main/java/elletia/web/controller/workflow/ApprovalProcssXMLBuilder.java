/*
 * Builds the XML definition of an approval workflow from an ApprovalProcessInfo and writes it to a
 * file named by the process ID under the repository path. build() first clears the process's
 * stored user rows. makeProcessActivity then appends Activity elements in a fixed order, numbering
 * them from the shared counter m_id: START, then REVIEW, CB and REJECT for each level, one EDIT
 * after the first level, then APPROVAL, DEPLOY and END. It also inserts a user row for each REVIEW
 * approver. addLinkItem then walks the activities and inserts a Link after each, finding targets
 * by type with searchActivityID, and the finished document is serialized.
 */
package elletia.web.controller.workflow;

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

/**
 * Process XML Builler
 */
public class ApprovalProcssXMLBuilder
{
	//Workflow Element
	Element m_rootElement  = new Element("Workflow");	
	
	//Approval Info
	ApprovalProcessInfo m_appInfo = null; 

	//ActivityID counter
	int    m_id      = 1; //Activity id 
	
	/**
	 * Constructor
	 * @param appInfo
	 */
	public ApprovalProcssXMLBuilder(ApprovalProcessInfo appInfo)
	{
		m_appInfo = appInfo;
	}
	
	/**
	 * Build function
	 * @throws Exception
	 */
	public void build() throws Exception 
	{		
		// initialization
		m_rootElement = new Element("Workflow");
		m_rootElement.setAttribute("name", m_appInfo.getProcessName());
		
		// Build ProcessUsers and Activities
		ArrayList approvalList = m_appInfo.getLevelInfoList();
		// Old PROCESS_USER rows for this process are removed before makeProcessActivity inserts
		// fresh ones for each REVIEW approver, so a rebuild replaces those rows instead of adding
		// to them.
		deleteProcessUser(m_appInfo.getProcessID());
		// Every activity must exist before addLinkItem runs, because links are resolved by
		// searching the Workflow children for the ids of later activities.
		makeProcessActivity(approvalList);
		
		//Add the links to the Workflow object
		addLinkItem(approvalList);
		
		//The Xml document
		Document doc = new Document(m_rootElement);

		//Make the outputter
		XMLOutputter out = new XMLOutputter();
		//Formatter the content
		Format f = out.getFormat();
		// The encoding declared in the XML header matches the charset the OutputStreamWriter below
		// uses for the actual bytes.
		f.setEncoding(Request.getCharSet());
		f.setLineSeparator("\n");
		f.setIndent("\t");
		// TRIM strips leading and trailing whitespace from text content when the document is
		// written.
		f.setTextMode(Format.TextMode.TRIM);
		out.setFormat(f);
		
		Hashtable params = new Hashtable();
		params.put("TARGET","PROCESS");
		// Asks the repository layer for the directory that holds process files; the result is used
		// as a plain string prefix.
		String process_root = (String)Request.request(Request.SYSTEM,"REPOSITORY_PATH",params);
		
		// The file name is the process ID appended directly to that root, so any path separator
		// has to be part of the root already.
		String process_xml_file = process_root + m_appInfo.getProcessID(); 
		//Write the xml file
		try (FileOutputStream stream = new FileOutputStream(process_xml_file);
				OutputStreamWriter writer = new OutputStreamWriter(stream, Request.getCharSet())) {
			// try-with-resources closes the writer and stream even if output fails, and the
			// exception still propagates out of build().
			out.output(doc ,writer);
		}
	}
	
	/**
	 * Makes and adds the Activity Elements
	 * @param approvalList
	 */
	private void makeProcessActivity(ArrayList approvalList) throws Exception
	{   
		// With N levels and N ≥ 1 this appends 3N+5 activities (START, three per level, one EDIT,
		// APPROVAL, DEPLOY, END), so N = 2 gives ids 1 to 11; with N = 0 only START, APPROVAL,
		// DEPLOY and END are made, ids 1 to 4.
		int approvalLevel = approvalList.size();
		Element element = null;
		LinkedList linkedList = new LinkedList();
		
		// STARTNODE
		element = makeActivityElement("START");
        // Each activity takes the current m_id and then the counter advances, so ids follow
        // document order; on a fresh builder START is 1.
        element.setAttribute("id", Integer.toString(m_id++));
        linkedList.add(element); 
		m_rootElement.addContent(element);

		// APPROVALLEVEL
		for(int i=1; i<= approvalLevel; i++) {
			// Levels are counted from 1 here while the list is indexed from 0.
			ProcessApprovalLevelInfo info = (ProcessApprovalLevelInfo)approvalList.get(i-1);
			
			// REVIEW
			element = makeActivityElement("REVIEW",info);
			element.setAttribute("id", Integer.toString(m_id++));
			linkedList.add(element);			
			m_rootElement.addContent(element);	
			
			// CONDITIONNODE	
			element = makeActivityElement("CB",info);
			element.setAttribute("id", Integer.toString(m_id++));
			linkedList.add(element);			
			m_rootElement.addContent(element);	

			// REJECT
			element = makeActivityElement("REJECT",info);
			element.setAttribute("id", Integer.toString(m_id++));
			linkedList.add(element);			
			m_rootElement.addContent(element);		
			
			// EDIT (FirstLevel Only)
			if(i==1) {
				element = makeActivityElement("EDIT",info);
				element.setAttribute("id", Integer.toString(m_id++));
				linkedList.add(element);				
				m_rootElement.addContent(element);	
			}
		}

		// APPROVAL
		element = makeActivityElement("APPROVAL");
		element.setAttribute("id", Integer.toString(m_id++));
		linkedList.add(element);	
		m_rootElement.addContent(element);		
		
		// DEPLOY
		element = makeActivityElement("DEPLOY");
		element.setAttribute("id", Integer.toString(m_id++));
		linkedList.add(element);	
		m_rootElement.addContent(element);
		
		// ENDNODE
		element = makeActivityElement("END");
		element.setAttribute("id", Integer.toString(m_id++));
		linkedList.add(element);	
		m_rootElement.addContent(element);		
		
	}
	
	/**
	 * Activity Element Building
	 * @param type
	 * @return
	 * @throws Exception
	 */
	private Element makeActivityElement(String type) throws Exception
	{
		// Passes null info, which works for START, DEPLOY, END, REJECT, APPROVAL and EDIT; REVIEW
		// or CB with null info fall through to the final else and throw.
		return makeActivityElement(type, null);
	}
	
	/*
	 * Building Activities
	 * @param activityType, approvalLevelInfo
	 * @return  <Activity> Element
	 * @exception Unkown Activity Type
	 */
	private Element makeActivityElement(String type, ProcessApprovalLevelInfo info) throws Exception
	{
		Element activityElement = new Element("Activity");
		Element typeElement = new Element("Type");
		Element nameElement = new Element("Name");
		Element descElement = new Element("Description");
		
		// type select
		typeElement.addContent(type);
		// The same name text fills both the Name and the Description element.
		String name="";
		String desc="";

		// start node
		if (type == null) {
			return null;
		} 
		else if (type.equals("START")) {
			name = "시작";
		}
		// deploy node
		else if (type.equals("DEPLOY")) {
			name = "배포";
			// Most nodes carry a one-hour Timer; the Repository value differs by type: ACTIVE for
			// DEPLOY, Staging for REVIEW, Rejected for REJECT, Approved for APPROVAL.
			Element timer     = new Element("Timer");
			timer.setAttribute("unit", "Hour");
			timer.addContent("1");
			Element workItem1 = new Element("WorkItem");
			Element repository = new Element("Repository");
			repository.addContent("ACTIVE");
			workItem1.addContent(repository);
			activityElement.addContent(timer);
			activityElement.addContent(workItem1);
		}
		// end node
		else if (type.equals("END")) {
			name = "종료";
		}
		// review node
		else if (type.equals("REVIEW") && info!=null) {
			name = "검토";
			Element timer     = new Element("Timer");
			timer.setAttribute("unit", "Hour");
			timer.addContent("1");
			Element workItem1 = new Element("WorkItem");
			Element repository = new Element("Repository");
			repository.addContent("Staging");
			workItem1.addContent(repository);
			// The second WorkItem holds one Notify per approver in userList order; an empty
			// userList leaves it empty and inserts no user rows.
			Element workItem2 = new Element("WorkItem");	
			ArrayList arrList = info.getUserList();
			for(int i=0; i<arrList.size(); i++) {
				Element notify = new Element("Notify");
				notify.setAttribute("target","USER");
				notify.setAttribute("message", "승인요청");
				notify.addContent((String)arrList.get(i));
				workItem2.addContent(notify);
				//insert the process users to ProcessUserController
				insertProcessUser(m_appInfo.getProcessID(),(String)arrList.get(i),m_id+"");
			}
			activityElement.addContent(timer);
			activityElement.addContent(workItem1);
			activityElement.addContent(workItem2);
		}
		// cb(conditonal branch)
		else if (type.equals("CB") && info!=null) {
			name = "조건분기";
			// The threshold comes from the level info as text; Branch1 and Branch2 stay empty here
			// and addLinkItem later fills them with target ids.
			Element threshold = new Element("Threshold");
			threshold.addContent(info.getThreshold()+"");
			Element branch1   = new Element("Branch1");
			Element branch2   = new Element("Branch2");
			activityElement.addContent(threshold);
			activityElement.addContent(branch1);
			activityElement.addContent(branch2);
		}
		// reject node
        else if (type.equals("REJECT")) {
        	name = "거절";
    		Element timer     = new Element("Timer");
    		timer.setAttribute("unit", "Hour");
    		timer.addContent("1");
    		Element workItem1 = new Element("WorkItem");
    		Element repository = new Element("Repository");
    		repository.addContent("Rejected");
    		workItem1.addContent(repository);		
    		activityElement.addContent(timer);
    		activityElement.addContent(workItem1);
    	}
    	// approval node
        else if (type.equals("APPROVAL")) {
        	name = "승인";
    		Element timer     = new Element("Timer");
    		timer.setAttribute("unit", "Hour");
    		timer.addContent("1");
    		Element workItem1 = new Element("WorkItem");
    		Element repository = new Element("Repository");
    		repository.addContent("Approved");
    		workItem1.addContent(repository);		
    		activityElement.addContent(timer);
    		activityElement.addContent(workItem1);
    	}
    	// edit node
        else if (type.equals("EDIT")) {
        	name = "편집";
    		Element timer     = new Element("Timer");
    		timer.setAttribute("unit", "Hour");
    		timer.addContent("1");
    		Element workItem1 = new Element("WorkItem");
			Element notify = new Element("Notify");
			notify.setAttribute("target","USER");
			notify.setAttribute("message", "재수정");
			// EDIT notifies the author of the request rather than the approvers.
			notify.addContent(m_appInfo.getAuthorID());
			workItem1.addContent(notify);		
			activityElement.addContent(timer);
   		activityElement.addContent(workItem1);
    	}
    	else {
    		// Reached for an unknown type, or for REVIEW or CB without level info.
    		throw new Exception("Unkonw Activity Type...");
    	}
		nameElement.addContent(name);
		descElement.addContent(name);

		// Inserting at positions 0 to 2 places Type, Name and Description ahead of the Timer,
		// WorkItem or Threshold content already added.
		activityElement.addContent(0, typeElement);
		activityElement.addContent(1, nameElement);
		activityElement.addContent(2, descElement);		
		return activityElement;
	}
	
	/**
	 * link adder
	 */
	private void addLinkItem(ArrayList approvalList) 
	{
		// getChildren returns JDOM's live child list, so Links inserted below appear in it and
		// list.size() grows. Links have no Type and are skipped. Indexes here equal getContent
		// indexes because the root holds only elements.
		List list = m_rootElement.getChildren();
    	// Counts the CB nodes seen so far, to tell when the last level is reached.
    	int curApprovalLevel=0;

    	//Visit all the child elements of the Workflow element.
    	for(int i =0; i < list.size(); i++) {
        	Element element  = (Element)list.get(i);
        	String id        = element.getAttributeValue("id");
    	   	Element activityElement = element.getChild("Type");    		// Link elements have no Type
    		if (activityElement!=null) {
    			String type	= activityElement.getText();
        		
        		/*START NODE*/
        		if(type.equals("START")) {			 			//Type(ReviewNode:search for this key)
        			// Targets the first REVIEW after START; with no levels none exists, "0" comes
        			// back, and the id+1 fallback points at APPROVAL (id 2).
        			String searchID = searchActivityID(list,"REVIEW",1,id);	//<< depends on the structrue :  START-> Review     
        			if(searchID.equals("0")) 								// <-- search for the Review Node
        				searchID = Integer.toString(Integer.parseInt(id)+1);	//<<maybe 1
        			m_rootElement.addContent((i+1),makeLinkElement(id,searchID)); 
        		}
        		/*REVIEW NODE*/
        		else if(type.equals("REVIEW")) {
        			// A REVIEW is always followed directly by its own CB, so its id plus one is
        			// the target.
        			m_rootElement.addContent((i+1),makeLinkElement(id,Integer.toString(Integer.parseInt(id)+1)));  // pos maybe the first condition node
        		}
        		/*CB NODE*/
        		else if(type.equals("CB")) {
        			curApprovalLevel++;	//Catch Approval. Level
        			// Two levels give START 1, REVIEW 2, CB 3, REJECT 4, EDIT 5, REVIEW 6, CB 7,
        			// REJECT 8, APPROVAL 9, DEPLOY 10, END 11; CB 3 links to REVIEW 6 and REJECT
        			// 4, while CB 7 links to APPROVAL 9 and REJECT 8.
        			if(approvalList.size()==curApprovalLevel){											                //Final Condition
        				String searchID = searchActivityID(list,"APPROVAL",1,"1");
        				m_rootElement.addContent((i+1),makeLinkElement(id,searchID));
        				// getContent(i) is still this CB, because inserting at i+1 does not shift
        				// index i.
        				Element content =  (Element)m_rootElement.getContent(i);						// Set Branch1
        				content.getChild("Branch1").addContent(searchID);  
        			}
        			else{		//<< not final review - get the next REVIEW  					                        //Branch1  (not Final Condition)
        				String searchID = searchActivityID(list,"REVIEW",1,id);
        				m_rootElement.addContent((i+1),makeLinkElement(id,searchID)); 
        				Element content =  (Element)m_rootElement.getContent(i);						// Set Branch1
        				content.getChild("Branch1").addContent(searchID);                            
        			}
        				
        			// The Branch2 link goes to the first REJECT after this CB, which is the same
        			// level's REJECT, and is inserted at i+2 so it follows the Branch1 link.
        			String searchID = searchActivityID(list,"REJECT",1,id);									//Branch2
    				m_rootElement.addContent((i+2),makeLinkElement(id,searchID));
    				Element content =  (Element)m_rootElement.getContent(i);
    				content.getChild("Branch2").addContent(searchID);                                
        		}		
        		/*REJECT NODE*/
        		else if(type.equals("REJECT")) {		//EDIT
        			// Every REJECT leads to the single EDIT (id 5 in the example above).
        			String searchID = searchActivityID(list,"EDIT",1,"1");
                    m_rootElement.addContent((i+1),makeLinkElement(id,searchID));
        		}		
        		/*EDIT NODE*/
        		else if(type.equals("EDIT")) {			//REVIEW
        			// EDIT loops back to the first REVIEW, so a resubmission restarts at level 1.
        			String searchID = searchActivityID(list,"REVIEW",1,"1");	//<< first REVIEW NODE
                    m_rootElement.addContent((i+1),makeLinkElement(id,searchID));
        		}		     		
        		/*APPROVAL NODE*/
        		else if(type.equals("APPROVAL")) {		//DEPLOY
        			String searchID = searchActivityID(list,"DEPLOY",1,"1");	//<<  DEPLOY NODE
                    m_rootElement.addContent((i+1),makeLinkElement(id,searchID)); 
        		}		
        		/*DEPLOY NODE*/
        		else if(type.equals("DEPLOY")) {		//END
        			String searchID = searchActivityID(list,"END",1,"1");	//<<END NODE
        			m_rootElement.addContent((i+1),makeLinkElement(id,searchID));
        		}   				    			
    		}
    	}
	}
	
	/**
	 * Finds the id of an activity of the given type whose id is greater than sourceID
	 * @param element
	 * @param activityType
	 * @param option : n-th match if positive, last match if -1
	 * @param sourceID
	 * @return the found id, or "0" if none
	 */
	private String searchActivityID(List element, String activityType, int option, String sourceID) {
		String id     = null;
		String type   = null;
		ArrayList arrData = new ArrayList();
		
		// Collects, in document order, the ids of activities of the requested type whose numeric
		// id exceeds sourceID; option 1 therefore picks the nearest following match.
		for(int i=0; i < element.size(); i++) {
			Element ele = (Element)element.get(i);
			id   = ele.getAttributeValue("id");
			if(ele.getChild("Type")!=null) {
				type = ele.getChild("Type").getText();
				// parseInt requires every element with a Type to have a numeric id, which
				// makeProcessActivity provides.
				if(Integer.parseInt(sourceID)<Integer.parseInt(id) && type.equals(activityType)) {
					arrData.add(id);
				}
			}

		}
		
		if(arrData.size() > 0) {
			// An option larger than the number of matches makes get throw
			// IndexOutOfBoundsException.
			if(option>0)
				id = (String)arrData.get(option-1);
			else if(option==-1) 
				id = (String)arrData.get(arrData.size()-1);
		}
		else
			id = "0";
		
		return id;
	}
	
	/**
	 * 링크 하나 생성
	 * @param source
	 * @param target
	 * @return
	 */
	private Element makeLinkElement(String source, String target) 
	{
		// A Link carries the source and target activity ids as text of its Source and Target
		// children.
		Element linkElement   = new Element("Link");
		Element sourceElement = new Element("Source");
		Element targetElement = new Element("Target");
		sourceElement.addContent(source);
		targetElement.addContent(target);
		linkElement.addContent(sourceElement);
		linkElement.addContent(targetElement);
		return linkElement;
	}
	
	/**
	 * ProcessUserController delete
	 * @param processID
	 */
	private void deleteProcessUser(String processID) {
		Hashtable params = new Hashtable();
		params.put("PROCESS_ID", processID);
		// Removes every PROCESS_USER row whose PROCESS_ID matches, before any REVIEW users are
		// inserted.
		Request.request(Request.DELETE, "PROCESS_USER",params);
	}
	
	/**
	 * insert ProcessUser
	 * @param proccessID, userID, activityID
	 */
	private void insertProcessUser(String processID, String userID, String activityID) {
		Hashtable params = new Hashtable();
		params.put("PROCESS_ID", processID);
		params.put("USER_ID", userID);
		params.put("ACTIVITY_ID", activityID);
		// One row is written per approver per REVIEW activity, so a user on two levels gets two
		// rows with different ACTIVITY_ID values.
		Request.request(Request.INSERT, "PROCESS_USER",params);
	}
}
