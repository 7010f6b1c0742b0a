package com.obvevel.scrap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.server.XmlRpcServerConfigImpl;
import org.apache.xmlrpc.webserver.WebServer;

/**
 * A local metaWeblog blog for the scrap IT and a try by hand (SCRAP_BLOG_API points at its port):
 * newPost keeps the post and answers its number; the password must be "secret".
 */
public class BlogEndpoint {
	public static final List<Object[]> POSTS = new ArrayList<>();

	public static class MetaWeblog {
		public String newPost(String blogId, String user, String password, Map post, boolean publish) throws XmlRpcException {
			if (!"secret".equals(password)) throw new XmlRpcException(801, "Wrong password");
			synchronized (POSTS) {
				POSTS.add(new Object[] { blogId, user, post });
				return String.valueOf(POSTS.size());
			}
		}
	}

	public static WebServer start(int port) throws Exception {
		WebServer server = new WebServer(port);
		PropertyHandlerMapping mapping = new PropertyHandlerMapping();
		mapping.addHandler("metaWeblog", MetaWeblog.class);
		server.getXmlRpcServer().setHandlerMapping(mapping);
		((XmlRpcServerConfigImpl) server.getXmlRpcServer().getConfig()).setEnabledForExtensions(false);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]));
		System.out.println("metaWeblog endpoint on port " + args[0]);
	}
}
