package elletia.web.controller.workflow;

import elletia.web.controller.ElletiaController;

public class ProcessInstanceLogController extends ElletiaController {

	public ProcessInstanceLogController() {
		// Sets only tableName; every operation comes from ElletiaController.
		tableName = "PROCESS_INSTANCE_LOG";
	}
}
