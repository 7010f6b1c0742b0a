package elletia.beans.collection;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

import elletia.beans.deploy.DeployConstants;
import elletia.beans.repository.Request;
import elletia.beans.repository.RequestReference;

/**
 * Process-wide singleton that schedules the collection task on a timer when IS_WORKING is Y.
 */
public class CollectionMonitor implements RequestReference, DeployConstants{
	private static CollectionMonitor monitor = null;

	    // 콜렉션 모니터링을 위한 스케쥴러
	    private Timer timer;
		
		// 콜렉션 모니터링 처리 스레드 객체
		private CollectionMonitorTask task = null;
		private CollectionMonitorTask externalTask = null;
	
		// 서버 콜렉션 설정 정보 
		public CollectionInfo collectionInfo = null;
		// 원격 콜렉션 설정 정보 
		public CollectionInfo externalCollectionInfo = null;
	
	    /**
	     * 콜렉션 모니터 정보를 관리하는 객체 호출
	     */
	    public static final synchronized CollectionMonitor getInstance(){
	    	if(monitor==null)
	    		monitor = new CollectionMonitor();
	        return monitor;
	    }
	    
	    
	    /**
	     * 콜렉션 모니터링 구동의 설정값을 읽고 최초 시작 시간을 계산 하여 타이머에 넘겨 준다.
	     */ 
	    private CollectionMonitor(){
	    	
			//다양한 콜렉션 데이타 베이스 접속 설정 및 테이블 설정 정보를 읽는다.
			this.collectionInfo = 
				new CollectionInfo(Request.PROPERTY_ROOT+"/"+"collector.properties",true);
			
			//작동 설정을 확인한다.
			if(!this.collectionInfo.isWorking)
				return;
			
	    	// A daemon timer does not keep the JVM alive once the other threads end.
	    	this.timer = new Timer(true);
	    	this.task = new CollectionMonitorTask(this.collectionInfo);
	    	this.externalTask = new CollectionExternalMonitorTask(this.collectionInfo,this.externalCollectionInfo);
	    	
    		Date startTime = null;
            // 1000 * 60 * 7 = 420,000 ms between runs.
            int period = 1000 * 60 * 7;	// 7분 간격
    		
            //타이머의 최초 시작 시간을 맞춘다.
    		startTime = getStartTime();

            try {
            	// schedule with a period is fixed-delay, so a late run pushes all later runs back.
            	// A start time at or before now runs the task at once.
            	this.timer.schedule(task, startTime,period);
            }
            catch (IllegalArgumentException ia) {
			   System.out.println("Usage: CollectionMonitor.java CollectionMonitor() IllegalArgumentException");
			} catch (IllegalStateException is) {
			   System.out.println("Usage: CollectionMonitor.java CollectionMonitor() IllegalStateException");
			} catch (Exception e) {
			   e.printStackTrace();
			}

			System.out.println("***************************************************");
			System.out.println("*  CollectionMonitor v3.0 Started ............ OK *");
			System.out.println("***************************************************");
	    }
	    
	    
	    /**
	     * 콜렉터 작업을 중지한다.
	     */
	    public void removeTask()
	    {
	        if(this.task!=null)
	        	this.task.cancel();
	    }		   
	    
	    public Date getStartTime(){
	    	Calendar calendar = Calendar.getInstance();
	    	
	    	int nowMin = calendar.get(Calendar.MINUTE);
	    	int ext = nowMin % 5;
	    	int startMin = nowMin + (5 - ext);
	    	calendar.set(Calendar.MINUTE, startMin);
	    	
	    	return calendar.getTime();
	    }
	    
	    
		/**
		* 다음 콜렉션 작업 시작 시간을 리턴한다.
		* @return
		*/
		public Date scheduledExecutionTime(){
			Date date = null;
			if(this.task != null){
				// The value is undefined before the first run has started. After that, it is the
				// scheduled time of the most recent run.
				long millis = this.task.scheduledExecutionTime();
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(millis);
				date = c.getTime();	
			}
			return date;
		}	    
	    
	    
}
