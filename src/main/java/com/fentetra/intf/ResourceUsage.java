package com.fentetra.intf;

/**
 * <p>Represents an activity that uses resources and defines a maximum wait time if the activity has to wait for the
 * resource.</p>
 */
public interface ResourceUsage {

    /**
     * <p>Sets the resource request properties for the activity.</p>
     *
     * @param resourcePolicy ResourcePolicy of the resource request.
     * @param quantity Quantity of the resource requested.
     * @throws IllegalArgumentException if:
     * <ul>
     * <li>resourcePolicy is null.</li>
     * <li>quantity is null, empty, not a positive number, or not equal to one if resourcePolicy is ResourcePolicy.ANY_MEMBER.</li>
     * </ul>
     */
    void setResourcePolicy(ResourcePolicy resourcePolicy, String quantity);

    /**
     * <p>Adds a non-member resource request to the list of resourceRequests associated with the activity.</p>
     *
     * @param resource Resource of the request.
     * @param quantity String containing the quantity of the request as an expression.
     * @throws IllegalArgumentException if
     * <ul>
     * <li>resource is null.</li>
     * <li>quantity is null, empty, not a positive number,  or is not equal to one if the resourcePolicy is ResourcePolicy.ANY_MEMBER.</li>
     * <li>resource already exists in the collection.</li>
     * </ul>
     * @throws IllegalStateException if the Resource is a member resource, or the active submodel has no Resource.
     */
    void addResourceRequest(Resource resource, String quantity);

    /**
     * <p>Sets the maximum time to wait for the resource policy.</p>
     *
     * @param time String containing the maximum wait time.
     * @param timeUnit The TimeUnit of maximum wait time.
     * @throws IllegalArgumentException if time:
     * <ul>
     * <li>Is null.</li>
     * <li>Is empty.</li>
     * <li>Is not a non-negative number.</li>
     * </ul>
     */
    void setMaxWait(String time, TimeUnit timeUnit);

    /**
     * <p>Sets whether Resources are to be released in the activity when a PriorityDown Resource preempts.</p>
     *
     * @param releaseResources boolean value indicating whether Resources are to be released in the activity when a PriorityDown Resource preempts.
     */
    void setReleaseAtStartOfDowntime(boolean releaseResources);

    /**
     * <p>Gets whether Resources are to be released in the activity when a PriorityDown Resource preempts.</p>
     *
     * @return boolean value indicating whether Resources are to be released in the activity when a PriorityDown Resource preempts.
     */
    boolean getReleaseAtStartOfDowntime();

    /**
     * <p>Resource request policies.</p>
     */
    enum ResourcePolicy {
        /**
         * getPolicy returns a short key, not the constant name: ANY_MEMBER maps to "one". This
         * matches the rule that a request under ANY_MEMBER must have a quantity of one.
         */
        ANY_MEMBER("one"),
        ALL_MEMBERS("all"),
        RESERVE_AS_AVAILABLE("reserve"),
        /**
         * The key for NUMBER_OF is camel case, "numberOf", unlike the single lower-case words of
         * the other constants. Keys must be compared case-sensitively, so "numberof" does not
         * match it.
         */
        NUMBER_OF("numberOf");

        /**
         * Final and set once per constant. This enum exposes its string through getPolicy, not
         * getDisplayValue, so code that reads getDisplayValue from the other enums cannot treat
         * this one the same way.
         */
        private final String policy;

        ResourcePolicy(String policy) {
            this.policy = policy;
        }

        /**
         * <p>Gets a readable String for the ResourcePolicy.</p>
         *
         * @return Human readable String representation of this enum type.
         */
        public String getPolicy() {
            return policy;
        }
    }
}
