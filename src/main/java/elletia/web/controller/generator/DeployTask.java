/*
 * A timer task that polls the deploy record for one log ID until it reaches a finished status,
 * then cancels itself so it stops running. checkFinishDeploy sets the shared flag, and run reads
 * it right after to decide whether to stop.
 */
package elletia.web.controller.generator;

import java.util.Hashtable;
import java.util.TimerTask;

import elletia.beans.repository.Request;
import elletia.beans.repository.RequestReference;
import elletia.fw.sql.RowSet;

class DeployTask extends TimerTask implements RequestReference {
	
	// attr
	long m_logID = 0;
	boolean m_status = false;
	
	/**
	 * constructor
	 */ 
	DeployTask(long logID) {
		m_logID = logID;
	}
	
	/**
	 * run
	 */ 
	@Override
	public void run() {
		checkFinishDeploy();
		
		// Once set, m_status is never reset, so the task cancels on the first run that sees a
		// finished status.
		if ( m_status ) {
			cancel();
		}
	}
	
	/**
	 * checkFinishDeploy
	 * 현재 진행 중인 프로젝트 설치의 진행상황을 체크한다.
	 */ 
	public void checkFinishDeploy() {
		Hashtable param = new Hashtable();
		param.put("DEPLOY_ID", m_logID+"");
		
		RowSet rowSet = (RowSet)Request.request(SELECT,"DEPLOY_INFO",param);
		if ( rowSet != null && rowSet.size() > 0 ) {
			String status = rowSet.getRow(0).getString("STATUS");
			if ( status != null ) {
				// Statuses "5" and "6" are the only values treated as finished; a missing row or a
				// null status keeps polling.
				if ( status.equals("5") || status.equals("6") ) {
					m_status = true;
				}
			}
		}
	}
	
	public boolean getDeployStatus() {
		return m_status;
	}
}
