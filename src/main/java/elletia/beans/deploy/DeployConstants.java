package elletia.beans.deploy;

public interface DeployConstants {
	/**
	 * 배포 작업에 대한 스타트 타입 상수 정의
	 */
	public static final int PARALLEL_SENDER_START_TYPE         =  1;
	public static final int SEQENTIAL_SENDER_START_TYPE        =  2;

	/**
	 * 배포 서버에 대한 그룹을 정의 WCMS 유저를 대상으로 하는 것은 100번 이상
	 */
	public static final int ALL_SERVER                        =  100;
	public static final int TEST_SERVER                       =  101;
	public static final int REAL_SERVER                       =  102;
	public static final int WORK_SERVER                       =  103;
	public static final int STAGING_SERVER                    =  104;
	
	public static final int NOT_USE_SERVER_GROUP              =  -1;
	
	public static final int ALL_FILE_SERVER 				  =  200;
	

	/**
	 * 배포 서버에 대한 구분을 상수 정의
	 */
	public static final int WEB_SERVER                        =  201;
	public static final int WAS_SERVER                        =  202;
	public static final int FILE_SERVER                       =  203;
	public static final int DB_SERVER                         =  211;

	/**
	 * 배포 DeployAgent가 처리하는Command 에 대한 정의
	 */
	public static final int DEPLOY_CONTENT                    =  500;
	public static final int DELETE_CONTENT                    =  510;
	public static final int EXECUTE_CONTENT                   =  520;
	public static final int EXPIRE_CONTENT                    =  530;
	public static final int BATCH_CONTENT                     =  531;
	public static final int MANAGE_PROCESS                    =  521;
	public static final int CHECK_AGENT                       =  550;
	public static final int DEPLOY_END                        =  555;
	public static final int REMOTE_CHECK_OUT_CONTENT          =  580;
	public static final int REMOTE_CHECK_IN_CONTENT           =  581;
	public static final int DELETE_CATEGORY				      =  590;
	public static final int DELETE_SITE					      =  591;
	
	/*
	 * 롤백, 백업파일 삭제 가능 ID 
	 * */
	public static final int ROLLBACK_BACKUP_CONTENT           =  600;
	public static final int DELETE_BACKUP_CONTENT             =  601;
	/**
	 * Agent 에 Client로부터 수신한 명령어를 XML 파일로 저장하기 위해 사용함.
	 */
	public static final int REGISTER_CMDINFO_XML               = 522;
	
	
	/**
	 * 배포 명령을 구분하는 코드 0이면 단순 배포
	 */
	public static final int DEFAULT_DEPLOY_CLASSIFIER         =  0;	// 배포
	public static final int DEPLOY_EXECUTE_CONTENT            =  1; // 직접실행

	/**
	 * 컨텐츠 혹은 레포지토리 삭제를 구분하는 코드
	 */
	public static final int DEFAULT_DELETE_CONTENT            =  0;	// 디폴트
	public static final int DELETE_CONTENT_ONLY_VERSION       =  1; // 버전 정보 삭제
	public static final int DELETE_CONTENT_WITH_REPOSITORY    =  2; // 레포지토리까지 삭제
	public static final int DELETE_CONTENT_EXPIRED            =  3; // 만료된 컨텐츠 삭제
	
	/**
	 * 컨텐츠를 직접 실행 하는 경우 추가적인 명령을 구분하는 코드
	 */
	public static final int DEFAULT_EXECUTE_CONTENT            = 0;
	public static final int JAVA_COMPILE                  	   = 1;	// Java클래스 Compile
	public static final int USER_DEFINED_COMPILE               = 2;	// 사용자 발행권 실행명령으로 정의하여 처리함.

	/**
	 * 컨텐츠 관리 이벤트인 만료 기간 만료에 대한 추가적인 명령을 구분하는 코드
	 */
	public static final int DEFAULT_EXPIRE_CONTENT             = 0;

	public static final int XML_CMDINFO_CLASSIFIER   = 4;
	
	/**
	 * 컨텐츠 삭제 시 삭제 정책을 정의함.
	 */
	public static final int DELETE_CONTENT_POLICY_L1 = 1; 	// Default
	public static final int DELETE_CONTENT_POLICY_L4 = 2;
	public static final int DELETE_CONTENT_POLICY_L5 = 3;
	public static final int DELETE_CONTENT_POLICY_L3 = 4; 	// Location L3 
	public static final int DELETE_CONTENT_POLICY_L2 = 5;
	
	public static final int PAC_STARTUP = 1000; 
	public static final int PAC_CHECK = 1100;
	public static final int PAC_SHUTDOWN = 1900; 
	public static final int PAC_KILLPROC = 9000;
}
