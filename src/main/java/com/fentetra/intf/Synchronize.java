package com.fentetra.intf;

/**
 * Extension of Activity specifically for defining properties for the Synchronize activity.
 */
public interface Synchronize extends Activity, Duration, ConditionalHold, ResourceUsage, LocalAttributeManager {
	
	/**
	 * Sets all properties for the synchronize activity.
	 * @param bulkCount
	 */
	public void setSynchronizeProperties(int bulkCount);
}
