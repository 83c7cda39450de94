/*
 * Wraps one activity node of an XML process model and exposes it through the Activity API. An
 * activity is either wrapped from an existing element or built fresh. The createActivity factories
 * turn the activity type into an implementation class name and call the matching constructor by
 * reflection. For a new activity, that constructor instantiates a template, links it to its
 * process through parentIdRef and appends it to the active alternative. Every accessor then reads
 * or writes the shared element field, including its pad children and statistic flags, while
 * subclasses record expression parse errors in errorString.
 */
package com.fentetra.impl;

import com.fentetra.intf.Activity;
import com.fentetra.intf.Pad;
import com.fentetra.intf.SIMPROCException;
import com.fentetra.sp.SPProcess;
import com.fentetra.sp.dom.SPDOM;
import com.fentetra.sp.model.SPModel;

import java.awt.Point;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

abstract class ActivityImpl implements Activity {

    /**
     * DOM node holding all of this activity's state; getters and setters read it directly, so two
     * wrappers of the same node see each other's changes.
     */
    Element element;
    /**
     * Last parse error recorded by a subclass's expression check, or null when that check passed
     * or none has run yet.
     */
    String errorString;

    // Constructor to represent existing node
    ActivityImpl(Element element) {
        this.element = element;
    }

    /**
     * Builds a new activity node; subclasses reach this through their six-argument constructor,
     * which createActivity looks up by reflection.
     */
    ActivityImpl(String name, String externalId, ActivityType type, Element processElement,
            boolean collectActStats, boolean collectActEntStats) {

        SPModel document = (SPModel) processElement.getOwnerDocument();

        // Verify process name does not already exist
        if (SPDOM.selectSingleNode(processElement, "alternatives/alternative[@active='true']/process[@name="
                + GenerateImpl.xPathLiteral(name) + "]") != null) {
            throw new IllegalArgumentException("Name not unique on alternative.");
        }

        // Instantiate Activity from specification
        element = document.instantiateTemplate(type.getTypeName(), new Point());

        // Set Process idref in Activity
        element.setAttribute("parentIdRef", processElement.getAttribute("id"));
        element.setAttribute("name", name);
        // A null externalId leaves the attribute absent instead of writing a value.
        if (externalId != null) {
            element.setAttribute("_externalId", externalId);
        }
        setCollectActStats(collectActStats);
        setCollectActEntStats(collectActEntStats);

        // Insert into Alternative
        Element alt = SPProcess.getAlternative(processElement);
        // Appended last, so if any step above throws, the new node stays detached from the
        // alternative.
        alt.appendChild(element);
    }

    /**
     * Example: a type name of Assemble resolves to com.fentetra.impl.AssembleImpl, which must
     * declare a constructor taking (String, String, ActivityType, Element, boolean, boolean); each
     * lookup failure is printed and rethrown as SIMPROCException with its cause kept.
     */
    static ActivityImpl createActivity(String name, String externalId, ActivityType type, Element processElement,
            boolean collectActStats, boolean collectActEntStats) {
        Class<?> classDef;

        String activityImplClassName = ActivityImpl.class.getPackage().getName() + "."
                + type.getTypeName() + "Impl";
        try {
            classDef = Class.forName(activityImplClassName);
        } catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
            throw new SIMPROCException("Unable to locate implementation class for " + type.getTypeName(), cnfe);
        }
        Constructor<?> co;
        try {
            co = classDef.getDeclaredConstructor(
                    String.class, String.class, ActivityType.class, Element.class, boolean.class, boolean.class
            );
        } catch (NoSuchMethodException nsme) {
            nsme.printStackTrace();
            throw new SIMPROCException("Unable to locate proper constructor for " + type.getTypeName(), nsme);
        } catch (SecurityException se) {
            se.printStackTrace();
            throw new SIMPROCException("Unexpected Security Exception", se);
        }
        try {
            // An exception thrown inside the constructor, such as the duplicate-name
            // IllegalArgumentException, arrives wrapped in an InvocationTargetException and is
            // rethrown here as SIMPROCException.
            return (ActivityImpl) co.newInstance(name, externalId, type, processElement, collectActStats, collectActEntStats);
        } catch (Exception e) {
            e.printStackTrace();
            throw new SIMPROCException("Unable to create implementation class", e);
        }
    }

    /**
     * Same lookup as above, but keyed on the element's own type attribute and using the single
     * Element constructor, so the document is not changed.
     */
    static ActivityImpl createActivity(Element element) {
        Class<?> classDef;

        String activityImplClassName = ActivityImpl.class.getPackage().getName() + "."
                + element.getAttribute("type") + "Impl";
        try {
            classDef = Class.forName(activityImplClassName);
        } catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
            throw new SIMPROCException("Unable to locate implementation class for " + element.getAttribute("type"), cnfe);
        }
        Constructor<?> co;
        try {
            co = classDef.getDeclaredConstructor(Element.class);
        } catch (NoSuchMethodException nsme) {
            nsme.printStackTrace();
            throw new SIMPROCException("Unable to locate proper constructor for " + element.getAttribute("type"), nsme);
        } catch (SecurityException se) {
            se.printStackTrace();
            throw new SIMPROCException("Unexpected Security Exception", se);
        }
        try {
            return (ActivityImpl) co.newInstance(element);
        } catch (Exception e) {
            e.printStackTrace();
            throw new SIMPROCException("Unable to create implementation class", e);
        }
    }

    Element getElement() {
        return element;
    }

    /**
     * Counts direct pad children whose type attribute is InputPad; returns zero when there are
     * none.
     */
    public int getNumInputPads() {
        NodeList nl = SPDOM.selectNodeList(
                element,
                "pad[@type='InputPad']"
        );
        return nl.getLength();
    }

    public int getNumOutputPads() {
        NodeList nl = SPDOM.selectNodeList(
                element,
                "pad[@type='OutputPad']"
        );
        return nl.getLength();
    }

    /**
     * Returns the first matching pad wrapped in a new PadImpl on each call, or null when no pad
     * matches.
     */
    public Pad getPad(Pad.PadType type) {

        Element padElem = null;
        // In and Out Pads are matched by type, all others by subtype
        if (type == Pad.PadType.INPUT || type == Pad.PadType.OUTPUT) {
            padElem = (Element) SPDOM.selectSingleNode(
                    element,
                    "pad[@type='" + type.getType() + "']"
            );
        } else {
            padElem = (Element) SPDOM.selectSingleNode(
                    element,
                    "pad[@subtype='" + type.getSubType() + "']"
            );
        }

        if (padElem == null) {
            return null;
        }

        return new PadImpl(padElem);
    }

    /**
     * Exact, case-sensitive match on the pad's name attribute; returns null when no pad has that
     * name.
     */
    public Pad getPad(String name) {
        Element padElem = (Element) SPDOM.selectSingleNode(
                element,
                "pad[@name=" + GenerateImpl.xPathLiteral(name) + "]"
        );

        if (padElem == null) {
            return null;
        }

        return new PadImpl(padElem);
    }

    public List<Pad> getInputPads() {

        // A fresh list on each call, in document order; adding to or removing from it does not
        // change the pads in the model.
        List<Pad> padList = new ArrayList<Pad>();

        NodeList nl = SPDOM.selectNodeList(
                element,
                "pad[@type='InputPad']"
        );

        for (int i = 0; i < nl.getLength(); i++) {
            Element padElem = (Element) nl.item(i);
            padList.add(new PadImpl(padElem));
        }

        return padList;
    }

    public List<Pad> getOutputPads() {

        List<Pad> padList = new ArrayList<Pad>();

        NodeList nl = SPDOM.selectNodeList(
                element,
                "pad[@type='OutputPad']"
        );

        for (int i = 0; i < nl.getLength(); i++) {
            Element padElem = (Element) nl.item(i);
            padList.add(new PadImpl(padElem));
        }

        return padList;
    }

    public String getName() {
        return element.getAttribute("name");
    }

    /**
     * The equality check lets a set to the current name succeed; without it, the query below would
     * find this activity's own node and throw.
     */
    public void setName(String name) {

        // Verify name is case-sensitive unique within this alternative
        if (name.equals(element.getAttribute("name"))) {
            return;
        }

        Element alt = (Element) element.getParentNode();
        // Checks only siblings within this node's parent alternative; the error message names that
        // alternative and the parent process.
        if (SPDOM.selectSingleNode(alt, "process[@name="
                + GenerateImpl.xPathLiteral(name) + "]") != null) {
            String processName = getParentProcess().getName();
            String altName = alt.getAttribute("name");
            throw new IllegalArgumentException("Activity or Process with name "
                    + name + " already exists in alternative " + altName + " of Process "
                    + processName + ".");
        }
        element.setAttribute("name", name);
    }

    public String getId() {
        return element.getAttribute("id");
    }

    public String getExternalId() {
        return element.getAttribute("_externalId");
    }

    public void setExternalId(String externalId) {
        // Null removes the attribute, so getExternalId then reads as if it had never been set.
        if (externalId == null) {
            element.removeAttribute("_externalId");
        } else {
            element.setAttribute("_externalId", externalId);
        }
    }

    public boolean isCollectActStats() {
        Element a = (Element) SPDOM.selectSingleNode(element, "collectactstats");
        // Boolean.valueOf yields true only for the text true, ignoring case; any other value gives
        // false.
        return Boolean.valueOf(a.getAttribute("value"));
    }

    public void setCollectActStats(boolean collect) {
        Element a = (Element) SPDOM.selectSingleNode(element, "collectactstats");
        a.setAttribute("value", Boolean.toString(collect));
    }

    public boolean isCollectActEntStats() {
        Element a = (Element) SPDOM.selectSingleNode(element, "collectactentstats");
        return Boolean.valueOf(a.getAttribute("value"));
    }

    public void setCollectActEntStats(boolean collect) {
        Element a = (Element) SPDOM.selectSingleNode(element, "collectactentstats");
        a.setAttribute("value", Boolean.toString(collect));
    }

    public ProcessImpl getParentProcess() {
        SPModel document = (SPModel) element.getOwnerDocument();
        // Wraps, in a new ProcessImpl, the element that the document registry holds under this
        // activity's parentIdRef.
        return new ProcessImpl((Element) document.getFromRegistry(element.getAttribute("parentIdRef")));
    }

    public String getExpressionError() {
        // Reflects only the most recent isExpressionValid call on this object.
        return errorString;
    }
}
