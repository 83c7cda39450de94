package com.fentetra.sp.SPParser;

import java.util.Map;

/**
 * The system attributes the run time fills, key = owner + name, value {owner, name, mode}; read in expressions as
 * Owner.Name.
 */
public final class SPPSysConstants {
	public static final Map<String, String[]> systemattr = Map.of(
			"ModelSimTime", new String[] {"Model", "SimTime", "Double"},
			"ModelReplication", new String[] {"Model", "Replication", "Integer"},
			"EntityPriority", new String[] {"Entity", "Priority", "Integer"},
			"EntityType", new String[] {"Entity", "Type", "String"},
			"EntityCreateTime", new String[] {"Entity", "CreateTime", "Double"});

	private SPPSysConstants() {
	}

	/** The display name Owner.Name of a system attribute key; an unknown key is returned as it is. */
	public static String getSystemAttrName(String attrName) {
		String[] a = systemattr.get(attrName);
		return a == null ? attrName : a[0] + "." + a[1];
	}
}
