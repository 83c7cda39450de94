package com.fentetra.sp.util;

import com.fentetra.sp.dom.SPDOM;
import com.fentetra.sp.model.SPModel;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.w3c.dom.Element;

/**
 * A calendar read from, and written to, a <code>dateTime</code> element of the model (children <code>month</code>,
 * <code>day</code>, <code>year</code>, <code>hour</code>, <code>minute</code>, <code>seconds</code>,
 * <code>milliseconds</code>, <code>microseconds</code>, <code>nanoseconds</code>, each with <code>@value</code>), in UTC so
 * that every day has 24 hours whatever the host's time zone.
 */
public class SPCalendar extends GregorianCalendar {

	private static final long serialVersionUID = 1L;

	private static final String[] PARTS = {"month", "day", "year", "hour", "minute", "seconds", "milliseconds",
		"microseconds", "nanoseconds"};

	public SPCalendar(Element dateTime) {
		super(TimeZone.getTimeZone("UTC"), Locale.US);
		clear();
		set(value(dateTime, "year", 1970), value(dateTime, "month", 1) - 1, value(dateTime, "day", 1),
				value(dateTime, "hour", 0), value(dateTime, "minute", 0), value(dateTime, "seconds", 0));
		set(MILLISECOND, value(dateTime, "milliseconds", 0));
	}

	/** The value of a part of the dateTime element, or otherwise when it is absent or blank. */
	public static int value(Element dateTime, String part, int otherwise) {
		Element child = (Element) SPDOM.selectSingleNode(dateTime, part);
		if (child == null || child.getAttribute("value").trim().isEmpty()) return otherwise;
		return Integer.parseInt(child.getAttribute("value").trim());
	}

	/**
	 * The date and time as "MM/dd/yyyy HH:mm:ss".
	 */
	public String getDateAndTime() {
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
		format.setTimeZone(getTimeZone());
		return format.format(getTime());
	}

	/**
	 * A new <code>dateTime</code> element of the owner document holding this calendar.
	 */
	public Element getElement(SPModel owner) {
		Element dateTime = owner.createElement("dateTime");
		int[] values = {get(MONTH) + 1, get(DAY_OF_MONTH), get(YEAR), get(HOUR_OF_DAY), get(MINUTE), get(SECOND),
			get(MILLISECOND), 0, 0};
		for (int i = 0; i < PARTS.length; i++) {
			Element part = owner.createElement(PARTS[i]);
			part.setAttribute("display", "true");
			part.setAttribute("value", String.valueOf(values[i]));
			dateTime.appendChild(part);
		}
		return dateTime;
	}

	public boolean isAfter(SPCalendar other) {
		return after(other);
	}

	public boolean isBefore(SPCalendar other) {
		return before(other);
	}
}
