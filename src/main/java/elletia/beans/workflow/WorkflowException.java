/*
 * Checked exception that carries only a message for workflow errors.
 */
package elletia.beans.workflow;

public class WorkflowException extends java.lang.Exception{
   public WorkflowException(String msg){
     super(msg);
   }
}
