package com.fentetra.intf;

/**
 * <p>Represents a SIMPROC Resource.</p>
 */
public interface Resource extends SIMPROCComponent, LocalAttributeManager, ResourceExpression {

    /**
     * <p>Gets the resource's units.</p>
     *
     * @return String containing the units of the resource.
     */
    String getUnits();

    /**
     * <p>Sets the resource's units.</p>
     *
     * @param units String containing units of the resource: Non-negative.
     * @throws IllegalArgumentException if units is null, empty, or is not a non-negative number.
     */
    void setUnits(String units);

    /**
     * <p>Gets whether units of resources can be busy for a fraction of a time unit.</p>
     *
     * @return boolean value indicating whether units of resources can be busy for a fraction of a time unit.
     */
    boolean isFractional();

    /**
     * <p>Sets whether units of resources can be busy for a fraction of a time unit.</p>
     *
     * @param fractionalUnits boolean value indicating whether units of resources can be busy for a fraction of a time unit.
     * @throws IllegalStateException if the resource is consumable.
     */
    void setFractional(boolean fractionalUnits);

    /**
     * <p>Gets whether the resource is consumed by activities.</p>
     *
     * @return boolean value indicating whether the resource is consumed by activities.
     */
    boolean isConsumable();

    /**
     * <p>Sets whether the resource is consumed by activities.</p>
     *
     * @param consumable boolean value indicating whether the resource is consumed by activities.
     * @throws IllegalStateException if fractional resources are allowed.
     */
    void setConsumable(boolean consumable);

    /**
     * <p>Gets whether the resource collects general resource statistics.</p>
     *
     * @return boolean value indicating whether the resource collects resource statistics.
     */
    boolean isCollectResStats();

    /**
     * <p>Sets whether the resource collects general resource statistics.</p>
     *
     * @param collectResStats boolean value indicating whether the resource collects general resource statistics.
     */
    void setCollectResStats(boolean collectResStats);

    /**
     * <p>Gets whether the resource collects statistics by activity.</p>
     *
     * @return boolean value indicating whether the resource collects statistics by activity.
     */
    boolean isCollectResByActStats();

    /**
     * <p>Sets whether the resource collects statistics by activity.</p>
     *
     * @param collectResByActStats boolean value indicating whether the resource collects statistics by activity.
     */
    void setCollectResByActStats(boolean collectResByActStats);

    /**
     * <p>Sets the Entity cost specified by the expression cost.</p>
     *
     * @param cost String containing expression for the cost of an Entity using the resource to be
     * set as a property.
     * @throws IllegalArgumentException if cost is null or empty.
     */
    void setPerEntityCost(String cost);

    /**
     * <p>Sets the per-unit cost specified by the expression cost.</p>
     *
     * @param cost String containing expression for the cost of activities consuming the resource
     * per unit.
     * @throws IllegalArgumentException if cost is null or empty.
     */
    void setPerUnitCost(String cost);

    /**
     * <p>Sets the Entity cost specified by the expression cost, in terms of time unit units.</p>
     *
     * <p>The unit cost assigned via this property is pro-rated based on the amount of the resource consumed or freed
     * by the activity. This property eliminates the need for an expression that calculates the cost at a specific
     * time, such as Time*Units*UnitCost.</p>
     *
     * @param cost String containing the per-time-unit cost.
     * @param timeUnit The TimeUnit of unit cost.
     * @throws IllegalArgumentException if the cost is null or empty.
     */
    void setPerTimeUnitCost(String cost, TimeUnit timeUnit);

    /**
     * <p>Sets the per-Period cost specified by the cost expression.</p>
     *
     * @param cost String containing the per CostPeriodType cost.
     * @param costPeriod CostPeriodType of fixed cost.
     * @throws IllegalArgumentException if cost is null or empty.
     */
    void setFixedCost(String cost, CostPeriodType costPeriod);

    /**
     * <p>Gets whether the model collects statistics related to resource costs.</p>
     *
     * @return boolean value indicating whether the model collects statistics related to resource
     * costs.
     */
    boolean isCollectCostStatistics();

    /**
     * <p>Sets whether the model collects statistics related to resource costs.</p>
     *
     * @param collectCostStatistics boolean value indicating whether the model collects statistics related to resource
     * costs.
     */
    void setCollectCostStatistics(boolean collectCostStatistics);

    /**
     * <p>Sets the currency used for monetary cost expressions.</p>
     *
     * @param currency String containing the currency used for monetary cost expressions.
     * @throws IllegalArgumentException if currency is null or empty.
     */
    void setCostCurrency(String currency);

    /**
     * <p>Creates a scheduled downtime for this Resource with the downtime template type specified.</p>
     *
     * @param downtimeName String containing the name of the scheduled downtime.
     * @param downtimeTemplate DowntimeTemplate type.
     * @return the created Downtime.
     * @throws IllegalArgumentException if downtimeTemplate is null.
     * @throws IllegalStateException if an downtime of the same name existed within this Resource.
     */
    Downtime createDowntime(String downtimeName, Downtime.DowntimeTemplate downtimeTemplate);
}
