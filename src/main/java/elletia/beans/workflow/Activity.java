package elletia.beans.workflow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * One node of a workflow process. ProcessInstance keys it by its ID, and links name activities by
 * that same ID.
 */
public class Activity implements Serializable {

  /**
   * Starts as an empty table rather than null, so canStart is true until setInputObject(null) is
   * called.
   */
  private Hashtable inputObject = new Hashtable();
  private Hashtable outputObject = new Hashtable();

  /** encapsulated workItems */
  private ArrayList items = new ArrayList();

  /** Input Objects */
  private Hashtable inputKeys = new Hashtable();

  /** Output Objects */
  private Hashtable outputKeys = new Hashtable();

  /** Activity ID */
  private String id;

  /** Type */
  private String type;

  /** Name */
  private String name;

  /** Description */
  private String description;

  /** Timer */
  private String timer;

  /** Unit */
  private String unit;

  /** List of all review results */
  private ArrayList m_alReviewResults = new ArrayList();

  /** Number of incoming links processed for this activity */
  private int m_nNumOfProcessedLink = 1;

  /** Unique reviewer id for exclusive review */
  private String m_strExclusiveReviewerID = "";

  /** A threshold value for exclusive review */
  private int m_nThreshold = 0;

  /** Branch1 value for branch activity */
  private String m_strBranch1;
  /** Branch2 value for branch activity */
  private String m_strBranch2;
    /** branch activity ID */
   private String m_strTargetBranch;

   /** notification values */
    private String m_strNotify;

    private String m_strDeployClassifier;

  public Activity(String id, String type) {
    this.id = id;
    this.type = type;
  }

  /**
   * Only checks that the input table reference is set. An empty table still counts as ready.
   */
  public boolean canStart(){
    if (this.inputObject != null)
      return true;
    return false;
  }

  public boolean isFinished() {
    return false;
  }

  public void setInputObject(Hashtable inputObject) {
    this.inputObject = inputObject;
  }

  public Hashtable getInputObject() {
    return this.inputObject;
  }

  public String getID() {
    return this.id;
  }

  public void setID(String id){
     this.id = id;
  }

  public void addItem(WorkItem item) {
    items.add(item);
  }

  /**
   * Returns the live list, so callers that add or remove items change this activity.
   */
  public ArrayList getItems() {
    return items;
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return this.description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getTimer() {
    return this.timer;
  }

  public void setTimer(String timer) {
    this.timer = timer;
  }

  public String getUnit() {
    return this.unit;
  }

  public void setUnit(String unit) {
    this.unit = unit;
  }

  public String getType() {
    return this.type;
  }

  public void setType(String type) {
    this.type = type;
  }

    /**
     * Counts how often a key was added. The count is kept as a decimal string: the first add
     * stores "1" and a second add of the same key stores "2".
     */
    public void addInputKey(String key){
      if (inputKeys.containsKey(key)){
        int i = Integer.parseInt((String) inputKeys.get(key));
        inputKeys.put(key, ""+(++i));
      } else {
        inputKeys.put(key, "1");
      }
    }

    public Hashtable getInputKeys(){
        return this.inputKeys;
    }

    /**
     * Same counting rule as addInputKey, applied to the output keys.
     */
    public void addOutputKey(String key){
      if (outputKeys.containsKey(key)){
        int i = Integer.parseInt((String) outputKeys.get(key));
        outputKeys.put(key, ""+(++i));
      } else {
        outputKeys.put(key, "1");
      }
    }

    public Hashtable getOutputKeys(){
        return this.outputKeys;
    }

  /**
   * Work items follow in insertion order, each indented by three spaces.
   */
  public String toString() {
    String str = "[ Activity ] \n";
    str += "\tID : " + this.id + "\n";
    str += "\tName : " + this.name + "\n";
    str += "\tDescription : " + this.description + "\n";
    str += "\tTimer : " + this.timer + " " + this.unit + "\n";
    str += "\tType : " + this.type + "\n";

    WorkItem item = null;
    for (int i = 0; i < items.size(); i++) {
      item = (WorkItem) items.get(i);
      str += "   " + item.toString();
    }

    return str;
  }

  public ArrayList getResults() {
    return m_alReviewResults;
  }

  public void addResult(Object result) {
    m_alReviewResults.add(result);
  }

  /**
   * Get number of incoming links yet processed to this activity
   * @return Number of incoming links processed
   */
  public int getNumOfProcessedLink() {
    // The counter starts at 1, not 0, so a new activity already reports one processed incoming
    // link.
    return m_nNumOfProcessedLink;
  }

  /**
   * Set number of incoming links yet processed to this activity
   * @param nNumOfProcessedLink Number of incoming links processed
   */
  public void setNumOfProcessedLink(int nNumOfProcessedLink) {
    m_nNumOfProcessedLink = nNumOfProcessedLink;
  }

  /**
   * Return a reviewer ID for exclusive reviewer
   * @return Reviewer ID string
   */
  public String getExclusiveReviewer() {
    // Defaults to the empty string, not null, until a reviewer is set.
    return m_strExclusiveReviewerID;
  }

  /**
   * Set a reviewer ID for exclusive reviewer
   * @param strExclusiveReviewerID Reviewer ID string
   */
  public void setExclusiveReviewer(String strExclusiveReviewerID) {
    m_strExclusiveReviewerID = strExclusiveReviewerID;
  }

  /**
   * Get a threshold value for an exclusive review
   * @return Threshold integer value
   */
  public int getThreshold() {
    // Stays 0 unless set. WorkflowReader fills it from a THRESHOLD element.
    return m_nThreshold;
  }

  /**
   * Set a threshold value for an exclusive review
   * @param nThreshold Threshold integer value
   */
  public void setThreshold(int nThreshold) {
    m_nThreshold = nThreshold;
  }

  /**
   * Get the first branch activity ID
   * @return Branch activity ID
   */
  public String getBranch1() {
    return m_strBranch1;
  }

  /**
   * Set the first branch activity ID
   * @param strBranch1 Branch activity ID
   */
  public void setBranch1(String strBranch1) {
    m_strBranch1 = strBranch1;
  }

    public String getBranch2(){
        return m_strBranch2;
    }

    public void setBranch2(String strBranch2){
        m_strBranch2 = strBranch2;
    }

    public String getTargetBranch(){
        return m_strTargetBranch;
    }

    public void setTargetBranch(String strTargetBranch){
        m_strTargetBranch = strTargetBranch;
    }

    public String getNotify(){
        return m_strNotify;
    }

    public void setNotify(String strNotify){
        m_strNotify = strNotify;
    }


}
