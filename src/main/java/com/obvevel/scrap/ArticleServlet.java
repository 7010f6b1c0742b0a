package com.obvevel.scrap;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ArticleServlet extends HttpServlet {

	/**
	 * Constructor of the object.
	 */
	public ArticleServlet() {
		super();
	}

	/**
	 * Destruction of the servlet. <br>
	 */
	public void destroy() {
		super.destroy();
	}

	/**
	 * The doGet method of the servlet. <br>
	 *
	 * This method is called when a form has its tag value method equals to get.
	 * 
	 * @param request the request send by the client to the server
	 * @param response the response send by the server to the client
	 * @throws ServletException if an error occurred
	 * @throws IOException if an error occurred
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String next = null;
		
		try
		{
			String requestURI = request.getRequestURI();
			StringTokenizer tokens = new StringTokenizer(requestURI, "/");
			int size = tokens.countTokens();
			
			if( size >= 3 )
			{
				String[] token = new String[size];
				for(int i = 0; i < token.length; i++)
				{
					token[i] = tokens.nextToken();
				}
				
				String context = "";
				if( size >= 4 )
				{
					for( int k = 0; k < size - 3; k++ )
					{
						context += "/" + token[k];
					}
				}
				
				System.out.println(token[size-2]);
				next = context + "/board/board/Board.jsp?communityKey=" + token[size-2] + "&boardId=" + token[size-1] + "&act=VIEW";
			}			
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		
		if( next != null )
		{
			response.sendRedirect(next);
		}
	}

	/**
	 * The doPost method of the servlet. <br>
	 *
	 * This method is called when a form has its tag value method equals to post.
	 * 
	 * @param request the request send by the client to the server
	 * @param response the response send by the server to the client
	 * @throws ServletException if an error occurred
	 * @throws IOException if an error occurred
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String next = null;
		
		try
		{
			String requestURI = request.getRequestURI();
			StringTokenizer tokens = new StringTokenizer(requestURI, "/");
			int size = tokens.countTokens();
			
			if( size >= 3 )
			{
				String[] token = new String[size];
				for(int i = 0; i < token.length; i++)
				{
					token[i] = tokens.nextToken();
				}
				
				String context = "";
				if( size >= 4 )
				{
					for( int k = 0; k < size - 3; k++ )
					{
						context += "/" + token[k];
					}
				}
				
				System.out.println(token[size-2]);
				next = context + "/board/board/Board.jsp?communityKey=" + token[size-2] + "&boardId=" + token[size-1] + "&act=VIEW";
			}			
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		
		if( next != null )
		{
			response.sendRedirect(next);
		}
	}

	/**
	 * Initialization of the servlet. <br>
	 *
	 * @throws ServletException if an error occure
	 */
	public void init() throws ServletException {
	}

}
