/*
 * Runs a deployment on its own thread after a one-second pause. Given a content list, it calls
 * deployContentToTestServer; otherwise it deploys the category by id. Any exception is printed and
 * not rethrown.
 */
package elletia.web.controller.deploy;

import elletia.web.controller.category.CategoryController;
import elletia.web.controller.content.ContentController;

public class TestDeploy extends Thread{
	
	String categoryID = null;
	String userID = null; 
	String[] contentList = null;

	public TestDeploy (String userID, String categoryID, String[] contentList){
		this.categoryID = categoryID;
		this.userID = userID;
		this.contentList = contentList;
	}

	/**
	 * contentList decides the path, so categoryID is used only when contentList is null.
	 */
	public void run(){
		try 
		{
			sleep(1000);
			if(contentList!=null){
				ContentController contentController = new ContentController();
				contentController.deployContentToTestServer(userID, contentList);
			}else{
		    CategoryController categoryController = new CategoryController();
		    categoryController.deployCategory(userID, categoryID);
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	public static void main(String[] args)
	{	
	}
}
