package com.fentetra.intf;

/**
 * <p>Represents the Gate activity of the Process.</p>
 */
public interface Gate extends Activity, Duration, ConditionalHold, ResourceUsage, LocalAttributeManager {

    /**
     * <p>Sets the Gate activity's properties.</p>
     *
     * @param openUntilCondition set to true to open the gate on arrival of an entity
     * and allow the entity to pass when the gate is satisfied; set to false to hold
     * the entity and open the gate when the gate is satisfied.
     * @param entityType EntityType of the token the gate releases.
     * @param productionLot set to true to unpack the released entity, if a batch, into
     * entities, and release the entities as separate records.
     * @param repetition String containing an expression that evaluates to repetition value.
     * @param trigger set to true to release entities when the gate is opened by the firing of a
     * trigger pad.
     * @param restoreOriginal String indicating whether to restore the entity to its original state when
     *        releasing an entity that had been changed.
     * @throws IllegalArgumentException if any of the parameters:
     * <ul>
     * <li>{@literal Are} null.</li>
     * <li>{@literal Are} empty.</li>
     * <li>Represent a value outside of the allowed domain.</li>
     * </ul>
     */
    void setGateProperties(
            boolean openUntilCondition,
            EntityType entityType,
            boolean productionLot,
            String repetition,
            boolean trigger,
            String restoreOriginal);

}
