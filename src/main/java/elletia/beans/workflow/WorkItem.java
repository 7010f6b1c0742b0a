package elletia.beans.workflow;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A named value with string attributes and free-form parameter data.
 */
public class WorkItem implements Serializable {
  /** Name of the item */
  protected String name;

  /** Value of the item */
  protected String value;

  /** Attributes */
  protected Hashtable attributes;

  /** Param data */
  private Hashtable paramDataTable;

  public WorkItem(String name, String value) {
    this.name = name;
    this.value = value;
    attributes = new Hashtable();
    paramDataTable = new Hashtable();
  }

  public String getName() {
    return this.name;
  }

  /** Getter of value */
  public String getValue() {
    return this.value;
  }

  /** Setter of value */
  public void setValue(String value){
    this.value = value;
  }

  public String getAttribute(String key) {
    return (String) this.attributes.get(key);
  }

  public void addAttribute(String key, String value) {
    attributes.put(key, value);
  }

  public Hashtable getAttributes() {
  	return attributes;
  }

  public void addParamData(Object key, Object value) {
    // Hashtable throws NullPointerException on a null key or value.
    paramDataTable.put(key, value);
  }

  public Object getParamValue(Object key) {
    return paramDataTable.get(key);
  }

  public Hashtable getParamTable() {
    return paramDataTable;
  }
  /**
   * Hashtable key order is unspecified, so attribute and param lines may print in any order.
   * Attribute keys and values are cast to String here; param entries are printed by their string form.
   */
  public String toString() {
    String str = "[ TASK ITEM ] \n";
    str += "\tName : " + this.name + "\n";
    str += "\tValue : " + value + "\n";

    Enumeration e = attributes.keys();
    while (e.hasMoreElements()) {
      String key = (String) e.nextElement();
      String value = (String) attributes.get(key);
      str += "\tAttribute : " + key + " = " + value + "\n";
    }

    e = paramDataTable.keys();
    while (e.hasMoreElements()) {
      Object key = e.nextElement();
      Object value = paramDataTable.get(key);
      str += "\tParam : " + key + " = " + value + "\n";
    }
    return str;
  }
}
