package elletia.beans.sml;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A last-in-first-out stack kept at the end of an ArrayList. pop and getTop return null when the
 * stack is empty, and SimpleMLReader uses that null top to detect top-level tags.
 */
public class SimpleStack extends ArrayList
{
	public SimpleStack()
	{
		super();
	}
	
	public SimpleStack(Collection c)
	{
		super(c);
	}
	
	public SimpleStack(int initialCapacity)
	{
		super(initialCapacity);
	}
	
	public void push(Object obj)
	{
		add(obj);
	}
	
	public Object pop()
	{
		if (this.size() == 0){
			return null;
		}
		return this.remove(this.size() - 1);
	}
	
	public Object getTop()
	{
		if (this.size() == 0){
			return null;
		}
		return this.get(this.size() - 1);
	}
}
