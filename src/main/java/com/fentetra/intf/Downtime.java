package com.fentetra.intf;

import java.util.List;

/**
 * <p>Represents a Downtime that belongs to a Resource.</p>
 *
 */
public interface Downtime {

    /**
     * <p>Sets the start and end dates and times of the downtime.</p>
     *
     * @param startDay String containing the number of days from the beginning of the run to the first day of downtime.
     * @param startTime String containing the time, in seconds, relative to the start of the day at which the first
     * period of downtime begins.
     * @param endDay String containing the number of days from the beginning of the run to the last day on which
     * downtime can occur.
     * @param endTime String containing the time, in seconds, relative to the first day of downtime at which the first
     * day of downtime ends.
     * @throws IllegalArgumentException if any of the parameters:
     * <ul>
     * <li>{@literal Are} null.</li>
     * <li>{@literal Are} empty.</li>
     * <li>{@literal Are} not positive numbers.</li>
     * </ul>
     * @throws IllegalStateException if the down time start and end dates have already been set.
     */
    void setStartEnd(String startDay, String startTime, String endDay, String endTime);

    /**
     * <p>Returns an unmodifiable list of the DowntimeSchedules associated with this Downtime.</p>
     *
     * @return Unmodifiable list of the DowntimeSchedules associated with this Downtime.
     */
    List<DowntimeSchedule> getDowntimeSchedules();

    /**
     * <p>Returns the DowntimeSchedule with the specified name or null if the DowntimeSchedule does not exist.</p>
     *
     * @param name String containing the name of the DowntimeSchedule.
     * @return DowntimeSchedule with the specified name or null if the DowntimeSchedule does not exist.
     * @throws IllegalArgumentException if name is null or empty.
     */
    DowntimeSchedule getDowntimeSchedule(String name);

    /**
     * <p>Creates a DowntimeSchedule.</p>
     *
     * @param downtimeScheduleName String containing the name of the DowntimeSchedule.
     * @param scheduleType ScheduleType of the DowntimeSchedule.
     * @return DowntimeSchedule with the specified name or null if the DowntimeSchedule does not exist.
     * @throws IllegalArgumentException if:
     * <ul>
     * <li>downtimeScheduleName is null or empty.</li>
     * <li>scheduleType is null.</li>
     * </ul>
     */
    DowntimeSchedule createDowntimeSchedule(String downtimeScheduleName, DowntimeSchedule.ScheduleType scheduleType);

    /**
     * <p>Gets the template type of this downtime.</p>
     *
     * @return DowntimeTemplate type.
     */
    DowntimeTemplate getTemplateType();

    /**
     * <p>Gets the name of the downtime.</p>
     *
     * @return String containing the name of the downtime.
     */
    String getName();

    /**
     * <p>Sets the name of the downtime.</p>
     *
     * @param downtimeName String containing the name of the downtime.
     * @throws IllegalArgumentException if downtimeName is null or empty.
     */
    void setName(String downtimeName);

    /**
     * <p>Type of template used when SIMPROC creates a downtime.</p>
     */
    enum DowntimeTemplate {
        /**
         * Declaration order fixes ordinal() and the order of values(), so inserting a template in
         * the middle shifts every later ordinal. The readable text passed here is separate from
         * the constant name.
         */
        EMPTY("Empty"),
        STANDARD_SHIFT("Standard Shift"),
        NIGHT_SHIFT("Night Shift");

        /**
         * This text differs from name(): STANDARD_SHIFT reads "Standard Shift". valueOf("Standard
         * Shift") throws IllegalArgumentException, so a lookup by display text must compare
         * against getDisplayValue, not call valueOf.
         */
        private final String downtime;

        /**
         * Runs once per constant when the enum is initialised, and the final field cannot be
         * reassigned afterwards.
         */
        DowntimeTemplate(String downtime) {
            this.downtime = downtime;
        }

        /**
         * <p>Gets a readable String for this enum type.</p>
         *
         * @return Human readable String representation of this enum type.
         */
        public String getDisplayValue() {
            // Returns the exact text given at declaration, including the space in "Night Shift".
            return downtime;
        }
    }
}
