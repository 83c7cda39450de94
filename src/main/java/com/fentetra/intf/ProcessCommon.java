package com.fentetra.intf;

import java.util.List;

/**
 * <p>Defines Process methods common to the top-level Process and any subcomponents of the model.</p>
 */
public interface ProcessCommon {

    /**
     * <p>Gets the number of input Pads of the Process.</p>
     *
     * @return int representing the number of input Pads of the Process.
     */
    int getNumInputPads();

    /**
     * <p>Gets the number of output Pads of the Process.</p>
     *
     * @return int representing the number of output Pads of the Process.
     */
    int getNumOutputPads();

    /**
     * <p>Gets the Pad of the type padType if it exists within the Process.</p>
     *
     * @param padType PadType of the Pad to be returned.
     * @return Pad of the type padType if it exists within the Process.
     */
    Pad getPad(Pad.PadType padType);

    /**
     * <p>Gets the Pad with the name padName if it exists within the Process.</p>
     *
     * @param padName Name of the Pad to be returned.
     * @return Pad with the name padName if it exists within the Process.
     */
    Pad getPad(String padName);

    /**
     * <p>Gets an unmodifiable list of the Process' input Pads.</p>
     *
     * @return an unmodifiable list of the Process' input Pads.
     */
    List<Pad> getInputPads();

    /**
     * <p>Gets an unmodifiable list of the Process' output Pads.</p>
     *
     * @return an unmodifiable list of the Process' output Pads.
     */
    List<Pad> getOutputPads();

    /**
     * <p>Gets the Process's parent Process, or null if the the Process has no parent.</p>
     *
     * @return Process' parent Process, or null if the the Process has no parent.
     */
    Process getParentProcess();
}
