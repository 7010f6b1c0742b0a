package elletia.beans.workflow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

/*
* ワークフロー処理時にやり取りされるクラス
*/
/**
 * Message class to be sent to a workflow server
 */
public class WorkflowMessage implements Serializable {
    /** Objects */
    private Hashtable objects = new Hashtable();

    /** A list of reviews */
    private ArrayList m_alReviews = new ArrayList();

    /** Process ID */
    private final int m_nProcessID;

    /** User ID */
    private final String m_strUserID;

    /** ID of a current activity */
    private String m_strCurrentActivityID = null;

    /** false for a message that starts a process, true for one that continues (or ends) an instance */
    private boolean m_bStart = false;

    /**
     * The process ID and user ID are fixed here. The other fields can change later.
     */
    public WorkflowMessage(boolean Start, int processID,
                           String userID, String currentActivityID) {
        m_bStart = Start;
        m_strUserID = userID;
        m_nProcessID = processID;
        m_strCurrentActivityID = currentActivityID;
    }

    /**
     * Return false if this starts a process, true if it continues an instance
     */
    public boolean getStart() {
        return m_bStart;
    }

    public int getProcessID() {
        return m_nProcessID;
    }

    /**
     * A second object under the same type key replaces the first.
     */
    public void addObject(String type, Object obj) {
        objects.put(type, obj);
    }

    public Hashtable getObjects() {
        return objects;
    }

    public void setObjects(Hashtable objs) {
        objects = objs;
    }

    public Object getObject(String key) {
        return objects.get(key);
    }

    public String getUserID() {
        return m_strUserID;
    }

    public String getCurrentActivityID() {
        return m_strCurrentActivityID;
    }

    public ArrayList getReviews() {
        return m_alReviews;
    }

    public void addReview(Object review) {
        m_alReviews.add(review);
    }

    /**
     * Replaces the review list instead of appending to it. The argument must be an ArrayList, or
     * the cast throws ClassCastException.
     */
    public void addReviews(Object reviews) {
        m_alReviews = (ArrayList) reviews;
    }
}
