package com.fentetra.intf;

/**
 * <p>Represents an activity that has a duration.</p>
 */
public interface Duration {

    /**
     * Sets the duration of the activity.
     *
     * @param duration the duration of the activity. Must be non-null non-empty positive
     * number.
     * @param timeUnit the TimeUnit in which the duration is expressed.
     * @throws IllegalArgumentException if <i>duration</i> is null or empty,
     *                                  is not a positive number, or <i>timeUnit</i> is null.
     */
    void setDuration(String duration, TimeUnit timeUnit);
}
