package com.fentetra.intf;

import java.util.EnumSet;

/**
 * Interface used to add expressions to an Activity.
 */
public interface ActivityExpression extends Expression
{
	/**
	 * Enumeration which is used to indicate the type of Activity expression
	 * to create:
	 * <ul>
	 * <li>StartSimulation</li>
	 * <li>StartTrial</li>
	 * <li>AcceptEntity</li>
	 * <li>GetResource</li>
	 * <li>FreeResource</li>
	 * <li>ReleaseEntity</li>
	 * <li>EndTrial</li>
	 * <li>EndSimulation</li>
	 * </ul>
	 */
	public enum ExpressionType
	{
		/**
		 * StartSimulation expression type. Allowed for all Activity types.
		 */
		START_SIMULATION(EnumSet.noneOf(Activity.ActivityType.class),
				"Start Simulation"),
		/**
		 * StartTrial expression type. Allowed for all Activity types.
		 */
		START_TRIAL(EnumSet.noneOf(Activity.ActivityType.class), "Start Trial"),
		/**
		 * AcceptEntity expression type. Allowed for all Activity types
		 * except Generate.
		 */
		ACCEPT_ENTITY(EnumSet.of(Activity.ActivityType.GENERATE), "Accept Entity"),
		/**
		 * GetResource expression type. Allowed for all Activity types
		 * except Generate, Dispose, Merge, ReplenishResource, and
		 * FreeResource.
		 */
		GET_RESOURCE(EnumSet.of(Activity.ActivityType.GENERATE, Activity.ActivityType.DISPOSE,
				Activity.ActivityType.MERGE, Activity.ActivityType.REPLENISH_RESOURCE,
				Activity.ActivityType.FREE_RESOURCE), "Get Resource"),
		/**
		 * FreeResource expression type. Allowed for all Activity types
		 * except Generate, Dispose, Merge, ReplenishResource, and
		 * GetResource.
		 */
		FREE_RESOURCE(EnumSet.of(Activity.ActivityType.GENERATE, Activity.ActivityType.DISPOSE,
				Activity.ActivityType.MERGE, Activity.ActivityType.REPLENISH_RESOURCE,
				Activity.ActivityType.GET_RESOURCE), "Free Resource"),
		/**
		 * ReleaseEntity expression type. Allowed for all Activity types
		 * except Dispose.
		 */
		RELEASE_ENTITY(EnumSet.of(Activity.ActivityType.DISPOSE), "Release Entity"),
		/**
		 * EndTrial expression type. Allowed for all Activity types.
		 */
		END_TRIAL(EnumSet.noneOf(Activity.ActivityType.class), "End Trial"),
		/**
		 * EndSimulation expression type. Allowed for all Activity types.
		 */
		END_SIMULATION(EnumSet.noneOf(Activity.ActivityType.class), "End Simulation");

		/**
		 * Holds the activity types the expression is NOT allowed on, so an empty set means every
		 * type is allowed. GET_RESOURCE and FREE_RESOURCE each exclude the other's activity type.
		 */
		private final EnumSet<Activity.ActivityType> typeSet;
		private final String displayValue;

		private ExpressionType(EnumSet<Activity.ActivityType> types,
							   String displayValue)
		{
			// The set is stored as given, not copied. It stays private and is never returned.
			typeSet = types;
			this.displayValue = displayValue;
		}

		/**
		 * Method to determine if this Expression type is valid for the
		 * Activity type.
		 * @param activityType Activity type.
		 * @return true if allowed, false otherwise.
		 */
		public boolean isExpressionTypeValid(Activity.ActivityType activityType)
		{
			// Membership is inverted. ACCEPT_ENTITY holds {GENERATE}, so GENERATE gives false and
			// every other type gives true. A null activity type is in no set and is reported as
			// allowed.
			return !typeSet.contains(activityType);
		}

		/**
		 * Get the display value for this Expression type.
		 * @return The display value.
		 */
		public String getDisplayValue()
		{
			return displayValue;
		}
	}

	/**
	 * Add an expression to the Activity component.
	 * @param expressionType The expression type. See
	 * {@link com.fentetra.intf.ActivityExpression.ExpressionType}.
	 * @param expression The expression.
	 */
	void addExpression(ExpressionType expressionType, String expression);
}
