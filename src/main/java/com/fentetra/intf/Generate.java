package com.fentetra.intf;

/**
 * <p>Generate represents the Generate activity of the SIMPROC Process.</p>
 */
public interface Generate extends Activity, LocalAttributeManager {

    /**
     * Creates a GenerateSchedule with the parameters specified.
     *
     * @param generateScheduleName String containing the name of the new GenerateSchedule.
     * @param scheduleType ScheduleType of the GenerateSchedule.
     * @param parentSchedule Parent schedule for this schedule, or null if this is a top-level schedule.
     * @return GenerateSchedule created.
     * @throws IllegalStateException if:
     * <ul>
     * <li>No ModelObject currently exists.</li>
     * <li>Specified attribute does not exist.</li>
     * <li>Specified SIMPROCFile does not exist.</li>
     * <li>Specified DataBlock exists.</li>
     * </ul>
     */
    GenerateSchedule createGenerateSchedule(String generateScheduleName, GenerateSchedule.ScheduleType scheduleType, GenerateSchedule parentSchedule);

    /**
     * <p>Specifies the start and end times of the generation schedules as the number of days to the start and end dates
     * and times from the beginning the run. If the group of generation schedules does not use that start and end
     * times, then setting the properties causes the schedules to use them.</p>
     *
     * @param startDay String containing the number of days from the beginning of the run to the start day for generation.
     * @param startTime String containing the time in seconds relative to the start of the day at which generation begins.
     * @param endDay String containing the number of days from the beginning of the run until generation ends.
     * @param endTime String containing the time in seconds relative to the start of the day at which generation ends.
     * @throws IllegalArgumentException if any of the parameters:
     * <ul>
     * <li>{@literal Are} null.</li>
     * <li>{@literal Are} empty.</li>
     * <li>Are invalid.</li>
     * </ul>
     */
    void setStartEnd(String startDay, String startTime, String endDay, String endTime);

    /**
     * <p>Gets the generation schedule with the specified name, or null if the schedule does not exist.</p>
     *
     * @param generateScheduleName String containing the name of the generation schedule to retrieve.
     * @return GenerateSchedule of the specified name, or null if the schedule does not exist.
     * @throws IllegalArgumentException if generateScheduleName is null or empty.
     */
    GenerateSchedule getGenerateSchedule(String generateScheduleName);

    /**
     * <p>Sets the Generate activity's default EntityType and quantity.</p>
     *
     * @param entityType Default entity type to be generated when the Generate activity generates entities.
     * @param quantity String containing the quantity of tokens as an expression.
     * @throws IllegalArgumentException if any of the parameters:
     * <ul>
     * <li>{@literal Are} null.</li>
     * <li>{@literal Are} empty.</li>
     * <li>Represent values outside of the valid domain for each parameter.</li>
     * </ul>
     */
    void setEntityAndQuantity(EntityType entityType, String quantity);
}
