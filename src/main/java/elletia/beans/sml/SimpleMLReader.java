/*
 * Builds a SimpleNode tree from markup text. The constructors only capture an input stream. read()
 * consumes it up to the configured length, splits the decoded text on '<' and '>' into tag and
 * text nodes, and links them with a stack, so each start tag becomes the parent of what follows
 * until an end tag pops it. getRoot() stays null until read() has run. setLength and setCharSet
 * take effect only if called before read().
 */
package elletia.beans.sml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * <p>
 * 读取SML范型文件
 * </p>
 * */
public class SimpleMLReader
{
	
	private String charSet = null;
	private InputStream in = null;
	/**
	 * Upper bound on bytes consumed by read(); by default the stream is read to its end.
	 */
	private long MAX_LENGTH = Long.MAX_VALUE;
	private SimpleNode root = null;
	
	public SimpleMLReader(String fileName) throws Exception
	{
		// A null path makes File(null, name) resolve the name on its own.
		this(null, fileName);
	}
	
	public SimpleMLReader(String path, String fileName) throws Exception
	{
		this(new File(path, fileName));
	}

	public SimpleMLReader(File file) throws Exception
	{
		this(new FileInputStream(file));
	}
	
	public SimpleMLReader(InputStream stream) throws Exception
	{
		this.in = stream;
	}
	
	public void setLength(long length)
	{
		this.MAX_LENGTH = length;
	}
	
	public SimpleNode getRoot()
	{
		return this.root;
	}
	
	public void setCharSet(String charSet)
	{
		this.charSet = charSet;
	}
	
	public void read() throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(100);
		int c;
		// Reads byte by byte, stopping at end of stream or after MAX_LENGTH bytes.
		for (long count = 0L; count < MAX_LENGTH; count ++){
			c = in.read();
			if (c == -1){
				break;
			}
			bytes.write(c);			
		}
		ArrayList nodes = new ArrayList();
		String[] parts = null;
		String[] pieces = null;
		// With no usable charset the bytes are decoded with the platform default.
		if (charSet == null || charSet.trim().length() == 0){
			parts = bytes.toString().split("<");
		}else{
			String txt = bytes.toString(charSet);
			parts = txt.split("<");
		}
		for(int j = 0; j < parts.length; j ++){
			// For "<a x=1>hi</a>", the parts are "", "a x=1>hi" and "/a>", giving a START node "a
			// x=1", a TEXT node "hi" and an END node "/a"; the empty part adds nothing.
			pieces = parts[j].split(">", 2);
			pieces[0] = pieces[0].trim();
			if (pieces[0].length() != 0)
				nodes.add(new SimpleNode(pieces[0]));
			
			if (pieces.length == 2){
				pieces[1] = pieces[1].trim();
				if (pieces[1].length() != 0)
					nodes.add(new SimpleNode(pieces[1], SimpleNode.TEXT));
			}
		}
		
		SimpleStack stack = new SimpleStack();
		SimpleNode node;
		SimpleNode top;
		for(int k = 0; k < nodes.size(); k ++){
			node = (SimpleNode)nodes.get(k);
			top = (SimpleNode)stack.getTop();
			switch(node.getType())
			{
				case SimpleNode.START:
					if (top != null)
						top.addChild(node);
					else
						root = node;
					stack.push(node);
					break;
				case SimpleNode.SINGLE:
					// Self-closing tags are never pushed, so they cannot receive children or text.
					if (top != null)	
						top.addChild(node);
					break;
				case SimpleNode.END:
					// An end tag pops whatever is on top without comparing names.
					stack.pop();
					break;
				case SimpleNode.TEXT:
					if (top != null)
						top.setText(node.getInnerString());
					break;			
			}
			
		}
	}
	
	public void close() throws Exception
	{
		in.close();
		in = null;
	}
	
}
