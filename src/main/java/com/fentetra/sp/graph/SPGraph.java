package com.fentetra.sp.graph;

import com.fentetra.sp.SPActivity;
import com.fentetra.sp.SPConnection;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The run-time graph of a model: every activity and process (top process included) and every connection, by element
 * id (those of inactive alternatives with their full names only: they are not simulated), and the objects of the run
 * (such as "StandardReport") by name.
 */
public class SPGraph {
	public final Map<String, SPActivity> mapProcessActivity = new LinkedHashMap<>();
	public final Map<String, SPConnection> mapIdConnection = new LinkedHashMap<>();
	public final Map<String, Object> simRegistry = new LinkedHashMap<>();
}
