package elletia.beans.workflow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * One running workflow: activities keyed by ID, and links kept in the order they were added.
 */
public class ProcessInstance implements Serializable {
	private Hashtable m_activityList;
	private ArrayList m_links;
        private HashMap m_reviewPathLength = new HashMap();
	private int m_instanceID;
	private String m_currentActivity;
 		// saves the activity ID which is being executed
	private String m_strAuthorID;
        private String m_name;

        /** A list of server IDs */
    private Vector m_serverList;

    /** A list of presentation IDs */
    private Vector m_presentationList;



	public ProcessInstance(int instanceID) {
		this.m_activityList = new Hashtable();
		this.m_links = new ArrayList();
		this.m_instanceID = instanceID;
		// Starts at "1", the same ID that getPathLength treats as the start activity.
		m_currentActivity = "1";
               this.m_serverList = new Vector();
               this.m_presentationList = new Vector();
	}

	public void addActivity(Activity activity) {
		// A later activity with the same ID replaces the earlier one. Hashtable throws
		// NullPointerException on a null ID.
		this.m_activityList.put(activity.getID(), activity);
	}

	public Activity getActivity(String id) {
		return (Activity) this.m_activityList.get(id);
	}

	/** 
	 * Returns with linklist of the activity given the ID of the activity 
	 */
	public ArrayList getLinkList(String source) {
		// A null source gives null, but a source with no links gives an empty list.
		if (source == null) {
			return null;
		}
		ArrayList list = new ArrayList();
		for (int i = 0; i < m_links.size(); i++) {
			Link link = (Link) m_links.get(i);
			if (source.equals(link.getSource())) {
				list.add(link);
			}
		}

		return list;
	}

	/**
	 * Returns the link list of this instance
	 */
	public ArrayList getLinkList() {
		return m_links;
	}

	/**
	 * Mirror of getLinkList(String): collects incoming links by matching the target.
	 */
	public ArrayList getBackwardLinkList(String target) {
		if (target == null) {
			return null;
		}
		ArrayList list = new ArrayList();
		for (int i = 0; i < m_links.size(); i++) {
			Link link = (Link) m_links.get(i);
			if (target.equals(link.getTarget())) {
				list.add(link);
			}
		}

		return list;
	}

	public void addLink(Link link) {
		m_links.add(link);
	}

	public int getID() {
		return m_instanceID;
	}

	public String getCurrentState() {
		return m_currentActivity;
	}

  public void setCurrentState(String state) {
    m_currentActivity = state;
  }

  public Hashtable getActivityList() {
    return this.m_activityList;
  }

  public String getName(){
      return m_name;
  }

  public void setName(String name){
      this.m_name = name;
  }

  public String toString() {
    return m_name + this.m_activityList + this.m_links;
  }

  /**
   * Return author ID associated to the process instance
   * @return Author ID string
   */
  public String getAuthorID() {
    return m_strAuthorID;
  }

  /**
   * Set author ID associated to the process instance
   * @param strAuthorID Author ID string
   */
  public void setAuthorID(String strAuthorID) {
    m_strAuthorID = strAuthorID;
  }

  /**
   * This method returns a length of activity path from the first activity 
   * given by the target parameter to the start(id = 1)
   */
  public int getPathLength(String target, int pathLength) {
    // Counts steps back to "1" along the first incoming link only, so link order decides the path.
    // For links 1->2 and 2->3, getPathLength("3", 0) returns 2. An activity other than "1" with no
    // incoming link yields 0.
    if ("1".equals(target)) {
      return pathLength;
    }
    ArrayList childList = getBackwardLinkList(target);

    if (childList == null || childList.size() == 0) {
      return 0;
    }

    // follow the first incoming link back towards the start
    Link child = (Link) childList.get(0);
    return getPathLength(child.getSource(), ++pathLength);
  }

  public void addReviewActivityPathLength(HashMap reviewPathLength) {
    // Replaces the whole map rather than merging into it.
    m_reviewPathLength = reviewPathLength;
  }

   public void setID(int id){
       this.m_instanceID = id;
   }

   /**
    * Tokens are split on '-', and StringTokenizer drops empty tokens, so "a-b--c" adds a, b and c.
    * Tokens are appended to the existing list. Null or empty input leaves the list unchanged.
    */
   public void setServerList(String serverLists) {
        if ((serverLists == null) || (serverLists.equals("")))
            return;

        // The separator is  '-'
        StringTokenizer st = new StringTokenizer(serverLists, "-");
        ArrayList elements = new ArrayList();
        String serverID;
        while (st.hasMoreElements()) {
            serverID = (String)st.nextElement();
            if (serverID != null) {
                this.m_serverList.add(serverID);
            }
        }
    }

    /**
     * Same splitting and appending rules as setServerList.
     */
    public void setPresentationList(String presentationList) {
        if ((presentationList == null) || (presentationList.equals("")))
            return;

        // The separator is  '-'
        StringTokenizer st = new StringTokenizer(presentationList, "-");
        String serverID;
        while (st.hasMoreElements()) {
            serverID = (String)st.nextElement();
            if (serverID != null) {
                this.m_presentationList.add(serverID);
            }
        }
    }

    public Vector getServerList() {
        return this.m_serverList;
    }

    public Vector getPresentationList() {
        return this.m_presentationList;
    }
}
