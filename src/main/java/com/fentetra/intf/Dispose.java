package com.fentetra.intf;

/**
 * <p>Dispose represents the Dispose activity of the SIMPROC Process.</p>
 */
public interface Dispose extends Activity, LocalAttributeManager {

    /**
     * <p>Sets the dispose properties of the Dispose activity.</p>
     *
     * @param disposeProperties String containing the dispose properties.
     * @throws IllegalArgumentException if disposeProperties:
     * <ul>
     * <li>{@literal Is} null.</li>
     * <li>{@literal Is} empty.</li>
     * </ul>
     */
    void setDisposeProperties(String disposeProperties);
}
