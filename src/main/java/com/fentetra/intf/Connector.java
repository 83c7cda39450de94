package com.fentetra.intf;

import java.util.List;

/**
 * Used to create and setup a Connector component. This interface is used to
 * create all Connector component types.
 */
public interface Connector extends SIMPROCComponent
{
	/**
	 * Enumeration which is used to indicate the type associated with Connector
	 * components.
	 */
	public enum ConnectorType
	{
		/**
		 * Branch Connector type.
		 */
		BRANCH,
		/**
		 * Split Connector type.
		 */
		SPLIT,
		/**
		 * Standard Connector type.
		 */
		STANDARD;
	}

	/**
	 * Operators for setBranchAttributeCriteria, which takes two operator-value pairs. NONE shows
	 * "None" rather than a symbol, and EQUALS shows a single "=".
	 */
	public enum Operator
	{
		GT(">"),
		GE(">="),
		EQUALS("="),
		LT("<"),
		LE("<="),
		NONE("None");

		private final String displayValue;

		private Operator(String displayValue)
		{
			this.displayValue = displayValue;
		}

		public String getDisplayValue()
		{
			return displayValue;
		}
	}

	/**
	 * Get the type of this Connector.
	 * @return The Connector type.
	 */
	ConnectorType getConnectorType();

	void setBranchOtherwise();

	void setBranchProbability(double criteria);

	void setBranchPriority(int criteria);

	void setBranchEntities(List<EntityType> entitiesList);

	void setBranchAttributeCriteria(Operator operator1, String value1,
			Operator operator2, String value2);

	void setSplitConnectorCriteria(EntityType entityType, String quantity);

	/**
	 * The copy settings share their names and shapes with Transform's, and copied attributes are
	 * passed as Attribute objects.
	 */
	void setCopyCreationTime(boolean copy);

	void setCopyTimeStamps(boolean copy);

	void setCopyEntityPriority(boolean copy);

	boolean isCopyCreationTime();

	boolean isCopyTimeStamps();

	boolean isCopyEntityPriority();

	void copyAttribute(Attribute attribute);

	List<Attribute> getAttributesToCopy();

	void removeAttributeToCopy(Attribute attribute);

	/**
	 * Both travel setters take their values as strings plus one time unit.
	 */
	void setTravelTime(String time, TimeUnit timeUnit);

	void setDistanceDividedByRate(String distance, String rate,
			TimeUnit timeUnit);

	void setCollectConnectorStatistics(boolean collect);

	void setCollectConnectorByEntityStatistics(boolean collect);

	boolean isCollectConnectorStatistics();

	boolean isCollectConnectorByEntityStatistics();
}
