/*
 * Static helpers that read and edit the DOM of a simulation model for activity implementations
 * such as GetResourceImpl. Each helper takes the activity's element and reaches the model through
 * its owner document, which is cast to SPModel, so elements must belong to an SPModel.
 * Distribution values are checked by validateDistribution and linked to named functions or
 * distributions by setDistribution, which setChildAttributeValue calls whenever the attribute name
 * is "distribution". Missing sections are built from SPTemplateManager templates imported into the
 * document. The last expression parse error is kept in one static field shared by all callers.
 */
package com.fentetra.impl;

import com.fentetra.intf.Activity;
import com.fentetra.intf.ActivityExpression;
import com.fentetra.intf.Attribute;
import com.fentetra.intf.ConditionalHold;
import com.fentetra.intf.Resource;
import com.fentetra.intf.ResourceUsage;
import com.fentetra.intf.TimeUnit;
import com.fentetra.sp.SPParser.Expression;
import com.fentetra.sp.SPTemplateManager;
import com.fentetra.sp.SPUtilities;
import com.fentetra.sp.dom.SPDOM;
import com.fentetra.sp.model.GlobalAttributeListManager;
import com.fentetra.sp.model.SPModel;
import com.fentetra.sp.random.RandomObj;
import com.fentetra.sp.sRnDist.SampleLibMgrObj;
import com.fentetra.sp.sRnDist.SampleObj;
import com.fentetra.sp.simulate.SimulationManager;

import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class ImplUtilities {

    private ImplUtilities () {
    }

    //string holding the expression parser error, if any
    private static String expParseErrorString = null;

    //names of time elements
    static final String timeElementNames[] =
          {"hour", "minute", "seconds", "milliseconds", "microseconds", "nanoseconds"};

    /**
     * The attribute parameter is an XPath selecting a child of module, and name is the attribute
     * set on that child. The name "distribution" goes through setDistribution so the value is
     * validated and linked. When the path matches nothing, the null child raises
     * NullPointerException, which is reported as IllegalArgumentException naming the path.
     */
    static void setChildAttributeValue (Element module, String attribute, String name, String value) {
        try {
            Element childElement = (Element) SPDOM.selectSingleNode(module, attribute);
            if (name.equals("distribution")) {
                setDistribution(childElement,value);
            } else {
                childElement.setAttribute(name, value);
            }
        } catch (NullPointerException npe) {
            throw new IllegalArgumentException("Invalid Element - " + attribute);
        }
    }

    static void setDateValues (Element root, Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar months count from zero, hence the +1, so January is stored as 1.
        setChildAttributeValue(root, "month", "value", String.valueOf(cal.get(Calendar.MONTH) + 1));
        setChildAttributeValue(root, "day", "value", String.valueOf(cal.get(Calendar.DATE)));
        setChildAttributeValue(root, "year", "value", String.valueOf(cal.get(Calendar.YEAR)));
    }

    static void setTimeValues (Element root, String time, String name) {
        // Colon-separated parts fill timeElementNames in order, so "8:30" sets hour to 8 and
        // minute to 30 and leaves the rest unchanged; more than six parts is rejected.
        String timeArray[] = time.split(":");
        if (timeArray.length > timeElementNames.length) throw new IllegalArgumentException(time + " is not valid for " + name + ".");
        for (int i=0; i < timeArray.length; i++) {
            try {
                // only validates that the part is numeric
                Integer.parseInt(timeArray[i]);
            } catch (NumberFormatException nfe) {
                throw new IllegalArgumentException("Invalid time value \"" + timeArray[i] + "\" for " + name + ".");
            }
            // The part is stored as written, so "08" stays "08"; earlier parts are already written
            // when a later one fails.
            setChildAttributeValue(root, timeElementNames[i], "value", timeArray[i]);
        }
    }

    static void setDuration (Element module, String distribution, TimeUnit timeUnit) {
        // The module must have duration/durationValue and duration/timeUnit children; the
        // distribution is validated and linked before the unit's display value is written.
        Element durationElement = (Element) SPDOM.selectSingleNode(module, "duration");
        Element distributionElement = (Element) SPDOM.selectSingleNode(durationElement,"durationValue");
        setDistribution(distributionElement,distribution);
        setChildAttributeValue(durationElement,"timeUnit","value",timeUnit.getDisplayValue());
    }

    static void setDistribution (Element element, String distribution) {
        SPModel spModel = (SPModel) element.getOwnerDocument();
        // The element's own canDefault attribute decides whether "use default" is accepted.
        // Validation runs before anything is written, so a bad value leaves the element untouched.
        validateDistribution(spModel,distribution,element.getAttribute("canDefault").equals("true"));
        element.setAttribute("distribution", distribution);
        // Any old link is dropped first so a plain expression value never keeps the idref of a
        // previously named distribution.
        element.removeAttribute("idref");
        // Lookups run in the order functions, named distributions, tabular distributions, and the
        // first list that knows the name supplies the idref.
        if (spModel.getFunctionListManager().findName(distribution)) {
            element.setAttribute("idref", spModel.getFunctionListManager().getId(distribution));
        } else if (spModel.getNamedDistributionListManager().findName(distribution)) {
            element.setAttribute("idref", spModel.getNamedDistributionListManager().getId(distribution));
        } else if (spModel.getTabularDistributionListManager().findName(distribution)) {
            element.setAttribute("idref", spModel.getTabularDistributionListManager().getId(distribution));
        }
    }

    static GlobalAttributeListManager getGlobalAttributeListManager (Attribute.AttributeType attributeType,
                                                                     SPModel spModel) {
        // ACTIVITY maps to the list named "Process"; a type with no case here returns null.
        switch (attributeType) {
            case ENTITY:      return spModel.getGlobalAttributeListManager("Entity");
            case ENTITY_TYPE: return spModel.getGlobalAttributeListManager("EntityType");
            case RESOURCE:    return spModel.getGlobalAttributeListManager("Resource");
            case ACTIVITY: return spModel.getGlobalAttributeListManager("Process");
            case MODEL:       return spModel.getGlobalAttributeListManager("Model");
        }
        return null;
    }

    static AttributeImpl createAttribute (String name, String externalId, Attribute.AttributeType attributeType,
                                       Attribute.AttributeMode attributeMode, Activity.ActivityType processType,
                                       Element element, String initialValue) {

        // Only ACTIVITY attributes can be created through an activity; the new attribute is scoped
        // LOCAL under the element's localProcessAttributes child.
        if (attributeType != Attribute.AttributeType.ACTIVITY) throw new IllegalArgumentException("Error in createAttribute method of " +
              processType.getTypeName() + ". " + attributeType + " is not valid. Must be ACTIVITY.");
        Element localProcessAtt = (Element) SPDOM.selectSingleNode(element, "localProcessAttributes");
        return new AttributeImpl(name,externalId,attributeType,attributeMode,
              AttributeImpl.AttributeScope.LOCAL,localProcessAtt,initialValue);
    }

    static AttributeImpl getAttribute (String name, Element element) {
        // xPathLiteral quotes the name for the XPath predicate. A new wrapper is built on each
        // call, and null means no local attribute of that name exists.
        Element attElement = (Element) SPDOM.selectSingleNode(element, "localProcessAttributes/attribute[@name=" + GenerateImpl.xPathLiteral(name) +"]");
        if (attElement != null)
            return new AttributeImpl(attElement);
        else
            return null;
    }

    static String readExpressionFile (File file) {
        try {
            // Each line is rejoined with "\n", so the result ends with a newline and any original
            // line-ending style is replaced.
            BufferedReader br = new BufferedReader(new FileReader(file));
            StringBuffer sb = new StringBuffer();
            String line = br.readLine();
            while (line != null) {
                sb.append(line).append("\n");
                line = br.readLine();
            }
            br.close();
            return sb.toString();
        } catch (IOException ioe) {
            // An I/O failure is reported as IllegalArgumentException carrying only the file's
            // name.
            throw new IllegalArgumentException("Error reading Expression from file " + file.getName() + ".");
        }
    }

    static void addExpression (ActivityExpression.ExpressionType eType, String expressionText,
                               Element element, Activity.ActivityType processType) {
        // expressionText is tried as a path first; if it names an existing regular file, the
        // file's contents become the expression.
        File file = new File(expressionText);
        if (file.isFile()) expressionText = readExpressionFile(file);
        Expression expression = new Expression(expressionText,false);
        // Parsing happens before the document is touched, so an invalid expression changes
        // nothing.
        if (!expression.parsed) {
            throw new IllegalArgumentException("Expression code for " + eType + " Expression is not valid.");
        }
        Element expressionListElement = (Element) SPDOM.selectSingleNode(element,"expressionList");
        // The expression list is created on first use from the template for this process type,
        // which must hold an expression element named by eType's display value.
        if (expressionListElement == null) {
            expressionListElement = (Element) element.getOwnerDocument().importNode(
                  SPTemplateManager.getTemplate("expressions", processType.getTypeName()), true);
            element.appendChild(expressionListElement);
        }
        Element expressionElement = (Element) SPDOM.selectSingleNode(expressionListElement,
              "expression[@name='" + eType.getDisplayValue() + "']");
        // Each expression type can be added once; a second add throws instead of appending another
        // lineText.
        if (expressionElement.getAttribute("inUse").equals("true"))
            throw new IllegalArgumentException (eType + " Expression already exists");
        expressionElement.setAttribute("inUse","true");
        Element lineTextElement = element.getOwnerDocument().createElement("lineText");
        expressionElement.appendChild(lineTextElement);
        lineTextElement.setAttribute("value",expressionText);
    }

    static boolean isExpressionValid (String expressionText, boolean functionLibrary) {
        expParseErrorString = null;
        File file = new File(expressionText);
        if (file.isFile()) expressionText = readExpressionFile(file);
        Expression expression = new Expression(expressionText,false);
        // The message is stored even when parsing succeeds, in the single shared field, so callers
        // read it through getExpressionParseError straight after this call.
        expParseErrorString = expression.getParseError();
        boolean parsed = expression.parsed;
        // For a function library, a parsed text must also contain "RETURN" anywhere in it, checked
        // as a plain substring, or it fails with its own message.
        if (functionLibrary && parsed) {
            parsed = expressionText.indexOf("RETURN") >= 0;
            if (!parsed) expParseErrorString = "Functions must have a RETURN statement.";
        }
        return parsed;
    }

    static void setResourcePolicy (ResourceUsage.ResourcePolicy policy, String priority, Element element) {
        Element resourcePolicyElement = (Element) SPDOM.selectSingleNode(element,"resourceUsage/policy");
        // Without a policy child, the whole existing resourceUsage element is swapped for a fresh
        // template copy, so its earlier content is not carried over; replaceChild needs the
        // element to already have a resourceUsage child.
        if (resourcePolicyElement == null) {
            Element resourceUsageElement = (Element) element.getOwnerDocument().importNode(
                  SPTemplateManager.getTemplate("resourceUsage", null),true);
            Element oldElement = (Element) SPDOM.selectSingleNode(element,"resourceUsage");
            element.replaceChild(resourceUsageElement,oldElement);
            resourcePolicyElement = (Element) SPDOM.selectSingleNode(resourceUsageElement,"policy");
        }
        resourcePolicyElement.setAttribute("policyType",policy.getPolicy());
        // A null priority removes any stored distribution; a non-null priority is validated and
        // linked through setDistribution.
        if (priority == null && resourcePolicyElement.hasAttribute("distribution"))
                resourcePolicyElement.removeAttribute("distribution");
        else if (priority != null)
            setDistribution(resourcePolicyElement,priority);
    }

    static void addResourceRequest (Resource resource, String numberRequested, Element element, Activity.ActivityType processType) {
        SPModel spModel = (SPModel) element.getOwnerDocument();
        Element getResourceElement = (Element) SPDOM.selectSingleNode(element,"resourceUsage/getResource");
        // Same template swap as setResourcePolicy when no getResource child exists.
        if (getResourceElement == null) {
            Element resourceUsageElement = (Element) element.getOwnerDocument().importNode(
                  SPTemplateManager.getTemplate("resourceUsage", null),true);
            Element oldElement = (Element) SPDOM.selectSingleNode(element,"resourceUsage");
            element.replaceChild(resourceUsageElement,oldElement);
            getResourceElement = (Element) SPDOM.selectSingleNode(resourceUsageElement,"getResource");
        }
        Element reqElement = (Element) SPDOM.selectSingleNode(getResourceElement,"requiredResource" +
              "[@idref='" + resource.getId() + "']");
        // Requests are unique per resource id, so asking twice for one resource throws.
        if (reqElement != null) {
            throw new IllegalArgumentException("Resource request for Resource " + resource.getName() + " already exists.");
        }
        // Each request is a fresh copy of the activity requiredResources template, linked by the
        // resource's id, and its quantity child takes numberRequested as a distribution.
        reqElement = (Element) spModel.importNode(SPTemplateManager.getTemplate("requiredResources","activity"),true);
        getResourceElement.appendChild(reqElement);
        reqElement.setAttribute("idref",resource.getId());
        setChildAttributeValue(reqElement,"quantity","distribution",numberRequested);
        // For activity types other than GET_RESOURCE, a matching entry with the same id and
        // quantity is also added under freeResource, so the free list mirrors the get list.
        if (processType != Activity.ActivityType.GET_RESOURCE) {
            Element freeResourceElement = (Element) SPDOM.selectSingleNode(element,"resourceUsage/freeResource");
            Element freeReqElement = (Element) spModel.importNode(
                  SPTemplateManager.getTemplate("requiredResources","activity"),true);
            freeResourceElement.appendChild(freeReqElement);
            freeReqElement.setAttribute("idref",resource.getId());
            setChildAttributeValue(freeReqElement,"quantity","distribution",numberRequested);
        }
    }

    static void setStartAndEnd (String startDate, String startTime, String endDate, String endTime,
                                Element element, String processName) {
        // Non-lenient parsing with a ParsePosition returns null rather than throwing for text that
        // does not fit MM/dd/yyyy, such as a month of 13, and that null is turned into
        // IllegalArgumentException.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        dateFormat.setLenient(false);
        // Start Date, Time
        NodeList nDateTime = SPDOM.selectNodeList(element, "dateTime");
        // The first dateTime child holds the start and the second the end; null or empty arguments
        // leave the matching fields unchanged.
        Element dateTime = (Element) nDateTime.item(0);
        if (startDate != null && !startDate.equals("")) {
            Date date = dateFormat.parse(startDate.trim(), new ParsePosition(0));
            if (date != null)
                setDateValues(dateTime, date);
            else throw new IllegalArgumentException("Invalid Start Date for " + processName + ".");
        }
        if (startTime != null && !startTime.equals(""))
            setTimeValues(dateTime, startTime, processName);
        // End Date, Time
        dateTime = (Element) nDateTime.item(1);
        if (endDate != null && !endDate.equals("")) {
            Date date = dateFormat.parse(endDate.trim(), new ParsePosition(0));
            if (date != null)
                setDateValues(dateTime, date);
            else throw new IllegalArgumentException("Invalid End Date for " + processName + ".");
        }
        if (endTime != null && !endTime.equals(""))
            setTimeValues(dateTime, endTime, processName);
    }

    static void makeDateInactive (Element element) {
        // Only direct children with display='true' are marked inactive; the display attribute
        // itself is kept.
        NodeList nodeList = SPDOM.selectNodeList(element, "*[@display='true']");
        for (int i = 0; i < nodeList.getLength(); i++) {
            ((Element) nodeList.item(i)).setAttribute("active", "false");
        }
    }

    static Element getResourceCostElement (Element element) {
        Element costElement = (Element) SPDOM.selectSingleNode(element,"cost/resourceCost");
        // On first use the cost element loses its display, label, template and mnemonic attributes
        // and receives a resource cost template chosen by the element's consumable child: "true"
        // picks Consumable, anything else Nonconsumable.
        if (costElement == null) {
            costElement = (Element) SPDOM.selectSingleNode(element,"cost");
            costElement.removeAttribute("display");
            costElement.removeAttribute("label");
            costElement.removeAttribute("template");
            costElement.removeAttribute("mnemonic");
            Element newElement = (Element) element.getOwnerDocument().importNode(
                  SPTemplateManager.getTemplate("resourceCostTemplates",
                  ((Element) SPDOM.selectSingleNode(element,"consumable")).getAttribute("value").equals("true") ?
                        "Consumable" : "Nonconsumable"),true);
            costElement.appendChild(newElement);
            // The appended template root is returned in place of the cost element.
            costElement = newElement;
        }
        return costElement;
    }

    static void setRankMethod (Element conditionalHoldElement, ConditionalHold.RankMethod rankMethod, Attribute attribute) {
        boolean needAttribute = false;
        // Only the two attribute-based rank methods need an attribute, which must pass
        // validateAttribute before anything is written.
        if (rankMethod == ConditionalHold.RankMethod.LOWEST_ATTRIBUTE_FIRST
              || rankMethod == ConditionalHold.RankMethod.HIGHEST_ATTRIBUTE_FIRST) {
            if (attribute == null)
                throw new IllegalArgumentException("This Rank Method requires an Attribute parameter.");
            validateAttribute((AttributeImpl) attribute);
            needAttribute = true;
        }
        Element rankElement = (Element) SPDOM.selectSingleNode(conditionalHoldElement,"rank");
        setChildAttributeValue(rankElement,"rankMethod","value",rankMethod.getDisplayValue());
        // Other rank methods leave any previously stored attribute idref in place.
        if (needAttribute)
            setChildAttributeValue(rankElement,"attribute","idref",attribute.getId());
    }

    static void setSpreadsheetInfo (Element element, String readOrWrite, String spreadsheetFileName, String timeRow, String timeColumnOrAttributeName) {
        // readOrWrite picks the checkBox by its type attribute. The time row and the column or
        // attribute name are stored as distributions in the two ssInfo children picked by their
        // label, so both go through setDistribution's validation.
        Element ssInfoElement = (Element) SPDOM.selectSingleNode(element,"checkBox[@type='" +
              readOrWrite + "']/ssInfo");
        setChildAttributeValue(ssInfoElement,"sheetName","value",spreadsheetFileName);
        setChildAttributeValue(ssInfoElement,"distribution[@label='_672']","distribution",timeRow);
        setChildAttributeValue(ssInfoElement,"distribution[@label='_46']","distribution",timeColumnOrAttributeName);
    }

    private static void validateAttribute (AttributeImpl attribute) {
        // Allowed attributes are non-system ones whose element sits under a parent tag starting
        // with globalEntity or localEntity, and whose mode is not STRING, BOOLEAN or OBJECT.
        if (attribute.getAttributeType().isSystemAttribute())
            throw new IllegalArgumentException ("System Attributes are not allowed.");
        String parentName = ((Element) attribute.getElement().getParentNode()).getTagName();
        if (!parentName.startsWith("globalEntity") && !parentName.startsWith("localEntity"))
            throw new IllegalArgumentException ("Entity or Entity Type Attribute required.");
        Attribute.AttributeMode attributeMode = attribute.getAttributeMode();
        if (attributeMode == Attribute.AttributeMode.STRING || attributeMode == Attribute.AttributeMode.BOOLEAN ||
              attributeMode == Attribute.AttributeMode.OBJECT)
            throw new IllegalArgumentException ("String, Boolean or Object Attributes prohibited.");
    }

    static void setReleaseAtStartOfDowntime (Element element, boolean b) {
        Element checkboxElement = (Element) SPDOM.selectSingleNode(element, "resourceUsage/checkBox[@type='releaseDown']");
        // Same template swap as the resource helpers when no releaseDown checkbox exists; the
        // boolean is stored as "true" or "false".
        if (checkboxElement == null) {
            Element resourceUsageElement = (Element) element.getOwnerDocument().importNode(
                  SPTemplateManager.getTemplate("resourceUsage", null),true);
            Element oldElement = (Element) SPDOM.selectSingleNode(element,"resourceUsage");
            element.replaceChild(resourceUsageElement,oldElement);
            checkboxElement = (Element) SPDOM.selectSingleNode(resourceUsageElement,"checkBox[@type='releaseDown']");
        }
        checkboxElement.setAttribute("value", String.valueOf(b));
    }

    static boolean getReleaseAtStartOfDowntime (Element element) {
        Element releaseAtStartOfDowntimeElement = (Element) SPDOM.selectSingleNode(element, "resourceUsage/checkBox[@type='releaseDown']");
        // A missing checkbox reads as false rather than throwing.
        if (releaseAtStartOfDowntimeElement == null) return false;
        return releaseAtStartOfDowntimeElement.getAttribute("value").equals("true");
    }

    static void setMaxWait (Element element, String value, TimeUnit timeUnit) {
        // Both arguments are checked and the value validated, with "use default" not allowed,
        // before the document is changed.
        if (value == null || timeUnit == null) throw new IllegalArgumentException("Value and TimeUnit parameters are required.");
        validateDistribution((SPModel) element.getOwnerDocument(), value, false);
        Element resourceUsageElement = (Element) SPDOM.selectSingleNode(element, "resourceUsage");
        // A resourceUsage without a displayTemplate attribute is replaced by a template copy
        // before the interval is added.
        if (!resourceUsageElement.hasAttribute("displayTemplate")) {
            Element oldElement = resourceUsageElement;
            resourceUsageElement = (Element) element.getOwnerDocument().importNode(
                  SPTemplateManager.getTemplate("resourceUsage", null),true);
            element.replaceChild(resourceUsageElement,oldElement);
        }
        Element intervalElement = (Element) SPDOM.selectSingleNode(resourceUsageElement,"interval");
        if (intervalElement == null) {
            // A missing interval is copied from the resource usage dialog's XML and placed before
            // the releaseDown checkbox; if that checkbox is absent, insertBefore with null appends
            // at the end.
            Element usageDialog = SPUtilities.loadXMLDocument("/com/fentetra/sp/xml/ResourceUsageDialog.xml").getDocumentElement();
            Element dialogInterval = (Element) SPDOM.selectSingleNode(usageDialog,"interval");
            intervalElement = (Element) element.getOwnerDocument().importNode(dialogInterval, true);
            resourceUsageElement.insertBefore(intervalElement,SPDOM.selectSingleNode(resourceUsageElement,"checkBox[@type='releaseDown']"));
        }
        setChildAttributeValue(intervalElement,"intervalValue","distribution",value);
        setChildAttributeValue(intervalElement,"timeUnit","value",timeUnit.getDisplayValue());
    }

    static void addMonitoredValue (SPModel spModel, String id, String externalId, String name,
                                    String report, String type, PropertyChangeListener listener) {
        // An empty externalId cannot be monitored because the listener key is built from it.
        if (externalId.equals("")) throw new UnsupportedOperationException("\"" + name +
              "\" cannot be monitored. No externalId assigned.");
        Element monitoredValuesElement = (Element) SPDOM.selectSingleNode(spModel.getDocumentElement(),
              "monitoredValues");
        if (monitoredValuesElement == null) {
            monitoredValuesElement = spModel.createElement("monitoredValues");
            spModel.getDocumentElement().appendChild(monitoredValuesElement);
        }
        // The listener is registered on every call under externalId plus report, so "A7" and "avg"
        // give "A7avg", even when the matching monitoredValue entry already exists.
        spModel.addMonitoredValuePropertyChangeListener(externalId + report, listener);
        NodeList mvNodes = SPDOM.selectNodeList(monitoredValuesElement, "monitoredValue");
        // Entries are unique by idref and report; a match returns without adding a second element.
        for (int i=0; i<mvNodes.getLength(); i++) {
            Element mvElement = (Element) mvNodes.item(i);
            if (mvElement.getAttribute("idref").equals(id) && mvElement.getAttribute("report")
                  .equals(report)) return;
        }
        Element monitoredValueElement = spModel.createElement("monitoredValue");
        monitoredValuesElement.appendChild(monitoredValueElement);
        monitoredValueElement.setAttribute("idref",id);
        monitoredValueElement.setAttribute("externalId", externalId);
        monitoredValueElement.setAttribute("name", name);
        monitoredValueElement.setAttribute("report",report);
        monitoredValueElement.setAttribute("type",type);
    }

    static int checkStatsConditions (SPModel spModel, int replicationNumber) {
        // Statistics can be read only once the model's registry holds a simulation manager under
        // "simMgr".
        SimulationManager simulationManager = (SimulationManager) spModel.getFromRegistry("simMgr");
        if (simulationManager == null) throw new UnsupportedOperationException("Simulation has not started.");
        int numberReps = simulationManager.getNumberReps();
        int currentRep = simulationManager.getReplication();
        // Accepted values are -2, -1 and 1 through numberReps; with 5 replications, 0, -3 and 6
        // are rejected.
        if (replicationNumber == 0 || replicationNumber < -2 || replicationNumber > numberReps)
            throw new IllegalArgumentException("Replication is not valid.");
        // The negative codes, named average or sum of replications in the message, need more than
        // one replication and a current replication past the first. With 5 replications, -1 throws
        // during replication 1 and returns 3 during replication 3.
        if (replicationNumber <= -1 && (numberReps == 1 || currentRep == 1))
            throw new IllegalArgumentException("Replication is not valid. Average or Sum of Replications " +
                  "not available when running 1 replication or during first replication.");
        return currentRep;
    }

    /**
     * This is used to return the expression parser error, if any.
     */
    static String getExpressionParseError () {
        return expParseErrorString;
    }

    static void validateDistribution (SPModel spModel, String distribution, boolean canDefault) {
        // With canDefault, the literal "use default" is accepted without further checks; otherwise
        // null, empty and any text the sample library cannot verify are rejected.
        if (canDefault && distribution.equals("use default")) return;
        if (distribution == null || distribution.equals(""))
            throw new IllegalArgumentException("Invalid distribution.");
        // Verification uses the random object and the sample tree map stored in the model's
        // registry; a null result means the text is not a valid distribution.
        if (new SampleObj().VerifySampleBoxVal(distribution,(RandomObj) spModel.getFromRegistry("RandomObj"),
              ((SampleLibMgrObj) spModel.getFromRegistry("SampleLibMgrObj")).sampletreemap) == null)
            throw new IllegalArgumentException("Invalid distribution <" + distribution + ">");
    }
}
