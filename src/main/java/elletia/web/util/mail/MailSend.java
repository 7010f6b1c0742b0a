package elletia.web.util.mail;

import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.category.CategoryController;
import elletia.web.controller.content.ContentController;
import elletia.web.controller.user.UserController;

/**
 * 메일 발송처리.
 *
 */
public class MailSend {

	/**
	 * Read once when the class is initialized, so later changes to these properties are not seen.
	 * They are joined as host:port into the form action, image source and login link of the mail
	 * bodies.
	 */
	public static String hostUrl = Request.getProperty("HOST_NAME");
	public static String hostPort = Request.getProperty("HOST_PORT");

	/**
	 * Replaces the five HTML-special characters with entities one character at a time, so "a<b"
	 * becomes "a&lt;b". The apostrophe is escaped because the hidden input values below sit inside
	 * single-quoted attributes. A null argument goes through String.valueOf and is rendered as the
	 * text "null".
	 */
	private static String escapeHtml(String s) {
		String v = String.valueOf(s);
		StringBuffer sb = new StringBuffer(v.length());
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 승인요청시 해당 컨텐츠 승인메일 전송
	 * 반려처리시 처리사유 전송.
	 * @param data
	 */
	public void mailSendApproval(Hashtable data) {
		// One try covers every lookup and the send. Because of this, a missing row or a mail error
		// is printed, nothing reaches the caller, and no mail goes out.
		try {
			String operatorID = (String) data.get("OPERATOR_ID");//수신자
			
			String sendUserID = (String) data.get("SEND_USER_ID");//발신자
			
			String contentID = (String) data.get("CONTENT_ID");	//콘텐츠 아이디
			
			String todoListID = (String) data.get("TODO_LIST_ID");
			
			String processInstanceID = (String) data.get("PROCESS_INSTANCE_ID");			
			
			String currentActivityID = (String) data.get("ACTIVITY_ID");
			
			String strActivityType = (String) data.get("TODO_TYPE");
			
			String contentName = null;//콘텐츠 명
			
			String categoryID = null;//카테고리아이디
			
			String contentType = null;	//콘텐츠 타입
			
			String categoryFullPath = null;			//콘텐츠 패스
			
			String contentVersion =  null;
			
			String entryID =  null;
			
			String siteID = null;	

			String htmlContent = "";									//콘테츠			
		
			
			//-----------------받는사람 이메일 정보 정보 가져오기---------------
		
			UserController userController = new UserController();
			
			// The same table is the query parameter for all four lookups. It is cleared before
			// each reuse so that only the single key for that query is present.
			Hashtable ht = new Hashtable();
			
			ht.put("USER_ID",operatorID);				
									
			RowSet userInfo	=userController.select(ht);		
				
			Row row		= null;
				
			// If the user is not found, row stays null. The getString call below then throws a
			// NullPointerException, which the outer catch swallows.
			if(userInfo != null && userInfo.size()>0){
				
			row = userInfo.getRow(0);	
				
			}
			
				
			String email = row.getString("EMAIL");
			
			String name = row.getString("NAME");				
					
			//-----------------보내는 사람 이메일 정보 가져오기------------------
	
						
	   		ht.clear();
				
		   	ht.put("USER_ID",sendUserID);	
						
		   	RowSet senderUserInfo	=userController.select(ht);		
				
			// Resetting row keeps a missing sender from silently reusing the recipient's row as
			// the From address. That case fails the same way as a missing recipient.
			row = null;
			if(senderUserInfo != null && senderUserInfo.size()>0){
				
			row = senderUserInfo.getRow(0);	
				
			}
		
				
			String senderEmail = row.getString("EMAIL");
			
			String senderName = row.getString("NAME");
			

			//--------------------------- 콘텐츠 정보 & 카테고리 정보 가져오기----------------------
			

			ContentController contentController = new ContentController();
				
			CategoryController categoryController = new CategoryController();	


	
				ht.clear();		
				
		    	ht.put("CONTENT_ID",contentID);		

			RowSet rs = contentController.select(ht);	
			
			
				// Only the first matching content row is used. An empty result makes getRow fail
				// before anything is sent.
				row = rs.getRow(0);
					
			contentName = row.getString("NAME");			
			
			categoryID = row.getString("CATEGORY_ID");				
			
			contentType = row.getString("CONTENT_TYPE");	

			contentVersion = row.getString("VERSION");

			entryID   = row.getString("ENTRY_TEMPLATE_ID");


								
				ht.clear();			
			
				ht.put("CATEGORY_ID", categoryID);	
			
				// The category is fetched by the CATEGORY_ID taken from the content row, so this
				// lookup has to come after the content lookup.
				rs =categoryController.select(ht);	
			
				row = rs.getRow(0);
		
		
				
		      categoryFullPath= row.getString("FULL_PATH");
		     	   
	 

			
			//----------------------메일 발송-----------------
			ElletiaMail mailer = new	ElletiaMail();	
		
			// From carries the sender's e-mail and name; the recipient is the operator being asked
			// to act.
			mailer.setFrom(senderEmail,senderName);	
		
			mailer.setRecipient(email,name);	
			
					
			if("REVIEW".equals(strActivityType)){							
	
				mailer.setSubject("[" + senderName  + "님]" +				
						"으로부터 컨텐츠 승인요청이 들어왔습니다.");
				// The body is a form posting every workflow id as a hidden field to the staging
				// preview page on hostUrl:hostPort. The recipient opens the content by pressing
				// the submit button in the mail.
				htmlContent = "<style>td { font-size:10pt; color:#000000; font-family:굴림; }" + 			
		".base { font-size:9pt; color:#000000; font-family:굴림; }" +
		"</style>" +		
				"<BODY>" +
				"<form name='form' action='http://" + hostUrl + ":" + hostPort + "/cms/content/PreviewStagingContentPop.jsp' method='post' >" +
				"<p class=MsoNormal>" + 
				"<span lang=EN-US style='font-size:9.0pt'><img width=21 height=12 id='_x0000_i1025' src='http://" + hostUrl + ":" + hostPort + "/cms/imageSet/icon/icon02.gif' align=absMiddle>" + 
				"<span style='mso-spacerun: yes'>&nbsp;</span><span style='mso-spacerun: yes'>&nbsp;</span><b>Elletia &#8211; 컨텐츠 검토 요청 </b><o:p></o:p></span></p>" +
				"<div class=MsoNormal align=center style='text-align:center'><span lang=EN-US style='font-size:9.0pt'>" +
				"<hr height=1 size=1 width='100%' noshade color='#a7a446' align=center>" + 
				"</span></div>" +
				"<TABLE width='100%' bgColor=#ffffff>" + 				
				"<TBODY>" + 
				"<TR>" + 
				"<TD vAlign=top>" + 
				"<TABLE cellSpacing=1 cellPadding=0 width=640 bgColor=#bdbdbd border=0>" + 
				"<TBODY>" + 
				"<TR>" + 
				"<TD vAlign=top align=middle bgColor=#ffffff>" + 
				"<TABLE cellSpacing=0 cellPadding=0 width='100%' border=0>" + 
				"<TBODY>" + 
				"<TR bgColor=#ffffff>" + 
				"<TD align=right>&nbsp;&nbsp;&nbsp;</TD>" + 
				"</TR></TBODY></TABLE>" + 
				"<TABLE cellSpacing=0 cellPadding=0 width=640 border=0>" + 
				"<TBODY>" + 
				"<TR>" + 
				"<TD vAlign=top colSpan=2></TD>" + 
				"</TR>" + 
				"<TABLE cellSpacing=0 cellPadding=0 width=640 border=0>" + 
				"<TBODY>" + 
				"<TR>" + 
				"<TD colSpan=3></TD>" + 
				"</TR>" + 
				"<TR>" + 
				"<TD><TABLE cellSpacing=3 cellPadding=3 width=590 border=0 >" + 
				"<TR height=10><TD></TD></TR><tr><td>" +
				"<b>컨텐츠 승인 요청이 들어왔습니다. </b><br><br>" + 
				"<font color='blue'>경로 : </font>" + escapeHtml(categoryFullPath) + "<br>" +
				"<font color='blue'>컨텐츠명 : </font>" + escapeHtml(contentName) + "<br>" + 
				"<br>컨텐츠를 확인하시려면 아래의 바로가기 버튼을 클릭해 주세요. <br><br>" + 
				"<input type='hidden' name='user_id' value='" + escapeHtml(operatorID) + "'>" + 		
				"<input type='hidden' name='send_user_id' value='" + escapeHtml(sendUserID) + "'>" + 		
				"<input type='hidden' name='content_id' value='" + escapeHtml(contentID) + "'>" + 		
				"<input type='hidden' name='todo_list_id' value='" + escapeHtml(todoListID) + "'>" + 		
				"<input type='hidden' name='process_instance_id' value='" + escapeHtml(processInstanceID) + "'>" + 		
				"<input type='hidden' name='current_activity_id' value='" + escapeHtml(currentActivityID) + "'>" + 		
				"<input type='hidden' name='category_id' value='" + escapeHtml(categoryID) + "'>" +		
				"<input type='hidden' name='entry_id' value='" + escapeHtml(entryID) + "'>" +		
				"<input type='hidden' name='content_version' value='" + escapeHtml(contentVersion) + "'>" +	 	
				"<input type='submit' value='승인 컨텐츠 보기' title='View List'>" + 
				"</td></tr><TR height=10><TD></TD></TR></table>" +
				"</form>" + 
				"</BODY>";
		// These are printed to standard output only in the REVIEW case.
		System.out.println("user_id=" + operatorID);
		System.out.println("send_user_id=" + sendUserID);
		System.out.println("content_id=" + contentID);
		System.out.println("todo_list_id=" + todoListID);
		System.out.println("process_instance_id=" + processInstanceID); 
		System.out.println("current_activity_id=" + currentActivityID);
			
			}else if("EDIT".equals(strActivityType)){					
				
			// MESSAGE is read only in this branch; it is the rejection reason. It is escaped and
			// placed inside pre, so its line breaks survive in the HTML body.
			String strMessage = (String) data.get("MESSAGE");
					
		    mailer.setSubject("[" + senderName  + "님]" +
			"으로부터 [예시샵 CMS]컨텐츠 승인반려 메세지가 들어왔습니다.");							
								
			

	
		
	    htmlContent = "<style>td { font-size:10pt; color:#000000; font-family:굴림; }" + 
		".base { font-size:9pt; color:#000000; font-family:굴림; }" +
		"</style>" +
		"[" + escapeHtml(senderName)	+ "님]" +
		"으로부터 요청하신 컨텐츠의 승인이 반려되었습니다." + 	

		"<table border='0' cellspacing='0' cellpadding='0' width='500' bgcolor='#3300FF' bordercolordark='#ffffff' bordercolorlight='#8F8F8F'>" +   
	   "</table>" +

	   "<table width=501 border=0 cellpadding='0' cellspacing='0'>" +

	   "<tr>" +
		"<td>&nbsp;컨텐츠 정보 :&nbsp;<font color=blue>" + escapeHtml(categoryFullPath) + "/" +

	       escapeHtml(contentName) + "&nbsp;[" + escapeHtml(contentType) + "]" +   
		   "</font>" +
		   "</td>" +
	       "</tr>" +
	     "<br>" +
		   "<tr>" +
	   "<td align=left>&nbsp;반려 &nbsp;사유 :<br>" + "<pre>" + escapeHtml(strMessage)+ "</pre></td>" +   
	   "</tr>" +
	   

   "<tr>" +
        "<td align='right' colspan='9'>" + 
         "<table border=0 cellpadding='0'>"     +  
        "<tr>" +
           "<td align='center'>" +
           "<a href = 'http://"+hostUrl + ":" + hostPort + "/index.jsp'>"+
               "[CMS 로그인 바로가기] </a>" +
             "</td>" +
              "</tr>" +
        "</table>" +
        
        "</td>" +
         "</tr>" +
  "</table>" ;
			
			}
				
	        // The body is set after the branch so that both mail types share one send path.
	        mailer.setHtmlContent(htmlContent);   
						
			mailer.send();   	
	    
		
		} catch (Exception e) {
			
			e.printStackTrace();
			
		}
		
	}

}
