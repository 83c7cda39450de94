package com.fentetra.intf;

/**
 * <p>FreeResource represents the FreeResource activity of the SIMPROC Process.</p>
 */
public interface FreeResource extends Activity, LocalAttributeManager {

    /**
     * <p>Sets the FreeResource activity's properties.</p>
     *
     * @param releaseAllResources boolean value indicating whether all Resources reserved by the Process should be
     * released.
     */
    void setFreeResourceProperties(boolean releaseAllResources);

    /**
     * <p>Adds a release action with the given parameters to the FreeResource.</p>
     *
     * @param resourcePolicy String containing the policy in the release action to release the Resource.
     * @param resource Resource to release.
     * @param quantity String containing the quantity of units of the Resource to release.
     * @param setQuantityEquals boolean that indicates whether the quantities currently used and reserved are set equal
     * to the specified quantity.
     * @throws IllegalArgumentException if any of the parameters:
     * <ul>
     * <li>{@literal Are} null.</li>
     * <li>{@literal Are} empty.</li>
     * <li>The parameters violate any constraints, such as:  Are not idle, units reserved is less than quantity.</li>
     * </ul>
     */
    void addReleaseAction(String resourcePolicy, Resource resource, String quantity, boolean setQuantityEquals);

    /**
     * <p>Removes the release action defined by the given parameters.</p>
     *
     * @param tagName String containing the tag (alias) of the Resource to remove.
     * @throws IllegalArgumentException if tagName is null or empty.
     * @throws IllegalStateException if tagName refers to a Resource in a ResourceMemberRequest, or the tag does not
     * exist.
     */
    void removeReleaseAction(String tagName);

    /**
     * <p>Determines whether all Resources reserved by the Process should be released.</p>
     *
     * @return boolean value indicating whether all Resources reserved by the Process should be released.
     */
    boolean isReleaseAll();
}
