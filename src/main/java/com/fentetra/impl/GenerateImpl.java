/*
 * Edits the DOM element of a generate activity: which entity type it creates and in what quantity,
 * its named schedules, and its start and end times. New schedules are built by
 * createGenerateSchedule, and existing ones are found by name through getGenerateSchedule with an
 * XPath query quoted by xPathLiteral. setStartEnd may swap a Standard startEnd block, and its
 * dateTime children, for fresh template copies before ImplUtilities fills in the values.
 * Expressions and attributes are delegated to ImplUtilities with this activity's type.
 */
package com.fentetra.impl;

import com.fentetra.intf.Activity;
import com.fentetra.intf.ActivityExpression;
import com.fentetra.intf.Attribute;
import com.fentetra.intf.EntityType;
import com.fentetra.intf.Generate;
import com.fentetra.intf.GenerateSchedule;
import com.fentetra.sp.SPTemplateManager;
import com.fentetra.sp.dom.SPDOM;
import com.fentetra.sp.model.SPModel;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class GenerateImpl extends ActivityImpl implements Generate {

	/** Creates a new instance of GenerateImpl */
	GenerateImpl(String name, String externalId, Activity.ActivityType type, Element processElement, boolean collectActStats, boolean collectActEntStats) {
		super(name, externalId, type, processElement, collectActStats, collectActEntStats);

		// remove the existing schedule element
		Element schedules = (Element) SPDOM.selectSingleNode(this.element, "schedules");
		// A newly created activity keeps its schedules container but loses the first schedule
		// child found there after the superclass constructor, so its schedules come from
		// createGenerateSchedule; the element-based constructor below leaves existing schedules
		// alone.
		Element sched = (Element) SPDOM.selectSingleNode(schedules, "schedule");
		schedules.removeChild(sched);
	}

	/** Creates a new instance of GenerateImpl from an existing element. */
	GenerateImpl(Element element) {
		super(element);
	}

	public Activity.ActivityType getActivityType() {
		return Activity.ActivityType.GENERATE;
	}

	public GenerateSchedule createGenerateSchedule(String name, GenerateSchedule.ScheduleType type, GenerateSchedule copy) {
		// With a copy, the copy's element is passed instead of this activity's element; copy must
		// be a GenerateScheduleImpl or the cast throws.
		if (copy == null)
			return new GenerateScheduleImpl(name, type, this.element);
		else
			return new GenerateScheduleImpl(name, type, ((GenerateScheduleImpl) copy).getElement());
	}

	public void setStartEnd(String start, String startTime, String end, String endTime) {
		SPModel owner = (SPModel) element.getOwnerDocument();
		Element startEnd = (Element) SPDOM.selectSingleNode(element, "startEnd");
		// a Standard startEnd is replaced by a fresh copy of its template
		String startEndType = startEnd.getAttribute("template");
		// Only the Standard type is rebuilt; any other startEnd is edited in place by
		// setStartAndEnd.
		if (startEndType.equals("Standard")) {
			Element startEndTemp = SPTemplateManager.getTemplate("startEndTemplates", startEndType);
			Element newStartEnd = (Element) owner.importNode(startEndTemp, true);
			element.replaceChild(newStartEnd, startEnd);
			startEnd = newStartEnd;

			// date times
			NodeList startDateTimes = SPDOM.selectNodeList(startEnd, "dateTime");
			// Each dateTime child is swapped for a fresh import of the template named in its own
			// template attribute.
			for (int i = 0; i < startDateTimes.getLength(); i++) {
				Element startDateTime = (Element) startDateTimes.item(i);
				String dateTimeTemplate = startDateTime.getAttribute("template");
				Element dateTimeTemp = SPTemplateManager.getTemplate("dateTimeTemplates", dateTimeTemplate);
				Element newDateTime = (Element) owner.importNode(dateTimeTemp, true);
				startEnd.replaceChild(newDateTime, startDateTime);
			}
		}

		// put everything in place
		ImplUtilities.setStartAndEnd(start, startTime, end, endTime, startEnd, getName());

	}

	public void addExpression(ActivityExpression.ExpressionType type, String expression) {
		ImplUtilities.addExpression(type, expression, element, getActivityType());
	}

	public boolean isExpressionValid(String expression) {
		this.errorString = null;
		boolean b = ImplUtilities.isExpressionValid(expression, false);
		if (!b)
			this.errorString = ImplUtilities.getExpressionParseError();
		
		return b;
	}

	public Attribute createAttribute(String name, String description, Attribute.AttributeType dataType, Attribute.AttributeMode mode,
			String defaultValue) {
		return ImplUtilities.createAttribute(name, description, dataType, mode, getActivityType(), element, defaultValue);
	}

	public Attribute getAttribute(String attributeName) {
		return ImplUtilities.getAttribute(attributeName, element);
	}

	public GenerateSchedule getGenerateSchedule(String scheduleName) {
		String xPathQuery = "schedules/schedule[@name=" + xPathLiteral(scheduleName) + "]";
		Element schedule = (Element) SPDOM.selectSingleNode(element, xPathQuery);
		// A missing name gives null; a match is wrapped in a new GenerateScheduleImpl on each
		// call.
		if (schedule != null)
			return new GenerateScheduleImpl(schedule);
		return null;
	}
	
    public void setEntityAndQuantity(EntityType entityType, String quantity) {
    	// A null entity type, or a null or empty quantity, leaves that setting unchanged, so
    	// either part can be updated alone.
    	if (entityType != null) ((Element) SPDOM.selectSingleNode(element, "entity")).setAttribute("idref", entityType.getId());
    	if ((quantity != null) && (!quantity.equals(""))) ImplUtilities.setDistribution((Element) SPDOM.selectSingleNode(element, "quantity"), quantity);
    }    

	/** Quotes a value as an XPath string literal, so quotes in it cannot change the query. */
	static String xPathLiteral(String value) {
		// The same quoting rules apply here: Plant 'A' has single quotes but no double quotes, so
		// it becomes "Plant 'A'"; a null name becomes the text null.
		String text = String.valueOf(value);
		if (text.indexOf('\'') < 0)
			return "'" + text + "'";
		if (text.indexOf('"') < 0)
			return "\"" + text + "\"";
		return "concat('" + text.replace("'", "',\"'\",'") + "')";
	}
}
