package com.fentetra.intf;

import com.fentetra.intf.opt.SIMPROCOptEngine;
import com.fentetra.intf.opt.SIMPROCOptSettings;

/**
 * The SIMPROCFactory is the engines for a number of methods that are required as part of the SIMPROC API.
 * 
 */
public abstract class SIMPROCFactory {

	/**
	 * Every static creator below uses this one instance and throws SIMPROCException while it is
	 * still null, rather than failing with a NullPointerException.
	 */
	protected static SIMPROCFactory _instance = null;
     
    static {
		// Runs once when the class is initialized. The system property is read only at that point,
		// so setting it later does not change _instance.
		_instance = FactoryFinder.find(System.getProperty("com.fentetra.intf.SIMPROCFactory"), "com.fentetra.impl.SIMPROCFactoryImpl");
    }
    
    /**
     * Protected so that only subclasses, such as the implementation named in the static lookup,
     * can create instances.
     */
    protected SIMPROCFactory() {
    	
    }
    
    /**
     * Creates a new model with the specified name.
     * @param modelName - Name of the model being created.
     * @return Returns a new model based on the provided parameters.
     */
    public static final SIMPROCModel newModel(String modelName) throws SIMPROCException {
        if (_instance == null)
        {
            throw new SIMPROCException("Unable to create SIMPROCFactory.");
        }
        // This method reports a null name as SIMPROCException, while the other creators report
        // null arguments as IllegalArgumentException.
        if (modelName == null)
        {
            throw new SIMPROCException("Name must not be null.");
        }
        return _instance.createModel(modelName);
    }
    
    /**
     * Creates a model engine for use with the specified SIMPROCModel.
     * @param model - Model to use the engine for.
     * @return Returns the new engine.
     */
    public static final SIMPROCEngine newEngine(SIMPROCModel model) throws IllegalArgumentException, SIMPROCException {
        if (_instance == null)
        {
            throw new SIMPROCException("Unable to create SIMPROCFactory.");
        }
        if (model == null)
        {
            throw new IllegalArgumentException("SIMPROCModel parameter must be non-null.");
        }
        // If there is already an active simulation engine for the model, then the engine is returned. Otherwise, a new one is created.
        SIMPROCEngine engine = model.getEngine(); 
		// Repeated calls hand back the engine the model already reports, so monitors added to it
		// still apply. createEngine runs only when getEngine returns null.
		if (engine != null)
			return engine;
		
		return _instance.createEngine(model);
    }
    
    /**
     * Creates a new SIMPROCOptimization object based on the provided name and SIMPROCModel.
     * @param model - The model to be optimized.
     * @param name - The name of the optimization object being created.
     * @return - The returned SIMPROCOptimization object.
     * @throws IllegalArgumentException, SIMPROCException - Thrown if no model is provided or the instance is not set correctly.
     */
    public static final SIMPROCOptSettings newOptimization(SIMPROCModel model, String name) throws IllegalArgumentException, SIMPROCException {
        if (_instance == null)
        {
            throw new SIMPROCException("Unable to create SIMPROCFactory.");
        }
        if (model == null)
        {
            throw new IllegalArgumentException("SIMPROCModel parameter must be non-null.");
        }
        // The model is checked before the name, so a call with both null reports the model.
        if (name == null)
        {
            throw new IllegalArgumentException("Optimization Name parameter must be non-null.");
        }

        return _instance.createOptimization(model, name);
    }
    
    /**
     * Creates an engine for use with the specified SIMPROCOptimization object.
     * @param settings - Optimization object to use the engine for.
     * @return Returns the new engine.
     */
    public static final SIMPROCOptEngine newOptEngine(SIMPROCOptSettings settings) throws IllegalArgumentException, SIMPROCException {
        if (_instance == null)
        {
            throw new SIMPROCException("Unable to create SIMPROCFactory.");
        }
        if (settings == null)
        {
            throw new IllegalArgumentException("SIMPROCOptSettings parameter must be non-null.");
        }
        // If there is already an optimization engine for the settings, then the engine is returned. Otherwise, a new one is created.
        SIMPROCOptEngine engine = settings.getEngine(); 
		// Same reuse as newEngine: createOptEngine runs only when the settings report no engine.
		if (engine != null)
			return engine;
		
        return _instance.createOptEngine(settings);
    }
    
    /**
     * Creates a model based on the specified parameters.
     * @param modelName - Name of the model.
     * @return Returns the new SIMPROCModel.
     * @throws SIMPROCException - Thrown upon encountering an exception in model creation.
     */
    protected abstract SIMPROCModel createModel(String modelName) throws SIMPROCException;
    
    /**
     * Creates a model engine for the specified SIMPROCModel.
     * @param model - Model to create the engine for.
     * @return Returns the new model engine.
     * @throws SIMPROCException, IllegalArgumentException - Thrown if an incorrect or null argument is provided.
     */
    protected abstract SIMPROCEngine createEngine(SIMPROCModel model) throws IllegalArgumentException, SIMPROCException;
    
    /**
     * Creates a new SIMPROCOptimization object based on the provided name and SIMPROCModel.
     * @param model - The model to be optimized.
     * @param name - The name of the optimization object being created.
     * @return - The returned SIMPROCOptimization object.
     * @throws IllegalArgumentException, SIMPROCException - Thrown if no model is provided or the instance is not set correctly.
     */
    protected abstract SIMPROCOptSettings createOptimization(SIMPROCModel model, String name) throws IllegalArgumentException, SIMPROCException;

    /**
     * Creates a engine for use with the specified SIMPROCOptimization object.
     * @param settings - Optimization to use the engine for.
     * @return Returns the new engine.
     * @throws SIMPROCException - Thrown upon encountering an exception in engine creation.
     */
    protected abstract SIMPROCOptEngine createOptEngine(SIMPROCOptSettings settings) throws SIMPROCException;
}
