/*
 * Runs a variant of the Eclipse check-in built on UpdateEclipse that also needs the plugin's IP
 * and port, compiles and deploys the successful content to the test server, and refreshes the
 * content lock rather than releasing it. convertArgument stores the IP and port in fields, and
 * updateLock and actionFinished read them after the check-in, so convertArgument has to run first.
 */
package com.alvirio.elletia.server.plugin.action;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import com.alvirio.elletia.server.plugin.msg.Message;

import elletia.beans.deploy.DeployConstants;
import elletia.beans.util.Assert;
import elletia.web.controller.content.ContentController;
import elletia.web.controller.content.contentBehavior.Session;
import elletia.web.controller.content.resource.Content;

public class CheckinEclipseAndCompile extends UpdateEclipse {
     String userPlugInIP = null;
     String userPlugInPort = null;    
    
     public CheckinEclipseAndCompile() {
          super();
     }

     @Override
     public void deployContent(Session session,List contentList,ContentController contentController){
          // Deploys the checked-in IDs with a Java compile to the test server; the cast means
          // contentList must be an ArrayList.
          contentController.deployContent(DeployConstants.DEPLOY_EXECUTE_CONTENT,DeployConstants.JAVA_COMPILE,null,DeployConstants.TEST_SERVER,(ArrayList)contentList,null,null,session.getUserID());
     }      
     @Override
     public void updateLock(Session session,Content content) {
          contentController.updateLock(session.getUserID(),content.getID(),userPlugInIP,userPlugInPort);
     }

     @Override
     public HashMap convertArgument(Session session,HashMap argument) throws Exception {
          super.convertArgument(session,argument);
          // Read later by updateLock; both are checked with Assert.isNotNull before the argument
          // map is returned.
          userPlugInIP = (String)argument.get("USER_IP");
          userPlugInPort = (String)argument.get("USER_PORT");
          Assert.isNotNull(userPlugInIP);
          Assert.isNotNull(userPlugInPort);
          return argument;
     }
     
     /**
      * The lock is refreshed only when the content exists and the check-in succeeded. The reply
      * always carries CHECK_IN_RESULT, "FALSE" on failure, and VERSION only when content is
      * non-null.
      */
     @Override
     public void actionFinished(Session session,Content content,boolean result)  {    
    
          try {               
               // update lock
               if (content != null && result)
                    updateLock(session,content);
     
               // write response message
               Hashtable data = new Hashtable();
               data.put("CHECK_IN_RESULT",result ? "TRUE" : "FALSE");
               if (content != null)
                    data.put("VERSION",content.getVersion());               
     
     
     
               String str = ph.getMessage(data);
                   ByteBuffer  buf = msg.messageToBuffer(Message.ECLIPSE_CHECK_IN,str.getBytes());
                 ph.getChannel().write(buf);
     
          } catch(Exception e) {
               e.printStackTrace();
          }
     }
}
