package elletia.web.controller.workflow;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Reads the ArrayList of String ids that the workflow clients send for a delete; any other class
 * in the stream is refused.
 */
class IdListInputStream extends ObjectInputStream {

	IdListInputStream(InputStream in) throws IOException {
		super(in);
	}

	protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		String className = desc.getName();
		if (!"java.util.ArrayList".equals(className) && !"java.lang.String".equals(className))
			throw new InvalidClassException(className, "class not allowed");
		return super.resolveClass(desc);
	}
}
