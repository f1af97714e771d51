package rennovel.util;

public class ParamValue {
	
	ParamsNames paramName;
	/**
	 * The option prefix as matched, for example "-step:" or "-s". It is used in parse error
	 * messages.
	 */
	String key;
	String value;
	
	/**
	 * @return the paramName
	 */
	public ParamsNames getParamName() {
		return paramName;
	}
	/**
	 * @return the key
	 */
	String getKey() {
		return key;
	}
	/**
	 * @return the value
	 */
	String getValue() {
		return value;
	}
	
	public ParamValue(ParamsNames paramName, String key, String value) {
		this.paramName = paramName;
		this.key = key;
		this.value = value;
	}	
}
