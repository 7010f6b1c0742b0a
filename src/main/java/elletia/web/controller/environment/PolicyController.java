package elletia.web.controller.environment;

import java.util.Hashtable;

import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;

/**
 * Environment 의 Policy 관리 컨트롤러
 */
public class PolicyController extends ElletiaController{

	public PolicyController(){
		tableName =  "SYSTEM_POLICY";
	}
	
	/** 
	 * policyType 의 현재 Policy 를 policyLevel 에 해당하는 Policy 로 변경한다.
	 * @param policyType
	 * @param policyLevel
	 */
	public void updateSystemPolicy(String policyType, String policyLevel){
		Hashtable data 	= new Hashtable();
		data.put("POLICY_TYPE", policyType);
		RowSet deleteContentPolicy = this.select(data);
		
		if(deleteContentPolicy != null && deleteContentPolicy.size() > 0){
			
			String id;
			String isPolicy;
			String previousPolicyLevel;
			
			for(int i = 0 ; i < deleteContentPolicy.size() ; i++){
				
				id = deleteContentPolicy.getRow(i).getString("SYSTEM_POLICY_ID");
				isPolicy = deleteContentPolicy.getRow(i).getString("IS_POLICY");
				previousPolicyLevel = deleteContentPolicy.getRow(i).getString("POLICY_LEVEL");
				
				if("Y".equals(isPolicy) && policyLevel.equals(previousPolicyLevel)){	// 현재 Policy 이고 같은 값으로 변경하려고 할 때
					return; // 리턴한다.
				}else if("Y".equals(isPolicy)){// 현재 Policy 일 때
					// Clearing drops POLICY_TYPE, so the update keys only by SYSTEM_POLICY_ID.
					data.clear();
					data.put("SYSTEM_POLICY_ID", id);	// 끈다.
					data.put("IS_POLICY", "N");
					this.update(data);
				}else if(policyLevel.equals(previousPolicyLevel)){// 현재 Policy 가 아니고 같은 Policy Level 일 때
					data.clear();
					data.put("SYSTEM_POLICY_ID", id);	// Policy 로 변경시킨다.
					data.put("IS_POLICY", "Y");
					this.update(data);
				}
			}
		}
	}
}
