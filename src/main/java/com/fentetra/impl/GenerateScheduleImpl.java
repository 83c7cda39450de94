package com.fentetra.impl;

import com.fentetra.intf.CalendarType;
import com.fentetra.intf.DayOfWeek;
import com.fentetra.intf.EntityType;
import com.fentetra.intf.GenerateSchedule;
import com.fentetra.intf.TimeUnit;
import com.fentetra.sp.SPTemplateManager;
import com.fentetra.sp.SPUtilities;
import com.fentetra.sp.dom.SPDOM;
import com.fentetra.sp.model.SPModel;
import com.fentetra.sp.util.EventFileReader;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Provides API access to a <code>schedule</code> or
 * <code>event</code> node that indicates when entities are
 * generated within the model.
 * 
 */
final class GenerateScheduleImpl implements GenerateSchedule
{
  /**
   * Either a top level schedule element under a process or an event element in a cyclical
   * schedule's sequence.
   */
  private Element element;
  /**
   * Cached on first use. It stays null for wrappers built from an existing element until
   * getScheduleType reads the type attribute.
   */
  private ScheduleType scheduleType;
  private CalendarType calendarType;

  /**
   * Wraps an existing node without validation. Both types are resolved lazily from the XML.
   */
  GenerateScheduleImpl(Element element)
  {
    this.element = element;
  }

  /**
   * Creates the element and all corresponding children.
   * 
   * @param name        The schedule name
   * @param scheduleType  The type of schedule to create
   * @param ownerNode   A schedule node if the schedule is a sub schedule,
   *                    or a process node if the schedule is a top level schedule.
   */
  GenerateScheduleImpl(String name, ScheduleType scheduleType, Element ownerNode)
  {
    // The owner must belong to an SPModel document, since the template is imported into it.
    final SPModel model = (SPModel)ownerNode.getOwnerDocument();
    this.scheduleType = scheduleType;
    String ownerType = ownerNode.getTagName();
    if (ownerType.equals("process"))
    {
      // Names only need to be unique among the schedules of the same process. All checks run
      // before anything is imported or appended, so a rejected call leaves the document unchanged.
      if (SPDOM.selectSingleNode(ownerNode, "schedules/schedule[@name=" + GenerateImpl.xPathLiteral(name) +
          "]") != null)
      {
        throw new IllegalArgumentException("GenerateSchedule \"" + name +
            "\" already exists.");
      }
      if (!scheduleType.canBeTopLevelSchedule())
      {
        throw new IllegalArgumentException(scheduleType +
            " is not a valid ScheduleType for a top level " +
            "GenerateSchedule.");
      }
      // importNode copies the template deeply into this document, so the shared template itself is
      // never modified.
      element = (Element)model.importNode(SPTemplateManager.
          getTemplate("schedules", scheduleType.getDisplayValue()), true);
      // The process node must already have a schedules child to append to.
      SPDOM.selectSingleNode(ownerNode, "schedules").
          appendChild(element);
    }
    else if (ownerType.equals("schedule"))
    {
      // The parent type is compared against the exact display text "Cyclical", case sensitive.
      if (!ownerNode.getAttribute("type").equals("Cyclical"))
      {
        throw new IllegalArgumentException("Only a CYCLICAL GenerateSchedule " +
            "can have sub schedules.");
      }
      if (!scheduleType.canBeSubSchedule())
      {
        throw new IllegalArgumentException(scheduleType +
            " is not a valid ScheduleType for a sub schedule.");
      }
      // For sub schedules, uniqueness is checked among the events in the owner's sequence only.
      if (SPDOM.selectSingleNode(ownerNode, "sequence/event[@name=" + GenerateImpl.xPathLiteral(name) +
          "]") != null)
      {
        throw new IllegalArgumentException("GenerateSchedule \"" + name +
            "\" already exists.");
      }
      element = (Element)model.importNode(SPTemplateManager.getTemplate("events",
          scheduleType.getDisplayValue()), true);
      // The sequence is created on demand because clearCyclicalSchedule removes it entirely.
      Element sequence = (Element)SPDOM.selectSingleNode(ownerNode, "sequence");
      if (sequence == null)
      {
        sequence = model.createElement("sequence");
        ownerNode.appendChild(sequence);
      }
      sequence.appendChild(element);
      // Local ids count up per cyclical owner. A missing counter starts at -1, so the first sub
      // schedule gets "0", the next "1", and so on. Integer.parseInt throws NumberFormatException
      // if the stored counter is not a number.
      String currentLocalId =
          ownerNode.getAttribute("currentLocalId");
      if (currentLocalId.equals(""))
      {
        currentLocalId = "-1";
      }
      // The counter is only ever increased, and clearCyclicalSchedule does not reset it. Ids of
      // removed sub schedules are therefore never handed out again.
      currentLocalId =
          String.valueOf(Integer.parseInt(currentLocalId) + 1);
      element.setAttribute("localId", currentLocalId);
      ownerNode.setAttribute("currentLocalId",
          currentLocalId);

      // An event template may hold a placeholder schedule child whose template attribute names the
      // full schedule template. Swap in a deep copy of that template so the event carries a
      // complete schedule.
      Element schedule = (Element)SPDOM.selectSingleNode(element,
          "schedule");
      if (schedule != null && schedule.hasAttribute("template"))
      {
        Element scheduleTemplate = (Element)model.importNode(SPTemplateManager.
            getTemplate("schedules", schedule.getAttribute("template")), true);
        element.replaceChild(scheduleTemplate, schedule);
      }
    }
    // The name is set only after the element is attached and completed, and only then is the
    // element handed to the model through idElement.
    element.setAttribute("name", name);
    model.idElement(element);
  }

  Element getElement()
  {
    return element;
  }

  /**
   * Returns the type of schedule used, such as SINGLE_EVENT, PERIODIC, etc.
   * 
   * @return the type of schedule used
   */
  public ScheduleType getScheduleType()
  {
    // Read once from the element and then cached, so later changes to the type attribute are not
    // seen.
    if (scheduleType == null)
    {
      scheduleType = findScheduleType();
    }
    return scheduleType;
  }

  /**
   * Returns the calendar type used.
   * Will return <code>null</code> if the schedule type does not equal
   * <code>CALENDAR</code>.
   * 
   * @return the calendar type used
   */
  public CalendarType getCalendarType()
  {
    // Non-CALENDAR schedules return null without touching the XML.
    if (getScheduleType() != ScheduleType.CALENDAR)
    {
      return null;
    }
    if (calendarType == null)
    {
      calendarType = findCalendarType();
    }
    return calendarType;
  }

  /**
   * Clears out a cyclical schedule.
   */
  public void clearCyclicalSchedule()
  {
    if (getScheduleType() != ScheduleType.CYCLICAL)
    {
      throw new UnsupportedOperationException("Schedule is not type " +
          "CYCLICAL");
    }
    // Removing the sequence drops every sub schedule at once, and unregistering the tree removes
    // all of them from the model. The owner's currentLocalId is left as it is.
    Element sequence = (Element)SPDOM.selectSingleNode(element,
        "sequence");
    if (sequence != null)
    {
      element.removeChild(sequence);
      ((SPModel)element.getOwnerDocument()).
          unRegisterElementTree(sequence);
    }
  }

  /**
   * Returns the parent schedule of this schedule.
   * Only sub schedules (<code>event</code> nodes) can have a parent schedule.
   * If there is no parent schedule, this method returns <code>null</code>.
   *
   * @return the parent schedule
   */
  public GenerateSchedule getParentSchedule()
  {
    // An event sits in schedule/sequence/event, so its owning schedule is two levels up. A new
    // wrapper is built on every call.
    if (element.getTagName().equals("event"))
    {
      return new GenerateScheduleImpl((Element)element.getParentNode().
          getParentNode());
    }
    return null;
  }

  /**
   * Sets the calendar properties for this
   * <code>GenerateSchedule</code>.
   * Any attribute not applicable to this <code>CalendarType</code> should
   * be set to <code>null</code>.
   * This method can be used only if the
   * schedule type is <code>CALENDAR</code>; otherwise an
   * <code>UnsupportedOperationException</code>
   * is thrown.
   * 
   * @param calendarType      the calendar type
   * @param month             starting month to be generated
   * (January 1-December 12)
   * @param day               starting day of the month to generate entities
   * @param year              starting year to generate entities
   * @param hour              starting hour of the day to generate entities
   * (0-23)
   * @param minute            starting minute of the hour to generate entities
   * (0-59)
   * @param seconds           starting seconds of the minute to generate entities
   * (0-59)
   * @param milliseconds      starting milliseconds of the second to generate
   * entities (0-999)
   * @param microseconds      starting microseconds of the millisecond to
   * generate entities (0-999)
   * @param nanoseconds       starting nanoseconds of the microsecond to
   * generate entities (0-999)
   * @param weekday           day of the week to generate on
   * (sunday-saturday)
   * @throws UnsupportedOperationException if the specified
   * <code>GenerateSchedule</code> is not a
   * calendar schedule.
   */
  public void setCalendarProperties(CalendarType calendarType, String month, String day, String year,
      String hour, String minute, String seconds, String milliseconds, String microseconds,
      String nanoseconds, DayOfWeek weekday)
  {
    if (getScheduleType() != ScheduleType.CALENDAR)
    {
      throw new UnsupportedOperationException("Calendar properties can only be set on CALENDAR schedules.");
    }
    // The cache is updated first so that getCalendarType reports the new type without rereading
    // the XML.
    this.calendarType = calendarType;
    // find the right dateTime template and set the values appropriately
    Element calendar = (Element)SPDOM.selectSingleNode(getSchedule(), "calendar");
    ((Element)SPDOM.selectSingleNode(calendar, "calendarType")).
        setAttribute("value", calendarType.getDisplayValue());
    // The whole dateTime is replaced by the template for the new calendar type. Values set under a
    // previous type are dropped, and any argument left null keeps the template's default.
    Element oldDateTime = (Element)SPDOM.selectSingleNode(calendar, "dateTime");
    Element dateTime = (Element)element.getOwnerDocument().importNode(SPTemplateManager.getTemplate("dateTimeTemplates", calendarType.getDisplayValue()), true);
    calendar.replaceChild(dateTime, oldDateTime);
    // Field use by type: month is written for YEARLY and DATE; day for YEARLY, MONTHLY and DATE;
    // year for DATE only; hour for every type except HOURLY. Minute through nanoseconds are
    // written for every type.
    if (calendarType == CalendarType.YEARLY || calendarType == CalendarType.DATE)
    {
      setCalendarElement(dateTime, "month", month);
    }
    if (calendarType == CalendarType.YEARLY || calendarType == CalendarType.MONTHLY || calendarType == CalendarType.DATE)
    {
      setCalendarElement(dateTime, "day", day);
    }
    if (calendarType == CalendarType.DATE)
    {
      setCalendarElement(dateTime, "year", year);
    }
    if (calendarType != CalendarType.HOURLY)
    {
      setCalendarElement(dateTime, "hour", hour);
    }
    setCalendarElement(dateTime, "minute", minute);
    setCalendarElement(dateTime, "seconds", seconds);
    setCalendarElement(dateTime, "milliseconds", milliseconds);
    setCalendarElement(dateTime, "microseconds", microseconds);
    setCalendarElement(dateTime, "nanoseconds", nanoseconds);
    // For WEEKLY, weekday must be non-null. Its display value is read here, unlike the string
    // fields, which setCalendarElement skips when null.
    if (calendarType == CalendarType.WEEKLY)
    {
      setCalendarElement(dateTime, "weekday", weekday.getDisplayValue());
    }
  }

  /**
   * Sets whether or not the cyclical duration sub schedules
   * is based on the specified entity count or timeUnit.
   * Only schedules of type <code>PERIODIC, NO_EVENT,</code> or
   * <code>SINGLE_EVENT</code> that are children of a schedule
   * of type <code>CYCLICAL</code>
   * can have a duration by count vs. TimeUnit.
   * This method is used only of these modules.
   * This method can be used only if the
   * schedule has a parent schedule,
   * and the schedule type is <code>PERIODIC, NO_EVENT</code> or
   * <code>SINGLE_EVENT</code>,
   * otherwise an <code>UnsupportedOperationException</code>
   * is thrown.
   * @param timeUnitValue         the amount of timeUnits for the duration
   * @param timeUnit              the time unit used for the duration
   * @param maxEntityCountExpr       the number of max entities to generate
   * @param both                  specifies the repeat occurs according to
   * both the repeat time and duration,
   * or priority if the time
   * and duration are reached first
   * @throws UnsupportedOperationException if this method is used
   *   on a GenerateSchedule that is not a child of a
   *   cyclical schedule, or when used on a GenerateSchedule
   *   with any type other than <code>PERIODIC, NO_EVENT</code> or
   *   <code>SINGLE_EVENT</code>.
   */
  public void setCyclicalDuration(String timeUnitValue, TimeUnit timeUnit,
      String maxEntityCountExpr, boolean both)
  {
    // The parent check runs first, so a top level schedule of any type gets the parent message.
    if (getParentSchedule() == null)
    {
      throw new UnsupportedOperationException("Cyclical duration can only be " +
          "set on GenerateSchedules of type PERIODIC, NO_EVENT, or SINGLE_EVENT " +
          "that are children of a CYCLICAL GenerateSchedule.");
    }
    if (getScheduleType() != ScheduleType.PERIODIC &&
        getScheduleType() != ScheduleType.NO_EVENT &&
        getScheduleType() != ScheduleType.SINGLE_EVENT)
    {
      throw new UnsupportedOperationException("Cyclical duration can only be " +
          "set on schedules of type PERIODIC, NO_EVENT, or SINGLE_EVENT.");
    }
    Element durationNode = (Element)SPDOM.selectSingleNode(element,
        "duration");
    ImplUtilities.setDistribution((Element)SPDOM.selectSingleNode(
        durationNode, "value"), timeUnitValue);
    ((Element)SPDOM.selectSingleNode(durationNode, "timeUnit")).
        setAttribute("value", timeUnit.getDisplayValue());
    // maxEntityCount and both exist only in a PERIODIC duration. For NO_EVENT and SINGLE_EVENT,
    // maxEntityCountExpr and both are ignored.
    if (getScheduleType() == ScheduleType.PERIODIC)
    {
      ImplUtilities.setDistribution((Element)SPDOM.selectSingleNode(
          durationNode, "maxEntityCount"), maxEntityCountExpr);
      ((Element)SPDOM.selectSingleNode(durationNode, "both")).
          setAttribute("value", String.valueOf(both));
    }
  }

  /**
   * Sets whether or not the cyclical sub schedules
   * repeats a certain count.
   * Schedules of type <code>CYCLICAL</code>, and schedules of type
   * <code>PERIODIC, NO_EVENT,</code> or
   * <code>SINGLE_EVENT</code> that are children of a schedule
   * of type <code>CYCLICAL</code>
   * can have a repeat count. These modules
   * can repeat a specified amount of times, or infinitely.
   * Otherwise an <code>UnsupportedOperationException</code>
   * is thrown.
   * @param repeatExpression the number of times to repeat
   * @param infinite         specifies the repeat will repeat until
   * the end of the simulation
   * @throws UnsupportedOperationException if this method is used
   *   on a <code>PERIODIC, NO_EVENT</code> or
   *   <code>SINGLE_EVENT</code> GenerateSchedule that is not a child of a
   *   cyclical schedule, or when used on a GenerateSchedule
   *   with any type other than <code>CYCLICAL, PERIODIC, NO_EVENT</code> or
   *   <code>SINGLE_EVENT</code>.
   */
  public void setCyclicalRepeatProperties(String repeatExpression,
      boolean infinite)
  {
    // Passes for any type outside PERIODIC, NO_EVENT and SINGLE_EVENT, and for any schedule that
    // has a parent. Only a top level PERIODIC, NO_EVENT or SINGLE_EVENT schedule falls through to
    // the exception at the end. A top level CYCLICAL schedule is allowed.
    if ((getScheduleType() != ScheduleType.PERIODIC && getScheduleType() != ScheduleType.NO_EVENT && getScheduleType() != ScheduleType.SINGLE_EVENT) || getParentSchedule() != null)
    {
      // Second gate: whatever passed the first test must still be one of the four repeatable
      // types.
      if (getScheduleType() != ScheduleType.PERIODIC && getScheduleType() != ScheduleType.NO_EVENT && getScheduleType() != ScheduleType.SINGLE_EVENT && getScheduleType() != ScheduleType.CYCLICAL)
      {
        throw new UnsupportedOperationException("Cyclical duration can only be set on GenerateSchedules of type CYCLICAL, PERIODIC, NO_EVENT, or SINGLE_EVENT.");
      }
      ImplUtilities.setDistribution((Element)SPDOM.selectSingleNode(element, "repeat"), repeatExpression);
      // A NO_EVENT schedule has no infinite node, so the infinite flag is ignored for that type.
      if (getScheduleType() != ScheduleType.NO_EVENT)
      {
        ((Element)SPDOM.selectSingleNode(element, "infinite")).setAttribute("value", String.valueOf(infinite));
      }
      return;
    }
    throw new UnsupportedOperationException("Repeat can only be set on GenerateSchedules of type PERIODIC, NO_EVENT, or SINGLE_EVENT that are children of a CYCLICAL GenerateSchedule.");
  }

  /**
   * Sets the entity and GenerateSchedule quantity for this
   * <code>GenerateSchedule</code>.
   * Any entity that does not apply to this <code>GenerateSchedule</code>
   * can be set to <code>null</code>.
   * <P>
   * This method can be used only if the
   * schedule type is <code>PERIODIC, CALENDAR, WEEKLY, SPREADSHEET, EXTERNAL</code> or
   * <code>SINGLE_EVENT</code>,
   * otherwise an <code>UnsupportedOperationException</code>
   * is thrown.
   *
   * @param entity        the entity to be generated
   * @param quantityExpr  the number of entities to be generated
   * @throws UnsupportedOperationException if the specified
   * <code>GenerateSchedule</code> is not of the type
   * <code>PERIODIC, CALENDAR, WEEKLY, SPREADSHEET, EXTERNAL</code>,
   * or <code>SINGLE_EVENT</code>.
   */
  public void setEntityAndQuantity(EntityType entity, String quantityExpr)
  {
    if (getScheduleType() != ScheduleType.PERIODIC &&
        getScheduleType() != ScheduleType.CALENDAR &&
        getScheduleType() != ScheduleType.WEEKLY &&
        getScheduleType() != ScheduleType.SPREADSHEET &&
        getScheduleType() != ScheduleType.EXTERNAL &&
        getScheduleType() != ScheduleType.SINGLE_EVENT)
    {
      throw new UnsupportedOperationException("Entity and quantity can only " +
          "be set on GenerateSchedules of type PERIODIC, CALENDAR, WEEKLY, " +
          "SPREADSHEET EXTERNAL, or SINGLE_EVENT.");
    }
    Element schedule = getSchedule();
    // A null entity, or a null or empty quantity, leaves the current value in place. This allows
    // either one to be updated alone.
    if (entity != null)
    {
      ((Element)SPDOM.selectSingleNode(schedule, "entity")).
          setAttribute("idref", entity.getId());
    }
    if (quantityExpr != null && !quantityExpr.equals(""))
    {
      ImplUtilities.setDistribution((Element)SPDOM.selectSingleNode(schedule, "quantity"), quantityExpr);
    }
  }

  /**
   * Sets the file properties for this <code>GenerateSchedule</code> object.
   * You specify the file that is used.
   * <p>
   * This method can be used only if the
   * schedule type is <code>FILE</code>,
   * otherwise an <code>UnsupportedOperationException</code>
   * is thrown.
   *
   * @param filename      the file used for events
   * @throws UnsupportedOperationException if the specified
   * <code>GenerateSchedule</code> is not the type <code>FILE</code>.
   */
  public void setFileProperties(String filename)
  {
    if (getScheduleType() != ScheduleType.FILE)
    {
      throw new UnsupportedOperationException("File properties can only be " +
          "set on FILE schedules.");
    }
    // The file must exist as a regular file before anything in the model is changed.
    if (!new File(filename).isFile())
    {
      throw new IllegalArgumentException(filename + " is not valid.");
    }

    Element eventFile = (Element)SPDOM.selectSingleNode(element,
        "eventFile");
    // The filename is stored before parsing, and readEventFile then fills this eventFile node with
    // the lists read below.
    eventFile.setAttribute("filename", filename);
    //Parse event file
    EventFileReader.readEventFile(filename, eventFile, null, false);
    //Store in model, select entities and attributes
    Element entityList = (Element)SPDOM.selectSingleNode(eventFile, "entityList");
    // Every entity read from the file is marked to be added and selected. Attributes, below, are
    // only marked to be added.
    NodeList entities = SPDOM.selectNodeList(entityList, "entity");
    for (int i = 0; i < entities.getLength(); i++)
    {
      Element entity = (Element)entities.item(i);
      entity.setAttribute("addToModel", "true");
      entity.setAttribute("selected", "true");
    }
    Element attributeList = (Element)SPDOM.selectSingleNode(eventFile, "attributeList");
    NodeList attributes = SPDOM.selectNodeList(attributeList, "attribute");
    for (int i = 0; i < attributes.getLength(); i++)
    {
      Element attribute = (Element)attributes.item(i);
      attribute.setAttribute("addToModel", "true");
    }
  }

  /**
   * Sets whether or not generate events at start of the first interval.
   * Only schedules of type <code>PERIODIC</code> or <code>WEEKLY</code>
   * can have an event generated at the start of the first interval for the
   * first interval.
   * This method can be used only if the
   * schedule type is <code>PERIODIC</code> or
   * <code>WEEKLY</code>,
   * otherwise an <code>UnsupportedOperationException</code>
   * is thrown.
   * @param generateAtStart If the interval should generate entities
   * 					at the start of the first interval
   * @throws UnsupportedOperationException if
   *   the schedule type is not <code>PERIODIC</code> or
   *   <code>WEEKLY</code>.
   */
  public void setGenerateAtStartOfFirstInterval(boolean generateAtStart)
  {
    if (getScheduleType() != ScheduleType.PERIODIC && getScheduleType() != ScheduleType.WEEKLY)
    {
      throw new UnsupportedOperationException("This property can only be set on PERIODIC or WEEKLY schedules.");
    }
    // A top level schedule holds genAtStart directly, while an event holds it under its nested
    // schedule child.
    if (element.getTagName().equals("schedule"))
    {
      ImplUtilities.setChildAttributeValue(element, "genAtStart", "value", String.valueOf(generateAtStart));
    }
    else
    {
      ImplUtilities.setChildAttributeValue(element, "schedule/genAtStart", "value", String.valueOf(generateAtStart));
    }
  }

  /**
   * Sets the interval and units for entity generation periods for this
   * <code>GenerateSchedule</code> object.
   * You can specify that entities are generated every minute, hour,
   * day, week, and so on.
   * <P>
   * This method can be used only if the
   * schedule type is <code>PERIODIC, WEEKLY</code> or
   * <code>SPREADSHEET</code>,
   * otherwise an <code>UnsupportedOperationException</code>
   * is thrown.
   *
   * @param intervalExpression    the interval to wait between entity generations
   * @param intervalUnit          the TimeUnit to use between entity generations
   * @throws UnsupportedOperationException if a
   * <code>GenerateSchedule</code> is not of the type
   * <code>PERIODIC, WEEKLY</code> or <code>SPREADSHEET</code>.
   */
  public void setInterval(String intervalExpression, TimeUnit intervalUnit)
  {
    if (getScheduleType() != ScheduleType.PERIODIC &&
        getScheduleType() != ScheduleType.WEEKLY &&
        getScheduleType() != ScheduleType.SPREADSHEET)
    {
      throw new UnsupportedOperationException("Interval can only be set on " +
          "GenerateSchedules of type PERIODIC, WEEKLY, or SPREADSHEET.");
    }
    Element schedule = getSchedule();
    ImplUtilities.setDistribution((Element)SPDOM.selectSingleNode(schedule, "interval/intervalValue"), intervalExpression);
    ((Element)SPDOM.selectSingleNode(schedule, "interval/timeUnit")).
        setAttribute("value", intervalUnit.getDisplayValue());
  }

  /**
   * Sets the options that define when generate is activated.
   * You specify the following options:
   * <ul>
   * <li> which of the following to use (mutually exclusive)
   * <ul>
   * <li> if never used
   * <li> simulation start and duration,
   * <li> simulation start and end,
   * <li> simulation now and duration
   * <li> simulation now and end
   * </ul>
   * <li> start time in HH:MM:SS
   * <li> start day of the year
   * <li> start year
   * <li> (if specifying duration) duration, in
   * Days, Hours, Minutes, or Seconds.
   * <li> (if specifying end)  end time in HH:MM:SS
   * <li> (if specifying end)  end day of the year
   * <li> (if specifying end)  end year
   * <li> maxEntityCount to be generated
   * <li> whether or not maxEntityCount generated cumulatively counts
   * previous generated entities for this activation
   * </ul>
   *
   * @param startExpression       the start time
   * @param durationExpression    the duration of the generator
   * @param endExpression         the end time
   * @param nowExpression         the time the model starts
   * @param maxEntityCountExpression       the number of entities to generate
   * @param both                  specifies the repeat occurs according to
   *   both the repeat time and
   *   maxEntityCountExpression, or priority if the time
   *   and maxEntityCountExpression are reached first
   */
  public void setScheduleStartEnd(String startExpression,
      String durationExpression, String endExpression, String nowExpression,
      String maxEntityCountExpression, boolean both)
  {
    SPModel model = (SPModel)element.getOwnerDocument();
    Element startEndNode = (Element)SPDOM.selectSingleNode(element, "startEnd");
    String template = startEndNode.getAttribute("template");
    // A startEnd whose template attribute is "Schedule" is only a placeholder. It is swapped for
    // the full template, and each dateTime child of that template is in turn swapped for the
    // dateTime template it names.
    if (template.equals("Schedule"))
    {
      Element templateStartEnd = (Element)model.importNode(SPTemplateManager.getTemplate("startEndTemplates", template), true);
      element.replaceChild(templateStartEnd, startEndNode);
      startEndNode = templateStartEnd;
      // For each of the dateTime nodes underneath this startEnd node,
      // need to reset the templates
      NodeList dateTimeNodes = SPDOM.selectNodeList(startEndNode, "dateTime");
      for (int i = 0; i < dateTimeNodes.getLength(); i++)
      {
        Element dateTime = (Element)dateTimeNodes.item(i);
        Element template2 = (Element)model.importNode(SPTemplateManager.getTemplate("dateTimeTemplates", dateTime.getAttribute("template")), true);
        startEndNode.replaceChild(template2, dateTime);
      }
    }
    // There is no schedule type check here, so start and end can be set on any schedule. The node
    // passed on is the newly imported one when the placeholder was replaced.
    ImplUtilities.setStartAndEnd(startExpression, durationExpression,
        endExpression, nowExpression, startEndNode, getName());
    // A null or empty max count leaves the existing value untouched, while the both flag is always
    // written.
    if (maxEntityCountExpression != null && !maxEntityCountExpression.equals(""))
    {
      ImplUtilities.setChildAttributeValue(startEndNode, "maxentitycount", "distribution", maxEntityCountExpression);
    }
    ImplUtilities.setChildAttributeValue(startEndNode, "both", "value", String.valueOf(both));
  }

  /**
   * Sets the ssEntity properties for this
   * <code>GenerateSchedule</code> object.
   * You specify the following ssEntity options:
   * <ul>
   * <li> spreadsheet sheet number, 0-#ofSheets
   * <li> starting row, 0-# of rows
   * <li> starting column, 0-# of columns.
   * You use these options only if the
   * <code>GenerateSchedule</code> is of the type
   * <code>SCHEDULE_TYPE_SPREADSHEET</code>.
   * </ul>
   * @param sheetNumberExpr the spreadsheet sheet number
   * @param startingRowExpr   the starting row
   * @param startingColumnExpr  the starting column
   * @throws UnsupportedOperationException if this method is used
   *   on a GenerateSchedule with any type other than SPREADSHEET.
   */
  public void setSpreadsheetEntityProperties(String startingColumnExpr,
      String startingRowExpr, String sheetNumberExpr)
  {
    if (getScheduleType() != ScheduleType.SPREADSHEET)
    {
      throw new UnsupportedOperationException("Spreadsheet properties can " +
          "only be set on SPREADSHEET schedules.");
    }
    // ImplUtilities.setSpreadsheetInfo takes sheet, row, column, which is the reverse of this
    // method's parameter order (column, row, sheet), so the arguments are swapped on purpose here.
    ImplUtilities.setSpreadsheetInfo(element, "ssEntity", sheetNumberExpr,
        startingRowExpr, startingColumnExpr);
  }

  /**
   * Sets the ssInterval properties for this
   * <code>GenerateSchedule</code> object.
   * You specify the following ssInterval properties:
   * <ul>
   * <li> spreadsheet sheet number, 0-#ofSheets,
   * <li> starting row, 0-# of rows
   * <li> starting column, 0-# of columns
   * <li> whether or not intervalExpressions will be read from the spreadsheet
   * You use these options only if the
   * <code>GenerateSchedule</code> is of the type
   * <code>SCHEDULE_TYPE_SPREADSHEET</code>.
   * </ul>
   * @param sheetNumberExpr the spreadsheet sheet number
   * @param startingRowExpr   the starting row
   * @param startingColumnExpr  the starting column
   * @param enabled specifies whether or not the intervalUnit and delay time
   *    will be read from the spreadsheet
   * @see #setUseSpreadsheetInterval(boolean)
   * @throws UnsupportedOperationException if this method is used
   *   on a GenerateSchedule with any type other than SPREADSHEET.
   */
  public void setSpreadsheetIntervalProperties(String startingColumnExpr,
      String startingRowExpr, String sheetNumberExpr, boolean enabled)
  {
    if (getScheduleType() != ScheduleType.SPREADSHEET)
    {
      throw new UnsupportedOperationException("Spreadsheet properties can " +
          "only be set on SPREADSHEET schedules.");
    }
    // Same swap as the entity case: this method takes column, row, sheet, while setSpreadsheetInfo
    // wants sheet, row, column.
    ImplUtilities.setSpreadsheetInfo(element, "ssInterval", sheetNumberExpr,
        startingRowExpr, startingColumnExpr);
    // The enabled flag goes to the checkBox nested under the ssInterval block's ssInfo. That is a
    // different node from the ssInterval checkBox that setUseSpreadsheetInterval writes.
    ImplUtilities.setChildAttributeValue(element, "checkBox[@type='ssInterval']/ssInfo/checkBox", "value",
        String.valueOf(enabled));
  }

  /**
   * Sets the spreadsheet file properties for this
   * <code>GenerateSchedule</code> object.
   * You specify the spreadsheet file that entity properties are
   * read from.
   * <p>
   * This method can be used only if the
   * schedule type is <code>SPREADSHEET</code>,
   * otherwise an <code>UnsupportedOperationException</code>
   * is thrown.
   * @param filename      path of the spreadsheet file
   * @throws UnsupportedOperationException if the specified
   * <code>GenerateSchedule</code> is not a spreadsheet schedule.
   */
  public void setSpreadsheetProperties(String filename)
  {
    if (getScheduleType() != ScheduleType.SPREADSHEET)
    {
      throw new UnsupportedOperationException("Spreadsheet properties can " +
          "only be set on SPREADSHEET schedules.");
    }
    // Only the path is checked and stored here. Unlike setFileProperties, the spreadsheet is not
    // parsed at this point.
    if (!new File(filename).isFile())
    {
      throw new IllegalArgumentException(filename + " is not valid.");
    }
    ((Element)SPDOM.selectSingleNode(element, "eventFile")).setAttribute("filename", filename);
  }

  /**
   * Sets the ssQuantity properties for this
   * <code>GenerateSchedule</code> object.
   * You specify the following ssQuantity propertiess:
   * <ul>
   * <li> spreadsheet sheet number, 0-#ofSheets
   * <li> starting row, 0-# of rows
   * <li> starting column, 0-# of columns.
   * You use these options only if the
   * <code>GenerateSchedule</code> is of the type
   * <code>SCHEDULE_TYPE_SPREADSHEET</code>.
   * </ul>
   * @param sheetNumberExpr the spreadsheet sheet number
   * @param startingRowExpr   the starting row
   * @param startingColumnExpr  the starting column
   * @throws UnsupportedOperationException if this method is used
   *   on a GenerateSchedule with any type other than SPREADSHEET.
   */
  public void setSpreadsheetQuantityProperties(String startingColumnExpr,
      String startingRowExpr, String sheetNumberExpr)
  {
    if (getScheduleType() != ScheduleType.SPREADSHEET)
    {
      throw new UnsupportedOperationException("Spreadsheet properties can " +
          "only be set on SPREADSHEET schedules.");
    }
    // Same swap: this method takes column, row, sheet, while setSpreadsheetInfo wants sheet, row,
    // column.
    ImplUtilities.setSpreadsheetInfo(element, "ssQuantity", sheetNumberExpr,
        startingRowExpr, startingColumnExpr);
  }

  /**
   * Sets whether or not the spreadsheet entity properties are read from the
   * spreadsheet.
   * This method can be used only if the
   * schedule type is <code>SPREADSHEET</code>,
   * otherwise an <code>UnsupportedOperationException</code>
   * is thrown.
   * @param enabled       whether spreadsheet entities are read from spreadsheet
   * @throws UnsupportedOperationException if the specified
   * <code>GenerateSchedule</code> is not a spreadsheet schedule.
   */
  public void setUseSpreadsheetEntity(boolean enabled)
  {
    if (getScheduleType() != ScheduleType.SPREADSHEET)
    {
      throw new UnsupportedOperationException("Spreadsheet properties can " +
          "only be set on SPREADSHEET schedules.");
    }
    ImplUtilities.setChildAttributeValue(element, "checkBox[@type='ssEntity']", "value", String.valueOf(enabled));
  }

  /**
   * Sets whether the spreadsheet interval properties are read from the
   * spreadsheet.
   * This method can be used only if the
   * schedule type is <code>SPREADSHEET</code>,
   * otherwise an <code>UnsupportedOperationException</code>
   * is thrown.
   * @param enabled         whether spreadsheet intervals are read from spreadsheet
   * @throws UnsupportedOperationException if the specified
   * <code>GenerateSchedule</code> is not a spreadsheet schedule.
   */
  public void setUseSpreadsheetInterval(boolean enabled)
  {
    if (getScheduleType() != ScheduleType.SPREADSHEET)
    {
      throw new UnsupportedOperationException("Spreadsheet properties can " +
          "only be set on SPREADSHEET schedules.");
    }
    ImplUtilities.setChildAttributeValue(element, "checkBox[@type='ssInterval']", "value", String.valueOf(enabled));
  }

  /**
   * Sets whether or not the spreadsheet quantity properties are read from the
   * spreadsheet.
   * This method can be used only if the
   * schedule type is <code>SPREADSHEET</code>,
   * otherwise an <code>UnsupportedOperationException</code>
   * is thrown.
   * @param enabled           whether spreadsheet quantities are read from spreadsheet
   * @throws UnsupportedOperationException if the specified
   * <code>GenerateSchedule</code> is not a spreadsheet schedule.
   */
  public void setUseSpreadsheetQuantity(boolean enabled)
  {
    if (getScheduleType() != ScheduleType.SPREADSHEET)
    {
      throw new UnsupportedOperationException("Spreadsheet properties can " +
          "only be set on SPREADSHEET schedules.");
    }
    ImplUtilities.setChildAttributeValue(element, "checkBox[@type='ssQuantity']", "value", String.valueOf(enabled));
  }

  /**
   * Sets the events for one day of a weekly schedule.
   * The <code>startTime</code> and <code>endTime</code>
   * indicate the time when entities will be generated.
   * The start generate time must not be after the end generate time.
   * <P>
   * This method can be used only if the
   * schedule type is <code>WEEKLY</code>,
   * otherwise an <code>UnsupportedOperationException</code>
   * is thrown.
   * @param day the day of the week
   * @param startTime for entity generation for this weekly day (HH:mm:ss)
   * @param endTime for entity generation for this weekly day   (HH:mm:ss)
   * @throws IllegalArgumentException if the startTime is after
   *   the endTime, or the times are not in the HH:mm:ss format.
   * @throws UnsupportedOperationException if this method is used on a
   *   GenerateSchedule with any type other than WEEKLY.
   */
  public void setWeeklyDayProperties(DayOfWeek day, String startTime,
      String endTime)
  {
    if (getScheduleType() != ScheduleType.WEEKLY)
    {
      throw new UnsupportedOperationException("Weekly properties can only " +
          "be set on WEEKLY schedules.");
    }
    // Parsing with a ParsePosition returns null on text that does not match instead of throwing
    // ParseException, hence the null checks. Locale.US pins the digit and symbol handling.
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
    Date start = timeFormat.parse(startTime.trim(), new ParsePosition(0));
    if (start == null)
    {
      throw new IllegalArgumentException(startTime + " is not valid.");
    }
    Date end = timeFormat.parse(endTime.trim(), new ParsePosition(0));
    if (end == null)
    {
      throw new IllegalArgumentException(endTime + " is not valid.");
    }
    // after() is strict, so equal start and end times are accepted.
    if (start.after(end))
    {
      throw new IllegalArgumentException("Starting time '" + startTime +
          "' is after ending time '" + endTime + "'.");
    }
    // Day nodes are keyed by ordinal plus one: the first DayOfWeek constant matches type "1", the
    // seventh matches "7".
    Element weeklyNode = (Element)SPDOM.selectSingleNode(element,
        "weeklySchedule/day[@type='" + String.valueOf(day.ordinal() + 1) + "']");
    // If this day's node is missing, the whole weeklySchedule is replaced by the bundled template.
    // Any days set earlier on the old node are lost, and this element must already have a
    // weeklySchedule child to replace.
    if (weeklyNode == null)
    {
      // need to convert this schedule in XML to one with weeklySchedule nodes
      Element weeklyTemplate = SPUtilities.loadXMLDocument("/com/fentetra/sp/xml/WeeklySchedule.xml").getDocumentElement();
      Element oldWeeklySchedule = (Element)SPDOM.selectSingleNode(element, "weeklySchedule");
      element.replaceChild(element.getOwnerDocument().importNode(weeklyTemplate,
          true), oldWeeklySchedule);
      weeklyNode = (Element)SPDOM.selectSingleNode(element,
          "weeklySchedule/day[@type='" + String.valueOf(day.ordinal() + 1) + "']");
    }
    weeklyNode.setAttribute("value",  "true");
    // Calendar.getInstance and the formatter both use the default time zone, so the fields read
    // back match the parsed text. For example, "08:30:00" gives hours 8, minutes 30, seconds 0.
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(start);
    ImplUtilities.setChildAttributeValue(weeklyNode, "start", "hours", String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
    ImplUtilities.setChildAttributeValue(weeklyNode, "start", "minutes", String.valueOf(calendar.get(Calendar.MINUTE)));
    ImplUtilities.setChildAttributeValue(weeklyNode, "start", "seconds", String.valueOf(calendar.get(Calendar.SECOND)));
    calendar.setTime(end);
    ImplUtilities.setChildAttributeValue(weeklyNode, "end", "hours", String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
    ImplUtilities.setChildAttributeValue(weeklyNode, "end", "minutes", String.valueOf(calendar.get(Calendar.MINUTE)));
    ImplUtilities.setChildAttributeValue(weeklyNode, "end", "seconds", String.valueOf(calendar.get(Calendar.SECOND)));
  }

  private ScheduleType findScheduleType()
  {
    // Maps the stored display text to the enum name by swapping spaces for underscores and
    // upper-casing, so "Cyclical" becomes CYCLICAL. Text with no matching constant makes valueOf
    // throw IllegalArgumentException.
    return ScheduleType.valueOf(element.getAttribute("type").replace(' ', '_').toUpperCase());
  }

  private CalendarType findCalendarType()
  {
    String path = "calendar/calendarType";
    // An event keeps its calendar inside a nested schedule child, so the path gains a "schedule/"
    // prefix.
    if (element.getTagName().equals("event"))
    {
      path = "schedule/" + path;
    }
    Element calType = (Element)SPDOM.selectSingleNode(element, path);
    if (calType != null)
    {
      // The upper-cased value must match a CalendarType constant exactly, or valueOf throws
      // IllegalArgumentException.
      return CalendarType.valueOf(calType.getAttribute("value").toUpperCase());
    }
    return null;
  }

  private Element getSchedule()
  {
    // An event with no nested schedule child is used as the schedule itself.
    Element schedule = element;
    if (schedule.getTagName().equals("event"))
    {
      schedule = (Element)SPDOM.selectSingleNode(element, "schedule");
      if (schedule == null)
      {
        schedule = element;
      }
    }
    return schedule;
  }

  private void setCalendarElement(Element dateTime, String node, String value)
  {
    // A null value leaves the template's default for that field.
    if (value == null)
    {
      return;
    }
    ImplUtilities.setChildAttributeValue(dateTime, node, "value", value);
  }

  public GenerateSchedule getGenerateSchedule(String name)
  {
    // Only direct sub schedules in this schedule's sequence are searched. The result is null when
    // the name is absent or there is no sequence.
    Element generateScheduleNode = (Element)SPDOM.selectSingleNode(element,
        "sequence/event[@name=" + GenerateImpl.xPathLiteral(name) + "]");
    if (generateScheduleNode != null)
    {
      return new GenerateScheduleImpl(generateScheduleNode);
    }
    return null;
  }

  public String getName()
  {
    return element.getAttribute("name");
  }

  public void setName(String name)
  {
    // Returning early on the same name keeps the duplicate check below from matching this element
    // itself.
    if (element.getAttribute("name").equals(name))
    {
      return;
    }
    // The owner is two levels up: process/schedules/schedule for a top level schedule,
    // schedule/sequence/event for a sub schedule. Owners of any other type get no duplicate check.
    Element ownerNode = (Element)element.getParentNode().getParentNode();
    String parentType = ownerNode.getTagName();
    if (parentType.equals("process"))
    {
      if (SPDOM.selectSingleNode(ownerNode, "schedules/schedule[@name=" +
          GenerateImpl.xPathLiteral(name) + "]") != null)
      {
        throw new IllegalArgumentException("GenerateSchedule \"" + name +
            "\" already exists.");
      }
    }
    else if (parentType.equals("schedule"))
    {
      if (SPDOM.selectSingleNode(ownerNode, "sequence/event[@name=" + GenerateImpl.xPathLiteral(name) +
          "]") != null)
      {
        throw new IllegalArgumentException("GenerateSchedule \"" + name +
            "\" already exists.");
      }
    }
    element.setAttribute("name", name);
  }

  public String getId()
  {
    return element.getAttribute("id");
  }

  public String getExternalId()
  {
    return element.getAttribute("_externalId");
  }

  public void setExternalId(String externalId)
  {
    // Null removes the attribute. getExternalId then returns the empty string, as DOM getAttribute
    // does for an absent attribute.
    if (externalId == null)
    {
      element.removeAttribute("_externalId");
    }
    else
    {
      element.setAttribute("_externalId", externalId);
    }
  }
}
