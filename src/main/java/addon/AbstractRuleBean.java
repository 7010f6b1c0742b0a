package addon;

import java.util.Hashtable;

/**
 * Base of the site rule beans named by ENTRY_PROPERTIES.BEAN_NAME. A subclass lives in this package
 * and has a public constructor taking the rule parameters (CATEGORY_ID, ENTRY_TEMPLATE_ID, USER_ID
 * and the rule columns); it is created with Class.forName("addon." + BEAN_NAME).
 */
public abstract class AbstractRuleBean {

	protected Hashtable ruleParam;

	public AbstractRuleBean(Hashtable ruleParam) {
		this.ruleParam = ruleParam;
	}

	/**
	 * The entry property INPUT_TYPE this rule applies to; other types are left alone.
	 */
	public abstract int getInputType();

	/**
	 * The choice values, ";"-separated; for a Date property "date;hour;minutes".
	 */
	public abstract String getValueStr();

	/**
	 * The display names of the values, in the same order.
	 */
	public abstract String getValueNickNameStr();

	/**
	 * The default value, or null for none. One trailing ";" is dropped by the collector.
	 */
	public abstract String getDefaultValueStr();
}
