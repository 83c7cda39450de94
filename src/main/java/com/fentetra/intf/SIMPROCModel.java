package com.fentetra.intf;

import com.fentetra.intf.opt.SIMPROCOptSettings;

import java.util.List;

public interface SIMPROCModel extends ModelExpression {
	
	/**
	 * SIMPROCFactory.newModel refuses a null name, so a model made through it starts with a
	 * non-null name.
	 */
	public String getModelName();
	
	public void setModelName(String model_name); 
	
	/**
	 * Sets the start and end dates/times.
	 * @param startDate
	 * @param startTime
	 * @param endDate
	 * @param endTime
	 */
	public void setRunDatesAndTimes(String startDate, String startTime, String endDate, String endTime);
	
	/**
	 * Sets the simulation run length.
	 * @param length - Run length.
	 * @param unit - TimeUnit of the run length.
	 */
	public void setRunLength(double length, TimeUnit unit);
	
	/**
	 * Sets all settings for the simulation run.
	 * @param baseRunLengthUnit
	 * @param replications
	 * @param warmupLength
	 * @param warmupUnit
	 * @param warmupEveryRep
	 * @param resetSystem
	 */
	public void setRunSettings(TimeUnit baseRunLengthUnit,  int replications, 
			double warmupLength, TimeUnit warmupUnit, boolean warmupEveryRep, boolean resetSystem);

	/**
	 * Returns the model start date.
	 * @return - Returns the model start date.
	 */
	public String getModelStartDate();

	/**
	 * Returns the model start time.
	 * @return - Returns the model start time.
	 */
	public String getModelStartTime();

	/**
	 * Returns the model end date.
	 * @return - Returns the model end date.
	 */
	public String getModelEndDate();

	/**
	 * Returns the model end time.
	 * @return - Returns the model end time.
	 */
	public String getModelEndTime();

	/**
	 * Every model has exactly one Top-Level Process (the process that is in the 'model map') and this method returns that
	 * Top-Level Process to the user.
	 * @return - Returns the Top-Level Process (the process that is in the 'model map').
	 */
	public Process getTopProcess();
	
	/**
	 * Creates a new process in the model.
	 * @param name - Name of the process.
	 * @param description - Description of the process.
	 * @param parent 
	 * @param modelX
	 * @param modelY
	 * @param visible
	 * @param enabled 
	 * @return - Returns process reference.
	 */
	public Process createProcess(String name, String description, Process parent, int modelX, int modelY, boolean visible, boolean enabled);
	
	/**
	 * Creates a new activity inside the specified process in the model map.
	 * @param activity_name - Name of the activity.
	 * @param desc - Description of the activity.
	 * @param activityType - Type of activity (Hold, Process, etc.).
	 * @param parent - Process the activity is contained within.
	 * @param visible
	 * @param enabled 
	 * @return Returns a new activity of the specified type as added to the specified process.
	 */
	public Activity createActivity(String activity_name, String desc, Activity.ActivityType activityType,
			Process parent, boolean visible, boolean enabled);
	
	/**
	 * Creates a connector that makes the specified activities available to each other.
	 * @param fromActivity - Activity the connector comes from.
	 * @param toActivity - Activity the connector goes to.
	 * @param name - Name of the connector.
	 * @return Returns a reference to the new connector.
	 */
	public Connector connectActivities(Pad fromActivity, Pad toActivity, String name);
	
	/**
	 * Creates a new entity type in the model.
	 * @param name - Name of the entity type.
	 * @param desc - Description of the entity type.
	 * @param priority - Priority of the entity type.
	 * @param preemptLowerPriority - Flag measuring whether or not the entity type preempts lower priorities.
	 * @param collectEntityStatistics - Flag measuring whether or not the model collects statistics of the entity type. 
	 * @return Returns an entity type of the specified type.
	 */
	public EntityType createEntityType(String name, String desc, int priority, boolean preemptLowerPriority,
			boolean collectEntityStatistics);

	/**
	 * Creates a new resource in the model.
	 * @param resourceName - Name of the new resource.
	 * @param desc - Description of this resource.
	 * @param units - Units associated with this resource.
	 * @param fractionalUnits - Flag measuring whether or not units of the resource can be busy for a fraction of a time unit.
	 * @param consumable - Flag measuring whether or not the resource is consumed by activities.
	 * @param collectResStats - Flag measuring whether or not the resource collects general resource statistics.
	 * @param collectResByActStats - Flag measuring whether or not the resource collects statistics by activity.
	 * @return - Returns a newly constructed physical resource.
	 */
	public Resource createResource(String resourceName, String desc, String units, boolean fractionalUnits, boolean consumable,
			boolean collectResStats, boolean collectResByActStats);
	
	/**
	 * Checks if the system attribute or parameter exists and, if so, returns the reference.
	 * @param attrName - Attribute or parameter name.
	 * @param attrType
	 * @return - Returns the parameter reference if the system parameter exists, otherwise null. Null is also returned if the system
	 * 			 parameter is of a different attrType than the specified attrType.
	 */
	public Attribute getSystemAttribute(String attrName, Attribute.AttributeType attrType );
	
	/**
	 * Creates an Attribute or Parameter object in the model.
	 * @param attrName - Name of the object.
	 * @param attrDesc - Description of the object.
	 * @param attrType - Type of the object.
	 * @param theMode - Mode of the object.
	 * @param defaultVal - Default string representation of the attribute. 
	 * @return Returns the Parameter or Attribute reference with the specified characteristics.
	 */
	public Attribute createAttribute(String attrName, String attrDesc, Attribute.AttributeType attrType,
			Attribute.AttributeMode theMode, String defaultVal);
	
	/**
	 * Performs a case-sensitive search for an Attribute or Parameter with the specified name and type. If the Parameter or Attribute is found,
	 * the reference is returned. If no Attribute or Parameter is found with the specified details, the return value is null.
	 * @param name
	 * @param attributeType
	 * @return Returns the Parameter or Attribute reference.
	 */
	public Attribute getAttribute(String name, Attribute.AttributeType attributeType);
	
	/**
	 * Connects the two transfer activities specified by the method. This method checks that the transfers are valid.
	 * @param sendTransfer
	 * @param receiveTransfer
	 */
	public void connectTransferActivities(Transfer sendTransfer, Transfer receiveTransfer);
	
	/**
	 * Checks whether or not the specified expression is valid according to SIMPROC's conventions AND returns a result
	 * instead of throwing an error. Note that this method does not validate the expression syntax as does the similar
	 * method <code>isExpressionValid</code>. 
	 * @param expression
	 * @return - Returns true if the expression is potentially valid, false otherwise.
	 */
	public boolean isFunctionValid(String expression);
	
	/**
	 * Returns the current error text associated with the last function validation attempt.
	 * @return Returns the current error text associated with the last function validation
	 */
	public String getFunctionError();
	
	/**
	 * Defines a user function in the model. Any new expression strings in the expression are automatically
	 * created as the appropriate objects or references (attribute, parameter, user function, etc...).
	 * Validation checks are *NOT* performed as part of defining the user function, so care should be
	 * taken to ensure the expression is valid. The next run of the model will expose any expression
	 * errors.
	 * @param name
	 * @param expression
	 */
	public void defineFunction(String name, String expression);

	/**
	 * Defines a standard statistical distribution in the model. Once the distribution is defined,
	 * it can be fit.
	 * @param name
	 * @param expression
	 */
	public void defineStandardDistribution(String name, String expression);
	
	/**
	 * Defines a tabular distribution in the model. Once the distribution is defined,
	 * it can be fit.
	 * @param theDistName - Name of the new distribution.
	 * @param theMode - Mode of the new distribution.
	 * @param theData - Data table defining the distribution.
	 * @param dataColumns - Number of columns in the data array.
	 */
	public void defineTabularDistribution(String theDistName, char theMode, int dataColumns, double[][] theData);
	
	/**
	 * Sets the model cost period type.
	 * @param periodType - The new cost period type.
	 */
	public void setCostPeriodType(CostPeriodType periodType);

	/**
	 * Retrieves an entity type when provided an entity type name.
	 * @param eTypeName - Name of the Entity Type, case-sensitive.
	 * @return - The Entity Type reference or null if no EntityType exists with the provided name.
	 */
	public EntityType getEntityType(String eTypeName);
	
	/**
	 * Retrieves a resource when provided a resource name.
	 * @param resourceName - Name of the Resource, case-sensitive.
	 * @return - The Resource reference or null if no Resource exists with the provided name.
	 */
	public Resource getResource(String resourceName);
	
	/**
	 * Returns the current simulation engine for the specified model.
	 * @return - The SIMPROCEngine associated with the provided model.
	 */
	public SIMPROCEngine getEngine();
	
	/**
	 * Sets the global statistics collection parameters for the model.
	 * @param collectActivityStats 	- Collect Activity-Related Simulation Statistics
	 * @param collectConnectorStats - Collect Connector-Related Simulation Statistics
	 * @param collectEntityTypeStats - Collect Entity Type-Related Simulation Statistics
	 * @param collectResourceStats - Collect Resource-Related Simulation Statistics
	 * @param collectAttributeStats - Collect Attribute Simulation Statistics
	 * @param collectCostStats - Collect Cost-Related Simulation Statistics
	 * @param collectProcessStats - Collect Process-Related Simulation Statistics
	 */
	public void setGlobalStatisticsCollection(boolean collectActivityStats, boolean collectConnectorStats, boolean collectEntityTypeStats,
			boolean collectResourceStats, boolean collectAttributeStats, boolean collectCostStats, boolean collectProcessStats);
	
	/**
	 * Updates the TimeUnit that should be displayed in the output for all dates and times displayed in the output reports.
	 * @param outputTimeUnit
	 */
	public void setOutputTimeUnit(TimeUnit outputTimeUnit);
	
	/**
	 * Retrieves the costing periods associated with the model.
	 * @return Returns a list of references to the model costing periods.
	 */
	public List<CostPeriod> getCostPeriods();
	
	/**
	 * If a simulation has executed successfully, this method returns statistics from simulation
	 * for the specified data list. If the distribution type is "Continuous" then
	 * output comes from the Kolmogorov-Smirnov (K-S) distance and Anderson-Darlin (A-D)
	 * test. If the distribution type is "Discrete" then output comes from the chi-
	 * square test.
	 * @param data - Data values to be fit to a distribution.
	 * @param type - D for Discrete / C for Continuous. If the distribution is discrete the
	 * data list represents the count for each index value. For example, is a
	 * given distribution has values 0, 1, 2 and 3 there should be 4 data points
	 * with his count of values 0, 1, 2 and three in the list.
	 * @param resolution - If a "Continuous" evaluation is run, the resolution determines the 
	 * number of buckets that are used to compare the data to distributions. If a "Discrete"
	 * evaluation is run, the resolution is ignored and the full number of discrete values is
	 * used.
	 * @param minSupportRating - Percentage rating of the strength of the support bucketing
	 * mechanism used to reduce buckets with little or no data. For example, a supportBuckets value
	 * of 90 tries to merge buckets down to where the average bucket has 90 or more values. If
	 * less than 100% no bucketing is performed. Best results when this value is exactly 100, as lower
	 * values tend to end up with 1 bucket and a message that there is less than 90% of the data in
	 * the chosen bucket. Note the 90% is the number of buckets, not number of values. For example, if
	 * there are 2000 values and the chosen support value is 90% then the average bucket size would be
	 * 200. Unfortunately, this number is the total minus the average, but some buckets exceed the 
	 * minimum, so even if there's only one bucket it might actually have 2000 values.
	 * @param maxBuckets - Maximum number of buckets to allow. If 0 is entered, no limit is set.
	 * @return Returns a list of all distribution fit statistics.
	 * @throws SIMPROCException 
	 */
	public List<String> fitDistribution(List<Double> data, char type, double resolution, double minSupportRating, int maxBuckets) throws SIMPROCException;
	
	/**
	 * Returns the number of replications for the current model.
	 * @return - Returns the number of replications.
	 */
	public int getReplications();

	/**
	 * Returns true if the warmup is applied to every replication. Otherwise, returns false.
	 * @return - Returns true if the warmup is applied to every replication. Otherwise, returns false.
	 */
	public boolean isWarmupEveryRep();

	/**
	 * Returns true if the workbook is reset prior to every replication. Otherwise, returns false.
	 * @return - Returns true if the workbook is reset prior to every replication. Otherwise, returns false.
	 */
	public boolean isResetSystem();
	
	/**
	 * Returns a String representation of the SIMPROC Model, where the String contains the extended
	 * expression for the Model.
	 * @return - String containing extended expression for this Model.
	 */
	public String serialize();
	
	/**
	 * Returns a list of all SIMPROCOptimization names associated with this model.
	 * @return - A List<String> object containing all SIMPROCOptimization names.
	 */
	public List<String> getOptSettingsNames();
	
	/**
	 * Returns the SIMPROCOptimization object associated with the provided name, or null if no name exists.
	 * @param name - SIMPROCOptimization name being searched for.
	 * @return - The SIMPROCOptimization object with the provided name.
	 */
	public SIMPROCOptSettings getOptSettings(String name);
}
