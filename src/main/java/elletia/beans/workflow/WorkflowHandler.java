/*
 * Runs one background thread that takes workflow messages from a shared queue and moves process
 * instances through their activities. When a message's getStart() is false, a new instance is
 * built from the process XML file and stored as a database row; when it is true, the stored
 * instance named by the message's process ID is loaded. manipulateProcessInstance then follows the
 * links out of the message's current activity. processActivity does the work for each activity
 * type, runs its work items and queues a follow-up message back onto the same queue, which drives
 * the next step. The processInstance and end fields carry state between these calls while one
 * message is handled.
 */
package elletia.beans.workflow;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

import elletia.beans.deploy.DeployConstants;
import elletia.beans.repository.Request;
import elletia.beans.repository.RequestReference;
import elletia.beans.xml.DOMReader;
import elletia.fw.sql.RowSet;
import elletia.web.controller.content.ContentController;
import elletia.web.controller.generator.ListPageMemberController;
import elletia.web.controller.task.TaskController;

import org.w3c.dom.Document;

/**
 * 워크플로우 메세지를 큐로 받아 프로세스 인스턴스를 처리하는 스레드.
 */

public class WorkflowHandler extends Thread implements RequestReference, DeployConstants {

    /**
     * Single shared handler, created lazily by getInstance; creating it also starts the thread.
     */
    private static WorkflowHandler workflowHandler = null;
    /**
     * Instance of the message being handled, set by createProcessInstance or by the load branch of
     * processMessage. It is set to null when the process ends, is deleted or fails to be created,
     * and manipulateProcessInstance then does nothing.
     */
    private ProcessInstance processInstance = null;
    /**
     * run checks this only after the queue is drained and suspendHandler returns, so after kill a
     * thread waiting on an empty queue stops only once another message wakes it.
     */
    private boolean isAlive = true;
    /**
     * Messages are handled first in, first out. The same list object is the monitor for wait in
     * suspendHandler and notify in receiveMessage.
     */
    private List msgQueue;
    /**
     * Last process number handed out; seeded from the database in the constructor and replaced on
     * each createProcessID call.
     */
    private Integer processNumber;
    /**
     * Set to true only by an END activity in processActivity and reset to false before each
     * message. manipulateProcessInstance reads it after each activity to choose between removing
     * and saving the instance.
     */
    private boolean end = false;

    /**
     * Private so instances come only from getInstance; seeds the process counter, then starts the
     * thread.
     */
    private WorkflowHandler() {

        // The queue must exist before start() below, because run reads it as soon as the thread
        // begins.
        msgQueue = Collections.synchronizedList(new ArrayList());

        try {
            // The first column of row 0 is read as the highest process number issued so far; an
            // empty result (null) or any failure falls back to 0.
            RowSet rowset = (RowSet) Request.request(QUERY, "MAX_PROCESS_INSTANCE", null);

            if (rowset == null) {
                processNumber = new Integer(0);
            }
            else {
                processNumber = new Integer(rowset.getRow(0).getInt(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
            processNumber = new Integer(0);
        }

        // Clamping to 0 keeps the counter non-negative, so the first createProcessID returns at
        // least 1.
        if (processNumber.intValue() < 0) {
            processNumber = new Integer(0);
        }

        // Starting inside the constructor means the loop is running by the time getInstance
        // returns the handler.
        this.start();
        System.out.println("***************************************************");
        System.out.println("*  Workflow Server Started ................... OK *");
        System.out.println("***************************************************");
    }

    /**
     * Synchronized on the class so callers racing on first use create only one handler and one
     * thread.
     */
    public final static synchronized WorkflowHandler getInstance() {
        if (workflowHandler == null) {
            workflowHandler = new WorkflowHandler();
        }

        return workflowHandler;
    }

    /**
     * Drains every queued message, then blocks until a new one arrives; the outer loop repeats
     * until kill clears isAlive.
     */
    public void run() {
        while (isAlive) {
            while (msgQueue.size() != 0) {
                WorkflowMessage receivedMsg = null;
                try {
                    // remove(0) takes the oldest message. Follow-up messages queued while handling
                    // this one go to the end and are handled on later passes of this inner loop.
                    receivedMsg = (WorkflowMessage)msgQueue.remove(0);
                } catch (NoSuchElementException nsee) {
                    System.out.println("***************************************************");
                    System.out.println("WorkFlow Handler - No such Element :"+receivedMsg);
                    System.out.println("***************************************************");
                    break;
                }

                if (receivedMsg != null) {
                    processMessage(receivedMsg);
                }
            }

            // Waits only if the queue is still empty; a message added since the drain keeps the
            // thread from blocking.
            suspendHandler();
        }
    }

    /**
     * Prepares processInstance for the message, either new or loaded, and then advances it. Any
     * exception is printed and the message is dropped without being queued again.
     */
    private void processMessage(WorkflowMessage message) {
        Hashtable params = new Hashtable();

        try {
            boolean bStart = message.getStart();

            // A false start flag means a new process: earlier to-do items for the content are
            // cleared first, then an instance is built from the process definition.
            if (!bStart) {
                // 기존의 processinstance 가 있으면 해당 Process Instance의 TODO 를 삭제한다.
                String classifier = (String) message.getObject("CLASSIFIER");
                // For a content set, CONTENT holds a list of content IDs; otherwise it is a single
                // ID, wrapped into a one-element list here.
                if ("CONTENT_SET".equals(classifier)) {
                    String contentSetID = (String) message.getObject("CONTENT_SET_ID");
                    ArrayList contentIDList = (ArrayList) message.getObject("CONTENT");
                    deleteSetTodoListByContentID(contentSetID, contentIDList);
                }
                else {
                    ArrayList contentIDList = new ArrayList();
                    contentIDList.add(message.getObject("CONTENT"));
                    deleteTodoListByContentID(contentIDList);                	
                }

                System.out.println("\n\tProcess ID= " + message.getProcessID());

                // start the process
                params.clear();
                // The process file name is the repository root string followed directly by the
                // process ID, with no separator added between them.
                params.put("TARGET", "PROCESS");
                String process_root = (String) Request.request(SYSTEM, "REPOSITORY_PATH", params);
                String process_xml_file = process_root + message.getProcessID();
                System.out.println("\tProcess File=["+process_xml_file+"]");

                // DOM 객체를 파싱하기
                File file = new File(process_xml_file);
                DOMReader reader = new DOMReader();
                // readXML must run before getDocument, which returns the parsed tree.
                reader.readXML(file);

                Document document=reader.getDocument();

                // 프로세스인스턴스를 생성하고 프로세스를 시작한다.
                createProcessInstance(message, document);
            }
            else {
                // A true start flag means an existing instance: the message's process ID is the
                // instance ID under which saveProcessInstance stored it.
                System.out.println("\n\tCurrent Process Instance ID= " + message.getProcessID());

                params.clear();
                params.put("TARGET", "PROCESS_INSTANCE");
                String path = (String)Request.request(SYSTEM, "REPOSITORY_PATH", params);
                String name = String.valueOf(message.getProcessID());
                params.clear();
                params.put("_TYPE", new Integer(_OBJECT));
                params.put("_PATH", path);
                params.put("_NAME", name);
                processInstance = (ProcessInstance)Request.request(READ, "PROCESS_INSTANCE", params);

                // 추가적인 정보(ServerList, PresentationList) 가져오기
                params.clear();
                // The server and presentation lists are re-read from the PROCESS_INSTANCE row after
                // loading; they replace the stored ones (the setters append). A null
                // PRESENTATION_LIST leaves the loaded value untouched.
                params.put("PROCESS_INSTANCE_ID",""+message.getProcessID());
                RowSet rowSet = (RowSet)Request.request(SELECT, "PROCESS_INSTANCE", params);
                // With no matching row, the lists loaded with the stored object are kept.
                if (rowSet != null && rowSet.size() > 0) {
                    processInstance.getServerList().clear();
                    processInstance.setServerList(rowSet.getRow(0).getString("SERVER_LIST"));

                    if (rowSet.getRow(0).getString("PRESENTATION_LIST") != null) {
                        processInstance.getPresentationList().clear();
                        processInstance.setPresentationList(rowSet.getRow(0).getString("PRESENTATION_LIST"));
                    }
                }
            }

            // Cleared for every message so an END seen while handling an earlier message cannot
            // make this one remove its instance.
            end = false;
            // Runs for both branches; if createProcessInstance failed, processInstance is null and
            // this returns at once.
            manipulateProcessInstance(message);
        } catch (WorkflowException we) {
            System.out.println(we);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void kill() {
        isAlive = false;
    }

    /**
     * Advances the counter by one and wraps to 1 after Integer.MAX_VALUE, e.g. 41 becomes 42 and
     * MAX_VALUE becomes 1. Because the counter starts at 0 or more, the result is never 0 or
     * negative.
     */
    private int createProcessID() {
        int num = 1;

        synchronized(processNumber) {
            num = processNumber.intValue();
            if (num < Integer.MAX_VALUE) {
                num++;
            }
            else {
                num = 1;
            }
            processNumber = new Integer(num);
        }

        return num;
    }


    /**
     * 메세지 큐가 비어 있으면 새 메세지가 들어올 때까지 현재 스레드를 대기시킨다.
     */
    public final void suspendHandler() {
        try {
            synchronized(msgQueue) {
                if (msgQueue.size() == 0)
                    msgQueue.wait();
            }
        } catch (InterruptedException e) {
            System.err.println("Usage: WorkflowHandler suspendHandler() InterruptedException");
        }
    }

    /**
     * 새 메세지를 현재의 MessageQueue에 등록한다.
     *
     * @param message                    등록할 메세지.
     */
    public final void receiveMessage(WorkflowMessage message) {
        // Adding and notifying under the same lock that suspendHandler checks under keeps a
        // message from arriving unnoticed between its size check and its wait. processActivity and
        // deleteSetTodoListByContentID also call this, from the handler thread itself, to queue
        // follow-up steps.
        synchronized(msgQueue) {
            msgQueue.add(message);
            msgQueue.notify();
        }
    }

    /**
     * Builds the instance from the parsed definition using a fresh process number, then inserts
     * its row. The ID returned by the insert replaces the instance's ID, and that ID later names
     * the saved object. On any failure processInstance is set to null, so the message goes no
     * further.
     */
    private void createProcessInstance(WorkflowMessage message, Document document) {
        WorkflowReader reader = new WorkflowReader(document, createProcessID());
        processInstance = reader.readWorkflow();

        try {
            // DATABASE 에 process instance 정보 저장
            String sysdate = (String)Request.request(SYSTEM, "DATE", null);
            Hashtable data = new Hashtable();
            data.put("PROCESS_ID", "" + message.getProcessID());
            data.put("CREATE_DATE", sysdate);
            data.put("UPDATE_DATE", sysdate);
            data.put("PROCESS_TYPE", message.getObject("PROCESS_TYPE"));
            // "I" marks a new instance; an END activity later sets PROCESS_STATUS to "C".
            data.put("PROCESS_STATUS", "I");
            data.put("STATUS", "A");
            data.put("COMMENTS", message.getObject("MESSAGE"));

            // Server IDs are joined with a trailing dash, e.g. {"S1","S2"} becomes "S1-S2-". A
            // null or empty array leaves the column out, but the empty string is still passed to
            // setServerList below.
            String serverListStr = "";
            String[] serverList = (String[])message.getObject("SERVER_LIST");
            if (serverList != null && serverList.length > 0) {
                for (int i = 0; i < serverList.length; i++) {
                    serverListStr = serverListStr + serverList[i]+"-";
                }

                data.put("SERVER_LIST", serverListStr);
            }

            String presentationListStr = "";
            String[] presentationList = (String[])message.getObject("PRESENTATION_LIST");
            if (presentationList != null && presentationList.length > 0) {
                for (int i = 0; i < presentationList.length; i++) {
                    presentationListStr = presentationListStr + presentationList[i]+"-";
                }

                data.put("PRESENTATION_LIST", presentationListStr);
            }

            String strID = (String)Request.request(INSERT, "PROCESS_INSTANCE", data);
            // parseInt fails on a null or non-numeric ID, and the catch then drops the instance.
            processInstance.setID(Integer.parseInt(strID));
            // 추가 된 serverList, presentationList 적용하기
            processInstance.setServerList(serverListStr);
            processInstance.setPresentationList(presentationListStr);
            // Users are stored only after the database has assigned the instance ID they refer to.
            insertProcessInstanceUser(strID, message);
            System.out.println("\tNew Process Instance ID= "+strID);
        } catch (Exception e) {
            e.printStackTrace();
            processInstance = null;
        }
    }

    /**
     * REVIEW_USER maps each activity ID to an ArrayList of user IDs, and one PROCESS_INSTANCE_USER
     * row is inserted per pair, e.g. {"A1": [u1, u2]} gives two inserts. insertTodoList and
     * insertSetTodoList later read these rows to choose operators.
     */
    public void insertProcessInstanceUser(String processInstanceID, WorkflowMessage message) {
        // PROCESS 해당 ACTIVITY_ID와 사용자들이 누구인지를 저장한다.
        Hashtable reviewUserList = (Hashtable)message.getObject("REVIEW_USER");

        Hashtable data = new Hashtable();
        data.put("PROCESS_INSTANCE_ID", processInstanceID);

        if (reviewUserList != null && reviewUserList.size() > 0) {
            Enumeration e = reviewUserList.keys();
            String activityID = null;

            while (e.hasMoreElements()) {
                activityID = (String)e.nextElement();
                // The same map is reused for every insert; ACTIVITY_ID and USER_ID are overwritten
                // each time, while PROCESS_INSTANCE_ID stays fixed.
                data.put("ACTIVITY_ID", activityID);

                ArrayList userList = (ArrayList)reviewUserList.get(activityID);
                if (userList != null && userList.size() > 0) {
                    for (int i = 0; i < userList.size(); i++) {
                        data.put("USER_ID", userList.get(i));
                        Request.request(INSERT, "PROCESS_INSTANCE_USER", data);
                    }
                }
            }
        }
    }

    /**
     * Advances the instance from the message's current activity, which is the activity that has
     * just finished. The instance is either removed or saved after each target is processed.
     */
    private void manipulateProcessInstance(WorkflowMessage message) throws Exception {
        if (processInstance == null) return;

        String strActivityID = message.getCurrentActivityID();
        // A null current activity is a delete request, such as the message queued by
        // deleteSetTodoListByContentID. The stored object and the database row are both removed.
        if (strActivityID==null) {
            String processInstanceID = String.valueOf(message.getProcessID());
            System.out.println("\tProcess Instance["+processInstanceID +"] 삭제 처리합니다.");

            deleteProcessInstance(processInstanceID);
            return;
        }

        System.out.println("\t현재 Activity=" + strActivityID);

        // Process 해당 Link를 얻어온다.
        ArrayList list = processInstance.getLinkList(strActivityID);
        if (list == null) {
            throw new WorkflowException("Workflow Link should be not null.(1)");
        }

        // 현재 Activity를 얻어온다.
        Activity activity = processInstance.getActivity(strActivityID);
        // 현재 Activity가 "START" 라면 현재 processInstance에 담을 authorID를 설정한다.
        String activityType = activity.getType();
        // A START activity records the sending user as author, which EDIT later uses as the to-do
        // receiver. Control then falls through to the link loop below.
        if (activityType.equals("START")) {
            String author = message.getUserID();
            processInstance.setAuthorID(author);
        }
        else if (activityType.equals("CB")) {
            // 현재 Activity가 "CB" 이면 설정된 타겟 브랜치를 처리한다.
            processActivity(activity.getTargetBranch(), message);
            
            // When the process has ended, only the stored object is removed; the database row
            // stays, already marked "C" by the END activity.
            if (end) {
                Hashtable params = new Hashtable();
                params.put("TARGET", "PROCESS_INSTANCE");
                String path = (String)Request.request(SYSTEM, "REPOSITORY_PATH", params);
                params.clear();
                params.put("_TYPE", new Integer(_OBJECT));
                params.put("_PATH", path);
                params.put("_NAME", String.valueOf(message.getProcessID()));
                Request.request(REMOVE, "PROCESS_INSTANCE", params);

            	// 프로세스 인스턴스 해제
            	processInstance = null;
            }
            else {
                saveProcessInstance();            	
            }

            return;
        }

        Link link = null;
        // Each link target is processed in list order, and the instance is saved or removed after
        // each one.
        for (int i = 0; i < list.size(); i++) {
            link = (Link)list.get(i);
            if (link == null) {
                continue;
            }

            String target = "";

            // Process Instance의 Target Activity를 얻어온다.
            target = link.getTarget();

            // Target Activity에 메세지를 전한다.
            processActivity(target, message);

            if (end) {
                System.out.println("\n\tPROCESS END\n");

                // remove process instance
                String path=null;
                String name=null;
                Hashtable params = new Hashtable();
                params.put("TARGET", "PROCESS_INSTANCE");
                path = (String)Request.request(SYSTEM, "REPOSITORY_PATH", params);
                name = String.valueOf(message.getProcessID());

                params.clear();
                params.put("_TYPE", new Integer(_OBJECT));
                params.put("_PATH", path);
                params.put("_NAME", name);
                Request.request(REMOVE, "PROCESS_INSTANCE", params);

                processInstance = null;
            }
            else {        
                saveProcessInstance();            	
            }
        }

        // link holds the last list entry, so this throws when the list is empty or when its last
        // entry is null.
        if (link == null) {
            throw new WorkflowException("Workflow Link should be not null.(2)");
        }
    }

    /**
     * Removes both the stored instance object and its database row. Any failure is only logged,
     * and processInstance is cleared in every case.
     */
    private void deleteProcessInstance(String processInstanceID) {
        String name = null;

        System.out.println("\n\tPROCESS END\n");

        // remove process instance
        String path=null;

        // Exception 발생 시 무조건 처리하도록 try/catch로 구현
        try {
            Hashtable params = new Hashtable();
            params.put("TARGET", "PROCESS_INSTANCE");
            path = (String)Request.request(SYSTEM, "REPOSITORY_PATH", params);
            name = processInstanceID;

            params.clear();
            params.put("_TYPE", new Integer(_OBJECT));
            params.put("_PATH", path);
            params.put("_NAME", name);
            Request.request(REMOVE, "PROCESS_INSTANCE", params);
            params.clear();
            params.put("PROCESS_INSTANCE_ID", processInstanceID);
            Request.request(DELETE, "PROCESS_INSTANCE", params);
        } catch (Exception e) {
            System.err.println("Usage: java Request deleteProcessInstance() - Remove ProcessInstance");
        }

        processInstance = null;
    }

    /**
     * Target Activity에 메세지를 전한다.
     */
    private void processActivity(String taskID, WorkflowMessage message) throws Exception {

        // Activity 정보를 Activity객체로 얻어온다.
        Activity task = processInstance.getActivity(taskID);

        // Activity 의 타입을 얻어온다.
        String activityType = task.getType();
        String classifier = (String) message.getObject("CLASSIFIER");

        // AND joins its incoming (backward) links. The counter stored on the activity is saved
        // with the instance, so it survives between messages.
        if (activityType.equals("AND")) {
            System.out.println("\t### AND Activity ###");

            ArrayList list = processInstance.getBackwardLinkList(taskID);
            if (list != null) {
                int nNumOfProcessedLink = task.getNumOfProcessedLink();

                // With n incoming links and counter c, each arrival while c <= n stores the first
                // review of its message. While c < n the counter is raised and the method returns
                // to wait. For example, with n = 2 and c = 1, one arrival raises c to 2 and
                // returns; the next stores its review and goes on.
                if (nNumOfProcessedLink <= list.size()) { // otherwise, have no purposes
                    // 검토의견을 Activity 결과로서 저장
                    System.out.println("\t검토 결과 저장["+nNumOfProcessedLink+"]");

                    Hashtable ht = new Hashtable();
                    ArrayList reviews = new ArrayList();
                    reviews = message.getReviews();
                    // Only the first review of the message is kept, so getReviews must hold at
                    // least one entry.
                    ht = (Hashtable)reviews.get(0);
                    task.addResult(ht);

                    System.out.println("\t검토 결과");
                    System.out.println("\t" + ht.get("REVIEWER_ID") + " : " + ht.get("REVIEW_RESULT"));
                }

                if (nNumOfProcessedLink < list.size()) {
                    // if NumOfProcessedLink is less than total size of backward link,
                    // NumOfProcessedLink increases.
                    System.out.println("\t모든 소스로부터 입력이 들어오지 않은 경우");

                    nNumOfProcessedLink++;
                    task.setNumOfProcessedLink(nNumOfProcessedLink);

                    // 나머지 입력을 기다린다.
                    return;
                }

            }
        }
        else if (activityType.equals("OR")) {
            System.out.println("\t### OR Activity ###");

            // An empty exclusive reviewer lets anyone answer. The first answer's REVIEWER_ID
            // becomes the exclusive reviewer, and later messages from other users return without
            // effect. The value must not be null, since equals is called on it.
            String ExclusiveReviewer = task.getExclusiveReviewer();
            System.out.println("Message.getUserID() ::::: "+message.getUserID());

            if ( !ExclusiveReviewer.equals("") && !ExclusiveReviewer.equals(message.getUserID())) {
                System.out.println("\tExclusiveReviewer가 아닙니다.");

                return ;
            } else {
                System.out.println("\t검토 결과 저장");

                Hashtable ht = new Hashtable();
                ArrayList reviews = new ArrayList();
                reviews = message.getReviews();
                ht = (Hashtable)reviews.get(0);
                task.addResult(ht);

                ExclusiveReviewer = (String)ht.get("REVIEWER_ID"); // 다음 단계를 위해 사용자 저장.
                task.setExclusiveReviewer(ExclusiveReviewer);
                System.out.println("\n\tExclusiveReviewer = " + ExclusiveReviewer + "\n");
            }
        }
        else if (activityType.equals("CB")) {

            System.out.println("\t### CB Activity ###");

            // Every review in the message is added to the activity's results, then all accumulated
            // results are counted. A single "NO" among them marks the whole activity as rejected.
            Hashtable result = new Hashtable();
            String reviewAnswer = null;
            int Cnt = 0;
            //검토 의견(Review Result) 값이 들어오면 해당 Activty에 add한다.
            ArrayList results = message.getReviews();
            System.out.println("\tReview Result Size = "+results.size() );
            for ( int i = 0; i < results.size(); i++ ) {
                result = (Hashtable)results.get(i);
                task.addResult(result);
            }

            boolean isReject = false;
            ArrayList taskResult = task.getResults();
            for ( int j = 0; j< taskResult.size(); j++ ) {
                result = (Hashtable)taskResult.get(j);
                reviewAnswer = (String)result.get("REVIEW_RESULT");
                Cnt++;
                // Each stored result must carry REVIEW_RESULT, since equals is called on it.
                if (reviewAnswer.equals("NO")) {
                    isReject = true;
                }
                System.out.println("\n\tREVIWER = " + result.get("REVIEWER_ID") );
                System.out.println("\tREVIW_RESULT = " + reviewAnswer);
                System.out.println("\tCnt = " + Cnt + "\n");
            }

            // At or above the threshold the branch is branch2 on a reject and branch1 otherwise.
            // Below it, a reject goes to branch2 at once, while all approvals keep the target on
            // this task to wait. For example, with threshold 3, two "YES" results keep the task
            // waiting and a third selects branch1.
            if (Cnt >= task.getThreshold()) {
                System.out.println("\n\t ===> Goto BranchTarget1");

                if(isReject){
                    task.setTargetBranch(task.getBranch2());
                }else{
                    task.setTargetBranch( task.getBranch1() );
                }

            } else {
                if (isReject) { //검토가 리젝트인 경우.
                    task.setTargetBranch( task.getBranch2() );
                    System.out.println("\n\t ===> Goto BranchTarget2");

                } else {
                    task.setTargetBranch(taskID);
                    System.out.println("\n\t ===> Goto BranchTarget 대기 "+taskID);
                }
            }
        }
        else if (activityType.equals("EDIT")) {

            System.out.println("\t#### EDIT Activity ###");

            // EDIT sends the work back to the author recorded by the START activity.
            String authorID =  processInstance.getAuthorID();
            String userIDFromMessage = message.getUserID();
            String rejectMessage =  (String) message.getObject("MESSAGE");

            // back to the author: the next request starts a new round of reviews
            for (Object each : processInstance.getActivityList().values()) ((Activity) each).getResults().clear();

            // notify 객체에 사용자 id를 설정해 준다.
            ArrayList items = task.getItems();
            // Notify items aimed at "User" (matched case-sensitively here) get the author as their
            // value. That value is saved with the instance.
            for (int i = 0; i < items.size(); i++) {
                WorkItem item = (WorkItem) items.get(i);

                System.out.println("item.getName() :::::"+item.getName()+" item.getAttribute(target) ::: "+item.getAttribute("target"));
                if ( item.getName().equals("Notify") && item.getAttribute("target").equals("User") ) {
                    item.setValue(authorID);
                }
            }

            Hashtable data = new Hashtable();
            String setTodoListID = null;
            String sysdate = (String)Request.request(SYSTEM, "DATE", null);

            // TODO LIST에 항목을 등록한다.
            if ("CONTENT_SET".equals(classifier)) {
                setTodoListID = insertSetTodoList(message, task, processInstance, message.getUserID(), processInstance.getAuthorID(), "", true);
                System.out.println("\tNew SET TODO LIST ID= "+setTodoListID);
            }
            else {
                String contentID = (String)message.getObject("CONTENT");
                ArrayList todoList = insertTodoList(contentID, task, processInstance, message.getUserID(), processInstance.getAuthorID(), "", sysdate);
                System.out.println("\tNew TODO LIST ID= "+todoList);
            }

            // EDIT 이전 Message List를 MESSAGE DB Table에 저장한다.
            ArrayList reviewResult = new ArrayList();
            reviewResult = message.getReviews();
            // Each review in the message is stored as a MESSAGE row from its reviewer to the
            // author, tied to the set ID or the content ID.
            for (int i = 0; i < reviewResult.size(); i++) {
                Hashtable review = (Hashtable)reviewResult.get(i);
                String senderID = (String)review.get("REVIEWER_ID");
                String receiverID = authorID;
                String reviewMessage = (String) review.get("REVIEW_COMMENT");

                if ("CONTENT_SET".equals(classifier)) {
                    data.clear();
                    data.put("DATA_ID", message.getObject("CONTENT_SET_ID"));
                    data.put("DATA_TYPE", "CONTENT_SET");
                    data.put("SENDER_ID", senderID);
                    data.put("RECEIVER_ID", receiverID);
                    data.put("CREATE_DATE", sysdate);
                    data.put("MESSAGE", reviewMessage);
                    String messageID = (String)Request.request(INSERT, "MESSAGE", data);

                    System.out.println("\tNew MESSAGE ID (SET) = "+messageID);
                }
                else {
                    data.clear();
                    data.put("DATA_ID", message.getObject("CONTENT"));
                    data.put("DATA_TYPE", "CONTENT");
                    data.put("SENDER_ID", senderID);
                    data.put("RECEIVER_ID", receiverID);
                    data.put("CREATE_DATE", sysdate);
                    data.put("MESSAGE", reviewMessage);
                    String messageID = (String)Request.request(INSERT, "MESSAGE", data);

                    System.out.println("\tNew MESSAGE ID= "+messageID);
                }
            }
        }
        else if (activityType.equals("DEPLOY")) {
            // 배포 요청시
            System.out.println("\t### DEPLOY Activity ###");

            // A content set is handled per content in processSetDeployActivity. A single content
            // reads its DEPLOY_TYPE, so the content row must exist.
            if ("CONTENT_SET".equals(classifier)) {
                processSetDeployActivity(message);
            }
            else {
                String strContentID = (String)message.getObject("CONTENT");
                Hashtable data = new Hashtable();
                data.put("CONTENT_ID", strContentID);
                RowSet rs = (RowSet)Request.request(SELECT, "CONTENT", data);
                String deployType = rs.getRow(0).getString("DEPLOY_TYPE");

                // Immediate content is sent to the test server and then to the instance's servers,
                // except in a "modify" process. Any other deploy type only marks the content
                // APPROVED.
                if (deployType.equals("IMMEDIATE")) {
                    // 즉시 배포
                    ArrayList contentList = new ArrayList();
                    contentList.add(strContentID);

                    // 수정 중에는 Activity에서 배포 되지 않도록 처리.
                    if (message.getObject("PROCESS_TYPE") == null || !message.getObject("PROCESS_TYPE").equals("modify")) {
                        // Working 서버 배포
                        deployContent(DEPLOY_CONTENT, TEST_SERVER, contentList, message, processInstance.getPresentationList());
                        // 설정된 서버 목록으로 배포
                        deployContent(DEPLOY_CONTENT, processInstance.getServerList(), contentList, message, processInstance.getPresentationList());
                    }
                }
                else {
                    // 예약 배포시 작업중 -> APPROVE -> 예약 배포
                    data.clear();
                    data.put("CONTENT_ID", strContentID);
                    data.put("CONTENT_STATE", "APPROVED");
                    Request.request(UPDATE, "CONTENT", data);
                }
            }
        }

        // Recorded after the type-specific step, so AND and OR activities that return early do not
        // change the current state.
        processInstance.setCurrentState(task.getID());

        System.out.println("WorkflowHandler.processActivity() : TASK is...\n"+task);

        // Task 에 설정된 WorkItem 들을 순차적으로 처리한다.
        ArrayList items = task.getItems();
        System.out.println("\n\tTotal WorkItem Size = "+items.size() );
        // Work items run in the order they are listed on the activity.
        for ( int i = 0, size = items.size(); i < size; i++ ) {
            // 타입 구분
            WorkItem item = (WorkItem)items.get(i);
            processWorkItem(item, task, message);
            System.out.println("\t# of Processed Items = "+i+"\n");
        }

        // These types queue a follow-up message whose current activity is this task. On its turn,
        // manipulateProcessInstance follows this task's links, or for a CB its chosen branch.
        if (activityType.equals("AND") ||
        		activityType.equals("OR") ||
        		activityType.equals("CB") ||
        		activityType.equals("APPROVAL") ||
        		activityType.equals("REJECT") ||
        		activityType.equals("DEPLOY")) {

            WorkflowMessage WMsg = new WorkflowMessage(true, processInstance.getID(), message.getUserID(), task.getID());
            // All message objects (content, classifier, process type and the rest) are carried
            // over to the next step.
            WMsg.setObjects(message.getObjects() );

            // AND and OR pass the results gathered so far; CB, REJECT and APPROVAL pass the
            // incoming reviews; DEPLOY passes none.
            if (activityType.equals("AND") || activityType.equals("OR")) {
                WMsg.addReviews( task.getResults() );
            }
            else if (activityType.equals("CB")||
            		 activityType.equals("REJECT") ||
            		 activityType.equals("APPROVAL")) {
                WMsg.addReviews(message.getReviews() );
            }

            // Check Activity CB(검토행위) Counter
            if (activityType.equals("CB")) {
                System.out.println("WorkflowHandler : Review Result ===> "+WMsg.getReviews()+"-"+task.getResults().size() );

                // A CB forwards at once when the first incoming review is "NO". Otherwise it
                // forwards only when the stored results equal the threshold exactly, e.g. with
                // threshold 2 the second approval forwards and the first does not.
                if (message.getReviews()!=null &&
                		((Hashtable)message.getReviews().get(0)).get("REVIEW_RESULT").equals("NO") ) {
                    // 반려인 경우 바로 다음 단계로 메시지를 전달한다.
                    receiveMessage(WMsg);                	
                }
                else if(task.getResults().size() == task.getThreshold()){
                    receiveMessage(WMsg);
                }
            }
            else {
                receiveMessage(WMsg);
            }       	
        }
        else if (activityType.equals("END")) {
            // Setting end makes manipulateProcessInstance remove the stored instance instead of
            // saving it.
            end = true;

            // 현재 ProcessInstance를 Completed로 표시한다.
            int id = message.getProcessID();
            Hashtable params = new Hashtable();
            params.put("PROCESS_INSTANCE_ID", String.valueOf(id) );
            params.put("PROCESS_STATUS", "C");
            params.put("UPDATE_DATE", Request.request(SYSTEM, "DATE", null));
            Request.request(UPDATE, "PROCESS_INSTANCE", params);

            // 해당 Content에 대한 액세스 권한을 갱신한다.
            updateAccessController(message);

            System.out.println("Process Ended..........................................");
        }
    }

    /**
     * Removes the requesting user's access rows for each content. For a "modify" process it then
     * grants that user WRITE access.
     */
    public void updateAccessController(WorkflowMessage message) {
        Hashtable params = new Hashtable();
        // CONTENT is a single ID, or a list of IDs for a content set; each ID is updated.
        Object content = message.getObject("CONTENT");
        List contentIDs = (content instanceof List) ? (List)content : Collections.singletonList(content);

        for (int i = 0; i < contentIDs.size(); i++) {
            String contentID = (String)contentIDs.get(i);

            // ACCESS Table 에서 해당 ContentID와 USERID 에 대한 권한을 삭제한다.

            params.clear();
            params.put("DATA_ID", contentID);
            params.put("DATA_TYPE", "CONTENT");
            params.put("USER_ID", message.getUserID());
            // Deletes by data ID, type and user, so other users' rows for the same content stay.
            Request.request(DELETE, "ACCESS_CONTROL", params);

            // 수정 프로세스인 경우 WRITE 액세스권한을 부여한다.
            if ( "modify".equals(message.getObject("PROCESS_TYPE")) ) {

                // params is not cleared, so the delete keys are reused, with ACCESS_TYPE and GROUP_ID
                // added.
                params.put("DATA_ID", contentID);
                params.put("DATA_TYPE", "CONTENT");
                params.put("ACCESS_TYPE", "WRITE");
                params.put("USER_ID", message.getUserID());
                params.put("GROUP_ID", "0");
                Request.request(INSERT, "ACCESS_CONTROL", params);
                System.out.println(":::::::::::::::::[ WorkflowHandler.java - 요청 권한 부여함 .] - "+message.getUserID());
            }
        }
    }

    /**
     * Dispatches on the work item name: Notify adds to-do items, Repository changes content state
     * or deploys to staging, and UserWorkItem builds a class from the addon package. Unknown names
     * do nothing.
     */
    private void processWorkItem(WorkItem item, Activity activity, WorkflowMessage message) throws Exception {
        String classifier = (String) message.getObject("CLASSIFIER");

        String name = item.getName();
        Hashtable data = new Hashtable();

        if (name.equals("Notify")) {
            System.out.println("WorkflowHandler.processWorkItem() : Notify : classifier = "+classifier);
            String target = item.getAttribute("target");
            String fromMail = item.getAttribute("tomail");
            String contentSetID = null;
            ArrayList contentIDList = null;

            // classifier must be non-null here, since equals is called on it.
            if (classifier.equals("CONTENT_SET")) {
                contentSetID = (String)message.getObject("CONTENT_SET_ID");
                contentIDList = (ArrayList) message.getObject("CONTENT");
            }
            else {
                contentIDList = new ArrayList();
                contentIDList.add(message.getObject("CONTENT"));
            }

            String rejectMessage = (String) message.getObject("MESSAGE");
            String path = "";
            activity.getID();
            String strActivityType = activity.getType();
            String strSetTodoListID = null;
            ArrayList todoList = null;

            // USER targets get a to-do item with the item's value as the intended operator.
            // insertTodoList instead takes operators from PROCESS_INSTANCE_USER outside EDIT, and
            // insertSetTodoList replaces the operator with the first such row when one exists.
            if (target.equalsIgnoreCase("USER")) {
                // EDIT Activity 일 경우에는 modified되었다는 Notify message를 보내지 않는다.
                if (strActivityType.equals("EDIT")) {
                    return;
                }
                else {
                    // 특정 사용자의 TODO LIST에 ITEM 등록
                    if (classifier.equals("CONTENT_SET")) {
                        strSetTodoListID = insertSetTodoList(message, activity, processInstance, message.getUserID(), item.getValue(), "", true);
                    }
                    else {
                        String contentID = (String)message.getObject("CONTENT");
                        todoList = insertTodoList(contentID, activity, processInstance, message.getUserID(), item.getValue(), "", (String)Request.request(SYSTEM, "DATE", null));
                    }
                }
                // EDIT 일 때 description(rejectMessage)에 반려사유를 추가해야 한다.
                if (classifier.equals("CONTENT") && rejectMessage != null) {
                    data.put("MESSAGE", rejectMessage );
                }
            }
	    }
	    else if (name.equals("Repository")) {
            System.out.println("WorkflowHandler.processWorkItem() : Repository : classifier : "+classifier);

            // State changes are skipped for DEPLOY activities, which handle state in
            // processActivity, but the STAGING check below still applies to them.
            if ( !activity.getType().equals("DEPLOY") ) {
                if ("CONTENT_SET".equals(classifier)) {
                    updateSetContentState(message, item, activity);
                }
                else {
                    String processType = (String)message.getObject("PROCESS_TYPE");
                    
                    // A single content's state changes only for a null, empty, "deploy" or
                    // "%deploy%" process type, so types such as "modify" or "copy" leave it
                    // unchanged.
                    if ((processType == null) || 
                            processType.equals("deploy") ||
                            processType.equals("%deploy%") ||
                            "".equals(processType)) {
                        updateContentState((String)message.getObject("CONTENT"), item, activity);
                    }
                    
                    // An APPROVED value in a "copy" process also approves the member content in
                    // the list page.
                    if (item.getValue().toUpperCase().equals("APPROVED") && "copy".equals(processType)) {
                        // 멤버 컨텐츠 복사후 승인건에 한해서 POST화 하기.
                        ListPageMemberController lpCtrl = new ListPageMemberController();
                        lpCtrl.approveMemberContent((String)message.getObject("CONTENT"), message);
                    }
                }
            }

            // The comparison is case-insensitive because the value is upper-cased first.
            if (item.getValue().toUpperCase().equals("STAGING")) {
                // Staging 서버로 배포
                processDeployStagingServer(classifier, message, processInstance.getPresentationList());
            }
        }
        else if (name.equalsIgnoreCase("UserWorkItem")) {
            String fileName = item.getAttribute("fileName");
            String itemName = item.getAttribute("name");
            String itemDescription = item.getAttribute("description");

            Hashtable paramTable = item.getParamTable();
            try {
                // 클래스 이름만 추출해 낸다.
                String className = fileName.substring(0, fileName.lastIndexOf("."));

                Class[] classArray = {Hashtable.class};
                Object[] paramsArray = {paramTable};
                Class.forName("addon."+className).getConstructor(classArray).newInstance(paramsArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (name.equals("USER_DEFINED_WORK_ITEM_1")) {
            // 사용자 정의 액티비티
            String contentID = (String)message.getObject("CONTENT");
            System.out.println("=================================================================");
            System.out.println("\n\t CONTENT_ID ===== "+contentID);
            System.out.println("=================================================================");
        }
    }

    /**
     * Writes the whole instance object under its ID. That is the name the load branch of
     * processMessage reads, because follow-up messages carry processInstance.getID() as their
     * process ID.
     */
    private void saveProcessInstance() {
    	try {
	        Hashtable data = new Hashtable();
	        // 변경된 ProcessInstance를 Result에 저장한다.
	        String path=null;
	        String name=null;
	
	        // 현재의 상태를 저장한다.
	        data.clear();
	        data.put("TARGET", "PROCESS_INSTANCE");
	        path = (String)Request.request(SYSTEM, "REPOSITORY_PATH", data);
	        name = String.valueOf(processInstance.getID());
	
	        data.clear();
	        data.put("_SOURCE", processInstance);
	        data.put("_TYPE", new Integer(_OBJECT));
	        data.put("_PATH", path);
	        data.put("_NAME", name);
	        Request.request(WRITE, "PROCESS_INSTANCE", data);
	        System.out.println("\nProcess Instance Saved... : "+path+"/"+name);
    	} catch(Exception e) {
            e.printStackTrace();
    	}
    }

    /**
     * Deploys to one server type with no explicit server list. An empty presentation list is
     * passed as null, and a content set adds its ID in the data map.
     */
    private void deployContent(int command, int serverType, ArrayList contentList, WorkflowMessage message, Vector presentationList) {
        String classifier = (String)message.getObject("CLASSIFIER");
        Hashtable data = null;

        if (classifier.equals("CONTENT_SET")) {
            data = new Hashtable();
            data.put("CONTENT_SET_ID", message.getObject("CONTENT_SET_ID"));
        }
        
        if (presentationList == null || presentationList.size() == 0) {
            presentationList = null;
        }

        ContentController controller = new ContentController();
        controller.deployContent(DEPLOY_CONTENT,
        		DEFAULT_DEPLOY_CLASSIFIER,
        		null,
        		serverType, 
        		contentList,
                null, 
                data,
                message.getUserID(),
                presentationList);
    }

    /**
     * Deploys to the given server list as REAL_SERVER, with the same presentation and content-set
     * handling as the server-type form.
     */
    private void deployContent(int command, Vector serverList, ArrayList contentList, WorkflowMessage message, Vector presentationList) {
        String classifier = (String)message.getObject("CLASSIFIER");
        Hashtable data = null;
        if (classifier.equals("CONTENT_SET")) {
            data = new Hashtable();
            data.put("CONTENT_SET_ID", message.getObject("CONTENT_SET_ID"));
        }
        
        if (presentationList == null || presentationList.size() == 0) {
            presentationList = null;
        }

        ContentController controller = new ContentController();
        controller.deployContent(DEPLOY_CONTENT,
        		DEFAULT_DEPLOY_CLASSIFIER,
                serverList, 
                REAL_SERVER, 
                contentList,
                null, 
                data,
                message.getUserID(),
                presentationList);
    }           

    /**
     * Returns null when the message has no CONTENT_SET_ID. Otherwise it optionally adds a to-do
     * per content, then inserts one SET_TODO_LIST row and returns its ID.
     */
    private String insertSetTodoList(WorkflowMessage message, Activity activity, ProcessInstance processInstance, String userID, String operatorID, String previewPath, boolean withContentTodoList) {
        String setTodoListID = null;
        Hashtable data = null;
        String contentSetID = null;
        ArrayList contentList = null;
        String sysdate = (String)Request.request(SYSTEM, "DATE", null);

        contentSetID = (String)message.getObject("CONTENT_SET_ID");
        contentList = (ArrayList) message.getObject("CONTENT");

        if (contentSetID == null) return null;

        if (contentList != null && withContentTodoList) {
            // insert content todo list
            for (int i=0; i<contentList.size(); i++) {
                insertTodoList((String)contentList.get(i), activity, processInstance, userID, operatorID,previewPath, sysdate);
            }
        }

        String processInstanceUserID = null;
        data = new Hashtable();
        data.put("PROCESS_INSTANCE_ID", ""+processInstance.getID());
        data.put("ACTIVITY_ID", activity.getID());
        // When users are assigned to this activity, the first one replaces the operator passed in.
        RowSet rowSet = (RowSet)Request.request(SELECT, "PROCESS_INSTANCE_USER", data);
        if (rowSet != null && rowSet.size() > 0) {
            operatorID = rowSet.getRow(0).getString("USER_ID");
        }

        // The map still holds PROCESS_INSTANCE_ID and ACTIVITY_ID from the select, and both are
        // put again before the insert.
        data.put("CONTENT_SET_ID", contentSetID);
        data.put("USER_ID", userID);
        data.put("OPERATOR_ID", operatorID);
        data.put("NAME", activity.getName());
        data.put("DESCRIPTION", activity.getDescription());
        data.put("TODO_TYPE", activity.getType());
        data.put("PREVIEW_PATH", previewPath);
        data.put("PROCESS_INSTANCE_ID", Integer.toString(processInstance.getID()));
        data.put("ACTIVITY_ID", activity.getID());
        data.put("TIMER", activity.getTimer());
        data.put("TIMER_UNIT", activity.getUnit());
        data.put("CREATE_DATE", sysdate);

        setTodoListID = (String) Request.request(INSERT, "SET_TODO_LIST", data);

        return setTodoListID;
    }

    private ArrayList insertTodoList(String contentID, Activity activity, ProcessInstance processInstance, String userID, String operatorID, String previewPath, String sysdate) {
        ArrayList todoList = null;
        Hashtable data = null;
        String processInstanceUserID = null;

        if (contentID == null) return null;

        data = new Hashtable();

        // EDIT deletes every to-do of the instance, then inserts one for userID with the operator
        // passed in.
        if (activity.getType().equals("EDIT")) {
            todoList = new ArrayList();

            // EDIT 인 경우 해당 프로세스 인스턴스의 기존 TODO LIST를 지워준다.
            data.put("PROCESS_INSTANCE_ID",""+processInstance.getID());
            Request.request(DELETE, "TODO_LIST", data);

            data.put("CONTENT_ID", contentID);
            data.put("USER_ID", userID);
            data.put("NAME", activity.getName());
            data.put("DESCRIPTION", activity.getDescription());
            data.put("TODO_TYPE", activity.getType());
            data.put("PREVIEW_PATH", previewPath);
            data.put("PROCESS_INSTANCE_ID", ""+processInstance.getID());
            data.put("ACTIVITY_ID", activity.getID());
            data.put("TIMER", activity.getTimer());
            data.put("TIMER_UNIT", activity.getUnit());
            data.put("CREATE_DATE", sysdate);
            data.put("OPERATOR_ID", operatorID);

            String id = (String) Request.request(INSERT, "TODO_LIST", data);
            todoList.add(id);
        }
        else {
            // PROCESS_INSTANCE_USER 에 등록된 사용자마다 TODO LIST를 등록한다.
            data.put("PROCESS_INSTANCE_ID", ""+processInstance.getID());
            data.put("ACTIVITY_ID", activity.getID());
            RowSet rowSet = (RowSet)Request.request(SELECT, "PROCESS_INSTANCE_USER", data);
            // Outside EDIT, one to-do is inserted per assigned user, with that user as operator;
            // the operatorID argument is overwritten.
            if (rowSet != null && rowSet.size() > 0) {
                todoList = new ArrayList();

                data.put("CONTENT_ID", contentID);
                data.put("USER_ID", userID);
                data.put("NAME", activity.getName());
                data.put("DESCRIPTION", activity.getDescription());
                data.put("TODO_TYPE", activity.getType());
                data.put("PREVIEW_PATH", previewPath);
                data.put("PROCESS_INSTANCE_ID", Integer.toString(processInstance.getID()));
                data.put("ACTIVITY_ID", activity.getID());
                data.put("TIMER", activity.getTimer());
                data.put("TIMER_UNIT", activity.getUnit());
                data.put("CREATE_DATE", sysdate);
                for (int i = 0; i < rowSet.size(); i++) {
                    operatorID = rowSet.getRow(i).getString("USER_ID");
                    data.put("OPERATOR_ID", operatorID);
                    String id = (String) Request.request(INSERT, "TODO_LIST", data);
                    todoList.add(id);
                }
            }
        }

        return todoList;
    }

    /**
     * Sets each listed content, then the set itself, to the item's upper-cased value. Nothing
     * happens when the set ID or the content list is missing.
     */
    private void updateSetContentState(WorkflowMessage message, WorkItem workItem, Activity activity) {
        String contentSetID = null;
        ArrayList contentList = null;

        contentSetID = (String)message.getObject("CONTENT_SET_ID");
        contentList = (ArrayList) message.getObject("CONTENT");
        if (contentSetID == null) return;
        if (contentList == null) return;

        for (int i=0; i<contentList.size(); i++) {
            updateContentState((String)contentList.get(i), workItem, activity);
        }

        Hashtable params = new Hashtable();
        params.put("CONTENT_SET_ID",  contentSetID);
        params.put("CONTENT_SET_STATE",  workItem.getValue().toUpperCase());
        Request.request(UPDATE, "CONTENT_SET", params);
    }

    /**
     * Updates both the CONTENT row and the VERSION row of the content's current version to the
     * item's upper-cased value. The content row must exist.
     */
    private void updateContentState(String contentID, WorkItem item, Activity activity) {
        if (contentID == null) return;

        Hashtable params = new Hashtable();
        String contentVersion = null;
        String contentState = item.getValue().toUpperCase();
        params.clear();
        params.put("CONTENT_ID", contentID);
        RowSet rs = (RowSet)Request.request(SELECT, "CONTENT", params);
        contentVersion = rs.getRow(0).getString("VERSION");

        // CONTENT 테이블에서 읽어온 deploy date와 시스템 현재 날짜를 비교하여 동일한 날짜의 경우에만 ACTIVE 상태로 전환할 수 있다.
        params.clear();
        params.put("TARGET", "yyyyMMdd");
        // Today's date is requested as yyyyMMdd so it can be compared with DEPLOY_DATE as a
        // string.
        String toDay = (String)Request.request(SYSTEM, "DATE", params);

        // ACTIVE is applied only when DEPLOY_DATE is null or equals today; content with any other
        // deploy date keeps its state.
        if (item.getValue().toUpperCase().equalsIgnoreCase("ACTIVE")) {
            if ( (rs.getRow(0).getString("DEPLOY_DATE") != null
            		&& !rs.getRow(0).getString("DEPLOY_DATE").equals(toDay))
            		) {
                return;
            }
        }

        // update content state
        params.clear();
        params.put("CONTENT_ID", contentID);
        params.put("CONTENT_STATE", contentState);
        Request.request(UPDATE, "CONTENT", params);

        // update version state
        params.clear();
        params.put("DATA_ID", contentID);
        params.put("DATA_TYPE", "CONTENT");
        params.put("VERSION", contentVersion);
        params.put("CONTENT_STATE", contentState);
        Request.request(UPDATE, "VERSION", params);
    }

	/**
	 * 컨텐츠셋과 소속 컨텐츠의 할일을 삭제하고 상태를 WIP로 되돌린다.
	 *
	 * @param contentSetID
	 * @param contentIDList
	 */
	public void deleteSetTodoListByContentID(String contentSetID, ArrayList contentIDList) {
		Hashtable params = new Hashtable();
		String contentID = null;
		String version = null;
		RowSet rs = null;

        String processInstanceID = null;
        for (int i = 0; i < contentIDList.size(); i++) {
            contentID = (String) contentIDList.get(i);
            
            params.clear();
            params.put("CONTENT_ID",  contentID);
            rs = (RowSet)Request.request(SELECT, "CONTENT", params); 
            if (rs == null || rs.size() == 0)
            	continue;
            
            version = rs.getRow(0).getString("VERSION");
        
            // 할일 삭제 처리
            // 반려 함으로써 삭제하는 이전의 TODO LIST항목을 지워준다.
            // 삭제시 반드시 업데이트 해주어야 할 항목: TODO_LIST, VERSION
            params.clear();
            params.put("CONTENT_ID",  contentID);
            Request.request(DELETE, "TODO_LIST", params);

            // 컨텐츠 DB 및 버전 반려
            params.clear();
            params.put("CONTENT_ID",  contentID);
            params.put("CONTENT_STATE",  "WIP");
            Request.request(UPDATE, "CONTENT", params);

            //update version state
            params.clear();
            params.put("DATA_ID", contentID);
            params.put("DATA_TYPE", "CONTENT");
            params.put("VERSION", version);
            params.put("CONTENT_STATE", "WIP");
            Request.request(UPDATE, "VERSION", params);
        }
        
        // 컨텐츠셋 상태도 반려
        params.clear();
        params.put("CONTENT_SET_ID",  contentSetID);
        params.put("CONTENT_SET_STATE",  "WIP");
        Request.request(UPDATE, "CONTENT_SET", params);
        
        // 세트 할일 삭제 처리
        params.clear();
        params.put("CONTENT_SET_ID", contentSetID);
        rs = (RowSet)Request.request(SELECT, "SET_TODO_LIST", params);
        if (rs == null || rs.size() == 0) {
            return;
        }
        else {
            // Only the first row's process instance ID is used for the delete message.
            processInstanceID = rs.getRow(0).getString("PROCESS_INSTANCE_ID");

            // 이전 데이터 삭제 처리
            params.clear();
            params.put("CONTENT_SET_ID", contentSetID);
            Request.request(DELETE, "SET_TODO_LIST", params);

            //WIP 결과값 메시지 전달.
            WorkflowMessage workflowMessage = new WorkflowMessage(true, Integer.parseInt(processInstanceID), null, null);
            receiveMessage(workflowMessage);
        }
	}

	private void deleteTodoListByContentID(ArrayList contentList) {
		if (contentList == null || contentList.size() == 0)
			return;
		
		Hashtable data = new Hashtable();
        for (int i = 0; i < contentList.size(); i++) {
            String contentID = (String)contentList.get(i);

            // TODO LIST의 ContentID를 이용하여 해당 할일을 삭제한다.
            data.clear();
            data.put("CONTENT_ID", contentID);
            RowSet rs = (RowSet)Request.request(SELECT, "TODO_LIST", data);
            if (rs != null && rs.size() > 0) {
                String[] taskIDs = new String[rs.size()];
                for (int j = 0; j < rs.size(); j++) {
                    taskIDs[j] = rs.getRow(j).getString("TODO_LIST_ID");
                }

                TaskController taskController = new TaskController();
                taskController.deleteTask(taskIDs);
            }
        }
    }

    /**
     * 컨텐츠(또는 컨텐츠셋의 컨텐츠)를 Staging 서버로 배포한다.
     * @param classifier
     * @param message
     * @param presentationList
     */
    private void processDeployStagingServer(String classifier, WorkflowMessage message, Vector presentationList) {
        ArrayList contentList = new ArrayList();

        if (classifier.equals("CONTENT_SET")) {
            contentList = (ArrayList)message.getObject("CONTENT");
        }
        else {
            String strContentID = (String)message.getObject("CONTENT");
            contentList.add(strContentID);
        }

        System.out.println("processDeployStagingServer :::: "+contentList);
        deployContent(DEPLOY_CONTENT, STAGING_SERVER, contentList, message, presentationList);
    }

    /**
     * SET 패키지에 대한 Deployment 처리를 실행한다.
     * 즉시 배포용 컨텐츠는 배포하고, 그 외의 컨텐츠는 APPROVED 상태로 설정한다.
     * @param message
     */
    private void processSetDeployActivity(WorkflowMessage message) {
        String contentSetID = (String)message.getObject("CONTENT_SET_ID");
        ArrayList contentList = (ArrayList) message.getObject("CONTENT");
        ArrayList contentListForDeploy = new ArrayList();

        Hashtable data = new Hashtable();
        RowSet rs = null;
        String contentID = null;

        for (int i=0; i<contentList.size(); i++) {
            data.clear();

            contentID = (String)contentList.get(i);
            data.put("CONTENT_ID", contentID);
            rs = (RowSet)Request.request(SELECT, "CONTENT", data);
            String deployType = rs.getRow(0).getString("DEPLOY_TYPE");

            if (deployType.equals("IMMEDIATE")) {
                // 즉시 배포
                contentListForDeploy.add(contentID);
            }
            else {
                // 예약 배포시 작업중 -> APPROVE -> 예약 배포
                data.clear();
                data.put("CONTENT_ID", contentID);
                data.put("CONTENT_STATE", "APPROVED");
                Request.request(UPDATE, "CONTENT", data);
            }
        }
        
        //Deploy에는 특별히 presentation 전송하지 않도록 하였다.
        deployContent(DEPLOY_CONTENT, TEST_SERVER, contentListForDeploy, message, null);
        deployContent(DEPLOY_CONTENT, REAL_SERVER, contentListForDeploy, message, null);
    }
}
