/*
 * Declares the Branch activity; its properties choose a BranchType, an attribute and a branch
 * count.
 */
package com.fentetra.intf;

public interface Branch extends Activity, Duration, ResourceUsage,
		LocalAttributeManager
{
	void setBranchProperties(BranchType branchType, Attribute attribute,
							 int numberOfBranches);

	enum BranchType
	{
		PROBABILITY, ATTRIBUTE, ENTITY_TYPE, PRIORITY;
	}
}
