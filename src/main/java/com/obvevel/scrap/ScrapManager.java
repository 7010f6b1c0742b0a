/*
 * Sends one blog post over XML-RPC with metaWeblog.newPost, either to an endpoint the caller
 * passes or to a fixed one. Both posting methods build the same parameters: blog id, login id,
 * password, a struct with title, body, tags and categories, and a publish flag. Each returns a
 * Hashtable holding the server reply under "postno". Each also stores a user-facing Korean message
 * in returnMsg, which getReturnMsg reads afterwards. One instance shares that field across calls,
 * so read it right after the call it belongs to.
 */
package com.obvevel.scrap;

import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

/**
 *스크랩 매니저 클래스.<br> 
 * Egloos, Tistory 블로그 API 포스팅 기능 구현.<br>  
 */

public class ScrapManager {
	/**
	 * Endpoint used by EgloosPosting; TistoryPosting takes its endpoint from the blogApi argument
	 * instead.
	 */
	private static final String EGLOOS_SERVER_URL = "https://rpc.egloos.com/rpc1";
	/**
	 * Message from the most recent posting call; each call overwrites it, and it is empty before
	 * the first call.
	 */
	private String returnMsg = "";
	private ScrapVO scvo = new ScrapVO(); 

	public ScrapManager(){

	}
	
	/**
	 * blogtype is not read. If the request fails before a reply arrives, the returned table is
	 * empty and only returnMsg reports the error.
	 */
	public Hashtable TistoryPosting(String blogtype, String blogId, String loginId, String loginPw, 
			String postUrl, String title, String content, String keywords, String category1, String blogApi){
		Hashtable result = new Hashtable();
		long postno = -1;
		try{
			XmlRpcClient server = new XmlRpcClient();

			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(blogApi));

			Vector params = new Vector();
			params.addElement(new String(blogId)); // 중요. API Blog ID.
			params.addElement(new String(loginId)); // 중요. 글쓰기권한있는 ID.
			params.addElement(new String(loginPw)); // 중요. 글쓰기권한있는 ID PW.

			Hashtable hashtable = new Hashtable();

			hashtable.put("title", title); // 제목.
			// The body sent is a "원문:" anchor linking postUrl, followed by the content.
			String s = "원문:<a href='"+postUrl+"' target='_blank'>"+postUrl+"</a><p>";
			hashtable.put("description", s+content); // 본문.
			hashtable.put("mt_keywords", keywords); // 태그.
			String categories[] = {category1};
			// The API takes categories as an array; here it holds exactly one entry.
			hashtable.put("categories", categories); // 분류(category1).
			params.addElement(hashtable);

			// The trailing true is the metaWeblog publish flag, asking for the post to go live
			// rather than stay a draft.
			params.add(new Boolean(true));

			result.put("postno", server.execute(config, "metaWeblog.newPost", params));

			// The reply is cast to String and parsed as a long. A reply of another type, or a
			// non-numeric string, throws and falls to the generic catch, but the reply already
			// stored in result is still returned.
			postno = result.get("postno")==null ? -1 : Long.parseLong((String)result.get("postno"));

			if(postno>-1){
				returnMsg = "정상처리되었습니다.<br>("+(String)result.get("postno")+")";
			}else{
				returnMsg = "글퍼가기에 실패하였습니다.<br>네트워크 관리자에게 문의하시기 바랍니다.";
			}

		} catch (XmlRpcException exception) {
			// Shows only the text between the first and second colon of toString(), e.g.
			// "XmlRpcException: Bad login" gives " Bad login"; text without a colon is shown
			// whole.
			returnMsg ="예외오류 :"+(exception.toString().indexOf(':') < 0 ? exception.toString() : exception.toString().split(":")[1]);
			System.err.println("JavaClient: XML-RPC Fault #" + Integer.toString(exception.code) + ":"+ exception.toString());

		} catch (Exception exception) {
			returnMsg ="예외오류 :"+(exception.toString().indexOf(':') < 0 ? exception.toString() : exception.toString().split(":")[1]);
			System.err.println("JavaClient: " + exception.toString());
		}

		return result;
	}
	
	
	
	 /**
	  * Builds the same request as TistoryPosting, but always sends it to EGLOOS_SERVER_URL;
	  * blogtype is ignored here as well.
	  */
	 public Hashtable EgloosPosting(String blogtype, String blogId, String loginId, String loginPw, 
				String postUrl, String title, String content, String keywords, String category1){
	    	
	    	Hashtable result = new Hashtable();
	    	long postno = -1;
	    	try
	    	{
	    		XmlRpcClient server = new XmlRpcClient();
	    		
	    		XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();	
	    		config.setServerURL(new URL(EGLOOS_SERVER_URL));
	    		
	    		Vector params = new Vector();
	    		params.addElement(new String(blogId)); // 중요. API Blog ID.
	    		params.addElement(new String(loginId)); // 중요. 글쓰기권한있는 ID.
	    		params.addElement(new String(loginPw)); // 중요. 글쓰기권한있는 ID PW.
	    		
	    		Hashtable hashtable = new Hashtable();
	    		
	    		hashtable.put("title", title); // 제목.
	    		String s = "원문:<a href='"+postUrl+"' target='_blank'>"+postUrl+"</a><p>";
	    		hashtable.put("description", s+content); // 본문.
	    		hashtable.put("mt_keywords", keywords); // 태그.
	    		String categories[] = {category1};   
	    		hashtable.put("categories", categories); // 분류(category1).
	    		params.addElement(hashtable);
	    		
	    		params.add(new Boolean(true));
	    		 
	    		result.put("postno", server.execute(config, "metaWeblog.newPost", params));
	    		// The same String cast and parse as the other method decides between the success
	    		// and failure messages.
	    		postno = result.get("postno")==null ? -1 : Long.parseLong((String)result.get("postno"));
	    		
	    		if(postno>-1){
	    			returnMsg = "정상처리되었습니다.<br>("+(String)result.get("postno")+")";
	    		}else{
	    			returnMsg = "글퍼가기에 실패하였습니다.<br>네트워크 관리자에게 문의하시기 바랍니다.";
	    		}
	    		
	    	} catch (XmlRpcException exception){
	    		returnMsg ="예외오류 :"+(exception.toString().indexOf(':') < 0 ? exception.toString() : exception.toString().split(":")[1]);
	    		System.err.println("JavaClient: XML-RPC Fault #" +
	    				Integer.toString(exception.code) + ":" +
	    				exception.toString());
	    	} catch (Exception exception) {
	    		returnMsg ="예외오류 :"+(exception.toString().indexOf(':') < 0 ? exception.toString() : exception.toString().split(":")[1]);
	    		System.err.println("JavaClient: " + exception.toString());
	    	}
	    	
	    	return result;
	    }

	/**
	 * Call after a posting method to get the message for that call.
	 */
	public String getReturnMsg() {
		return returnMsg;
	}



	public void setReturnMsg(String returnMsg) {
		this.returnMsg = returnMsg;
	}

}
