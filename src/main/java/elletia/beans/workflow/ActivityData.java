package elletia.beans.workflow;

import java.io.Serializable;

/**
 * Class to hold a workflow activity data
 */
public class ActivityData implements Serializable {

  /** Unique ID */
  public int id = 0;
  
  /** X position */
  public int x = 0;
  
  /** Y position */
  public int y = 0;
  
  /** Activity type */
  public String type = "";
  
  /** Parent ID */
  public String parent = "";

	/**
	 * Constructor
	 * 
	 * @param id
	 *            Unique ID
	 * @param type
	 *            Activity type
	 * @param x
	 *            X position
	 * @param y
	 *            Y position
	 * @param parent
	 *            Parent ID
	 */
	public ActivityData(int id, String type, int x, int y, String parent) {
		// Values are stored as given with no checks. A null parent replaces the empty-string
		// default.
		this.id = id;
		this.type = type;
		this.x = x;
		this.y = y;
		this.parent = parent;
	}
}
