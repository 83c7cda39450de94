/*
 * Provides the concrete factory. Each protected create method builds a new implementation object
 * from the model, name or settings it is given. The package-level methods pass listener
 * registration, keyed by model name, to one SIMPROCInterface per factory, which is built from the
 * fentetra.user.dir system property. Optimization settings are created for a model first, and
 * createOptEngine then takes those settings.
 */
package com.fentetra.impl;

import com.fentetra.intf.SIMPROCEngine;
import com.fentetra.intf.SIMPROCException;
import com.fentetra.intf.SIMPROCFactory;
import com.fentetra.intf.SIMPROCModel;
import com.fentetra.intf.opt.SIMPROCOptEngine;
import com.fentetra.intf.opt.SIMPROCOptSettings;
import com.fentetra.sp.SIMPROCInterface;

import java.beans.PropertyChangeListener;

/**
 * @see SIMPROCFactory 
 */
public final class SIMPROCFactoryImpl  extends SIMPROCFactory  {


	// manages the property change listeners
	private SIMPROCInterface spi = new SIMPROCInterface(System.getProperty("fentetra.user.dir"));

	/**
	 * @see SIMPROCFactory#createModel
	 * @param modelName name of the model
	 * @return Instance of the newly created Model
	 */
	protected SIMPROCModel createModel(String modelName) throws SIMPROCException {
		return new SIMPROCModelImpl(modelName);
	}
	/**
	 * @see com.fentetra.intf.SIMPROCFactory#createEngine(com.fentetra.intf.SIMPROCModel)
	 */
	protected SIMPROCEngine createEngine(SIMPROCModel model) throws IllegalArgumentException, SIMPROCException {
		return new SIMPROCEngineImpl(model);
	}
	/**
	 * @see com.fentetra.intf.SIMPROCFactory#createOptimization
	 */
	protected SIMPROCOptSettings createOptimization(SIMPROCModel _model, String _name) throws IllegalArgumentException, SIMPROCException {
	    return new SIMPROCOptSettingsImpl(_model, _name);
	}
	/**
	 * @see com.fentetra.intf.SIMPROCFactory#createOptEngine
	 */
	protected com.fentetra.intf.opt.SIMPROCOptEngine createOptEngine(SIMPROCOptSettings optSetting) throws SIMPROCException {
	    return new SIMPROCOptEngineImpl(optSetting);
	}
	
	/**
	 * Casts the inherited _instance, so it throws ClassCastException if another SIMPROCFactory
	 * subclass is installed, and it returns null if _instance is null.
	 */
	static SIMPROCFactoryImpl getInstance() {
		return (SIMPROCFactoryImpl)_instance;
	}

	/**
	 * The four listener methods only delegate to spi, so all listener state for this factory lives
	 * in that one object.
	 */
	boolean hasListeners(String name) {
		return spi.hasListeners(name);
	}

	void addPropertyChangeListener(String modelName, PropertyChangeListener pcl) { 
		spi.addPropertyChangeListener(modelName, pcl);
	}
	void removePropertyChangeListener(String modelName, PropertyChangeListener pcl) {
		spi.removePropertyChangeListener(modelName, pcl);
	}

	void removeAllListeners(String modelName) {
		spi.removeAllListeners(modelName);
	}



}
