/*
 * Declares an attribute component. It carries enums for value mode, owner type and statistic kind,
 * and accessors for stats collection, array size, model-parameter and reset flags.
 */
package com.fentetra.intf;

public interface Attribute extends SIMPROCComponent
{
	enum AttributeMode
	{
		BOOLEAN("Boolean"),
		INTEGER("Integer"),
		OBJECT("Object"),
		REAL("Real"),
		STRING("String");

		private final String mode;

		private AttributeMode(String mode)
		{
			this.mode = mode;
		}

		public String getDisplayValue()
		{
			return mode;
		}
	}

	/**
	 * The five SYSTEM_ entries mirror the five user-level types with systemAttribute set to true.
	 * TransformImpl.copyAttribute accepts only ENTITY.
	 */
	enum AttributeType
	{
		ENTITY(false),
		ENTITY_TYPE(false),
		RESOURCE(false),
		ACTIVITY(false),
		MODEL(false),
		SYSTEM_ENTITY(true),
		SYSTEM_ENTITY_TYPE(true),
		SYSTEM_RESOURCE(true),
		SYSTEM_ACTIVITY(true),
		SYSTEM_MODEL(true);

		private final boolean systemAttribute;

		private AttributeType(boolean systemAttribute)
		{
			this.systemAttribute = systemAttribute;
		}

		public boolean isSystemAttribute()
		{
			return systemAttribute;
		}
	}

	enum StatType
	{
		OBSERVATION, TIME_WEIGHTED;
	}

	StatType getStatType();

	void setStatType(StatType statType);

	boolean isCollectStats();

	void setCollectStats(boolean collect);

	int getArraySize();

	void setArraySize(int size);

	boolean isModelParameter();

	void setModelParameter(boolean modelParameter);

	boolean isDoNotReset();

	void setDoNotReset(boolean doNotReset);

	void setValue(String value);
}
