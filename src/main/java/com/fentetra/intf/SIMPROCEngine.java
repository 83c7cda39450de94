package com.fentetra.intf;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Calendar;

/**
 * This interface defines the methods required by a SIMPROC simulation engine.
 */
public interface SIMPROCEngine {

	/**
	 * Returns the SIMPROCModel being run by this engine.
	 * @return
	 */
	public SIMPROCModel getModel();
	
	/**
	 * Returns true if a simulation is executing.
	 * @return - Returns true if a simulation is executing.
	 */
	public boolean isSimulating();
	
	/**
	 * Returns true if a simulation has already run to completion.
	 * @return - Returns true if a simulation has already run to completion.
	 */
	public boolean isSimulationComplete();
	
	/**
	 * Returns true if a simulation was halted before completion but was still running.
	 * @return - Returns true if a simulation was halted before completion but was still running.
	 */
	public boolean isHaltedEarly();
	
	/**
	 * Returns true if a simulation has halting errors.
	 * @return - Returns true if a simulation has halting errors.
	 */
	public boolean isError();
	
	/**
	 * Returns the date this replication began.
	 * @param replication
	 * @return
	 */
	public String getActualStartDate(int replication);
	
	/**
	 * Returns the time this replication began.
	 * @param replication
	 * @return
	 */
	public String getActualStartTime(int replication);
	
	/**
	 * Returns the date this replication ended.
	 * @param replication
	 * @return
	 */
	public String getActualEndDate(int replication);
	
	/**
	 * Returns the time this replication ended.
	 * @param replication
	 * @return
	 */
	public String getActualEndTime(int replication);
	
	/**
	 * Starts the simulation on the a thread so that the calling thread is not blocked.
	 * 
	 * This method returns TRUE if the simulation is able to start and FALSE if there is a model error or other condition
	 * that prevents the simulation from starting.
	 * 
	 * If all replications have already been run, calling this method will re-run the simulation replications.
	 * @return - True if the simulation is able to start successfully.
	 */
	public boolean startSimulation();
	
	/**
	 * Stops the simulation (sets the stop flag - the simulation stops sometime after this method is called).
	 */
	public void stopSimulation();
	
	/**
	 * Adds the monitor to the specified attribute.
	 * @param activity - Activity to monitor.
	 * @param value - Enumeration value to monitor.
	 * @param listener
	 */
	public void addActivityMonitor(Activity activity, ActivityValue value, PropertyChangeListener listener);
	
	/**
	 * Adds the monitor to the specified attribute.
	 * @param process - Process to monitor.
	 * @param value - Enumeration value to monitor.
	 * @param listener
	 */
	public void addProcessMonitor(Process process, ProcessValue value, PropertyChangeListener listener);
	
	/**
	 * Adds the monitor to the specified attribute.
	 * @param connector - Connector to monitor.
	 * @param value - Enumeration value to monitor.
	 * @param listener
	 */
	public void addConnectorMonitor(Connector connector, ConnectorValue value, PropertyChangeListener listener);
	
	/**
	 * Adds the monitor to the specified attribute.
	 * @param entityType - Entity type to monitor.
	 * @param value - Enumeration value to monitor.
	 * @param listener
	 */
	public void addEntityTypeMonitor(EntityType entityType, EntityTypeValue value, PropertyChangeListener listener);
	
	/**
	 * Adds the monitor to the specified attribute.
	 * @param attribute - Model Level Attribute to Monitor
	 * @param listener
	 */
	public void addModelAttributeMonitor(Attribute attribute, PropertyChangeListener listener);
	
	/**
	 * Adds the monitor to the specified attribute.
	 * @param resource - Resource to monitor.
	 * @param value - Enumeration value to monitor.
	 * @param listener
	 */
	public void addResourceMonitor(Resource resource, ResourceValue value, PropertyChangeListener listener);
	
	/**
	 * Removes the monitor from the specified attribute.
	 * @param activity - Activity to monitor.
	 * @param value - Enumeration value to monitor.
	 * @param listener
	 */
	public void removeActivityMonitor(Activity activity, ActivityValue value, PropertyChangeListener listener);
	
	/**
	 * Removes the monitor from the specified attribute.
	 * @param connector - Connector to monitor.
	 * @param value - Enumeration value to monitor.
	 * @param listener
	 */
	public void removeConnectorMonitor(Connector connector, ConnectorValue value, PropertyChangeListener listener);
	
	/**
	 * Removes the monitor from the specified attribute.
	 * @param entityType - Entity type to monitor.
	 * @param value - Enumeration value to monitor.
	 * @param listener
	 */
	public void removeEntityTypeMonitor(EntityType entityType, EntityTypeValue value, PropertyChangeListener listener);
	
	/**
	 * Removes the monitor from the specified attribute.
	 * @param attribute - Model Level Attribute to Monitor
	 * @param listener
	 */
	public void removeModelAttributeMonitor(Attribute attribute, PropertyChangeListener listener);
	
	/**
	 * Removes the monitor from the specified attribute.
	 * @param process - Process to monitor.
	 * @param values - Enumeration values to monitor.
	 * @param listener
	 */
	public void removeProcessMonitor(Process process, ProcessValue values, PropertyChangeListener listener);
	
	/**
	 * Removes the monitor from the specified attribute.
	 * @param resource - Resource to monitor.
	 * @param value - Enumeration value to monitor.
	 * @param listener
	 */
	public void removeResourceMonitor(Resource resource, ResourceValue value, PropertyChangeListener listener);
	
	/**
	 * Returns the simulation statistic for the given activity as defined in the 'stat' parameter.
	 * @param activity
	 * @param stat
	 * @param statType
	 * @param replication
	 * @return
	 */
	public double getActivityStatistic(Activity activity, ActivityStat stat, StatisticType statType, int replication);
	
	/**
	 * Returns the simulation statistic for the given activity as defined in the 'stat' parameter associated with the given entityType type for the activity.
	 * @param activity
	 * @param entityType
	 * @param stat
	 * @param statType
	 * @param replication
	 * @return
	 */
	public double getActivityByEntityStatistic(Activity activity, EntityType entityType, ActivityStat stat, StatisticType statType, int replication);
	
	/**
	 * Returns the simulation statistic for the given model level attribute.
	 * @param attribute
	 * @param statType
	 * @param replication
	 * @return
	 */
	public double getAttributeStatistic(Attribute attribute, StatisticType statType, int replication);
	
	/**
	 * Returns the simulation statistic for the given connector as defined in the 'stat' parameter.
	 * @param connector
	 * @param stat
	 * @param statType
	 * @param replication
	 * @return
	 */
	public double getConnectorStatistic(Connector connector, ConnectorStat stat, StatisticType statType, int replication);
	
	/**
	 * Returns the simulation statistic for the given connector as defined in the 'stat' parameter associated with the given entityType type for the connector.
	 * @param connector
	 * @param entityType
	 * @param stat
	 * @param statType
	 * @param replication
	 * @return
	 */
	public double getConnectorByEntityStatistic(Connector connector, EntityType entityType, ConnectorStat stat, StatisticType statType, int replication);
	
	/**
	 * Returns the specified cost type for the resource associated with the given entity type for the defined cost period.
	 * @param period
	 * @param resource
	 * @param entityType
	 * @param type
	 * @param statType
	 * @param replication
	 * @return
	 */
	public double getResourceByEntityCostStatistic(CostPeriod period, Resource resource, EntityType entityType, CostType type, StatisticType statType, int replication);
	
	/**
	 * Returns the specified cost type for the resource associated with the given activity for the defined cost period.
	 * @param period
	 * @param resource
	 * @param activity
	 * @param type
	 * @param statType
	 * @param replication
	 * @return
	 */
	public double getResourceByActivityCostStatistic(CostPeriod period, Resource resource, Activity activity, CostType type, StatisticType statType, int replication);
	
	/**
	 * Returns the specified cost type for the activity associated with the given entity type for the defined cost period.
	 * @param period
	 * @param activity
	 * @param entityType
	 * @param type
	 * @param statType
	 * @param replication
	 * @return
	 */
	public double getActivityByEntityCostStatistic(CostPeriod period, Activity activity, EntityType entityType, CostType type, StatisticType statType, int replication);

	/**
	 * Returns the simulation statistic for the given entity type as defined in the 'stat' parameter.
	 * @param entityType
	 * @param stat
	 * @param statType
	 * @param replication
	 * @return
	 */
	public double getEntityStatistic(EntityType entityType, EntityTypeStat stat, StatisticType statType, int replication);
	
	/**
	 * Returns the simulation statistic for the given resource as defined in the 'stat' parameter.
	 * @param resource
	 * @param stat
	 * @param statType
	 * @param replication
	 * @return
	 */
	public double getResourceStatistic(Resource resource, ResourceStat stat, StatisticType statType, int replication);
	
	/**
	 * Returns the simulation statistic for the given resource as defined in the 'stat' parameter associated with the given activity for the resource.
	 * @param resource
	 * @param activity
	 * @param statType
	 * @param replication
	 * @return
	 */
	public double getResourceByActivityStatistic(Resource resource, Activity activity, StatisticType statType, int replication);

	/**
	 * Returns the total cost type for the entire model.
	 * @param type
	 * @param statType
	 * @param replication
	 * @return
	 */
	public double getTotalCostStatistic(CostType type, StatisticType statType, int replication);
	
	/**
	 * Returns the activity total cost for the specified cost type.
	 * @param activity
	 * @param type
	 * @param statType
	 * @param replication
	 * @return
	 */
	public double getActivityTotalCostStatistic(Activity activity, CostType type, StatisticType statType, int replication);
	
	/**
	 * Returns the entity type total cost for the specified cost type.
	 * @param entityType
	 * @param type
	 * @param statType
	 * @param replication
	 * @return
	 */
	public double getEntityTotalCostStatistic(EntityType entityType, CostType type, StatisticType statType, int replication);
	
	/**
	 * Returns the resource total cost for the specified cost type.
	 * @param resource
	 * @param type
	 * @param statType
	 * @param replication
	 * @return
	 */
	public double getResourceTotalCostStatistic(Resource resource, CostType type, StatisticType statType, int replication);
	
	/**
	 * Creates a CSV Standard Report and saves it to the provided file path.
	 * @param file - File object containing the path to save the CSV report.
	 * @return - Returns true if the report was created successfully.
	 * @throws SIMPROCException - Thrown when encountering file creation issues.
	 */
	public boolean createStandardReport(File file) throws SIMPROCException;
	
	/**
	 * Returns the current replication.
	 * @return - Returns the current replication.
	 */
	public int getCurrentReplication();
	
	/**
	 * Returns the current simulation time.
	 * @param unit - Time unit
	 * @return - Returns the current simulation time in the given time unit.
	 */
	public double getSimulationTime(TimeUnit unit);
	
	/**
	 * Returns the current simulation date and time converted to a calendar object.
	 * @return - Returns the current simulation date and time converted to a calendar object.
	 */
	public Calendar getSimulationCalendar();
	
	/**
	 * Sets the temporary model parameters so that you can update anything needed for a single model run.
	 * @param attribute
	 * @param expression
	 */
	public void setModelParameter(Attribute attribute, String expression);
	
	/**
	 * Resets a single model parameter to the value specified in the model.
	 * @param attribute
	 */
	public void resetModelParameter(Attribute attribute);
	
	/**
	 * Removes all values for temporary model parameters set by <code>setModelParameter</code> and returns all attributes to their values specified in the model.
	 */
	public void resetAllModelParameters();
	
	/**
	 * Adds a listener that will be notified upon any engine error (not just ones set by this listener), passing the error text to the listener.
	 * @param listener
	 */
	public void addErrorListener(PropertyChangeListener listener);
	
	/**
	 * Removes a listener from the system so it no longer receives messages.
	 * @param listener - Listener to be removed.
	 */
	public void removeErrorListener(PropertyChangeListener listener);
	
	/**
	 * Checks if any error listeners are registered with the engine.
	 * @return - True if error listeners are registered, false otherwise.
	 */
	public boolean hasErrorListeners();
	
	/**
	 * Removes all error listeners from the system.
	 */
	public void removeAllErrorListeners();
}
