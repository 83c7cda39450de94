package com.fentetra.intf;

/**
 * <p>Join represents the Join activity of the SIMPROC Process.</p>
 */
public interface Join extends Activity, Duration, ResourceUsage, LocalAttributeManager {

    /**
     * <p>Sets the Join activity's properties.</p>
     *
     * @param familyName String containing the entity family name that defines the entity family who's members the Join
     * waits for.
     * @param disposeFamilyMembers boolean value indicating whether family members are disposed after the batch is
     * released by the join.
     * @param allFamilyMembersRequired boolean value indicating whether all defined family members that make up the
     * batch are required to be in the Join for it to continue.
     * @throws IllegalArgumentException if invalid inputs are specified: For example:
     * <ul>
     * <li>Any of the parameters {@literal are} null.</li>
     * <li>{@literal Are} empty Strings.</li>
     * </ul>
     */
    void setJoinProperties(final String familyName, final boolean disposeFamilyMembers, final boolean allFamilyMembersRequired);

    /**
     * <p>Gets the name of the entity type family that defines the entity family.</p>
     *
     * @return String containing the name of the entity type family that defines the entity family.
     */
    String getFamilyName();

    /**
     * <p>Sets the name of the entity type family that defines the entity family.</p>
     *
     * @param familyName String containing the name of the entity type family that defines the entity
     * family.
     */
    void setFamilyName(String familyName);

    /**
     * <p>Gets whether family members are disposed after the batch is released by the join.</p>
     *
     * @return boolean value indicating whether family members are disposed after the batch is released by the join.
     */
    boolean isBatchFamilyMembers();

    /**
     * <p>Gets whether all family members that make up the batch are required to be in the Join
     * for it to continue.</p>
     *
     * @return boolean value indicating whether all family members that make up the batch are required to be in the Join
     * for it to continue.
     */
    boolean isAllMembersRequired();

    /**
     * <p>Sets whether family members are disposed after the batch is released by the join.</p>
     *
     * @param disposeFamilyMembers boolean value indicating whether family members are disposed after the batch is released by the join.
     */
    void setBatchFamilyMembers(Boolean disposeFamilyMembers);

    /**
     * <p>Sets whether all family members that make up the batch are required to be in the Join
     * for it to continue.</p>
     *
     * @param allFamilyMembersRequired boolean value indicating whether all family members that make up the batch are
     * required to be in the Join for it to continue.
     */
    void setAllMembersRequired(boolean allFamilyMembersRequired);
}
