/*
 * Builds HTML notification mails for board posts and sends each one through MboardMail, one
 * recipient per message. useMail is the gate: it checks the MAIL_USE property and whether the
 * board has subscription rows. sendMail then looks up the community name and subscribed users and
 * sends the same post summary to each of them. sendMemoMail and sendReplyMail each build a single
 * message for one recipient. All three pass sender a Hashtable keyed SENDER_MAIL, SENDER_NAME,
 * CONTENT, SUBJECT, RECIVER_NAME and RECIVER_MAIL.
 */
package elletia.mboard.util.mail;

import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.reader.TXTReader;
import elletia.fw.sql.RowSet;
import elletia.mboard.controller.board.CommunityController;
import elletia.mboard.controller.user.MailUserCommuController;

/**
 * <pre>
 * /src/main/java/elletia/mboard/util/mail
 *   |_ MailSend.java
 * </pre>
 *
 * 메일 발송을 위한 유틸리티
 */
@SuppressWarnings("rawtypes")
public class MailSend {
    /**
     * These values are read from the property files once, when the class is initialized, and are
     * not re-read later by this class; the properties come from files under Request.PROPERTY_ROOT.
     */
    public static String hostUrl = TXTReader.getInstance().getProperties(Request.PROPERTY_ROOT+"/repository.properties").getProperty("HOST_NAME");
    public static String hostPort = TXTReader.getInstance().getProperties(Request.PROPERTY_ROOT+"/repository.properties").getProperty("HOST_PORT");
    /**
     * MAIL_USE from mail.properties is the global switch that useMail checks before it looks at
     * any board.
     */
    public static String sendMail = TXTReader.getInstance().getProperties(Request.PROPERTY_ROOT+"/mail.properties").getProperty("MAIL_USE");
    
    /**
     * <pre>
     * 메일 사용 여부 확인
     *  - 카테고리에 메일 설정 여부 확인
     * </pre>
     * @param communityID
     * @return
     */
    @SuppressWarnings("unchecked")
    public boolean useMail(String communityID){
        boolean useMail = false;
        // Unless MAIL_USE is exactly "true", this returns false without querying subscriptions;
        // "TRUE" or " true" also count as off.
        if(sendMail==null||!sendMail.equals("true")||sendMail.equals(""))
            return useMail;
        MailUserCommuController mailUserCommuController = new MailUserCommuController();
        Hashtable params = new Hashtable();
        params.put("BOARD_ID", communityID);
        RowSet rowset = mailUserCommuController.select(params);
        
        // A single subscription row for the board is enough to enable mail; the contents of the
        // rows are not inspected.
        if(rowset!=null&&rowset.size()>0){
            useMail = true;
        }
        return useMail;
    }
    
    /**
     * <pre>
     * 메일 발송 메소드
     * </pre>
     * @param data
     */
    @SuppressWarnings("unchecked")
    public void sendMail(Hashtable data){
        Hashtable params = new Hashtable();
        // COMMUNITY_ID from the caller is used both to look up the name here and, below, as the
        // BOARD_ID filter for the subscriber list.
        String communityID = (String)data.get("COMMUNITY_ID");
        String communityName = "";
        CommunityController communityController = new CommunityController();
        params.put("COMMUNITY_ID",communityID);
        RowSet rowset = communityController.select(params);
        // If no community row is found, communityName stays empty, so the subject becomes "[] 게시판에
        // 글이 등록되었습니다.".
        if(rowset!=null&&rowset.size()>0){
            communityName = rowset.getRow(0).getString("COMMUNITY_NAME");
        }
        
        String writer = (String)data.get("KOR_NAME");       
        // Only EMAIL is defaulted to empty; the other fields are concatenated as they are, so a
        // missing KOR_NAME or TITLE appears as the text "null" in the mail.
        String writerMail = data.get("EMAIL")!=null? (String)data.get("EMAIL"):"";
        String boardNumber = (String)data.get("BOARD_ID");      
        String title = (String)data.get("TITLE");       
        String writerContent = (String)data.get("CONTENTS");
        String senderName = (String)data.get("SENDER_NAME");
        String senderMail = (String)data.get("SENDER_MAIL");
        String htmlContent = "";
        String subject = "";
        
        // Values are inserted without HTML escaping, so any markup in TITLE or CONTENTS is
        // rendered as part of the message.
        htmlContent = ""
            +"<html><head>"
            +"\t\t\t<meta http-equiv='Content-Type' content='text/html; charset=euc-kr'> \n" 
            +"</head> \n <body> \n"
            +"<table width=\"600\" border=\"1\" cellspacing=\"0\" cellpadding=\"0\">"
            +"<tr><td width=\"60\">글번호</td><td width=\"1\" bgcolor=\"#FFFFFF\"></td><td width=\"100\">"+boardNumber+"</td>"
            +"<td width=\"1\" bgcolor=\"#FFFFFF\"></td>"
            +"<td width=\"60\" >글쓴이</td>"
            +"<td width=\"1\" bgcolor=\"#FFFFFF\"></td>"
            +"<td width=\"150\" >"+writer+"</td>"
            +"<td width=\"1\" bgcolor=\"#FFFFFF\"></td>"
            +"<td width=\"60\" >E-MAIL</td>"
            +"<td width=\"1\" bgcolor=\"#FFFFFF\"></td>"
            +"<td width=\"150\" >"+writerMail+"</td>"
            +"</tr>"
            +"<tr>"    
            +"<td width=\"60\">제목</td>"
            +"<td width=\"1\" bgcolor=\"#FFFFFF\"></td>"
            +"<td colspan=\"9\">"+ title
            +"</td>"
            +"</tr>"
            +"<td width=\"60\">내용</td>"
            +"<td width=\"1\" bgcolor=\"#FFFFFF\"></td>"
            +"<td colspan=\"9\">"+writerContent
            +"</td>";
        htmlContent += "</table></body></html>";
            
        // For a community named "QnA" the subject is "[QnA] 게시판에 글이 등록되었습니다.".
        subject = "["+ communityName +"] 게시판에 글이 등록되었습니다.";
        
        MailUserCommuController mailUserCommuController = new MailUserCommuController();
       
        // The same params table is reused, so it is cleared first; otherwise the COMMUNITY_ID key
        // from the name lookup would be sent along with the subscriber query.
        params.clear();
        params.put("BOARD_ID", communityID);
        
        rowset.clear();
        // The result replaces the community rowset; from here on, each row is one subscriber with
        // USER_NAME and EMAIL.
        rowset = mailUserCommuController.selectMailUserList(params);
       
        
        // Sender, body and subject are set once because they are the same for every subscriber;
        // only the receiver keys change inside the loop.
        params.clear();
        params.put("SENDER_MAIL", senderMail); 
        params.put("SENDER_NAME", senderName);
        params.put("CONTENT", htmlContent);
        params.put("SUBJECT", subject);
                
        if(rowset!=null&&rowset.size()>0){
            for(int i=0;i<rowset.size();i++){
                // Hashtable rejects null values, so a subscriber row with a null USER_NAME or
                // EMAIL throws NullPointerException here and no later subscriber is mailed.
                params.put("RECIVER_NAME", rowset.getRow(i).getString("USER_NAME"));
                params.put("RECIVER_MAIL", rowset.getRow(i).getString("EMAIL"));
                // sender catches its own exceptions, so a failed delivery to one subscriber does
                // not stop the loop.
                sender(params);
                // The receiver keys are removed after each send, so the table never holds one
                // subscriber's address while the next row is being handled.
                params.remove("RECIVER_NAME");
                params.remove("RECIVER_MAIL");
            }
        }       
    }
    
    /**
     * <pre>
     * 수신자 메일주소(RECEIVER_MAIL)로 댓글 답변 요청 메일 발송
     * </pre>
     * @param data
     */
    @SuppressWarnings("unchecked")
    public void sendMemoMail(Hashtable data){
        Hashtable params = new Hashtable();
        String senderMail = (String)data.get("SENDER_MAIL");//작성자 메일주소
        String realName = (String)data.get("SENDER_NAME");//작성자 실제 이름
        String writer = (String)data.get("SENDER_WRITE_NAME");//작성자 표기 이름
        String receiveMail = (String)data.get("RECEIVER_MAIL");//수신자 메일주소
        String receiveName = (String)data.get("RECEIVER_NAME");//수신자 이름
        String title = (String)data.get("BOARD_TITLE");//원문 글제목
        String communityName = (String)data.get("COMMUNITY_NAME");//커뮤니티 이름
        String boardNumber = (String)data.get("BOARD_ID");//게시글 번호
        String communityID = (String)data.get("COMMUNITY_ID");//커뮤니티 아이디
        String writerContent = (String)data.get("CONTENTS");//댓글내용
        String url = (String)data.get("URL");
        String linkPage = (String)data.get("LINK_PAGE");
        // URL must contain "/cms/board": the link keeps everything before that path, then appends
        // LINK_PAGE and "&boardId=". For example, the prefix plus "/view.do?mode=r" with BOARD_ID
        // "42" gives prefix + "/view.do?mode=r&boardId=42".
        linkPage = url.substring(0,url.indexOf("/cms/board")) + linkPage+"&boardId="+boardNumber;
        // With community "QnA" and board "42" the subject is "[댓글답변요청] QnA 글 게시글번호 42".
        String subject = "[댓글답변요청] "+ communityName +" 글 게시글번호 "+boardNumber;
        
        StringBuffer htmlContent = new StringBuffer();
        htmlContent.append(" <html> ");
        htmlContent.append(" <body> ");
        htmlContent.append(" <style> ");
        htmlContent.append(" 	td {padding:5px;font-size:9pt;word-break:break-all;} ");
        htmlContent.append(" 	td.title{text-align:center;font-weight:bold;} ");
        htmlContent.append(" </style> ");
        // The blue table background shows through the 1-pixel cellspacing, which draws borders
        // around the white rows.
        htmlContent.append(" 	<table width=\"600\" cellspacing=\"1\" cellpadding=\"0\" border=\"0\" bgcolor=\"#5c84cc\"> ");
        htmlContent.append(" 	<tr bgcolor=\"#ffffff\"> ");
        htmlContent.append(" 			<td width=\"100\" class=\"title\">원문 제목</td> ");
        htmlContent.append(" 			<td>"+title+"</td> ");
        htmlContent.append(" 	</tr> ");
        htmlContent.append(" 	<tr bgcolor=\"#ffffff\"> ");
        htmlContent.append(" 			<td class=\"title\">댓글 작성자</td> ");
        htmlContent.append(" 			<td>"+writer+" ("+realName+") </td> ");
        htmlContent.append(" 	</tr> ");
        htmlContent.append(" 	<tr bgcolor=\"#ffffff\"> ");
        htmlContent.append(" 			<td class=\"title\">작성자 E-mail</td> ");
        htmlContent.append(" 			<td>"+senderMail+"</td> ");
        htmlContent.append(" 	</tr> ");
        htmlContent.append(" 	<tr bgcolor=\"#ffffff\"> ");
        htmlContent.append(" 			<td class=\"title\">댓글 내용</td> ");
        htmlContent.append(" 			<td>"+writerContent+"</td> ");
        htmlContent.append(" 	</tr> ");
        htmlContent.append(" 	<tr bgcolor=\"#ffffff\"> ");
        // The link built above is the only way the reader gets back to the post from this mail.
        htmlContent.append(" 			<td colspan=\"2\">"+"<a href=\""+linkPage+"\">게시글 바로가기" +"</a></td> ");
        htmlContent.append(" 	</tr> ");
        htmlContent.append(" 	</table> ");
        htmlContent.append(" </body> ");
        htmlContent.append(" </html> ");
        
        params.put("SENDER_MAIL", senderMail);
        // The sender name combines the display name and the real name, e.g. writer "nick" and name
        // "Kim" give "nick(Kim)". A null in either part shows up as "null".
        params.put("SENDER_NAME", writer+"("+realName+")");
        params.put("CONTENT", htmlContent.toString());
        params.put("SUBJECT", subject);
        params.put("RECIVER_NAME", receiveName);
        // As in sendMail, Hashtable rejects null values, so a missing RECEIVER_NAME or
        // RECEIVER_MAIL throws before sender is reached.
        params.put("RECIVER_MAIL", receiveMail);
        
        sender(params);
    }
    
    /**
     * <pre>
     * 질문자 메일주소(ASKER_MAIL)로 답변 메일 발송
     * </pre>
     * @param data
     */
    @SuppressWarnings("unchecked")
    public void sendReplyMail(Hashtable data){
        String senderMail = (String)data.get("SENDER_MAIL");
        String realName = (String)data.get("SENDER_NAME");
        // The reply goes to the asker, taken from ASKER_MAIL and ASKER_NAME, not to the RECEIVER_*
        // keys that sendMemoMail uses.
        String receiveMail = (String)data.get("ASKER_MAIL");
        String receiveName = (String)data.get("ASKER_NAME");
        String title = (String)data.get("TITLE");
        String content = (String)data.get("CONTENTS");
        String position = (String)data.get("POSITION");
        String korName = (String)data.get("KOR_NAME");
        String createDate = (String)data.get("CREATE_DATE");
        String telePhone = (String)data.get("TELEPHONE");
        String tag = (String)data.get("TAG_WORD");
        
        StringBuffer htmlContent = new StringBuffer();  
        // The markup refers to page CSS classes such as tongboard_view, but no style block is
        // included, so mail clients show it with their default styling.
        htmlContent.append("	<div id=\"board_form\" style=\"width:700px;\">	");
        htmlContent.append("		<div class=\"board_view\"> ");
        htmlContent.append("			<table cellspacing=\"1\" cellpadding=\"0\" width=\"100%\" class=\"tongboard_view\">");
        htmlContent.append("				<colgroup><col width=\"14%\"><col width=\"36%\"><col width=\"14%\"><col width=\"36%\"></colgroup>");
        htmlContent.append("				<tr>");
        htmlContent.append("					<th class=\"tongboard_view\">제목</th>");
        htmlContent.append("					<td colspan=\"3\" class=\"tongboard_view\">"+title+"</td>");
        htmlContent.append("				</tr>");
        htmlContent.append("				<tr>	");
        htmlContent.append("					<th class=\"tongboard_view\">작성자</th>");
        htmlContent.append("					<td class=\"tongboard_view\">"+korName+"</td>");
        htmlContent.append("					<th class=\"tongboard_view\">작성일</th>");
        htmlContent.append("					<td class=\"tongboard_view\">"+createDate+"</td>");
        htmlContent.append("				</tr>");

        htmlContent.append("				<tr>");
        htmlContent.append("					<th class=\"tongboard_view\" >부서</th>");
        htmlContent.append("					<td class=\"tongboard_view\" colspan=\"3\">"+position+"</td>");
        htmlContent.append("				</tr>");

        htmlContent.append("				<tr>");
        htmlContent.append("					<!--  전화번호 시작  -->");
        htmlContent.append("					<th class=\"tongboard_view\">전화번호</th>");
        htmlContent.append("					<td colspan=\"3\" class=\"tongboard_view\">"+telePhone+"</td>");
        htmlContent.append("					<!--  전화번호 끝 -->");
        htmlContent.append("				</tr>");
        htmlContent.append("				<!--  본문 내용 시작  -->");
        htmlContent.append("				<tr>");
        htmlContent.append("					<td colspan=\"4\" class=\"tongboard_view\" id=\"BOARD_CONTENT\">");
        htmlContent.append("					"+content);
        htmlContent.append("					</td>		");
        htmlContent.append("				</tr>");
        htmlContent.append("				<tr>	");
        htmlContent.append("					<th class=\"tongboard_view\">태그</th>");
        htmlContent.append("					<td class=\"tongboard_view\" colspan=\"3\">"+tag+"</td>");
        htmlContent.append("				</tr>");
        htmlContent.append("			</table>");
        htmlContent.append("		</div>");
        htmlContent.append("	</div>");
        Hashtable params = new Hashtable();
        
        params.put("SENDER_MAIL", senderMail);
        params.put("SENDER_NAME", realName);
        params.put("CONTENT", htmlContent.toString());
        // The subject is the post TITLE unchanged, with no prefix.
        params.put("SUBJECT", title);
        params.put("RECIVER_NAME", receiveName);
        params.put("RECIVER_MAIL", receiveMail);
        
        sender(params);
    }
    
    @SuppressWarnings({ "unchecked" })
	public void sender(Hashtable data){
        try{
            MboardMail mailer = new MboardMail();
            
            // 발신인
            String senderEmail = (String)data.get("SENDER_MAIL");
            String senderName = (String)data.get("SENDER_NAME");
            // Sender, recipient, subject and content are all set on the new mailer before send is
            // called.
            mailer.setFrom(senderEmail, senderName);
            
            // 수신인
            String email = (String)data.get("RECIVER_MAIL");
            String name = (String)data.get("RECIVER_NAME");
            String htmlContent = (String)data.get("CONTENT");
            String subject = (String)data.get("SUBJECT");
    
            mailer.setRecipient(email, name);
            mailer.setSubject(subject);
    
            mailer.setHtmlContent(htmlContent);
            
            mailer.send();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
