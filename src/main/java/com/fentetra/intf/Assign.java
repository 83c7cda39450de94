/*
 * Declares the Assign activity: duration, resource usage and local attributes, plus operations
 * pairing an attribute, an operator and a value.
 */
package com.fentetra.intf;

public interface Assign extends Activity, Duration, ResourceUsage,
		LocalAttributeManager
{
	void setAssignProperties(String locationText);

	void addAssignOperation(Attribute attribute, AssignOperator operator,
							String value);

	/**
	 * Each operator carries its display symbol; for example, DIVIDE shows as "/".
	 */
	public enum AssignOperator
	{
		ADD("+"),
		DIVIDE("/"),
		EQUALS("="),
		SUBTRACT("-");

		private final String displayValue;

		private AssignOperator(String displayValue)
		{
			this.displayValue = displayValue;
		}

		public String getDisplayValue()
		{
			return displayValue;
		}
	}
}
