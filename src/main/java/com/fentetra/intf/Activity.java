package com.fentetra.intf;

/**
 * Base interface which all Activity interfaces extend.
 */
public interface Activity extends SIMPROCComponent, ProcessCommon,
		ActivityExpression
{
	/**
	 * Enumeration which is used to indicate the type associated with Activity
	 * components.
	 * <p>
	 * Activity Types:
	 * <ul>
	 * <li>Assemble</li>
	 * <li>Assign</li>
	 * <li>Batch</li>
	 * <li>Branch</li>
	 * <li>Delay</li>
	 * <li>Dispose</li>
	 * <li>FreeResource</li>
	 * <li>Gate</li>
	 * <li>Generate</li>
	 * <li>GetResource</li>
	 * <li>Join</li>
	 * <li>Merge</li>
	 * <li>ReplenishResource</li>
	 * <li>Split</li>
	 * <li>Synchronize</li>
	 * <li>Transform</li>
	 * <li>Transfer</li>
	 * <li>Unbatch</li>
	 * </ul>
	 */
	public enum ActivityType
	{
		/**
		 * Assemble Activity type.
		 */
		ASSEMBLE("Assemble"),
		/**
		 * Assign Activity type.
		 */
		ASSIGN("Assign"),
		/**
		 * Batch Activity type.
		 */
		BATCH("Batch"),
		/**
		 * Branch Activity type.
		 */
		BRANCH("Branch"),
		/**
		 * Delay Activity type.
		 */
		DELAY("Delay"),
		/**
		 * Dispose Activity type.
		 */
		DISPOSE("Dispose"),
		/**
		 * FreeResource Activity type.
		 */
		FREE_RESOURCE("FreeResource"),
		/**
		 * Gate Activity type.
		 */
		GATE("Gate"),
		/**
		 * Generate Activity type.
		 */
		GENERATE("Generate"),
		/**
		 * GetResource Activity type.
		 */
		GET_RESOURCE("GetResource"),
		/**
		 * Join Activity type.
		 */
		JOIN("Join"),
		/**
		 * Merge Activity type.
		 */
		MERGE("Merge"),
		/**
		 * ReplenishResource Activity type.
		 */
		REPLENISH_RESOURCE("ReplenishResource"),
		/**
		 * Split Activity type.
		 */
		SPLIT("Split"),
		/**
		 * Synchronize Activity type.
		 */
		SYNCHRONIZE("Synchronize"),
		/**
		 * Transform Activity type.
		 */
		TRANSFORM("Transform"),
		/**
		 * Transfer Activity type.
		 */
		TRANSFER("Transfer"),
		/**
		 * Unbatch Activity type.
		 */
		UNBATCH("Unbatch");

		/**
		 * The mixed-case type name, which differs from the constant name. For example,
		 * FREE_RESOURCE gives "FreeResource" and GET_RESOURCE gives "GetResource".
		 */
		private final String actType;

		/**
		 * Each constant passes its own name once. Keep the Javadoc list above in step when adding
		 * a type.
		 */
		private ActivityType(String type)
		{
			actType = type;
		}

		/**
		 * Get the name of the Activity type.
		 * @return The name.
		 */
		public String getTypeName()
		{
			return actType;
		}
	}

	/**
	 * Get the type of this Activity.
	 * @return The Activity type.
	 */
	ActivityType getActivityType();
}
