package com.fentetra.impl;

import com.fentetra.intf.Activity;
import com.fentetra.intf.ActivityStat;
import com.fentetra.intf.ActivityValue;
import com.fentetra.intf.Attribute;
import com.fentetra.intf.Connector;
import com.fentetra.intf.ConnectorStat;
import com.fentetra.intf.ConnectorValue;
import com.fentetra.intf.CostPeriod;
import com.fentetra.intf.CostType;
import com.fentetra.intf.EntityType;
import com.fentetra.intf.EntityTypeStat;
import com.fentetra.intf.EntityTypeValue;
import com.fentetra.intf.ProcessValue;
import com.fentetra.intf.Resource;
import com.fentetra.intf.ResourceStat;
import com.fentetra.intf.ResourceValue;
import com.fentetra.intf.SIMPROCEngine;
import com.fentetra.intf.SIMPROCException;
import com.fentetra.intf.SIMPROCModel;
import com.fentetra.intf.StatisticType;
import com.fentetra.intf.TimeUnit;
import com.fentetra.sp.SPUtilities;
import com.fentetra.sp.dispatcher.ModelRegistry;
import com.fentetra.sp.dom.SPDOM;
import com.fentetra.sp.graph.SPGraph;
import com.fentetra.sp.primitives.MonitorQueue;
import com.fentetra.sp.report.StandardReport;
import com.fentetra.sp.sRnDist.SampleLibMgrObj;
import com.fentetra.sp.simulate.SimulationManager;
import com.fentetra.sp.statistics.SimTime;
import com.fentetra.sp.statistics.StatMonitor;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class represents the simulation engine. It contains a reference to the {@link SIMPROCModelImpl} object. It implements
 * the {@link com.fentetra.intf.SIMPROCEngine} interface.
 */
final class SIMPROCEngineImpl implements SIMPROCEngine {

	/** The underlying {@link SIMPROCModelImpl} object. */
	private SIMPROCModelImpl model;
		
	/**
	 * Constructor. Links this engine to the given {@link SIMPROCModelImpl} object.
	 */
	SIMPROCEngineImpl(SIMPROCModel model) {
		// The cast means this engine only works with SIMPROCModelImpl; any other SIMPROCModel
		// implementation fails here with a ClassCastException. The back-link replaces whatever
		// engine the model held before, so the model always points at the most recently
		// constructed engine.
		this.model = (SIMPROCModelImpl)model;
		// This must follow the cast. The model keeps a reference back to this engine, and the
		// engine reads all state through model.spModel.
		this.model.engine = this;
	}
	
	/**
	 * Get the parent {@link com.fentetra.intf.SIMPROCModel} object from which the {@link com.fentetra.intf.SIMPROCEngine} was created.
	 * @return The parent {@link com.fentetra.intf.SIMPROCModel} object.
	 */
	public SIMPROCModel getModel() {
		return this.model;
	}
	
	/**
	 * Is the simulation currently running?
	 * @return True if the Simulation is currently running, or False if not.
	 */
	public boolean isSimulating() {
		// Check if Simulation Manager is not created yet
		SimulationManager simMgr = (SimulationManager)model.spModel.getNonNumericFromRegistry("simMgr");
		if (simMgr==null) return false;
		return !simMgr.isComplete();
	}
	
	/**
	 * Is the simulation complete?
	 * @return True if the Simulation is complete, or False if not.
	 */
	public boolean isSimulationComplete() {
		// Check if Simulation Manager is not created yet
		SimulationManager simMgr = (SimulationManager)model.spModel.getNonNumericFromRegistry("simMgr");
		if (simMgr==null) return false;
		return simMgr.isComplete();
	}
	
	/**
	 * Did the simulation halt early?
	 * @return True if the Simulation halted early, or False if not.
	 */
	public boolean isHaltedEarly() {
		// Check if Simulation Manager is not created yet
		SimulationManager simMgr = (SimulationManager)model.spModel.getNonNumericFromRegistry("simMgr");
		if (simMgr==null) return false;
		return simMgr.haltedEarly();
	}
	
	/**
	 * Is there is an error in the simulation?
	 * @return True if an error has occurred during the simulation, or False if not.
	 */
	public boolean isError() {
		// Check if Simulation Manager is not created yet
		SimulationManager simMgr = (SimulationManager)model.spModel.getNonNumericFromRegistry("simMgr");
		if (simMgr==null) return false;
		return simMgr.getError();
	}
	
	/**
	 * Get the actual start date of the simulation for a replication.
	 * @param replication The replication number for which the date is needed.
	 * @return The replication's actual start date, or null if it is not available.
	 */
	public String getActualStartDate(int replication) {
		SimulationManager simMgr = (SimulationManager)model.spModel.getNonNumericFromRegistry("simMgr");
		
		try {
			// The date is the first ten characters of the manager's start string, and the time is
			// everything after index 10, with the character at index 10 skipped. A null manager, a
			// null start value, or a replication outside the manager's array all end in one of the
			// two catches and give null.
			return simMgr.getActualStart(replication).substring(0, 10);
		} catch (ArrayIndexOutOfBoundsException ae) {
			return null;
		} catch (NullPointerException npe) {
			return null;
		}
	}

	/**
	 * Get the actual start time of the simulation for a replication.
	 * @param replication The replication number for which the time is needed.
	 * @return The replication's actual start time, or null if it is not available.
	 */
	public String getActualStartTime(int replication) {
		SimulationManager simMgr = (SimulationManager)model.spModel.getNonNumericFromRegistry("simMgr");
		
		try {
			String startdatetime = simMgr.getActualStart(replication);
			// This is the same split as the date: index 10 is skipped and the rest of the string,
			// whatever its length, is returned as the time.
			return startdatetime.substring(11, startdatetime.length());
		} catch (ArrayIndexOutOfBoundsException ae) {
			return null;
		} catch (NullPointerException npe) {
			return null;
		}
	}
	
	/**
	 * Get the actual end date of the simulation for a replication.
	 * @param replication The replication number for which the date is needed.
	 * @return The replication's actual end date, or null if it is not available.
	 */
	public String getActualEndDate(int replication) {
		SimulationManager simMgr = (SimulationManager)model.spModel.getNonNumericFromRegistry("simMgr");
		
		try {
			return simMgr.getActualEnd(replication).substring(0, 10);
		} catch (ArrayIndexOutOfBoundsException ae) {
			return null;
		} catch (NullPointerException npe) {
			return null;
		}
	}

	/**
	 * Get the actual end time of the simulation for a replication.
	 * @param replication The replication number for which the time is needed.
	 * @return The replication's actual end time, or null if it is not available.
	 */
	public String getActualEndTime(int replication) {
		SimulationManager simMgr = (SimulationManager)model.spModel.getNonNumericFromRegistry("simMgr");
		
		try {
			String enddatetime = simMgr.getActualEnd(replication);
			return enddatetime.substring(11, enddatetime.length());
		} catch (ArrayIndexOutOfBoundsException ae) {
			return null;
		} catch (NullPointerException npe) {
			return null;
		}
	}
	
	/**
	 * Start the simulation. Return False if the simulation is already running.
	 * @return True if successfully started the simulation.
	 */
	public boolean startSimulation() {
		// If the simulation is already running
		if (isSimulating()) return false;
		
		// Clear old table and load from list manager 
		SampleLibMgrObj SMO = (SampleLibMgrObj)(model.spModel.getNonNumericFromRegistry("SampleLibMgrObj"));
		// The sample table is cleared and reloaded on every start, so entries from a previous run
		// do not survive. This happens only after the isSimulating check, so a second call during
		// a run never clears a table that is in use.
		SMO.sampletreemap.clear();
		SMO.LoadOrSaveLibEle();
		SMO.LoadNamedElements(model.spModel.getNamedDistributionListManager().getListElement());
		SMO.LoadTabularElements(model.spModel.getTabularDistributionListManager().getListElement());
		SMO.LoadFunctionElements(model.spModel.getFunctionListManager().getListElement());
		SMO.LoadAutoFitElements(model.spModel.getAutoFitListManager().getListElement());
		
		// The sample table must be fully loaded before the simulation is handed to the registry to
		// start.
		return ModelRegistry.startSimulation(model.spModel);
	}
	
	/**
	 * Attempt to stop the running simulation.
	 */
	public void stopSimulation() {
		// Check if Simulation Manager is not created yet
		SimulationManager simMgr = (SimulationManager)model.spModel.getNonNumericFromRegistry("simMgr");
		if (simMgr==null) return;
		
		// Return if the simulation is not running
		if (simMgr.isComplete()) return;
		
		// While the manager is still initializing it is not interrupted; only its error flag is
		// set. Once it is running it is interrupted and given 30 ms. This method never waits for
		// completion, so isSimulating can still be true when it returns.
		if (simMgr.isInitializing()) {
			// The simulation is still initializing, so flag an error
			simMgr.setError(true);
		} else {
			// The simulation is running, so stop it
			simMgr.interruptSimulation();
			// The interrupt status is restored rather than swallowed, so a caller that was itself
			// interrupted still sees it.
			try {Thread.sleep(30);} catch (InterruptedException ie) {Thread.currentThread().interrupt();}
		}
	}
	
	public void addActivityMonitor(Activity activity, ActivityValue value, PropertyChangeListener listener) {
		ImplUtilities.addMonitoredValue(model.spModel,
									  activity.getId(),
									  activity.getExternalId(),
									  activity.getName(),
									  value.getDisplayValue(),
									  "Activity",
									  listener);
	}
	
	public void addConnectorMonitor(Connector connector, ConnectorValue value, PropertyChangeListener listener) {
		ImplUtilities.addMonitoredValue(model.spModel,
									  connector.getId(),
									  connector.getExternalId(),
									  connector.getName(),
									  value.getDisplayValue(),
									  "Connector",
									  listener);
	}

	public void addEntityTypeMonitor(EntityType type, EntityTypeValue value, PropertyChangeListener listener) {
		ImplUtilities.addMonitoredValue(model.spModel,
									  type.getId(),
									  type.getExternalId(),
									  type.getName(),
									  value.getDisplayValue(),
									  "Entity",
									  listener);
	}

	/**
	 * Only MODEL attributes in INTEGER or REAL mode can be monitored. They are registered under
	 * the fixed display value "Value", which removeModelAttributeMonitor repeats when it builds
	 * its key.
	 */
	public void addModelAttributeMonitor(Attribute attribute, PropertyChangeListener listener) {
		
		// Ensure the Attribute is a MODEL Attribute
		if (((AttributeImpl)attribute).getAttributeType() != Attribute.AttributeType.MODEL) {
			throw new UnsupportedOperationException("Only MODEL Attributes can be monitored.");
		}
		
		// Ensure the Attribute has mode INTEGER or REAL
		if (((AttributeImpl)attribute).getAttributeMode() != Attribute.AttributeMode.INTEGER &&
			((AttributeImpl)attribute).getAttributeMode() != Attribute.AttributeMode.REAL) {
			throw new UnsupportedOperationException("Only INTEGER or REAL MODEL Attributes can be monitored.");
		}
		
		ImplUtilities.addMonitoredValue(model.spModel,
									  attribute.getId(),
									  attribute.getExternalId(),
									  attribute.getName(),
									  "Value",
									  "Model Attribute",
									  listener);
	}

	public void addProcessMonitor(com.fentetra.intf.Process process, ProcessValue value, PropertyChangeListener listener) {
		ImplUtilities.addMonitoredValue(model.spModel,
									  process.getId(),
									  process.getExternalId(),
									  process.getName(),
									  value.getDisplayValue(),
									  "Process",
									  listener);
	}
	
	public void addResourceMonitor(Resource resource, ResourceValue value, PropertyChangeListener listener) {
		ImplUtilities.addMonitoredValue(model.spModel,
									  resource.getId(),
									  resource.getExternalId(),
									  resource.getName(),
									  value.getDisplayValue(),
									  "Resource",
									  listener);
	}
	
	public void removeActivityMonitor(Activity activity, ActivityValue value, PropertyChangeListener listener) {
		// The listener is found by the external id concatenated directly with the display value.
		// For example, "A7" and "Busy" give "A7Busy". The same value passed to the matching add
		// call must be passed here, or nothing is removed. The "Activity"-style category string is
		// not part of this key.
		model.spModel.removeMonitoredValuePropertyChangeListener(activity.getExternalId()+value.getDisplayValue(), listener);
	}
	
	public void removeConnectorMonitor(Connector connector, ConnectorValue value, PropertyChangeListener listener) {
		model.spModel.removeMonitoredValuePropertyChangeListener(connector.getExternalId()+value.getDisplayValue(), listener);
	}

	public void removeEntityTypeMonitor(EntityType type, EntityTypeValue value, PropertyChangeListener listener) {
		model.spModel.removeMonitoredValuePropertyChangeListener(type.getExternalId()+value.getDisplayValue(), listener);
	}

	public void removeModelAttributeMonitor(Attribute attribute, PropertyChangeListener listener) {
		// "Value" here must match the literal passed to addMonitoredValue in
		// addModelAttributeMonitor.
		model.spModel.removeMonitoredValuePropertyChangeListener(attribute.getExternalId()+"Value", listener);
	}

	public void removeProcessMonitor(com.fentetra.intf.Process process, ProcessValue value, PropertyChangeListener listener) {
		model.spModel.removeMonitoredValuePropertyChangeListener(process.getExternalId()+value.getDisplayValue(), listener);
	}

	public void removeResourceMonitor(Resource resource, ResourceValue value, PropertyChangeListener listener) {
		model.spModel.removeMonitoredValuePropertyChangeListener(resource.getExternalId()+value.getDisplayValue(), listener);
	}
	
	public double getActivityByEntityStatistic(Activity activity, EntityType type, ActivityStat stat, StatisticType statType, int rep) {
		
		// This validates rep against the simulation state before any lookup. The returned index
		// selects which report getStatValue reads.
		int whichReport = ImplUtilities.checkStatsConditions(model.spModel, rep);

		MonitorQueue queue = ((SimTime)model.spModel.getFromRegistry("SimTime")).getActByEntStatList();
		if (queue==null) {
			throw new UnsupportedOperationException("No statistics collected for Activity \""+
					activity.getName()+"\" and EntityType \""+type.getName()+"\".");
		}
		
		// Get reference to the top-level model
		SPGraph model = (SPGraph)this.model.spModel.getFromRegistry("simModel");
		
		// Look up the corresponding StatMonitor based on a combination of the Activity and EntityType names
		StatMonitor stats = queue.get(model.mapProcessActivity.get(activity.getId()).getFullName()+":"+type.getName()+":"+stat.getActByEntValue());
		if (stats==null) {
			throw new UnsupportedOperationException("No statistics collected for Activity \""+
					activity.getName()+"\" and EntityType \""+type.getName()+"\".");
		}

		return SPUtilities.getStatValue(stats, stat.getActivityValue(), statType.getDisplayValue(), rep, whichReport);
	}
	
	public double getActivityStatistic(Activity activity, ActivityStat stat, StatisticType type, int rep) {
		
		int whichReport = ImplUtilities.checkStatsConditions(model.spModel, rep);
		
		MonitorQueue queue = ((SimTime)model.spModel.getFromRegistry("SimTime")).getActivityStatList();
		if (queue==null) {
			throw new UnsupportedOperationException("No statistics collected for \""+activity.getName()+"\".");
		}
		
		// Get reference to the top-level model
		SPGraph model = (SPGraph)this.model.spModel.getFromRegistry("simModel");
		
		// Look up the corresponding StatMonitor based on the Activity name
		StatMonitor stats = queue.get(model.mapProcessActivity.get(activity.getId()).getFullName()+":"+stat.getActivityValue());
		if (stats==null) {
			throw new UnsupportedOperationException("No statistics collected for \""+activity.getName()+"\".");
		}

		return SPUtilities.getStatValue(stats, stat.getActivityValue(), type.getDisplayValue(), rep, whichReport);
	}
	
	public double getAttributeStatistic(Attribute attribute, StatisticType type, int rep) {
		
		int whichReport = ImplUtilities.checkStatsConditions(model.spModel, rep);
		
		MonitorQueue queue = ((SimTime)model.spModel.getFromRegistry("SimTime")).getAttributeStatList();
		if (queue==null) {
			throw new UnsupportedOperationException("No statistics collected for \""+attribute.getName()+"\".");
		}
		
		// Look up the corresponding StatMonitor based on the Attribute name
		String attributeName = attribute.getName();
		
		StatMonitor stats = null;
		// Attribute statistics are found by a linear scan on owner name, not by key. If two
		// monitors share an owner name, the first in the queue's iteration order wins.
		Collection coll = queue.values();
		Iterator itr = coll.iterator();
		while(itr.hasNext()){
			StatMonitor candidate = (StatMonitor)itr.next();
			if(candidate.getOwnerName().equals(attributeName)){
				stats = candidate;
				break;
			}
		}
		if (stats==null) {
			throw new UnsupportedOperationException("No statistics collected for \""+attributeName+"\".");
		}

		// Attribute statistics are always read under the fixed value name "UDV".
		return SPUtilities.getStatValue(stats, "UDV", type.getDisplayValue(), rep, whichReport);
	}
	
	public double getConnectorByEntityStatistic(Connector connector, EntityType type, ConnectorStat stat, StatisticType statType, int rep) {
		
		int whichReport = ImplUtilities.checkStatsConditions(model.spModel, rep);
		
		MonitorQueue queue = ((SimTime)model.spModel.getFromRegistry("SimTime")).getConnByEntStatList();
		if (queue==null) {
			throw new UnsupportedOperationException("No statistics collected for Connector \""+
					connector.getName()+"\" and Entity \""+type.getName()+"\".");
		}
		
		// Get reference to the top-level model
		SPGraph model = (SPGraph)this.model.spModel.getFromRegistry("simModel");
		
		// Look up the corresponding StatMonitor based on a combination of the Connector and Entity names
		StatMonitor stats = queue.get(model.mapIdConnection.get(connector.getId()).getFullName()+":"+type.getName()+":"+stat.getConnByEntValue());
		if (stats==null) {
			throw new UnsupportedOperationException("No statistics collected for Connector \""+
					connector.getName()+"\" and Entity \""+type.getName()+"\".");
		}

		return SPUtilities.getStatValue(stats, stat.getConnectorValue(), statType.getDisplayValue(), rep, whichReport);
	}
	
	public double getConnectorStatistic(Connector connector, ConnectorStat stat, StatisticType type, int rep) {
		
		int whichReport = ImplUtilities.checkStatsConditions(model.spModel, rep);
		
		MonitorQueue queue = ((SimTime)model.spModel.getFromRegistry("SimTime")).getConnectorStatList();
		if (queue==null) {
			throw new UnsupportedOperationException("No statistics collected for \""+connector.getName()+"\".");
		}
		
		// Get reference to the top-level model
		SPGraph model = (SPGraph)this.model.spModel.getFromRegistry("simModel");
		
		// Look up the corresponding StatMonitor based on the Connector name
		StatMonitor stats = queue.get(model.mapIdConnection.get(connector.getId()).getFullName()+":"+stat.getConnectorValue());
		if (stats==null) {
			throw new UnsupportedOperationException("No statistics collected for \""+connector.getName()+"\".");
		}

		return SPUtilities.getStatValue(stats, stat.getConnectorValue(), type.getDisplayValue(), rep, whichReport);
	}
	
	public double getResourceByEntityCostStatistic(CostPeriod period, Resource resource, EntityType type, CostType costType,
			StatisticType statsType, int rep) {
		
		int whichReport = ImplUtilities.checkStatsConditions(model.spModel, rep);
		
		// COUNT and RUN_LENGTH are rejected for every cost statistic. The check runs after
		// checkStatsConditions, so a bad rep is reported first.
		if (statsType==StatisticType.COUNT || statsType==StatisticType.RUN_LENGTH) {
			throw new UnsupportedOperationException(statsType+" cannot be used for a Cost statistic.");
		}
		
		MonitorQueue queue = ((SimTime)model.spModel.getFromRegistry("SimTime")).getCostStatList();
		if (queue==null) {
			throw new UnsupportedOperationException("No cost statistics collected for Resource \""+
					resource.getName()+"\" and Entity \""+type.getName()+"\".");
		}
		
		// Look up the corresponding StatMonitor based the various names and descriptors
		StatMonitor stats =
			queue.get(period.getName()+":"+resource.getName()+":"+
					type.getName()+":"+costType.getDisplayValue()+":"+"Resource by Entity");
		if (stats==null) {
			throw new UnsupportedOperationException("No cost statistics collected for Resource \""+
					resource.getName()+"\" and Entity \""+type.getName()+"\".");
		}

		return SPUtilities.getStatValue(stats, costType.getDisplayValue(), statsType.getDisplayValue(), rep, whichReport);
	}
	
	public double getActivityByEntityCostStatistic(CostPeriod period, Activity activity, EntityType type,
			CostType costType, StatisticType statsType, int rep) {
		
		int whichReport = ImplUtilities.checkStatsConditions(model.spModel, rep);
		
		if (statsType==StatisticType.COUNT || statsType==StatisticType.RUN_LENGTH) {
			throw new UnsupportedOperationException(statsType+" cannot be used for a Cost statistic.");
		}
		
		MonitorQueue queue = ((SimTime)model.spModel.getFromRegistry("SimTime")).getCostStatList();
		if (queue==null) {
			throw new UnsupportedOperationException("No cost statistics collected for Activity \""+
					activity.getName()+"\" and Entity \""+type.getName()+"\".");
		}
		
		// Get reference to the top-level model
		SPGraph model = (SPGraph)this.model.spModel.getFromRegistry("simModel");
		
		// Look up the corresponding StatMonitor based the various names and descriptors
		StatMonitor stats =
			queue.get(period.getName()+":"+model.mapProcessActivity.get(activity.getId()).getFullName()+":"+
					type.getName()+":"+costType.getDisplayValue()+":"+"Activity by Entity");
		if (stats==null) {
			throw new UnsupportedOperationException("No cost statistics collected for Activity \""+
					activity.getName()+"\" and Entity \""+type.getName()+"\".");
		}

		return SPUtilities.getStatValue(stats, costType.getDisplayValue(), statsType.getDisplayValue(), rep, whichReport);
	}
	
	public double getActivityTotalCostStatistic(Activity activity, CostType costType, StatisticType statsType, int rep) {
		
		// The report index is not needed here because getCostValue takes rep directly.
		ImplUtilities.checkStatsConditions(model.spModel, rep);
		
		if (statsType==StatisticType.COUNT || statsType==StatisticType.RUN_LENGTH) {
			throw new UnsupportedOperationException(statsType+" cannot be used for a Cost statistic.");
		}
		
		// Get the cost statistics
		MonitorQueue queue = ((SimTime)model.spModel.getFromRegistry("SimTime")).getCostStatList();
		
		// Get reference to the top-level model
		SPGraph model = (SPGraph)this.model.spModel.getFromRegistry("simModel");
		
		String statsTypeName = statsType.getDisplayValue();
		// For any rep above 0 the requested statistic type is replaced by "max". Only rep 0 uses
		// the caller's statsType.
		if (rep > 0) statsTypeName = "max";
		double value = SPUtilities.getCostValue(model, queue,
				model.mapProcessActivity.get(activity.getId()).getFullName(), costType.getDisplayValue(), statsTypeName, "Resource by Activity", "A", rep);
		// Double.MIN_VALUE is the smallest positive double, not the most negative one.
		// getCostValue returns exactly this value when no cost data matched, so a real cost equal
		// to it would also be reported as missing.
		if (value == Double.MIN_VALUE)
			throw new UnsupportedOperationException("Cost statistics do not exist for \""+activity.getName()+"\".");
		
		return value;
	}
	
	public double getEntityStatistic(EntityType type, EntityTypeStat stat, StatisticType statType, int rep) {
		
		int whichReport = ImplUtilities.checkStatsConditions(model.spModel, rep);
		
		MonitorQueue queue = ((SimTime)model.spModel.getFromRegistry("SimTime")).getEntityStatList();
		if (queue==null) {
			throw new UnsupportedOperationException("No statistics collected for \""+type.getName()+"\".");
		}
		
		// Look up the corresponding StatMonitor based on the EntityType name
		StatMonitor stats = queue.get(type.getName()+":"+stat.getDisplayValue());
		if (stats==null) {
			throw new UnsupportedOperationException("No statistics collected for \""+type.getName()+"\".");
		}

		return SPUtilities.getStatValue(stats, stat.getDisplayValue(), statType.getDisplayValue(), rep, whichReport);
	}
	
	public double getEntityTotalCostStatistic(EntityType type, CostType costType, StatisticType statsType, int rep) {
		
		ImplUtilities.checkStatsConditions(model.spModel, rep);
		
		if (statsType==StatisticType.COUNT || statsType==StatisticType.RUN_LENGTH) {
			throw new UnsupportedOperationException(statsType+" cannot be used for a Cost statistic.");
		}
		
		// Get the cost statistics
		MonitorQueue queue = ((SimTime)model.spModel.getFromRegistry("SimTime")).getCostStatList();
		
		// Get reference to the top-level model
		SPGraph model = (SPGraph)this.model.spModel.getFromRegistry("simModel");
		
		String statsTypeName = statsType.getDisplayValue();
		if (rep > 0) statsTypeName = "max";
		double value = SPUtilities.getCostValue(model, queue,
				type.getName(), costType.getDisplayValue(), statsTypeName, "Resource by Entity", "E", rep);
		if (value == Double.MIN_VALUE)
			throw new UnsupportedOperationException("Cost statistics do not exist for \""+type.getName()+"\".");
		
		return value;
	}
	
	public double getResourceByActivityCostStatistic(CostPeriod period, Resource resource, Activity activity, CostType costType,
			StatisticType statsType, int rep) {
		
		int whichReport = ImplUtilities.checkStatsConditions(model.spModel, rep);
		
		if (statsType==StatisticType.COUNT || statsType==StatisticType.RUN_LENGTH) {
			throw new UnsupportedOperationException(statsType+" cannot be used for a Cost statistic.");
		}
		
		MonitorQueue queue = ((SimTime)model.spModel.getFromRegistry("SimTime")).getCostStatList();
		if (queue==null) {
			throw new UnsupportedOperationException("No cost statistics collected for Resource \""+
					resource.getName()+"\" and Activity \""+activity.getName()+"\".");
		}
		
		// Get reference to the top-level model
		SPGraph model = (SPGraph)this.model.spModel.getFromRegistry("simModel");
		
		// Look up the corresponding StatMonitor based the various names and descriptors
		StatMonitor stats =
			queue.get(period.getName()+":"+resource.getName()+":"+
					model.mapProcessActivity.get(activity.getId()).getFullName()+":"+costType.getDisplayValue()+":"+"Resource by Activity");
		if (stats==null) {
			throw new UnsupportedOperationException("No cost statistics collected for Resource \""+
					resource.getName()+"\" and Activity \""+activity.getName()+"\".");
		}

		return SPUtilities.getStatValue(stats, costType.getDisplayValue(), statsType.getDisplayValue(), rep, whichReport);
	}
	
	public double getResourceByActivityStatistic(Resource resource, Activity activity, StatisticType type, int rep) {
		
		int whichReport = ImplUtilities.checkStatsConditions(model.spModel, rep);
		
		MonitorQueue queue = ((SimTime)model.spModel.getFromRegistry("SimTime")).getResByActStatList();
		if (queue==null) {
			throw new UnsupportedOperationException("No units busy statistics collected for Resource \""+
					resource.getName()+"\" and Activity \""+activity.getName()+"\".");
		}
		
		// Get reference to the top-level model
		SPGraph model = (SPGraph)this.model.spModel.getFromRegistry("simModel");
		
		// Look up the corresponding StatMonitor based on a combination of the Resource and Activity names
		String statsName = "byactivitybusy.level";
		// "byactivitybusy.level" is used both as the last part of the key and as the value name
		// passed to getStatValue, so the two must stay equal.
		StatMonitor stats = queue.get(resource.getName()+":"+
				model.mapProcessActivity.get(activity.getId()).getFullName()+":"+statsName);
		if (stats==null) {
			throw new UnsupportedOperationException("No statistics collected for \""+resource.getName()+"\".");
		}

		return SPUtilities.getStatValue(stats, statsName, type.getDisplayValue(), rep, whichReport);
	}
	
	public double getResourceStatistic(Resource resource, ResourceStat stat, StatisticType type, int rep) {
		
		int whichReport = ImplUtilities.checkStatsConditions(model.spModel, rep);
		
		MonitorQueue queue = ((SimTime)model.spModel.getFromRegistry("SimTime")).getResourceStatList();
		if (queue==null) {
			throw new UnsupportedOperationException("No statistics collected for \""+resource.getName()+"\".");
		}
		
		// Look up the corresponding StatMonitor based on the Resource name
		StatMonitor stats = queue.get(resource.getName()+":"+stat.getDisplayValue());
		if (stats==null) {
			throw new UnsupportedOperationException("No statistics collected for \""+resource.getName()+"\".");
		}

		return SPUtilities.getStatValue(stats, stat.getDisplayValue(), type.getDisplayValue(), rep, whichReport);
	}
	
	public double getResourceTotalCostStatistic(Resource resource, CostType costType, StatisticType statsType, int rep) {
		
		ImplUtilities.checkStatsConditions(model.spModel, rep);
		
		if (statsType==StatisticType.COUNT || statsType==StatisticType.RUN_LENGTH) {
			throw new UnsupportedOperationException(statsType+" cannot be used for a Cost statistic.");
		}
		
		// Get the cost statistics
		MonitorQueue queue = ((SimTime)model.spModel.getFromRegistry("SimTime")).getCostStatList();
		
		// Get reference to the top-level model
		SPGraph model = (SPGraph)this.model.spModel.getFromRegistry("simModel");
		
		String statsName = statsType.getDisplayValue();
		if (rep > 0) statsName = "max";
		double value = SPUtilities.getCostValue(model, queue,
				resource.getName(), costType.getDisplayValue(), statsName, "Resource by Activity", "R", rep);
		if (value == Double.MIN_VALUE)
			throw new UnsupportedOperationException("Cost statistics do not exist for \""+resource.getName()+"\".");
		
		return value;
	}
	
	public double getTotalCostStatistic(CostType costType, StatisticType statsType, int rep) {
		
		ImplUtilities.checkStatsConditions(model.spModel, rep);
		
		if (statsType==StatisticType.COUNT || statsType==StatisticType.RUN_LENGTH) {
			throw new UnsupportedOperationException(statsType+" cannot be used for a Cost statistic.");
		}
		
		// Get the cost statistics
		MonitorQueue queue = ((SimTime)model.spModel.getFromRegistry("SimTime")).getCostStatList();
																		    
		// Get reference to the top-level model
		SPGraph model = (SPGraph)this.model.spModel.getFromRegistry("simModel");
		
		// The name "total" selects the overall cost, under the same "Resource by Activity" tag and
		// "R" code used for a single resource.
		String statsTypeName = statsType.getDisplayValue();
		if (rep > 0) statsTypeName = "max";														    
		double value = SPUtilities.getCostValue(model, queue,
				"total", costType.getDisplayValue(), statsTypeName, "Resource by Activity", "R", rep);
		if (value == Double.MIN_VALUE)
			throw new UnsupportedOperationException("No cost statistics collected.");
		
		return value;
	}
	
	public boolean createStandardReport(File file) throws SIMPROCException {
		
		// Check if Simulation Manager is not created yet
		SimulationManager simMgr = (SimulationManager)model.spModel.getNonNumericFromRegistry("simMgr");
		// With no manager, a run still in progress, an incomplete run or an early halt, this
		// returns false without throwing. A null or directory file is only rejected after these
		// checks pass.
		if (simMgr==null) return false;
		
		// Check that the Simulation Manager is not still running
		if (simMgr.isSimulating()) return false;
		
		// Check that the Simulation Manager actually started and completed
		if (!simMgr.isComplete() || simMgr.haltedEarly()) return false;
		
		// If the File is not valid, throw an exception
		if (file == null) {
			throw new SIMPROCException("Required File parameter is null.");
		} else if (file.isDirectory()) {
			throw new SIMPROCException("File parameter is a directory.");
		}
		
		// If it gets here, the Simulation Manager is in good shape to be used to generate a report
		StandardReport report = (StandardReport)simMgr.getModel().simRegistry.get("StandardReport");
		int replications = simMgr.getReplication();
		
		PrintWriter out = null;
		try {
			File tempFile = null;
			List list = null;
			// This creates or truncates the target file. A FileNotFoundException from here is
			// wrapped in a SIMPROCException.
			out = new PrintWriter(file);
			
			// Replications are passed to the report 1-based: 1 to replications.
			for (int i=0; i<replications; i++) {
				tempFile = new File(report.createStandardReport(i+1, false, 0));
				try {
					// A null encoding makes Commons IO read with the platform default charset. If
					// reading fails, the exception is thrown before the delete, so that temp file
					// is left in place.
					list = (List)FileUtils.readLines(tempFile, null);
				} catch (IOException ioe) {
					throw new SIMPROCException(ioe);
				}
				Iterator itr = list.iterator();
				while (itr.hasNext()) out.println((String)itr.next());
				
				try {
					FileUtils.forceDelete(tempFile);
				} catch (IOException ioe) {
					throw new SIMPROCException(ioe);
				}
				
				// Add two empty lines between replications
				out.println();
				out.println();
			}
			
			// With more than one replication, the reports for -2 and then -1 follow the
			// per-replication reports in that order. Only -2 is followed by two blank lines.
			if (replications > 1) {
				// With several replications, append the two extra reports (-2 and -1)
				tempFile = new File(report.createStandardReport(-2, false, 0));
				try {
					list = (List)FileUtils.readLines(tempFile, null);
				} catch (IOException ioe) {
					throw new SIMPROCException(ioe);
				}
				Iterator itr = list.iterator();
				while (itr.hasNext()) out.println((String)itr.next());
				
				try {
					FileUtils.forceDelete(tempFile);
				} catch (IOException ioe) {
					throw new SIMPROCException(ioe);
				}
				
				// Add two empty lines
				out.println();
				out.println();
				
				tempFile = new File(report.createStandardReport(-1, false, 0));
				try {
					list = (List)FileUtils.readLines(tempFile, null);
				} catch (IOException ioe) {
					throw new SIMPROCException(ioe);
				}
				itr = list.iterator();
				while (itr.hasNext()) out.println((String)itr.next());
				
				try {
					FileUtils.forceDelete(tempFile);
				} catch (IOException ioe) {
					throw new SIMPROCException(ioe);
				}
			}
			
		} catch (FileNotFoundException fnfe) {
			throw new SIMPROCException(fnfe);
		} finally {
			// The output is closed on every path, so a failure part-way leaves a partly written
			// file rather than an open one.
			if (out != null) out.close();
		}
		
		return true;
	}
	
	public int getCurrentReplication() {
		
		// If the simulation is not running, then return -1
		if (!isSimulating()) return -1;
		
		// Get the current value of the Simulation Manager
		SimulationManager simMgr = (SimulationManager)model.spModel.getNonNumericFromRegistry("simMgr");
		// While a run is active this is the manager's current replication counter. Otherwise the
		// method returns -1.
		return simMgr.getReplication();
	}

	public double getSimulationTime(TimeUnit unit) {
		
		// Check if Simulation Manager is not created yet
		SimulationManager simMgr = (SimulationManager)model.spModel.getNonNumericFromRegistry("simMgr");
		// This returns 0.0 before any simulation has been started.
		if (simMgr==null) return 0.0;
		
		// Call appropriate method from the simulation manager
		if (unit == null) {
			// A null unit uses the manager's own getSimTime(); any other unit is passed by its
			// display value.
			return simMgr.getSimTime();
		} else {
			return simMgr.getSimTime(unit.getDisplayValue());
		}
	}

	public Calendar getSimulationCalendar() {
		
		// Check if Simulation Manager is not created yet
		SimulationManager simMgr = (SimulationManager)model.spModel.getNonNumericFromRegistry("simMgr");
		if (simMgr==null) return null;
		
		// Get a copy of the current value of the Simulation Calendar
		return (Calendar)simMgr.getCalendar().clone();
	}
	
	public void setModelParameter(Attribute attrib, String value) {
		
		// Null arguments and non-parameter attributes are rejected before the mode is checked.
		// OBJECT mode is refused here, while resetModelParameter silently ignores it.
		if (attrib==null || value==null) {
			throw new IllegalArgumentException("Both method parameters must be non-null.");
		}
		
		if (!attrib.isModelParameter()) {
			throw new IllegalArgumentException(attrib.getName()+" is not a Model Parameter.");
		}
		Attribute.AttributeMode mode = ((AttributeImpl)attrib).getAttributeMode();
		if (mode==Attribute.AttributeMode.OBJECT) {
			throw new UnsupportedOperationException("This action is not supported for OBJECT Attributes.");
		}
		
		if (mode==Attribute.AttributeMode.INTEGER) {
			try {
				// The value is parsed only to validate it; the original string is stored
				// unchanged. For example, "007" passes and is stored as "007", while " 7" fails
				// because parseInt does not trim.
				Integer.parseInt(value);
			} catch (NumberFormatException nfe) {
				throw new IllegalArgumentException("Value is not a valid Integer.");
			}
		} else if (mode==Attribute.AttributeMode.REAL) {
			try {
				Double.parseDouble(value);
			} catch (NumberFormatException nfe) {
				throw new IllegalArgumentException("Value is not a valid Double.");
			}
		} else if (mode==Attribute.AttributeMode.BOOLEAN) {
			// BOOLEAN values are normalised to upper case. "true" in any case becomes "TRUE", and
			// anything else, such as "yes", becomes "FALSE".
			value = String.valueOf(Boolean.parseBoolean(value)).toUpperCase();
		}
		
		// Only the lastValue child is written; attributeValue keeps the value that
		// resetModelParameter restores.
		ImplUtilities.setChildAttributeValue(((AttributeImpl)attrib).getElement(), "lastValue", "value", value);
	}
	
	public void resetModelParameter(Attribute attrib) {
		
		if (attrib==null) {
			throw new IllegalArgumentException("Attribute parameter must be non-null.");
		}
		
		if (!attrib.isModelParameter()) {
			throw new IllegalArgumentException(attrib.getName()+" is not a Model Parameter.");
		}
		
		if (((AttributeImpl)attrib).getAttributeMode() == Attribute.AttributeMode.OBJECT) {
			return;
		}
		
		// A reset copies the value attribute of the attributeValue child into the value attribute
		// of lastValue.
		Element attribute = ((AttributeImpl)attrib).getElement();
		((Element)SPDOM.selectSingleNode(attribute, "lastValue")).setAttribute("value",
				((Element)SPDOM.selectSingleNode(attribute, "attributeValue")).getAttribute("value"));
	}
	
	public void resetAllModelParameters() {
		// Only attribute elements one level below the document element whose modelParameter child
		// has value 'true' are selected. Each one is wrapped in a new AttributeImpl and checked
		// again with isModelParameter before it is reset.
		NodeList list = SPDOM.selectNodeList(model.spModel.getDocumentElement(), "*/attribute[modelParameter[@value='true']]");
		for (int i=0; i<list.getLength(); i++) {
			Element ele = (Element)list.item(i);
			Attribute attrib = new AttributeImpl(ele);
			if (attrib.isModelParameter()) {
				resetModelParameter(attrib);
			}
		}
	}
	
	public void addErrorListener(PropertyChangeListener listener) {
		// Error listeners live on the factory singleton, keyed by the model's current name. Models
		// with the same name share listeners, and if the model is renamed after adding, remove,
		// has and removeAll look under the new name.
		SIMPROCFactoryImpl.getInstance().
		addPropertyChangeListener(model.getModelName(), listener);
	}
	
	public void removeErrorListener(PropertyChangeListener listener) {
		SIMPROCFactoryImpl.getInstance().
		removePropertyChangeListener(model.getModelName() , listener);
	}
	
	public boolean hasErrorListeners() {
		return SIMPROCFactoryImpl.getInstance().
		hasListeners(model.getModelName());
	}

	public void removeAllErrorListeners() {
		SIMPROCFactoryImpl.getInstance().
		removeAllListeners(model.getModelName());
	}

}
