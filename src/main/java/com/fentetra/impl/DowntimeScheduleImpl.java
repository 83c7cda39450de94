/*
 * Wraps one downtime-schedule XML element in the model document and exposes typed getters and
 * setters that read and write attributes of its child nodes. The schedule type decides which
 * operations apply. It comes from the "type" attribute or is given at creation. The periodic,
 * usage, calendar and weekly setters each throw UnsupportedOperationException on any other type.
 * Downtime option, usage type and calendar type are cached in fields after their first read, and
 * the matching setters update both the DOM and the cache so the two stay in step. New schedules
 * are built from a template keyed by the schedule type's display value, then named, passed to the
 * model's idElement and appended to the schedule list.
 */
package com.fentetra.impl;

import com.fentetra.intf.CalendarType;
import com.fentetra.intf.DayOfWeek;
import com.fentetra.intf.DowntimeSchedule;
import com.fentetra.intf.TimeUnit;
import com.fentetra.sp.SPTemplateManager;
import com.fentetra.sp.SPUtilities;
import com.fentetra.sp.dom.SPDOM;
import com.fentetra.sp.model.SPModel;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Element;

/**
 * Package-private, so only code in this package constructs it, either around an existing element
 * or by creating a new one.
 */
final class DowntimeScheduleImpl implements DowntimeSchedule {

	/**
	 * Backing element for every getter and setter. All persistent state lives in its attributes
	 * and children; the fields below are only caches of it.
	 */
	private Element element;
	/**
	 * Null until getScheduleType first reads the "type" attribute, unless the creating constructor
	 * set it directly.
	 */
	private ScheduleType scheduleType;
	/**
	 * Calendar type read lazily by getCalendarType. It stays null when the element has no
	 * calendarType child, so that lookup is repeated on each call.
	 */
	private CalendarType calendarType;
	/**
	 * Cached usage type. It is only filled for USAGE schedules.
	 */
	private UsageType usageType;
	/**
	 * Cached downtime option. It is never filled for USAGE schedules.
	 */
	private DowntimeOption downtimeOption;

	/**
	 * Wraps an existing element and reads nothing yet, so every cache field starts null and is
	 * filled on demand.
	 */
	DowntimeScheduleImpl(Element element) {
		this.element = element;
	}

	DowntimeScheduleImpl(String name, ScheduleType scheduleType,
			Element downtimeScheduleList) {
		// Names must be unique among all children of the list. The name is quoted through
		// xPathLiteral, and a duplicate throws before any node is imported or attached.
		if (SPDOM.selectSingleNode(downtimeScheduleList, "*[@name=" + GenerateImpl.xPathLiteral(name)
				+ "]") != null) {
			throw new IllegalArgumentException("DowntimeSchedule named " + name
					+ " already exists.");
		}

		// The template is imported deep into the list's own document, cast to SPModel, so it can
		// be appended there.
		SPModel model = (SPModel) downtimeScheduleList.getOwnerDocument();
		element = (Element) model.importNode(SPTemplateManager.getTemplate(
				"downtimeSchedules", scheduleType.getDisplayValue()), true);
		this.scheduleType = scheduleType;
		element.setAttribute("name", name);
		// Passed to the model's idElement before it is attached to the list.
		model.idElement(element);
		downtimeScheduleList.appendChild(element);
	}

	Element getElement() {
		return element;
	}

	/**
	 * @see com.fentetra.intf.DowntimeSchedule#getDowntimeOption()
	 */
	public DowntimeOption getDowntimeOption() {
		// Usage schedules have no downtime policy, so null is returned instead of a default
		// option.
		if (this.getScheduleType() == ScheduleType.USAGE) {
			return null;
		}

		if (downtimeOption == null) {
			// Takes the first downtimePolicy child whose value is 'true' and maps it by tag name.
			// None found or "default" gives START_WHEN_IDLE, and "interrupt" gives
			// INTERRUPT_ACTIVITIES. Any other tag, such as emptyQueue, gives
			// START_WHEN_QUEUE_EMPTY.
			Element downtimeElement = (Element) SPDOM.selectSingleNode(element,
					"downtimePolicy/*[@value='true']");

			if (downtimeElement == null) {
				downtimeOption = DowntimeOption.START_WHEN_IDLE;
			} else {
				String elementName = downtimeElement.getTagName();

				if (elementName.equals("default")) {
					downtimeOption = DowntimeOption.START_WHEN_IDLE;
				} else if (elementName.equals("interrupt")) {
					downtimeOption = DowntimeOption.INTERRUPT_ACTIVITIES;
				} else {
					downtimeOption = DowntimeOption.START_WHEN_QUEUE_EMPTY;
				}
			}
		}
		return downtimeOption;
	}

	/**
	 * @see com.fentetra.intf.DowntimeSchedule#getScheduleType()
	 */
	public ScheduleType getScheduleType() {
		if (scheduleType == null) {
			// Upper-cases the attribute to match the enum constant name, so "calendar" becomes
			// CALENDAR. valueOf throws IllegalArgumentException if nothing matches.
			scheduleType = ScheduleType.valueOf(element
					.getAttribute("type").toUpperCase());
		}
		return scheduleType;
	}

	/**
	 * @see com.fentetra.intf.DowntimeSchedule#getUsageType()
	 */
	public UsageType getUsageType() {
		if (this.getScheduleType() != ScheduleType.USAGE) {
			return null;
		}

		// Read once and then served from the cache. setUsageType keeps the cache current
		// afterwards.
		if (usageType == null) {
			Element usageElement = (Element) SPDOM.selectSingleNode(element,
					"usage/usageType");
			// The usage type value attribute does not match the UsageType
			// object - replace space character with '_'
			usageType = UsageType.valueOf(
					usageElement.getAttribute("value").replace(' ', '_')
							.toUpperCase());
		}

		return usageType;
	}

	/**
	 * @see com.fentetra.intf.DowntimeSchedule#getCalendarType()
	 */
	public CalendarType getCalendarType() {
		if (this.getScheduleType() != ScheduleType.CALENDAR) {
			return null;
		}

		// findCalendarType may return null, in which case the cache stays empty and the next call
		// reads the DOM again.
		if (calendarType == null) {
			calendarType = this.findCalendarType();
		}

		return calendarType;
	}

	/**
	 * @see com.fentetra.intf.DowntimeSchedule#setDowntimeOption(com.fentetra.intf.DowntimeSchedule.DowntimeOption, boolean)
	 */
	public void setDowntimeOption(DowntimeOption option,
			boolean releaseAllResources) {
		if (this.getScheduleType() == ScheduleType.USAGE) {
			throw new UnsupportedOperationException(
					"DowntimeOption cannot be set on USAGE DowntimeSchedule");
		}

		// Clears the currently selected policy child first, so that getDowntimeOption, which takes
		// the first true child, finds the one set below.
		Element downtimeElement = (Element) SPDOM.selectSingleNode(element,
				"downtimePolicy/*[@value='true']");
		downtimeElement.setAttribute("value", "false");

		// Each case marks the tag that getDowntimeOption maps back to the same option and updates
		// the cache. releaseAllResources is written only for INTERRUPT_ACTIVITIES, into
		// interrupt/checkBox; the other options ignore it.
		switch (option) {
		case START_WHEN_IDLE:
			ImplUtilities.setChildAttributeValue(element,
					"downtimePolicy/default", "value", "true");
			this.downtimeOption = option;
			break;
		case INTERRUPT_ACTIVITIES:
			ImplUtilities.setChildAttributeValue(element,
					"downtimePolicy/interrupt", "value", "true");
			this.downtimeOption = option;

			ImplUtilities.setChildAttributeValue(element,
					"downtimePolicy/interrupt/checkBox", "value", String
							.valueOf(releaseAllResources));
			break;
		case START_WHEN_QUEUE_EMPTY:
			ImplUtilities.setChildAttributeValue(element,
					"downtimePolicy/emptyQueue", "value", "true");
			this.downtimeOption = option;
			break;
		}
	}

	/**
	 * @see com.fentetra.intf.DowntimeSchedule#setUsageType(com.fentetra.intf.DowntimeSchedule.UsageType)
	 */
	public void setUsageType(UsageType usageType) {
		if (this.getScheduleType() != ScheduleType.USAGE) {
			throw new UnsupportedOperationException(
					"UsageType can only be set on USAGE schedules.");
		} else if (usageType == null) {
			throw new IllegalArgumentException(
					"UsageType parameter cannot be null.");
		}

		// Writes the display value, which getUsageType reads back by turning spaces into
		// underscores and upper-casing. The cache is set here, so that reverse mapping is not
		// needed on the next read.
		ImplUtilities.setChildAttributeValue(element, "usage/usageType",
				"value", usageType.getDisplayValue());
		this.usageType = usageType;
	}

	/**
	 * @see com.fentetra.intf.DowntimeSchedule#getName()
	 */
	public String getName() {
		return element.getAttribute("name");
	}

	/**
	 * @see com.fentetra.intf.DowntimeSchedule#setName(java.lang.String)
	 */
	public void setName(String name) {
		// If the name is the same, do nothing.
		if (name.equals(element.getAttribute("name"))) {
			return;
		}
		// Check for duplicate downtime schedule names.
		Element downtimeScheduleList = (Element) element.getParentNode();
		if (SPDOM.selectSingleNode(downtimeScheduleList, "*[@name=" + GenerateImpl.xPathLiteral(name)
				+ "]") != null) {
			throw new IllegalArgumentException("DowntimeSchedule named '"
					+ name + "' already exists.");
		}
		element.setAttribute("name", name);
	}

	/**
	 * @see com.fentetra.intf.DowntimeSchedule#isReleaseAllResources()
	 */
	public boolean isReleaseAllResources() {
		// The checkbox counts only under INTERRUPT_ACTIVITIES; for any other option the result is
		// false whatever the stored checkbox says.
		if (this.getDowntimeOption() != DowntimeOption.INTERRUPT_ACTIVITIES) {
			return false;
		}

		Element downtimeElement = (Element) SPDOM.selectSingleNode(element,
				"downtimePolicy/interrupt/checkBox");
		return downtimeElement.getAttribute("value").equals("true");
	}

	/**
	 * Reads the CalendarType stored in the DowntimeSchedule.
	 *
	 * @return The CalendarType if one exists, null if not
	 */
	private CalendarType findCalendarType() {
		// Used only by getCalendarType, after the CALENDAR type check.
		Element calendarTypeElement = (Element) SPDOM.selectSingleNode(element,
				"calendar/calendarType");

		if (calendarTypeElement == null) {
			return null;
		} else {
			// Upper-cases the stored value to the enum constant name before valueOf.
			return CalendarType.valueOf(calendarTypeElement.getAttribute("value").toUpperCase());
		}
	}

	/**
	 * @see com.fentetra.intf.DowntimeSchedule#setPlanned(boolean)
	 */
	public void setPlanned(boolean planned) {
		((Element) SPDOM.selectSingleNode(element, "planned")).setAttribute(
				"value", String.valueOf(planned));
	}

	/**
	 * @see com.fentetra.intf.DowntimeSchedule#isPlanned()
	 */
	public boolean isPlanned() {
		// Only the exact text "true" yields true; any other value, including an empty one, reads
		// as false.
		Element plannedElement = (Element) SPDOM.selectSingleNode(element,
				"planned");
		return plannedElement.getAttribute("value").equals("true");
	}

	/**
	 * @see com.fentetra.intf.DowntimeSchedule#getUnitsDown()
	 */
	public String getUnitsDown() {
		Element unitsDownElement = (Element) SPDOM.selectSingleNode(element,
				"unitsDown");
		// The units-down count is kept as expression text in the "distribution" attribute, not as
		// a number.
		return unitsDownElement.getAttribute("distribution");
	}

	/**
	 * @see com.fentetra.intf.DowntimeSchedule#setUnitsDown(java.lang.String)
	 */
	public void setUnitsDown(String unitsDown) {
		if (unitsDown == null) {
			// Null is replaced by the default expression "Evl(capacity)", so the attribute is
			// never cleared.
			unitsDown = "Evl(capacity)";
		}

		ImplUtilities.setChildAttributeValue(element, "unitsDown",
				"distribution", unitsDown);
	}

	/**
	 * @see com.fentetra.intf.DowntimeSchedule#setPeriodicProperties(String,TimeUnit,String,TimeUnit)
	 */
	public void setPeriodicProperties(String durationValue,
			TimeUnit durationUnit, String intervalValue,
			TimeUnit intervalUnit) {

		// All four values are required. Each value goes into a "distribution" attribute and each
		// unit into a "value" attribute as its display value.
		if (this.getScheduleType() != ScheduleType.PERIODIC) {
			throw new UnsupportedOperationException(
					"This action can only be taken on Periodic schedules.");
		} else if ((intervalValue == null) || (intervalUnit == null)
				|| (durationValue == null) || (durationUnit == null)) {
			throw new IllegalArgumentException(
					"Required parameter(s) missing.");
		}

		ImplUtilities.setChildAttributeValue(element,
				"interval/intervalValue", "distribution", intervalValue);
		ImplUtilities.setChildAttributeValue(element,
				"interval/timeUnit", "value", intervalUnit
						.getDisplayValue());
		ImplUtilities.setChildAttributeValue(element,
				"duration/durationValue", "distribution", durationValue);
		ImplUtilities.setChildAttributeValue(element,
				"duration/timeUnit", "value", durationUnit
						.getDisplayValue());
	}

	/**
	 * @see com.fentetra.intf.DowntimeSchedule#setUsageProperties(UsageType,String,TimeUnit,String,TimeUnit)
	 */
	public void setUsageProperties(UsageType usageType, String intervalValue,
			TimeUnit intervalUnit, String durationValue,
			TimeUnit durationUnit) {

		// intervalUnit is required only for TIME_BASED. Other usage types may pass null, and
		// usage/timeUnit is then left unchanged.
		if (this.getScheduleType() != ScheduleType.USAGE) {
			throw new UnsupportedOperationException(
					"This action can only be taken on Usage schedules.");
		} else if ((usageType == null) || (intervalValue == null)
				|| (durationValue == null) || (durationUnit == null)) {
			throw new IllegalArgumentException(
					"One or more required parameters are missing.");
		} else if ((usageType == UsageType.TIME_BASED)
				&& (intervalUnit == null)) {
			throw new IllegalArgumentException(
					"Usage Unit is required for Time Based schedules.");
		}

		// Routed through setUsageType so the cached usage type changes together with the DOM. The
		// type check there repeats the one above.
		this.setUsageType(usageType);
		ImplUtilities.setChildAttributeValue(element,
				"usage/intervalValue", "distribution", intervalValue);

		if (usageType == UsageType.TIME_BASED) {
			ImplUtilities.setChildAttributeValue(element,
					"usage/timeUnit", "value", intervalUnit
							.getDisplayValue());
		}
		ImplUtilities.setChildAttributeValue(element,
				"duration/durationValue", "distribution", durationValue);
		ImplUtilities.setChildAttributeValue(element,
				"duration/timeUnit", "value", durationUnit
						.getDisplayValue());
	}

	/**
	 * @see com.fentetra.intf.DowntimeSchedule#setCalendarProperties(com.fentetra.intf.CalendarType, String, String, String, String, String, String, String, String, String, com.fentetra.intf.DayOfWeek, String, com.fentetra.intf.TimeUnit)
	 */
	public void setCalendarProperties(CalendarType calendarType,
			String month, String day, String year, String hour, String minute,
			String second, String millisecond, String microsecond,
			String nanosecond, DayOfWeek dayOfWeek, String downtimeDuration,
			TimeUnit durationUnit) {

		// Only the duration and its unit are required. Any date or time part passed as null keeps
		// its template value.
		if (this.getScheduleType() != ScheduleType.CALENDAR) {
			throw new UnsupportedOperationException(
					"Calendar properties can only be set on CALENDAR schedules.");
		} else if ((downtimeDuration == null) || (durationUnit == null)) {
			throw new IllegalArgumentException(
					"Required parameter(s) missing.");
		}

		// Cache updated before the DOM, so getCalendarType returns this value without reading the
		// element.
		this.calendarType = calendarType;
		Element calendarElement = (Element) SPDOM.selectSingleNode(element,
				"calendar");
		Element calendarTypeElement = (Element) SPDOM.selectSingleNode(
				calendarElement, "calendarType");
		calendarTypeElement.setAttribute("value", calendarType.getDisplayValue());

		Element dateTimeElement = (Element) SPDOM.selectSingleNode(
				calendarElement, "dateTime");
		// A fresh dateTime template for the new calendar type replaces the old dateTime node as a
		// whole. Parts not written here take template values, not the previous ones.
		Element dateTimeNodeToBeInserted = (Element) element
				.getOwnerDocument().importNode(
						SPTemplateManager.getTemplate(
								"dateTimeTemplates", calendarType.getDisplayValue()), true);

		// Which parts are written depends on the type. Month is set for YEARLY and DATE, and day
		// for YEARLY, MONTHLY and DATE. Year is set only for DATE, hour for every type except
		// HOURLY, and minute through nanoseconds always. For example, MONTHLY writes day, hour and
		// the smaller units but no month or year.
		if ((calendarType == CalendarType.YEARLY)
				|| (calendarType == CalendarType.DATE))
			setCalendarElement(dateTimeNodeToBeInserted, "month", month);
		if ((calendarType == CalendarType.YEARLY)
				|| (calendarType == CalendarType.MONTHLY)
				|| (calendarType == CalendarType.DATE))
			setCalendarElement(dateTimeNodeToBeInserted, "day", day);
		if (calendarType == CalendarType.DATE)
			setCalendarElement(dateTimeNodeToBeInserted, "year", year);
		if (calendarType != CalendarType.HOURLY)
			setCalendarElement(dateTimeNodeToBeInserted, "hour", hour);
		setCalendarElement(dateTimeNodeToBeInserted, "minute", minute);
		setCalendarElement(dateTimeNodeToBeInserted, "seconds", second);
		setCalendarElement(dateTimeNodeToBeInserted, "milliseconds",
				millisecond);
		setCalendarElement(dateTimeNodeToBeInserted, "microseconds",
				microsecond);
		setCalendarElement(dateTimeNodeToBeInserted, "nanoseconds",
				nanosecond);
		// Weekday is written only for WEEKLY schedules, and only there is dayOfWeek read.
		if (calendarType == CalendarType.WEEKLY) {
			ImplUtilities.setChildAttributeValue(dateTimeNodeToBeInserted,
					"weekday", "value", dayOfWeek.getDisplayValue());
		}

		// The new node is swapped in only after all its parts are filled, so a non-numeric part
		// throws before the schedule's dateTime changes.
		calendarElement.replaceChild(dateTimeNodeToBeInserted, dateTimeElement);
		ImplUtilities.setChildAttributeValue(this.element,
				"duration/durationValue", "distribution", downtimeDuration);
		ImplUtilities.setChildAttributeValue(this.element,
				"duration/timeUnit", "value", durationUnit.getDisplayValue());
	}

	/**
	 * Method that aides in setting a particular calendar element for the given
	 * calendar type.
	 */
	private void setCalendarElement(Element calendarElement,
			String xPathSelector, String attributeValue) {
		// null values should be ignored because the user may dictate what
		// elements are set in each call to this method
		if (attributeValue == null)
			return;

		// If the attribute value doesn't match the empty string, see if it can
		// be parsed to an int
		if (!attributeValue.equals("")) {
			try {
				// The parsed number is discarded. The original string is stored unchanged, so "07"
				// is written as "07", while "7.5" or a value beyond int range throws.
				Integer.parseInt(attributeValue);
			} catch (NumberFormatException nfe) {
				throw new IllegalArgumentException("Non-numeric value received.");
			}
		}

		ImplUtilities.setChildAttributeValue(calendarElement, xPathSelector,
				"value", attributeValue);
	}

	/**
	 * @see com.fentetra.intf.DowntimeSchedule#setWeeklyProperties(com.fentetra.intf.DayOfWeek,
	 *      java.lang.String, java.lang.String)
	 */
	public void setWeeklyProperties(DayOfWeek day, String startTime,
			String endTime) {
		if (this.getScheduleType() != ScheduleType.WEEKLY) {
			throw new UnsupportedOperationException(
			"Weekly properties can only be set on WEEKLY schedules.");
		} else if ((day == null) || (startTime == null) || (endTime == null)) {
			throw new IllegalArgumentException(
			"All parameters must be provided.");
		}

		// parse with a ParsePosition returns null on failure instead of throwing. Text after a
		// matching "HH:mm:ss" prefix is ignored because the end position is not checked.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm:ss",
				Locale.US);
		Date startTimeDate = dateFormatter.parse(startTime.trim(),
				new ParsePosition(0));
		if (startTimeDate == null) {
			throw new IllegalArgumentException(startTime + " is not valid.");
		}
		Date endTimeDate = dateFormatter.parse(endTime.trim(),
				new ParsePosition(0));
		if (endTimeDate == null) {
			throw new IllegalArgumentException(endTime + " is not valid.");
		}

		// Equal start and end times are accepted. Only a start strictly later, such as 17:00:00 to
		// 09:00:00, is rejected.
		if (startTimeDate.after(endTimeDate)) {
			throw new IllegalArgumentException("Starting time '" + startTime
					+ "' is after ending time '" + endTime + "'.");
		}

		// Add a weekly template to the schedulePlan if there is none.
		Element weeklyScheduleElement = (Element) SPDOM.selectSingleNode(
				element, "weeklySchedule");
		// No weekly schedule template exists - Create one
		if (!weeklyScheduleElement.hasChildNodes()) {
			// An empty weeklySchedule is replaced by the root of WeeklySchedule.xml, imported deep
			// into this document.
			Element weeklyTemplateNode = (Element) element.getOwnerDocument()
					.importNode(
							SPUtilities
									.loadXMLDocument("/com/fentetra/sp/xml/WeeklySchedule.xml")
									.getDocumentElement(), true);
			element.replaceChild(weeklyTemplateNode, weeklyScheduleElement);
		}

		// Change the day to true and set the start/end times.
		Element dayElement = (Element) SPDOM.selectSingleNode(element,
				"weeklySchedule/day[@type='"
						+ String.valueOf(day.ordinal() + 1) + "']");
		dayElement.setAttribute("value", "true");

		// The Calendar splits each parsed time back into fields. "08:30:05" stores hours 8,
		// minutes 30 and seconds 5, written without zero padding.
		Calendar cal = Calendar.getInstance();
		cal.setTime(startTimeDate);
		ImplUtilities.setChildAttributeValue(dayElement, "start", "hours",
				String.valueOf(cal.get(Calendar.HOUR_OF_DAY)));
		ImplUtilities.setChildAttributeValue(dayElement, "start", "minutes",
				String.valueOf(cal.get(Calendar.MINUTE)));
		ImplUtilities.setChildAttributeValue(dayElement, "start", "seconds",
				String.valueOf(cal.get(Calendar.SECOND)));

		cal.setTime(endTimeDate);
		ImplUtilities.setChildAttributeValue(dayElement, "end", "hours", String
				.valueOf(cal.get(Calendar.HOUR_OF_DAY)));
		ImplUtilities.setChildAttributeValue(dayElement, "end", "minutes",
				String.valueOf(cal.get(Calendar.MINUTE)));
		ImplUtilities.setChildAttributeValue(dayElement, "end", "seconds",
				String.valueOf(cal.get(Calendar.SECOND)));
	}

	public String getId() {
		// Returns the id attribute set on the element.
		return element.getAttribute("id");
	}

	@Override
	public String getExternalId() {
		// DOM getAttribute returns an empty string when the attribute is absent.
		return element.getAttribute("_externalId");
	}

	@Override
	public void setExternalId(String externalId) {
		// Null removes the attribute instead of storing an empty value.
		if (externalId == null) {
			element.removeAttribute("_externalId");
		} else {
			element.setAttribute("_externalId", externalId);
		}
	}

}
