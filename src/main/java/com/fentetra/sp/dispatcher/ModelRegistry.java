package com.fentetra.sp.dispatcher;

import com.fentetra.sp.model.SPModel;

/**
 * CONTRACT STUB (issue B writes it).
 */
public final class ModelRegistry {
	private ModelRegistry() {
	}

	public static boolean startSimulation(SPModel model) { return false; }
}
