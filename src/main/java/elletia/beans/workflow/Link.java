/*
 * Describes one directed transition between two activities, named by source and target activity ID
 * strings, with an optional table of carried objects and a table of test expressions keyed by test
 * type. WorkflowReader builds each link with the no-argument constructor and setters, and
 * ProcessInstance picks links out by matching source or target.
 */
package elletia.beans.workflow;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Link class for each transition
 *
 */
public class Link implements Serializable {

  /** A source activity */
  private String source;

  /** A target activity */
  private String target;

  /** Objects to carry into the target activity */
  private Hashtable objects;

  /** A test expression */
  private Hashtable testExpression;

  /**
   * Both constructors create the expression table, so addExpression can put into it at once; here
   * source and target stay null until their setters run.
   */
  public Link() {
    testExpression = new Hashtable();
  }

  public Link(String source, String target) {
    this.source = source;
    this.target = target;
    testExpression = new Hashtable();
  }

  public String getSource() {
    return source;
  }

  public void setSource(String source) {
    this.source = source;
  }

  public String getTarget() {
    return target;
  }

  public void setTarget(String target) {
    this.target = target;
  }

  /**
   * The objects table is created on first use, so getObjects returns null until addObject has been
   * called at least once.
   */
  public void addObject(String key, Object obj) {
    if (objects == null) {
      objects = new Hashtable();
    }
    objects.put(key, obj);
  }

  public Hashtable getObjects() {
    return objects;
  }

  public void addExpression(String key, String value){
    testExpression.put(key, value);
  }

  public Hashtable getTestExpression(){
    return testExpression;
  }

  public String toString() {
    String str = "";
    str += "LINK : " + source + " -> " + target + "\n";
    return str;
  }

}
