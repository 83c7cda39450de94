package com.fentetra.intf;

/**
 * Extension of Activity specifically for defining properties for the Synchronize activity.
 */
public interface Synchronize extends Activity, Duration, ConditionalHold, ResourceUsage, LocalAttributeManager {
	
	/**
	 * Sets all properties for the synchronize activity.
	 * @param numPads - Number of input and output pad pairs of the synchronize activity.
	 */
	public void setSynchronizeProperties(int numPads);
}
