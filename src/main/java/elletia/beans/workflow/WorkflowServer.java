package elletia.beans.workflow;

import java.util.LinkedList;

/**
 * A thread that takes WorkflowMessage objects from a shared queue in arrival order and passes each
 * to processMessage, then waits on the queue while it is empty. receiveMessage, called from other
 * threads, appends a message and wakes it. processMessage is empty here.
 */
public class WorkflowServer extends Thread {
  private LinkedList msgQueue;

  private boolean isAlive;

  public WorkflowServer(){
    msgQueue = new LinkedList();
  }

  public void run(){
    isAlive = true;
    while(isAlive){
      while(true){
        WorkflowMessage msg;
        synchronized(msgQueue){
          if(msgQueue.size() == 0)
            break;
          msg = (WorkflowMessage)msgQueue.removeFirst();
        }
        // processMessage runs outside the lock, so receiveMessage is not blocked while a message
        // is handled.
        processMessage(msg);
      }
      suspendServer();
    }
  }

  public void processMessage(WorkflowMessage msg){
  }

  public final void receiveMessage(WorkflowMessage msg){
     synchronized(msgQueue){
       msgQueue.add(msg);
       msgQueue.notify();
     }
  }

  public final void suspendServer(){
    try {
      synchronized (msgQueue) {
        // The size check is made under the same lock as the add and notify, so a message that
        // arrives after the drain is not missed by the wait.
        if (msgQueue.size() == 0)
          msgQueue.wait();
      }
    }
    catch (java.lang.InterruptedException e) {
      System.err.println(e);
    }
  }

  public void kill(){
    // This only clears the flag; a thread waiting in suspendServer stays waiting until the next
    // receiveMessage notifies it.
    isAlive = false;
  }

}
