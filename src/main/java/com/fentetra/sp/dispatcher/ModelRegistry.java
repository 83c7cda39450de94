package com.fentetra.sp.dispatcher;

import com.fentetra.sp.model.SPModel;
import com.fentetra.sp.simulate.SimulationManager;

/**
 * Starts the runs of models.
 */
public final class ModelRegistry {
	private ModelRegistry() {
	}

	/**
	 * Starts a run of the model on its own thread (see {@link SimulationManager}); false, with the error reported to
	 * the model's error listeners, when it cannot start.
	 */
	public static boolean startSimulation(SPModel model) {
		return new SimulationManager(model).start();
	}
}
