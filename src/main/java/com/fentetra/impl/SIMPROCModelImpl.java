/*
 * Builds and edits a simulation model by reading and writing the XML document held in an SPModel,
 * wrapping its elements in the Impl classes returned to callers. The constructor clears every
 * statistics and animation checkbox, so a new model collects nothing until
 * setGlobalStatisticsCollection turns items back on. Run settings, dates and cost periods are
 * stored as attributes under runSettings and located by XPath. Functions, standard distributions
 * and tabular distributions share one namespace checked by ensureUniqueName, and each is
 * registered with its list manager after being appended. The two validation methods leave their
 * last parse error in fields that the matching getters return.
 */
package com.fentetra.impl;

import com.fentetra.intf.Activity;
import com.fentetra.intf.Attribute;
import com.fentetra.intf.Connector;
import com.fentetra.intf.CostPeriod;
import com.fentetra.intf.CostPeriodType;
import com.fentetra.intf.EntityType;
import com.fentetra.intf.ModelExpression;
import com.fentetra.intf.Pad;
import com.fentetra.intf.Process;
import com.fentetra.intf.Resource;
import com.fentetra.intf.SIMPROCEngine;
import com.fentetra.intf.SIMPROCException;
import com.fentetra.intf.SIMPROCModel;
import com.fentetra.intf.TimeUnit;
import com.fentetra.intf.Transfer;
import com.fentetra.intf.opt.SIMPROCOptSettings;
import com.fentetra.sp.SPTemplateManager;
import com.fentetra.sp.SPUtilities;
import com.fentetra.sp.dom.SPDOM;
import com.fentetra.sp.model.GlobalAttributeListManager;
import com.fentetra.sp.model.SPModel;
import com.fentetra.sp.primitives.TimeConversion;
import com.fentetra.sp.random.RandomObj;
import com.fentetra.sp.sRnDist.SampleLibMgrObj;
import com.fentetra.sp.util.SPCalendar;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** 
 * SIMPROCModel implementation backed by an SPModel document. It supports
 * building processes, activities, entities, resources, attributes,
 * distributions and run settings.
 * 
 */
final class SIMPROCModelImpl implements SIMPROCModel {
	/**
	 * Owning document; every getter and setter in this class reads or writes it directly, so
	 * wrappers it hands out stay in step with it.
	 */
	SPModel spModel;
	/**
	 * Starts null and nothing in this class assigns it, so getEngine returns null unless it is set
	 * from elsewhere in the package.
	 */
	SIMPROCEngineImpl engine = null;
	/**
	 * Set by isFunctionValid: cleared to null on each call and filled with the parse error only
	 * when validation fails, so it reflects the last check only.
	 */
	String functionErrorString = null;
	/**
	 * Same pattern as functionErrorString, but written by isExpressionValid and read by
	 * getExpressionError.
	 */
	String expErrorString = null;

	/**
	 * Returns a new SIMPROCModel object with the given name.
	 * 
	 * @param name -
	 *            model name
	 */
	SIMPROCModelImpl(String name) {
		// The SPModel is created with its default document, which the XPath queries below and
		// throughout the class rely on.
		spModel = new SPModel();
		spModel.setShowAnimation(false);
		spModel.setModelName(name);
		// turn off statistics collection
		NodeList nl = SPDOM.selectNodeList(spModel.getDocumentElement(),
				"globalStatisticsCollection/checkBox[@value='true']");
		// Each matching checkbox is flipped to false; checkboxes already false are not selected by
		// the XPath, so the loop runs zero times on a document with none set.
		for (int i=0; i < nl.getLength(); i++) {
			((Element) nl.item(i)).setAttribute("value", "false");
		}
		// turn off animation checks
		nl = SPDOM.selectNodeList(spModel.getDocumentElement(),
				"animationSettings/animationChecks/animationCheck[@value='true']");
		// Same clearing step for animation checks, matching setShowAnimation(false) above.
		for (int i=0; i < nl.getLength(); i++) {
			((Element) nl.item(i)).setAttribute("value", "false");
		}
		
	}
	
	/** SIMPROCModel Implementation Methods **/

	public String getModelName() {
		// Delegates to the document, so a rename through setModelName is seen here immediately.
		return spModel.getModelName();
	}

	public void setModelName(String name) {
		spModel.setModelName(name);
	}
	
	/**
	 * Looks only in the global attribute list for the given type; the lookup is by exact name.
	 */
	public Attribute getAttribute(String name, Attribute.AttributeType type) {
		// A type with no global list manager yields null here, and the method returns null rather
		// than throwing.
		GlobalAttributeListManager list = ImplUtilities.getGlobalAttributeListManager(type, spModel);
		if (list == null) return null;
		// The name goes through GenerateImpl.xPathLiteral to build the XPath literal, and a new
		// wrapper is created on every successful lookup.
		Element elem = (Element) SPDOM.selectSingleNode(list.getListElement(), "attribute[@name=" + GenerateImpl.xPathLiteral(name) + "]");
		if (elem != null) return new AttributeImpl(elem);
		return null;
	}

	/**
	 * Writes both ends of the simulation period into the startEnd element; the last argument is
	 * passed as a label for ImplUtilities to use.
	 */
	public void setRunDatesAndTimes(String startDate, String startTime, String endDate, String endTime) {
		ImplUtilities.setStartAndEnd(startDate, startTime, endDate, endTime, 
				(Element) SPDOM.selectSingleNode(spModel.getDocumentElement(),
				"runSettings/simulationPeriod/startEnd"), "Run Settings");
	}

	/**
	 * Moves only the end of the simulation period; the start is read but left unchanged, so
	 * calling this after setRunDatesAndTimes overrides the end set there.
	 */
	public void setRunLength(double length, TimeUnit unit) {
		/*
		 * Compute new end date/time based on start date/time and run length. Set the
		 * end date/time.
		 */

		double conversionFactor = TimeConversion.getTimeConversion(2, unit.getDisplayValue());
		// The length is divided by the factor from TimeConversion for the given unit, and the
		// result is used as milliseconds when added to the start below.
		double lengthInMills = length / conversionFactor;
		
		// Grab the Start Date/Time and add the run length to it
		Element startDateTime = (Element) SPDOM.selectSingleNode(spModel.getDocumentElement(),
				"runSettings/simulationPeriod/startEnd/dateTime[@label='_229']");
		// The code treats the dateTime labelled '_229' as the start and the one labelled '_113' as
		// the end, here and in setCostPeriodType.
		SPCalendar startCalendar = new SPCalendar(startDateTime);
		// The offset is rounded to a whole millisecond before being added, so the new end is start
		// plus round(length / factor).
		startCalendar.setTimeInMillis(startCalendar.getTimeInMillis() + Math.round(lengthInMills));
		
		// Set new End Date/Time based on Start Date/Time
		Element runDateTime = (Element) SPDOM.selectSingleNode(spModel.getDocumentElement(),
			"runSettings/simulationPeriod/startEnd/dateTime[@label='_113']");
		((Element) SPDOM.selectSingleNode(runDateTime, "month")).setAttribute("value",
				"" + (startCalendar.get(Calendar.MONTH) + 1));
		((Element) SPDOM.selectSingleNode(runDateTime, "day")).setAttribute("value",
				"" + (startCalendar.get(Calendar.DAY_OF_MONTH)));
		((Element) SPDOM.selectSingleNode(runDateTime, "year")).setAttribute("value",
				"" + (startCalendar.get(Calendar.YEAR)));
		((Element) SPDOM.selectSingleNode(runDateTime, ImplUtilities.timeElementNames[0])).setAttribute("value",
				"" + (startCalendar.get(Calendar.HOUR_OF_DAY)));
		((Element) SPDOM.selectSingleNode(runDateTime, ImplUtilities.timeElementNames[1])).setAttribute("value",
				"" + (startCalendar.get(Calendar.MINUTE)));
		((Element) SPDOM.selectSingleNode(runDateTime, ImplUtilities.timeElementNames[2])).setAttribute("value",
				"" + (startCalendar.get(Calendar.SECOND)));
		((Element) SPDOM.selectSingleNode(runDateTime, ImplUtilities.timeElementNames[3])).setAttribute("value",
				"" + (startCalendar.get(Calendar.MILLISECOND)));

	}

	/**
	 * Writes six settings under runSettings; the two time units are told apart by their type
	 * attribute, simulation or warmup.
	 */
	public void setRunSettings(TimeUnit simTU, int numReps, double warmupLength, TimeUnit warmTU, 
			boolean warmupEveryRep, boolean resetSystem) {
		// All paths below are relative to this runSettings element, so rightSide and leftSide must
		// sit directly under it.
		Element runSettings = (Element) SPDOM.selectSingleNode(spModel.getDocumentElement(), "runSettings");
		ImplUtilities.setChildAttributeValue(runSettings, "rightSide/timeUnit[@type='simulation']", 
				"value", simTU.getDisplayValue());
		// Stored as text; getReplications parses it back with Integer.parseInt.
		ImplUtilities.setChildAttributeValue(runSettings, "rightSide/numberOfReplications", 
				"value", String.valueOf(numReps));
		ImplUtilities.setChildAttributeValue(runSettings, "rightSide/warmupLength",	
				"value", String.valueOf(warmupLength));
		ImplUtilities.setChildAttributeValue(runSettings, "rightSide/timeUnit[@type='warmup']", 
				"value", warmTU.getDisplayValue());
		// Written as "true" or "false"; isResetSystem and isWarmupEveryRep read these two back
		// with Boolean.parseBoolean.
		ImplUtilities.setChildAttributeValue(runSettings, "leftSide/resetSystem", 
				"value", String.valueOf(resetSystem));
		ImplUtilities.setChildAttributeValue(runSettings, "leftSide/warmup", 
				"value", String.valueOf(warmupEveryRep));
	}

	/**
	 * dateTime[1] is the first dateTime under startEnd, taken as the start; the end getters use
	 * dateTime[2].
	 */
	public String getModelStartDate() {
		SPCalendar sCal = new SPCalendar(
				(Element) SPDOM.selectSingleNode(spModel.getRunSettings(), "simulationPeriod/startEnd/dateTime[1]"));
		String startDateTime = sCal.getDateAndTime();
		// Splits at the first space of the formatted date and time: the date is the text before
		// it, and the time getter below takes the text after it.
		return startDateTime.substring(0, startDateTime.indexOf(' '));	// Just get the date
	}
	
	public String getModelStartTime() {
		SPCalendar sCal = new SPCalendar(
				(Element) SPDOM.selectSingleNode(spModel.getRunSettings(), "simulationPeriod/startEnd/dateTime[1]"));
		String startDateTime = sCal.getDateAndTime();
		// Everything after the first space is returned, so any further spaces in the time part are
		// kept.
		return startDateTime.substring(startDateTime.indexOf(' ') + 1);	// Just get the time
	}
	
	public String getModelEndDate() {
		SPCalendar sCal = new SPCalendar(
				(Element) SPDOM.selectSingleNode(spModel.getRunSettings(), "simulationPeriod/startEnd/dateTime[2]"));
		String endDateTime = sCal.getDateAndTime();
		// Same split as getModelStartDate, applied to the second dateTime.
		return endDateTime.substring(0, endDateTime.indexOf(' '));	// Just get the date
	}
	
	public String getModelEndTime() {
		SPCalendar sCal = new SPCalendar(
				(Element) SPDOM.selectSingleNode(spModel.getRunSettings(), "simulationPeriod/startEnd/dateTime[2]"));
		String endDateTime = sCal.getDateAndTime();
		return endDateTime.substring(endDateTime.indexOf(' ') + 1);	// Just get the time
	}

	/**
	 * Wraps the first process element directly under the document root; a new wrapper is made on
	 * each call.
	 */
	@Override
	public Process getTopProcess() {
		return new ProcessImpl((Element) SPDOM.selectSingleNode(spModel.getDocumentElement(), "process"));
	}
	
	/**
	 * The parent must be a ProcessImpl because its element is taken through a cast; null is
	 * rejected first with an IllegalArgumentException.
	 */
	public Process createProcess(String name, String description, Process parentProcess, 
			int displayLeft, int displayTop, boolean showName, boolean showLabel) {
		if (parentProcess == null) throw new IllegalArgumentException("Valid Parent process is required.");
		return new ProcessImpl(name, description, ((ProcessImpl)parentProcess).getElement(), 
				displayLeft, displayTop, showName, showLabel);
	}
	
	/**
	 * Creation is delegated to ActivityImpl, which attaches the new activity under the parent
	 * process element.
	 */
	public Activity createActivity(String name, String description, Activity.ActivityType activityType, 
			Process parentProcess, boolean showName, boolean showLabel) {
		if (parentProcess == null) throw new IllegalArgumentException("Valid Parent process is required.");
		return ActivityImpl.createActivity(name, description, activityType, 
			((ProcessImpl) parentProcess).getElement(), showName, showLabel);
	}
	
	/**
	 * Both pads must be PadImpl instances, because they are cast before being passed on.
	 */
	@Override
	public Connector connectActivities(Pad prevPad, Pad nextPad, String conLabel) {
		return ConnectorImpl.connectActivities((PadImpl) prevPad, (PadImpl) nextPad, conLabel);
	}
	
	/**
	 * The new entity type is built against spModel so it can attach itself to the model document.
	 */
	public EntityType createEntityType(String name, String externalId, int priority, boolean preemptLowerPriority, 
			boolean collectStatistics) {
		return new EntityTypeImpl(name, externalId, priority, preemptLowerPriority, collectStatistics, spModel);
	}
	
	/**
	 * Same pattern as createEntityType, handing the model to the resource wrapper.
	 */
	public Resource createResource(String name, String externalId, String units, boolean fractionalUnits,
			boolean consumable, boolean collectResStats, boolean collectResByActStats) {
		return new ResourceImpl(name, externalId, units, fractionalUnits, 
				consumable, collectResStats,	collectResByActStats, spModel);
	}

	@Override
	public Attribute getSystemAttribute(String name, Attribute.AttributeType attribType) {
		throw new UnsupportedOperationException("This feature is not yet supported.");
	}
	
	/**
	 * Only global attributes are created here; system attribute types are refused before any list
	 * lookup.
	 */
	public Attribute createAttribute(String name, String description, Attribute.AttributeType attribType,
			Attribute.AttributeMode readWriteMode, String initialValue) {
		if (attribType.isSystemAttribute()) throw new IllegalArgumentException("System Attributes may not be created");
		// The list chosen depends on the attribute type, and the new attribute's element is placed
		// under that list's element.
		GlobalAttributeListManager list = ImplUtilities.getGlobalAttributeListManager(attribType, spModel);
		return new AttributeImpl(name, description, attribType, readWriteMode, 
				AttributeImpl.AttributeScope.GLOBAL, list.getListElement(), initialValue);
	}
	
	public void connectTransferActivities(Transfer transfer1, Transfer transfer2) {
		throw new UnsupportedOperationException("This feature is not yet supported.");
	}
		
	/**
	 * Throws before any change if a name is taken or the code fails to parse, so a rejected call
	 * leaves the document as it was.
	 */
	public void defineFunction(String name, String codeOrFileName) {
		if (name == null || codeOrFileName == null) throw new IllegalArgumentException("Both parameters must be provided.");
		ensureUniqueName(name);
		// if the code parameter denotes a file, read that file.
		File fil = new File(codeOrFileName);
		// The second parameter is treated as a path first; if it names an existing file its
		// contents replace it, otherwise the string itself is used as code.
		if (fil.isFile()) codeOrFileName = ImplUtilities.readExpressionFile(fil);
		// Validation runs through isFunctionValid, so after a failure getFunctionError returns the
		// parse message.
		if (!isFunctionValid(codeOrFileName)) throw new IllegalArgumentException(
				"Expression code for Function \"" + name + "\" is not valid.");
		// function name unique and code valid
		Element elem = (Element) spModel.importNode(SPTemplateManager.getTemplate("distributions", "Expression"), true);
		// The template copy is imported into this document before being appended to the function
		// list.
		spModel.getFunctionListManager().getListElement().appendChild(elem);
		// Ids the element before the name and expression are set; putInSampleTreeMap runs only
		// after the element is complete.
		spModel.idElement(elem);
		elem.setAttribute("name", name);
		// add expression code
		Element exp = spModel.createElement("expression");
		elem.appendChild(exp);
		Element lineText = spModel.createElement("lineText");
		exp.appendChild(lineText);
		// The whole function code is stored as a single lineText value, newlines included.
		lineText.setAttribute("value", codeOrFileName);
		spModel.getFunctionListManager().putInSampleTreeMap(elem);
	}

	/**
	 * The distribution text is validated before the name check, so an invalid distribution is
	 * reported even when the name is also taken.
	 */
	public void defineStandardDistribution(String name, String distribution) {
		if (name == null || distribution == null) throw new IllegalArgumentException("Both parameters must be provided.");
		ImplUtilities.validateDistribution(spModel, distribution, false);
		ensureUniqueName(name);
		String dist = distribution.trim();
		// After trim a blank string has length zero, and it is stored as "None".
		if (dist.equals(" ") || dist.length() == 0) dist = "None";
		// create new standard distribution
		Element elem = (Element) spModel.importNode(SPTemplateManager.getTemplate("distributions", "NamedDist"), true);
		spModel.getNamedDistributionListManager().getListElement().appendChild(elem);
		elem.setAttribute("name", name);
		elem.setAttribute("distribution", dist);
		spModel.idElement(elem);
		spModel.getNamedDistributionListManager().putInSampleTreeMap(elem);
	}

	/**
	 * Parameters are checked together: name present, type 'C' or 'D', stream from 1 to
	 * RandomObj.STREAMS, and at least one row.
	 */
	public void defineTabularDistribution(String name, char distributionType,
			int stream, double[][] dataPairs) {
		if (name == null || 
		   (distributionType != 'C' && distributionType != 'D') ||
		   stream < 1 || stream > RandomObj.STREAMS || 
		   dataPairs == null || dataPairs.length < 1)
			throw new IllegalArgumentException("Missing or invalid parameter.");
		ensureUniqueName(name);
		/*
		 * Dialog example
			Tabular Definition
			.2 | 20  (.2, 20)
			.5 | 40  (.5, 40)
			1.0 | 60 (1.0, 60)
		 */
		double lastProb = -0.1;
		// Starting values sit below any allowed entry, so the first pair always passes the
		// increase checks: -0.1 lets a first probability of 0.0 through, and negative infinity
		// allows any first data value.
		double lastData = Double.NEGATIVE_INFINITY;
		// Each row must be a pair, probabilities must lie in 0..1 and strictly increase, and data
		// values must strictly increase; for example (.2,20),(.5,20) fails on the data check.
		for(int i = 0; i < dataPairs.length; i++) {
			if (dataPairs[i].length != 2) 
				throw new IllegalArgumentException("Table must contain pairs.");
			if (dataPairs[i][0] < 0.0 || dataPairs[i][0] > 1.0)
				throw new IllegalArgumentException("Probability values must be between 0.0 and 1.0.");
			if (dataPairs[i][0] <= lastProb) 
				throw new IllegalArgumentException("Probability values must increase.");
			lastProb = dataPairs[i][0];
			if (dataPairs[i][1] <= lastData) 
				throw new IllegalArgumentException("Table values must increase.");
			lastData = dataPairs[i][1];
		}
		// The last cumulative probability must be exactly 1.0; for example a table ending at 0.99
		// is refused.
		if (dataPairs[dataPairs.length-1][0] != 1.0) 
			throw new IllegalArgumentException("Last probability must be 1.0.");
		// valid table
		String distribution = "";
		for(int i = 0; i < dataPairs.length; i++) {
			// Each pair is appended as "p | v | "; for the table above this gives "0.2 | 20.0 |
			// 0.5 | 40.0 | 1.0 | 60.0 | ".
			distribution += String.valueOf(dataPairs[i][0]) + " | " + String.valueOf(dataPairs[i][1]) + " | ";
		}
		// Bars become commas and the stream closes the call; with stream 3 the example gives
		// "Emp(0.2 , 20.0 , 0.5 , 40.0 , 1.0 , 60.0 , 3)", which is only validated, not stored.
		String function = "Emp(" + distribution.replace('|',',') + String.valueOf(stream)+")";
		ImplUtilities.validateDistribution(spModel, function, false);
		
		Element elem = (Element) spModel.importNode(SPTemplateManager.getTemplate("distributions", "TabularDist"), true);
		spModel.getTabularDistributionListManager().getListElement().appendChild(elem);
		elem.setAttribute("name", name);
		// The stored element keeps the bar-separated text, with 'C' written as Continuous and 'D'
		// as Discrete.
		elem.setAttribute("distType", (distributionType == 'C') ? "Continuous" : "Discrete");
		elem.setAttribute("numEntries", String.valueOf(dataPairs.length));
		elem.setAttribute("stream", String.valueOf(stream));
		elem.setAttribute("distribution", distribution);
		spModel.idElement(elem);
		spModel.getTabularDistributionListManager().putInSampleTreeMap(elem);
	}
	
	/**
	 * Uses function rules in the parser, the true flag, whereas isExpressionValid passes false.
	 */
	public boolean isFunctionValid(String functionDefn) {
		functionErrorString = null;
		boolean ok = ImplUtilities.isExpressionValid(functionDefn, true);
		if(!ok) {
			functionErrorString = ImplUtilities.getExpressionParseError();
		}
		return ok;
	}
	
	/**
	 * Adds one model expression of the given type; each type can be set only once because its
	 * inUse flag is checked.
	 */
	public void addExpression(ModelExpression.ExpressionType type, String codeOrFileName) {
		// if the code parameter denotes a file, read that file.
		File fil = new File(codeOrFileName);
		// Same file-or-code rule as defineFunction.
		if (fil.isFile()) codeOrFileName = ImplUtilities.readExpressionFile(fil);
		if (!isExpressionValid(codeOrFileName)) throw new IllegalArgumentException(
				"Expression code for " + type + " is not valid.");
		Element expElem = (Element) SPDOM.selectSingleNode(spModel.getDocumentElement(), "expressionList");
		// The expressionList is created from the Model template on first use; the lookup below
		// expects that template to hold an expression element for the type.
		if (expElem == null) {	// If expressionList doesn't exist
			expElem = (Element) spModel.importNode(SPTemplateManager.getTemplate("expressions", "Model"), true);
			spModel.getDocumentElement().appendChild(expElem);
		}
		// see if this expression already exists
		Element expression = (Element) SPDOM.selectSingleNode(expElem, 
				"expression[@name='" + type.getDisplayValue() + "']");
		// An expression already marked inUse is refused, so a second call for the same type throws
		// and leaves the first code in place.
		if (expression.getAttribute("inUse").equals("true")) {
			throw new IllegalArgumentException(type + " Expression already exists");
		}
		// add expression
		expression.setAttribute("inUse", "true");
		Element lineText = spModel.createElement("lineText");		
		expression.appendChild(lineText);
		lineText.setAttribute("value", codeOrFileName);		
	}
	
	/**
	 * Clears the stored error on each call, so getExpressionError reflects only the last check.
	 */
	public boolean isExpressionValid(String codeOrFileName) {
		expErrorString = null;
		boolean ok = ImplUtilities.isExpressionValid(codeOrFileName, false);
		if(!ok) {
			expErrorString = ImplUtilities.getExpressionParseError();
		}
		return ok;
	}
	
	/**
	 * Rebuilds the cost period list from scratch, splitting the simulation period into consecutive
	 * spans of the chosen length.
	 */
	public void setCostPeriodType(CostPeriodType periodType) {
		// get a SPCalendar from the simulation start and end dates
		Element simulationStartParent = (Element) SPDOM.selectSingleNode(spModel.getDocumentElement(),
				"runSettings/simulationPeriod/startEnd/dateTime[@label='_229']");
		SPCalendar startCalendar = new SPCalendar(simulationStartParent);
		Element simulationEndParent = (Element) SPDOM.selectSingleNode(spModel.getDocumentElement(),
				"runSettings/simulationPeriod/startEnd/dateTime[@label='_113']");
		SPCalendar endCalendar = new SPCalendar(simulationEndParent);
		
		// remove any previous cost periods
		Element costPeriods = (Element) SPDOM.selectSingleNode(spModel.getDocumentElement(),
		"runSettings/costPeriods");
		// The old periods element is removed whole and a new one with display true is appended, so
		// earlier periods never survive a call.
		costPeriods.removeChild(SPDOM.selectSingleNode(costPeriods,"periods"));
		Element periods = spModel.createElement("periods");
		periods.setAttribute("display", "true");
		costPeriods.appendChild(periods);
		
		// grab a cost period we can clone
		Element parentCostPeriod = (Element) spModel.importNode(
				SPUtilities.loadXMLDocument("/com/fentetra/sp/xml/CostPeriod.xml").getDocumentElement(), true);
		
		// now incrementally add cost periods until we pass the last Calendar
		int fieldToIncrement = 0;
		int incrementAmount = 0;
		String costPeriodName = "";
		int costPeriodNumber = 0;
		// A separate calendar walks forward from the start, leaving startCalendar itself
		// unchanged.
		SPCalendar currCal = new SPCalendar(startCalendar.getElement(spModel));
		// Each type sets a calendar field and step, for example QUARTERLY adds 3 to MONTH and
		// WEEKLY adds 7 to DATE.
		switch (periodType){
		case YEARLY:
			incrementAmount = 1;
			fieldToIncrement = Calendar.YEAR;
			costPeriodName = "Year";
			break;
		case HALF_YEARLY:
			incrementAmount = 6;
			fieldToIncrement = Calendar.MONTH;
			costPeriodName = "Half-Year";
			break;
		case QUARTERLY:
			incrementAmount = 3;
			fieldToIncrement = Calendar.MONTH;
			costPeriodName = "Quarter";
			break;
		case MONTHLY:
			incrementAmount = 1;
			fieldToIncrement = Calendar.MONTH;
			costPeriodName = "Month";
			break;
		case WEEKLY:
			incrementAmount = 7;
			fieldToIncrement = Calendar.DATE;
			costPeriodName = "Week";
			break;
		}
		// The do-while writes at least one period. Example: start Jan 15, end May 1, QUARTERLY
		// gives Quarter1 Jan 15 to Apr 15, then Quarter2 Apr 15 to May 1, clamped to the end, and
		// the loop stops at Jul 15.
		do{
			Element period = (Element) parentCostPeriod.cloneNode(true);
			// The start element is taken before the calendar is advanced, so each period begins
			// where the last one ended.
			Element startElem = currCal.getElement(spModel);
			Element dateElem = (Element) SPDOM.selectSingleNode(period, "date/startEnd");
			Element startEndTemplate = SPTemplateManager.getTemplate("startEndTemplates", 
					dateElem.getAttribute("template"));
			startEndTemplate = (Element) spModel.importNode(startEndTemplate, true);
			// The startEnd placeholder in the clone is swapped for a fresh imported template,
			// whose labelled dateTime slots are then replaced.
			SPDOM.selectSingleNode(period, "date").replaceChild(startEndTemplate,dateElem);
			Element template = (Element) 
			SPDOM.selectSingleNode(startEndTemplate, "dateTime[@template='DateSmallLabel']");
			startElem.setAttribute("label", template.getAttribute("label"));
			ImplUtilities.makeDateInactive(startElem);
			startEndTemplate.replaceChild(startElem, template);
			// increment
			currCal.add(fieldToIncrement, incrementAmount);
			// end date clean up
			Element endElem;
			// The end is the advanced calendar unless that passes the simulation end, in which
			// case the simulation end is used, so the last period never runs past it.
			if (endCalendar.isAfter(currCal)) {
				endElem = currCal.getElement(spModel);
			} else {
				endElem = endCalendar.getElement(spModel);
			}
			template = (Element) 
					SPDOM.selectSingleNode(startEndTemplate, "dateTime[@template='DateNoMaskSmallLabel']");
			endElem.setAttribute("label", template.getAttribute("label"));
			ImplUtilities.makeDateInactive(endElem);
			startEndTemplate.replaceChild(endElem, template);
			// set cost period name and append for serialization
			costPeriodNumber++;
			// Periods are numbered from 1 in time order, and the same number is used as name
			// suffix and localId.
			period.setAttribute("name", costPeriodName + Integer.toString(costPeriodNumber));
			period.setAttribute("localId", Integer.toString(costPeriodNumber));
			periods.appendChild(period);
		}while (currCal.isBefore(endCalendar));
	}
	
	/**
	 * Exact-name lookup in the entity list; null when no entity type matches.
	 */
	public EntityType getEntityType(String name) {
		Element elem = (Element) SPDOM.selectSingleNode(spModel.getEntityListManager().getListElement(), 
				"entityType[@name=" + GenerateImpl.xPathLiteral(name) + "]");
		if (elem != null) return new EntityTypeImpl(elem);
		return null;	// not found
	}

	/**
	 * Exact-name lookup in the resource list; null when no resource matches.
	 */
	public Resource getResource(String name) {
		Element elem = (Element) SPDOM.selectSingleNode(spModel.getResourceListManager().getListElement(), 
				"resource[@name=" + GenerateImpl.xPathLiteral(name) + "]");
		if (elem != null) return new ResourceImpl(elem);
		return null;	// not found
	}

	public SIMPROCEngine getEngine() {
		return engine;	// May be null.
	}
	
	/**
	 * Each flag is matched to its checkbox by type attribute, not by position, so the parameter
	 * order differs from the order written below.
	 */
	public void setGlobalStatisticsCollection(boolean collectActivities, boolean collectConnections,
			boolean collectEntity, boolean collectResources, boolean collectResourceActivities,
			boolean collectEntityActivities, boolean collectEntityConnection) {
		Element globalGUIElem = (Element) SPDOM.selectSingleNode(spModel.getDocumentElement(),
				"globalStatisticsCollection");
		ImplUtilities.setChildAttributeValue(globalGUIElem, "checkBox[@type='collectactstats']", 
				"value", String.valueOf(collectActivities));
		ImplUtilities.setChildAttributeValue(globalGUIElem, "checkBox[@type='collectEntStats']", 
				"value", String.valueOf(collectEntity));
		ImplUtilities.setChildAttributeValue(globalGUIElem, "checkBox[@type='collectResStats']", 
				"value", String.valueOf(collectResources));
		ImplUtilities.setChildAttributeValue(globalGUIElem, "checkBox[@type='collectConnStats']", 
				"value", String.valueOf(collectConnections));
		ImplUtilities.setChildAttributeValue(globalGUIElem, "checkBox[@type='collectResActStats']", 
				"value", String.valueOf(collectResourceActivities));		
		ImplUtilities.setChildAttributeValue(globalGUIElem, "checkBox[@type='collectactentstats']", 
				"value", String.valueOf(collectEntityActivities));
		ImplUtilities.setChildAttributeValue(globalGUIElem, "checkBox[@type='collectConnEntStats']", 
				"value", String.valueOf(collectEntityConnection));
	}
	
	/**
	 * Sets the time unit under globalStatisticsCollection; null is refused before the document is
	 * touched.
	 */
	public void setOutputTimeUnit(TimeUnit unit) {
		if (unit == null) throw new IllegalArgumentException("TimeUnit parameter required.");
		ImplUtilities.setChildAttributeValue(spModel.getDocumentElement(), "globalStatisticsCollection/timeUnit", 
				"value", unit.getDisplayValue());
	}

	/*
	 *  Ensure that the function, table, or standard dist name isn't already in use.
	 *  If it is, throw IllegalArgumentException.
	 */
	private void ensureUniqueName(String name) {
		// Functions and both kinds of distribution share one namespace, so a function name also
		// blocks a distribution of that name; the first list that holds it decides the message.
		if (spModel.getFunctionListManager().findName(name)) 
			throw new IllegalArgumentException("Function \"" + name + "\" already exists.");
		if (spModel.getNamedDistributionListManager().findName(name)) 
			throw new IllegalArgumentException("Standard Distribution \"" + name + "\" already exists.");
		if (spModel.getTabularDistributionListManager().findName(name)) 
			throw new IllegalArgumentException("Tabular Distribution \"" + name + "\" already exists.");
	}

	@Override
	public List<CostPeriod> getCostPeriods() {
		// Returns a new list in document order on each call, empty when no periods exist.
		NodeList nl = SPDOM.selectNodeList(spModel.getDocumentElement(),
				"runSettings/costPeriods/periods/costPeriod");
		ArrayList<CostPeriod> periods = new ArrayList<CostPeriod>();
		for (int i = 0; i < nl.getLength(); i++) {
			periods.add(new CostPeriodImpl((Element) nl.item(i)));
		}
		return periods;
	}

	/**
	 * Checks the inputs, then asks the sample library manager in the model registry to fit
	 * distributions to the values.
	 */
	@Override
	public List<String> fitDistribution(List<Double> values, char distType, double lowerBound, double upperBound, int stream)
		throws SIMPROCException {
		if (values == null || values.size() == 0) 
			throw new IllegalArgumentException("No sample data to fit.");
		if (distType != 'C' && distType != 'D')
			throw new IllegalArgumentException("Distribution type must be C or D");
		if (lowerBound >= upperBound)
			throw new IllegalArgumentException("Lower bound must be less than upper bound.");
		if (stream < 1 || stream > RandomObj.STREAMS)
			throw new IllegalArgumentException("Stream number must be between 1 and 215 inclusive.");
		SampleLibMgrObj mgrObj = (SampleLibMgrObj) spModel.getFromRegistry("SampleLibMgrObj");
		List<String> dists = mgrObj.fitDistribution(values, distType, lowerBound, upperBound, stream, "SIMPROCModel.fitDistribution");
		// error messages are passed back as list items
		String errorMessage = null;
		// Only the first item is checked for an error prefix. Example: ["Error: x"] throws with
		// "Error: x", while ["Error: x", d] returns [d] and the message is dropped.
		if (dists.get(0).startsWith("Error")) errorMessage = dists.remove(0);
		// if error and no results, throw exception
		if (errorMessage != null && dists.size() == 0) throw new SIMPROCException(errorMessage);
		return dists;
	}
	
	public int getReplications() {
		Element elem = (Element) SPDOM.selectSingleNode(spModel.getDocumentElement(),
				"runSettings/rightSide/numberOfReplications");
		// Integer.parseInt throws NumberFormatException if the stored value is not a whole number.
		return Integer.parseInt(elem.getAttribute("value"));
	}
	
	public boolean isResetSystem() {
		Element elem = (Element) SPDOM.selectSingleNode(spModel.getDocumentElement(),
				"runSettings/leftSide/resetSystem");
		// Boolean.parseBoolean yields true only for "true" in any case; any other text reads as
		// false.
		return Boolean.parseBoolean(elem.getAttribute("value"));
	}
	
	public boolean isWarmupEveryRep() {
		Element elem = (Element) SPDOM.selectSingleNode(spModel.getDocumentElement(),
			"runSettings/leftSide/warmup");
		return Boolean.parseBoolean(elem.getAttribute("value"));
	}

	/**
	 * Serializes the whole current document, including every change made through this class.
	 */
	public String serialize() { return SPUtilities.serialize(spModel.getDocumentElement()); }

	@Override
	public String getFunctionError() {
		return functionErrorString;
	}

	@Override
	public String getExpressionError() {
		return expErrorString;
	}
	
	@Override
	public List<String> getOptSettingsNames() {
		// One entry per optimize element in document order, empty if there are none; the names are
		// not checked for duplicates.
		List<String> of = new ArrayList<String>();
		NodeList optList = SPDOM.selectNodeList(spModel.getDocumentElement(), 
				"optQuest/optimize");
		for (int i = 0; i < optList.getLength(); i++) {
			of.add(((Element) optList.item(i)).getAttribute("name"));
		}
		return of;
	}	
	
	@Override
	public SIMPROCOptSettings getOptSettings(String name) {
		// A null name is refused, while an unknown name returns null; the wrapper is given this
		// model as well as the element.
		if (name == null) throw new IllegalArgumentException("The name parameter is required.");
		Element elem = (Element) SPDOM.selectSingleNode(spModel.getDocumentElement(), 
				"optQuest/optimize[@name=" + GenerateImpl.xPathLiteral(name) + "]");
		if (elem == null) return null;
		return new SIMPROCOptSettingsImpl(elem, this);
	}

}
