/*
 * A standalone main that sends one metaWeblog.newPost request, built entirely from fixed string
 * literals, to a fixed endpoint. It prints the server reply to standard output and any fault to
 * standard error. The parameter order and struct keys match those ScrapManager sends.
 */
package com.obvevel.scrap;

import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

public class Tistory {
    
	private static final String SERVER_URL = "http://name.tistory.com/api"; // 중요.
    
    public static void main(String[] args) 
    {
    	try
    	{
    		XmlRpcClient server = new XmlRpcClient();
    		
    		XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();	
    		// A malformed URL here throws MalformedURLException, which the generic catch reports.
    		config.setServerURL(new URL(SERVER_URL));
    		
    		Vector params = new Vector();
    		// The three leading parameters, in order, are blog id, login id and password.
    		params.addElement(new String("Blog API Blog ID")); // 중요. API Blog ID.
    		params.addElement(new String("Tistory 로그인 아이디")); // 중요. 글쓰기권한있는 ID.
    		params.addElement(new String("Tistory 비밀번호")); // 중요. 글쓰기권한있는 ID PW.
    		
    		Hashtable hashtable = new Hashtable();
    		
    		hashtable.put("title", "제목을 입력하세요"); // 제목.
    		hashtable.put("description", "내용을 입력하세요."); // 본문.
    		hashtable.put("mt_keywords", "태그를 입력하세요."); // 태그.
    		String categories[] = {"분류이름을 입력하세요"};   
    		hashtable.put("categories", categories); // 분류.
    		 
    		params.addElement(hashtable);
    		
    		// Publish flag: true asks the server to post immediately.
    		params.add(new Boolean(true));
    		 
    	     // On success this prints the server's reply to the new post.
    	     System.out.println(server.execute(config, "metaWeblog.newPost", params));
    		
    	} 
    	catch (XmlRpcException exception) 
    	{
    		// exception.code is the fault code the XML-RPC library carries for this failure.
    		System.err.println("JavaClient: XML-RPC Fault #" +
    				Integer.toString(exception.code) + ": " +
    				exception.toString());
    	} 
    	catch (Exception exception) 
    	{
    		System.err.println("JavaClient: " + exception.toString());
    	}
    	
    }
    
}
