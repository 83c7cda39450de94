package com.fentetra.intf;

/**
 *
 * <p>Delay represents the Delay activity of the SIMPROC Process.</p>
 */
public interface Delay extends Activity, Duration, ResourceUsage, LocalAttributeManager {
    // Intentionally left blank.
}
