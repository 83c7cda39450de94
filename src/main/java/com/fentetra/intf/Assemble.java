/*
 * Declares the Assemble activity, combining duration, conditional hold, resource usage and local
 * attributes with two assembly setters.
 */
package com.fentetra.intf;

/**
 * Used to create a Assemble Activity.
 */
public interface Assemble extends Activity, Duration, ConditionalHold,
		ResourceUsage, LocalAttributeManager
{
	void setAssembleProperties(EntityType ensembleEntityType,
							   boolean fullBatchOnly, boolean deassemble);

	void addComponentEntity(EntityType entityType, String quantity);
}
