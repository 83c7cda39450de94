/*
 * Declares the Batch activity, adding one setter for the batch entity type, quantity, attribute
 * and timed duration.
 */
package com.fentetra.intf;

/**
 * Used to create a Batch Activity.
 */
public interface Batch extends Activity, Duration, ConditionalHold,
		ResourceUsage, LocalAttributeManager
{
	void setBatchProperties(EntityType batchEntityType,
							String quantity, String batchAttribute,
							TimeUnit timeUnit, String batchTimeDuration);
}
