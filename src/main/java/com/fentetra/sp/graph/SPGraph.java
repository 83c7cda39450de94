package com.fentetra.sp.graph;

import com.fentetra.sp.SPActivity;
import com.fentetra.sp.SPConnection;

import java.util.HashMap;
import java.util.Map;

/**
 * CONTRACT STUB (issue B writes it).
 */
public class SPGraph {
	public Map<String, SPActivity> mapProcessActivity = new HashMap<>();
	public Map<String, SPConnection> mapIdConnection = new HashMap<>();
	public Map<String, Object> simRegistry = new HashMap<>();
}
