package com.fentetra.intf;

import java.util.List;

/**
 * Extension of Activity specifically for defining properties for the Transform activity.
 * 
 * A Transform activity itself is largely for changing attributes, but has other properties that are not frequently used.
 */
public interface Transform extends Activity, Duration, ResourceUsage, LocalAttributeManager {
	/**
	 * Sets different properties for the Transform activity.
	 * @param entityType - The new entity type to apply to the Transform activity.
	 * @param quantity - Quantity (distribution) of entities of the new entity type the transform activity is to make.
	 */
	public void setTransformProperties(EntityType entityType, String quantity);
	
	/**
	 * Sets the Copy Creation Time property for the Transform activity.
	 * @param copyCreationTime - Flag indicating whether or not the creation time is to be copied.
	 */
	public void setCopyCreationTime(boolean copyCreationTime);
	
	/**
	 * Sets the Copy Time Stamps property for the Transform activity.
	 * @param copyTimeStamps
	 */
	public void setCopyTimeStamps(boolean copyTimeStamps);
	
	/**
	 * Sets the Copy Entity Priority property for the Transform activity.
	 * @param copyEntityPriority
	 */
	public void setCopyEntityPriority(boolean copyEntityPriority);
	
	/**
	 * Returns whether or not the Copy Creation Time property is set for the Transform activity.
	 * @return - Returns whether or not the Copy Creation Time property is set for the Transform activity.
	 */
	public boolean isCopyCreationTime();
	
	/**
	 * Returns whether or not the Copy Time Stamps property is set for the Transform activity.
	 * @return - Returns whether or not the Copy Time Stamps property is set for the Transform activity.
	 */
	public boolean isCopyTimeStamps();
	
	/**
	 * Returns whether or not the Copy Entity Priority property is set for the Transform activity.
	 * @return - Returns whether or not the Copy Entity Priority property is set for the Transform activity.
	 */
	public boolean isCopyEntityPriority();
	
	/**
	 * Sets that this Transform activity is to copy the value of the specified attribute.
	 * @param theAttr - Attribute to copy value and time stamp for.
	 */
	public void copyAttribute(Attribute theAttr);

	/**
	 * Returns the attributes associated with this Transform activity that are to copy a value.
	 * @return Returns the attributes associated with this Transform activity that are to copy a value.
	 */
	public List<Attribute> getAttributesToCopy();
	
	/**
	 * Removes the specified attribute from this Transform operation.
	 * @param theAttr - Attribute to no longer copy values from.
	 */
	public void removeAttributeToCopy(Attribute theAttr);
}
