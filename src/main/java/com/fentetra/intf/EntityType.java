package com.fentetra.intf;

/**
 * <p>Represents a SIMPROC entity type.</p>
 */
public interface EntityType extends SIMPROCComponent, LocalAttributeManager, EntityExpression, EntityTypeExpression {

    /**
     * <p>Gets the entity priority.</p>
     *
     * @return Integer containing the entity priority.
     */
    int getPriority();

    /**
     * <p>Sets the entity priority.</p>
     *
     * @param priority Integer containing the entity priority.  Higher numbers indicate higher priority.
     * @throws IllegalArgumentException if priority is not a valid priority.
     */
    void setPriority(int priority);

    /**
     * <p> Gets whether the entity preempts lower priorities.</p>
     *
     * @return boolean value indicating whether the entity preempts lower priorities.
     */
    boolean isPreemptLowerPriority();

    /**
     * <p>Sets whether the entity preempts lower priorities.</p>
     *
     * @param preemptLowerPriority boolean value indicating whether the entity preempts lower priorities.
     */
    void setPreemptLowerPriority(boolean preemptLowerPriority);

    /**
     * <p>Gets whether the model collects entity statistics.</p>
     *
     * @return boolean value indicating whether the model collects entity statistics.
     */
    boolean isCollectEntityStatistics();

    /**
     * <p>Sets whether the model collects entity statistics.</p>
     *
     * @param collectEntityStatistics boolean value indicating whether the model collects entity statistics.
     */
    void setCollectEntityStatistics(boolean collectEntityStatistics);
}
