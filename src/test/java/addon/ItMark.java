package addon;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;

/** An add-on work item for WorkflowHandlerIT, uploaded as a class file: writes its TEXT parameter to its FILE. */
public class ItMark {
	public ItMark(Hashtable params) throws IOException {
		Files.write(Paths.get((String) params.get("FILE")), ((String) params.get("TEXT")).getBytes("UTF-8"));
	}
}
