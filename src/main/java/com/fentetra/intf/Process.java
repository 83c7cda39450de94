package com.fentetra.intf;

import java.util.List;

/**
 * <p>Represents a model's top-level SIMPROC Process element and any Process's that are subcomponents of that model.</p>
 */
public interface Process extends SIMPROCComponent, ProcessCommon, LocalAttributeManager, ProcessExpression {

    /**
     * <p>Gets the name of the Process' active alternative.</p>
     *
     * @return String containing the name of the Process' active alternative.
     */
    String getActiveAlternative();

    /**
     * <p>Sets the Process' active alternative.</p>
     *
     * @param alternativeName String containing the name of the alternative to which the active alternative is to be
     * set.
     * @return boolean indication of whether alternative is valid and, as a result, the alternative is set.
     * @throws IllegalArgumentException if alternativeName is null or empty.
     * @throws IllegalStateException if an activity is currently using the alternative.
     */
    boolean setActiveAlternative(String alternativeName);

    /**
     * <p>Gets the names of all of the Process' alternatives as a String array.</p>
     *
     * @return an array of the Process's alternative names as String array.
     */
    String[] getAlternativeArray();

    /**
     * <p>Gets the names of all of the Process' alternatives as a String List.</p>
     *
     * @return an unmodifiable list of the Process's alternative names.
     */
    List<String> getAlternativeList();

    /**
     * <p>Creates a Pad with the name and type specified.</p>
     *
     * @param padName String containing the name of the Pad being created.
     * @param padType PadType of the Pad being created.
     * @param arrayType String containing the name of an existing array to which the new Pad belongs. If this is a new array, this parameter should be null.
     * @return Pad created.
     * @throws IllegalArgumentException if:
     * <ul>
     * <li>Either padName or padType are null or empty.</li>
     * <li>arrayName refers to an existing array, but an existing array name is specified.</li>
     * </ul>
     * @throws IllegalStateException if a Pad of the same name and type already exists.
     */
    Pad createPad(String padName, Pad.PadType padType, String arrayType);

    /**
     * <p>Gets the top-level or embedded Activity with the name and type specified.</p>
     *
     * @param activityName String containing the name of the Activity to be returned.
     * @param activityType String containing the type of the Activity.
     * @return Activity with the name and type specified.
     * @throws IllegalArgumentException if activityName or activityType are invalid.
     * @throws IllegalStateException if the Activity does not exist.
     */
    Activity getActivity(String activityName, String activityType);

    /**
     * <p>Gets the top-level or embedded Process with the name and type specified.</p>
     *
     * @param processName String containing the name of the Process to be returned.
     * @param processType String containing the type of the Process.
     * @return Process with the name and type specified.
     * @throws IllegalArgumentException if processName or processType are invalid.
     * @throws IllegalStateException if the Process does not exist.
     */
    Process getProcess(String processName, String processType);

    /**
     * <p>Adds an alternative to the Process.</p>
     *
     * @param alternativeName String containing the name of the alternative to add.
     * @return boolean indication of whether the alternative was added.
     * @throws IllegalArgumentException if alternativeName is null or empty.
     * @throws IllegalStateException if an alternative with the specified name already exists.
     */
    boolean addAlternative(String alternativeName);

    /**
     * <p>Renames the Process' active alternative.</p>
     *
     * @param alternativeName String containing the new name of the alternative.
     * @throws IllegalArgumentException if alternativeName is null or empty.
     * @throws IllegalStateException if an activity is currently using the alternative.
     */
    void renameActiveAlternative(String alternativeName);
}
