/*
 * Timer callback that logs a start banner with the current time and then runs one user-table sync
 * by calling syncedUserList on a newly built UserController.
 */
package elletia.beans.usersync;

import java.util.Calendar;
import java.util.TimerTask;

import elletia.web.controller.user.UserController;

public class UserSyncMonitorTask extends TimerTask {

    public void run()
    {
        System.out.println("#####################################################################");
        System.out.println("***********         UserTable Sync Started    **********************");
        System.out.println("***********  StartDate = " + Calendar.getInstance().getTime() + "    **********************");
        System.out.println("#####################################################################");
        
        // Each run builds its own controller instance instead of keeping one between daily runs.
        UserController userController = new UserController();
    	userController.syncedUserList();
    }
}
