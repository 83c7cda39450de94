package com.fentetra.intf;

/**
 * Extension of Activity specifically for defining properties for the Unbatch activity.
 */
public interface Unbatch extends Activity, Duration, ResourceUsage, LocalAttributeManager {
	/**
	 * Sets all properties for the unbatch activity.
	 * @param keepParentEntity
	 * @param keepAttributes - Represents the system attributes - all other local attributes are associated with the parent batch.
	 */
	public void setUnbatchProperties(boolean keepParentEntity, boolean keepAttributes);

}
