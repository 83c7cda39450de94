package com.fentetra.intf;

/**
 * <p>Represents the ReplenishResource activity of the SIMPROC process.</p>
 */
public interface ReplenishResource extends Activity, LocalAttributeManager {

    /**
     * <p>Adds a replenish action defined by the given parameters to the ReplenishResource activity.</p>
     *
     * @param resource Resource to replenish.
     * @param quantity String containing the quantity of units of the Resource to replenish.
     * @param setQuantityEquals boolean that indicates whether the quantities currently used and reserved are set equal
     * to the specified quantity.
     * @throws IllegalArgumentException if any of the parameters:
     * <ul>
     * <li>{@literal Are} null.</li>
     * <li>{@literal Are} empty.</li>
     * <li>The parameters violate any constraints, such as:  Are not idle, units reserved is less than quantity.</li>
     * </ul>
     */
    void addReplenishAction(Resource resource, String quantity, boolean setQuantityEquals);
}
