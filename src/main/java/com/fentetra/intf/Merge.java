package com.fentetra.intf;

/**
 * <p>Merge represents the Merge activity of the SIMPROC Process.</p>
 */
public interface Merge extends Activity, LocalAttributeManager {
    // intentionally left blank.
}
