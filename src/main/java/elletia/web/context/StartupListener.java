package elletia.web.context;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import elletia.beans.repository.Request;

/**
 * Loads Request when the web application starts, so that its static initializer reads the
 * settings and starts CheckServer, FileServer, WorkflowHandler and the plug-in server at once.
 */
public class StartupListener implements ServletContextListener {
	public void contextInitialized(ServletContextEvent event) {
		event.getServletContext().log("Elletia settings: " + Request.PROPERTY_ROOT);
	}

	public void contextDestroyed(ServletContextEvent event) {
	}
}
