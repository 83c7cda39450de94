package com.fentetra.intf;

/**
 * Extension of Activity specifically for defining properties for the Split activity.
 */
public interface Split extends Activity, Duration, ResourceUsage, LocalAttributeManager {

	/**
	 * Sets all properties for the split activity.
	 * @param familyName
	 */
	public void setSplitProperties(String familyName);
	
	/**
	 * Returns the family name for the Split.
	 * @return The family name for the Split
	 */
	public String getFamilyName();
}
