/*
 * Integer codes for activity kinds, document element kinds and scopes, plus two lookups between
 * names and codes.
 */
package elletia.beans.workflow;

/*
* Workflowシステムで用いられる定数
*/
public class WorkflowConstants {
    public static final int AUTHORING = 100;
    public static final int REVIEW = 101;
    public static final int APPROVE = 102;
    public static final int DEPLOY = 103;
    public static final int REJECT = 104;
    public static final int SWITCH = 105;

    public static final int START = 106;
    public static final int END = 107;


    public static final int ACTIVITY = 108;
    public static final int LINK = 109;
    public static final int WORKITEM = 110;

    public static final int NORMAL = 111;

    public static final int WORKFLOW = 112;
    public static final int PROCESS = 113;

    /**
     * Maps only the three element names ACTIVITY, LINK and WORKITEM, matched case-sensitively, and
     * any other string gives -1; a null argument throws NullPointerException because equals is
     * called on it.
     */
    public static int toInt(String str){
       if (str.equals("ACTIVITY")) return ACTIVITY;
       else if (str.equals("LINK")) return LINK;
       else if (str.equals("WORKITEM")) return WORKITEM;
       else return -1;
    }

    /**
     * Names only the activity kinds AUTHORING through END; the codes from ACTIVITY (108) upward
     * fall to the default like any other number, so toString(108) gives "Unknown Command : 108".
     */
    public static String toString(int command) {
        switch (command) {
            case AUTHORING : return "AUTHORING";
            case REVIEW : return "REVIEW";
            case APPROVE : return "APPROVE";
            case DEPLOY : return "DEPLOY";
            case REJECT : return "REJECT";
            case SWITCH : return "SWITCH";

            case START : return "START";
            case END : return "END";
            default : return "Unknown Command : " + command;
        }
    }
}
