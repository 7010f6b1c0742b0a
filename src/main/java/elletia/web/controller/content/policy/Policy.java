package elletia.web.controller.content.policy;

import elletia.beans.repository.Request;
import elletia.web.controller.content.contentBehavior.Log;
import elletia.web.controller.content.resource.Content;

/**
 * Holds both attachment policies and applies those switched on.
 */
public class Policy implements PolicyConstant
{
	public FileNameRulePolicy	fileNameRulePolicy	= null;
	public VersionLevelPolicy	versionLevelPolicy	= null;
	boolean						isFileType			= false;
	boolean						isFileNameRule		= false;
	Log							log					= null;
		
	public Policy(boolean isFileType, boolean isFileNameRule) 
	{
		this.isFileType = isFileType;
		this.isFileNameRule = isFileNameRule;
		this.log = new Log((String)Request.request(Request.SYSTEM, "MSAF_LOG_LEVEL", null));
		init(VERSION_POLICY, isFileType);
		init(FILE_NAME_RULE_POLICY, isFileNameRule);
	}

	/**
	 * 첨부파일의 타입에대한 버젼관리레벨 사용유무, 첨부파일명에 대한 rule 적용 사용유무를 초기화하고, 초기값을 설정해준다.
	 * @param isFileType
	 * @param isFileNameRule
	 * @param log
	 */
	public Policy(String isFileType, String isFileNameRule, Log log)
	{
		// Only the exact text "TRUE" enables a policy; "true" or any other value leaves it off.
		if (isFileType.equals("TRUE"))
			this.isFileType = true;
		if (isFileNameRule.equals("TRUE"))
			this.isFileNameRule = true;
		// log must be set before init, because init hands it to the policy constructors.
		this.log = log;
		init(VERSION_POLICY, this.isFileType);
		init(FILE_NAME_RULE_POLICY, this.isFileNameRule);
	}
	
	/**
	 * 정책 타입 추가시 여기에 코드 기술 
	 * @param policy
	 * @param isApply
	 */
	public void init(int policy, boolean isApply)
	{
		// Both policy objects are built even when isApply is false, so VersionLevelPolicy always
		// queries file types. Unknown policy numbers are ignored.
		switch (policy)
		{
			case VERSION_POLICY :
				isFileType 	= isApply;
				versionLevelPolicy = new VersionLevelPolicy(log);
				break;
			case FILE_NAME_RULE_POLICY:
				isFileNameRule = isApply;
				fileNameRulePolicy = new FileNameRulePolicy(log);
				break;
		}
	}
	/**
	 * 일괄 정책 적용
	 * @param content
	 */
	public void apply(Content content)
	{
		// fileNameRulePolicy.init must be called by the caller first, or no rules apply.
		if (isFileType)
			versionLevelPolicy.apply(content);
		if (isFileNameRule)
			fileNameRulePolicy.apply(content);
	}
	
	/**
	 * 개별 정책 적용.
	 * 
	 * @param content
	 * @param policy
	 */
	public void apply(Content content, int policy)
	{
		if (policy == VERSION_POLICY && isFileType)
			versionLevelPolicy.apply(content);
		else if (policy == FILE_NAME_RULE_POLICY && isFileNameRule)
			fileNameRulePolicy.apply(content);
	}

}
