/*
 * Edits one optimize element inside the model document's optQuest section, which holds the
 * settings for an optimization run: its objective, constraints, decision variables, run options
 * and active process alternatives. Where a method checks its arguments, it throws
 * IllegalArgumentException before making any DOM change. After the checks it finds or creates the
 * child node it needs under the shared element field and writes attributes onto it. Objective and
 * constraint nodes share one statType layout built by createStatTypeElement. Run options share a
 * runOptions node that gets a numReps child the first time any run option is set. The list getters
 * query the same element, so they reflect every earlier write.
 */
package com.fentetra.impl;

import com.fentetra.intf.Activity;
import com.fentetra.intf.Attribute;
import com.fentetra.intf.Attribute.AttributeMode;
import com.fentetra.intf.Attribute.AttributeType;
import com.fentetra.intf.Connector;
import com.fentetra.intf.EntityType;
import com.fentetra.intf.Process;
import com.fentetra.intf.Resource;
import com.fentetra.intf.SIMPROCException;
import com.fentetra.intf.SIMPROCModel;
import com.fentetra.intf.opt.ActivityOptStat;
import com.fentetra.intf.opt.ConnectorOptStat;
import com.fentetra.intf.opt.EntityTypeOptStat;
import com.fentetra.intf.opt.OptStatisticType;
import com.fentetra.intf.opt.ProcessOptStat;
import com.fentetra.intf.opt.ResourceOptStat;
import com.fentetra.intf.opt.SIMPROCOptEngine;
import com.fentetra.intf.opt.SIMPROCOptSettings;
import com.fentetra.sp.dom.SPDOM;
import com.fentetra.sp.optquest.SPOptimization;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Instances are either bound to an existing optimize element by the first constructor or build a
 * new one with the second; after construction the element field is never reassigned.
 */
final class SIMPROCOptSettingsImpl implements SIMPROCOptSettings {

    /**
     * Engine returned by getEngine; nothing in this class assigns it, so it stays null unless code
     * in the same package sets the field.
     */
    SIMPROCOptEngineImpl optEngine = null;
    /**
     * The optimize element every method reads and writes; new child nodes are created through its
     * owner document so they belong to the model's DOM.
     */
    private Element element = null;

    /**
     * Model whose document holds the optimize element; getDecisionVariableList uses it to turn
     * stored names back into Attribute objects, and getModel returns it.
     */
    private SIMPROCModelImpl ownerModel;

    /**
     * Wraps an optimize element that already exists in the document, with no checks or changes, so
     * its current active flag and children are kept as they are.
     */
    SIMPROCOptSettingsImpl(Element optElement, SIMPROCModelImpl ownerModel){
        element = optElement;
        this.ownerModel = ownerModel;
    }

    /**
     * Creates a new optimize element named optName, makes it the only active optimization and
     * gives it a default objective. The cast requires simprocModel to be a SIMPROCModelImpl; any
     * other implementation raises ClassCastException.
     */
    SIMPROCOptSettingsImpl(SIMPROCModel simprocModel, String optName) {

        ownerModel = (SIMPROCModelImpl)simprocModel;

        // Only an optQuest directly under the document root is looked up; when none exists the
        // else branch appends one, and the name check is skipped because there is nothing to
        // collide with.
        Element optQuestElement = (Element)SPDOM.selectSingleNode(ownerModel.spModel.getDocumentElement(), "optQuest");

        if(optQuestElement != null){

            // If any optimize element already has this name, the constructor throws before
            // creating anything, so the document is left as it was.
            if(SPDOM.selectSingleNode(optQuestElement, "optimize[@name="+GenerateImpl.xPathLiteral(optName)+"]") != null){
                throw new SIMPROCException("Optimization name must be unique.");
            }

        }
        else{

            optQuestElement = ownerModel.spModel.createElement("optQuest");
            ownerModel.spModel.getDocumentElement().appendChild(optQuestElement);

        }

        //----------------------------------

        NodeList optNodes = SPDOM.selectNodeList(optQuestElement, "optimize");

        // Deactivates every existing optimization so that the one appended below is the only one
        // marked active; with "A" active and "B" inactive, adding "C" leaves A and B "false" and C
        // "true".
        for(int o=0; o<optNodes.getLength(); o++){
            ((Element)optNodes.item(o)).setAttribute("active", "false");
        }

        // The shared field is assigned here, before createObjectiveElement runs, because that
        // helper builds its nodes through element.getOwnerDocument().
        element = ownerModel.spModel.createElement("optimize");
        optQuestElement.appendChild(element);
        element.setAttribute("active", "true");
        element.setAttribute("name", optName);

        // Starts with a minimize objective on the AVERAGE statistic and no target object;
        // setObjectiveValue later adds idref, name, report and type, and setMaximize flips the
        // min/max flags.
        Element newElement = createObjectiveElement(false, OptStatisticType.AVERAGE);
        element.appendChild(newElement);

    }

    /**
     * @see com.fentetra.intf.opt.SIMPROCOptSettings#createConstraint(com.fentetra.intf.EntityType, EntityTypeOptStat, OptStatisticType, double, double)
     */
    public void createConstraint(EntityType entityType, EntityTypeOptStat entityStat, OptStatisticType statType, double lowerBound, double upperBound) throws IllegalArgumentException{

        // All three arguments are checked ahead of the duplicate lookup, because the lookup
        // dereferences entityType and entityStat.
        if(entityType == null || entityStat == null || statType == null){
            throw new IllegalArgumentException("All parameters are required.");
        }

        //Make sure that entityType and entityStat combo are not duplicated.
        String entityTypeName = entityType.getName();
        String entityStatName = entityStat.getDisplayValue();

        // A duplicate is any constraint with the same name and the same report text, whatever its
        // type, so one entity may hold one constraint per statistic.
        Element dupCheck = (Element)SPDOM.selectSingleNode(element, "constraints/constraint[@name="+GenerateImpl.xPathLiteral(entityTypeName)+" and @report='"+entityStatName+"']");

        // The report comparison repeats the predicate's test in Java, so the call throws only when
        // the stored report string equals the requested one exactly.
        if(dupCheck != null && dupCheck.getAttribute("report").equals(entityStatName)){

            throw new IllegalArgumentException("Constraint \""+entityTypeName+":"+entityStatName+"\" already exists.");

        }

        //OK to proceed
        Element contraintsControl = checkConstraintParameters(entityType, entityStat, statType, lowerBound, upperBound, "EntityType");

        Element constraintElement = element.getOwnerDocument().createElement("constraint");
        contraintsControl.appendChild(constraintElement);

        // Entity constraints are stored with type "Entity" and the entity's id as idref; the final
        // null means no value attribute is written.
        setConstraintAttributes(constraintElement, entityTypeName, entityType.getId(), entityStatName, "Entity", null);

        // Adds the statType block followed by upperBound and lowerBound children that hold the
        // numbers as String.valueOf text, e.g. "10.0" and "2.0" for bounds 2 and 10.
        setConstraintStatAndBounds(constraintElement, statType, lowerBound, upperBound);

    }


    /**
     * @see com.fentetra.intf.opt.SIMPROCOptSettings#createConstraint(com.fentetra.intf.Resource, ResourceOptStat, OptStatisticType, double, double)
     */
    public void createConstraint(Resource resource, ResourceOptStat resourceStat, OptStatisticType statType, double lowerBound, double upperBound) throws IllegalArgumentException {

        // A null resource is allowed here, unlike in the other overloads, and means the constraint
        // applies to all resources.
        if(resourceStat == null || statType == null){
            throw new IllegalArgumentException("ResourceOptStat and OptStatisticType parameters are required.");
        }

        // Defaults used when resource is null: the name shown in constraint lists and the idref
        // written to the document.
        String resName = "All Resources";
        String resId = "-1";

        if (resource != null) {
            resId = resource.getId();
            resName = resource.getName();
        }

        //Make sure that resource and resourceStat combo are not duplicated.
        String resourceStatName = resourceStat.getDisplayValue();

        // With a null resource the lookup uses the "All Resources" name, so only one all-resources
        // constraint per statistic can exist.
        Element dupCheck = (Element)SPDOM.selectSingleNode(element, "constraints/constraint[@name="+GenerateImpl.xPathLiteral(resName)+" and @report='"+resourceStatName+"']");

        if(dupCheck != null && dupCheck.getAttribute("report").equals(resourceStatName)){

            throw new IllegalArgumentException("Constraint \""+resName+":"+resourceStatName+"\" already exists.");

        }

        //OK to proceed
        Element contraintsControl = checkConstraintParameters(resource, resourceStat, statType, lowerBound, upperBound, "Resource");

        Element constraintElement = element.getOwnerDocument().createElement("constraint");
        contraintsControl.appendChild(constraintElement);

        // Written with type "Resource"; for all resources the idref is "-1".
        setConstraintAttributes(constraintElement, resName, resId, resourceStatName, "Resource", null);

        setConstraintStatAndBounds(constraintElement, statType, lowerBound, upperBound);

    }

    /**
     * @see com.fentetra.intf.opt.SIMPROCOptSettings#createConstraint(com.fentetra.intf.Process, ProcessOptStat, OptStatisticType, double, double)
     */
    public void createConstraint(Process process, ProcessOptStat processStat, OptStatisticType statType, double lowerBound, double upperBound) throws IllegalArgumentException{

        // Unlike the resource overload, a null process is rejected here before the name is read.
        if(process == null || processStat == null || statType == null){
            throw new IllegalArgumentException("All parameters are required.");
        }

        //Make sure that process and processStat combo are not duplicated.
        String processName = process.getName();
        String processStatName = processStat.getDisplayValue();

        Element dupCheck = (Element)SPDOM.selectSingleNode(element, "constraints/constraint[@name="+GenerateImpl.xPathLiteral(processName)+" and @report='"+processStatName+"']");

        if(dupCheck != null && dupCheck.getAttribute("report").equals(processStatName)){

            throw new IllegalArgumentException("Constraint \""+processName+":"+processStatName+"\" already exists.");

        }

        //OK to proceed
        Element contraintsControl = checkConstraintParameters(process, processStat, statType, lowerBound, upperBound, "Process");

        Element constraintElement = element.getOwnerDocument().createElement("constraint");
        contraintsControl.appendChild(constraintElement);

        // Process constraints are stored with type "Activity", the same type used for activity
        // constraints, so the type attribute alone does not tell the two apart; name and idref do.
        setConstraintAttributes(constraintElement, processName, process.getId(), processStatName, "Activity", null);

        setConstraintStatAndBounds(constraintElement, statType, lowerBound, upperBound);

    }

    /**
     * @see com.fentetra.intf.opt.SIMPROCOptSettings#createConstraint(com.fentetra.intf.Activity, ActivityOptStat, OptStatisticType, double, double)
     */
    public void createConstraint(Activity activity, ActivityOptStat activityStat, OptStatisticType statType, double lowerBound, double upperBound) throws IllegalArgumentException {

        if(activity == null || activityStat == null || statType == null){
            throw new IllegalArgumentException("All parameters are required.");
        }

        //Make sure that activity and activityStat combo are not duplicated.
        String activityName = activity.getName();
        String activityStatName = activityStat.getDisplayValue();

        Element dupCheck = (Element)SPDOM.selectSingleNode(element, "constraints/constraint[@name="+GenerateImpl.xPathLiteral(activityName)+" and @report='"+activityStatName+"']");

        if(dupCheck != null && dupCheck.getAttribute("report").equals(activityStatName)){

            throw new IllegalArgumentException("Constraint \""+activityName+":"+activityStatName+"\" already exists.");

        }

        //OK to proceed
        Element contraintsControl = checkConstraintParameters(activity, activityStat, statType, lowerBound, upperBound, "Activity");

        Element constraintElement = element.getOwnerDocument().createElement("constraint");
        contraintsControl.appendChild(constraintElement);

        // Stored with type "Activity" and the activity id as idref.
        setConstraintAttributes(constraintElement, activityName, activity.getId(), activityStatName, "Activity", null);

        setConstraintStatAndBounds(constraintElement, statType, lowerBound, upperBound);

    }

    /**
     * @see com.fentetra.intf.opt.SIMPROCOptSettings#createConstraint(com.fentetra.intf.Connector, ConnectorOptStat, OptStatisticType, double, double)
     */
    public void createConstraint(Connector connector, ConnectorOptStat connStat, OptStatisticType statType, double lowerBound, double upperBound) throws IllegalArgumentException{

        if(connector == null || connStat == null || statType == null){
            throw new IllegalArgumentException("All parameters are required.");
        }

        //Make sure that connector and connStat combo are not duplicated.
        String connectorName = connector.getName();
        String connectorStatName = connStat.getDisplayValue();

        Element dupCheck = (Element)SPDOM.selectSingleNode(element, "constraints/constraint[@name="+GenerateImpl.xPathLiteral(connectorName)+" and @report='"+connectorStatName+"']");

        if(dupCheck != null && dupCheck.getAttribute("report").equals(connectorStatName)){

            throw new IllegalArgumentException("Constraint \""+connectorName+":"+connectorStatName+"\" already exists.");

        }

        //OK to proceed
        Element contraintsControl = checkConstraintParameters(connector, connStat, statType, lowerBound, upperBound, "Process");

        Element constraintElement = element.getOwnerDocument().createElement("constraint");
        contraintsControl.appendChild(constraintElement);

        setConstraintAttributes(constraintElement, connectorName, connector.getId(), connectorStatName, "Connector", null);

        setConstraintStatAndBounds(constraintElement, statType, lowerBound, upperBound);

    }

    /**
     * @see com.fentetra.intf.opt.SIMPROCOptSettings#createConstraint(com.fentetra.intf.Attribute,  OptStatisticType, double, double)
     */
    public void createConstraint(Attribute modelAttribute, OptStatisticType statType, double lowerBound, double upperBound) throws IllegalArgumentException{

        if(modelAttribute == null || statType == null){
            throw new IllegalArgumentException("All parameters are required.");
        }

        //Make sure that the attribute constraint is not duplicated.
        String modelAttributeName = modelAttribute.getName();
        // Attribute constraints take no statistic argument, so the report is fixed to "Value",
        // which allows one such constraint per attribute name.
        String modelAttributeStatName = "Value";

        Element dupCheck = (Element)SPDOM.selectSingleNode(element, "constraints/constraint[@name="+GenerateImpl.xPathLiteral(modelAttributeName)+" and @report='"+modelAttributeStatName+"']");

        if(dupCheck != null && dupCheck.getAttribute("report").equals(modelAttributeStatName)){

            throw new IllegalArgumentException("Constraint \""+modelAttributeName+":"+modelAttributeStatName+"\" already exists.");

        }

        //OK to proceed
        Element contraintsControl = checkConstraintParameters(modelAttribute, null, statType, lowerBound, upperBound, "Attribute");

        Element constraintElement = element.getOwnerDocument().createElement("constraint");
        contraintsControl.appendChild(constraintElement);

        // Stored with type "Model Attribute" and the attribute id as idref.
        setConstraintAttributes(constraintElement, modelAttributeName, modelAttribute.getId(),
                                modelAttributeStatName, "Model Attribute", null);

        setConstraintStatAndBounds(constraintElement, statType, lowerBound, upperBound);


    }

    /**
     * Adds a MODEL attribute that is a model parameter as a decision variable, with bounds, a
     * starting value and a step size, all checked first. An INTEGER attribute with lower 1, upper
     * 10, start 5 and step 2 passes; start 11 fails the range check, and lower 1.5 fails the
     * integer check.
     */
    public void createDecisionVariable(Attribute modelAttribute, double lower, double upper, double startingValue, int stepSize) throws IllegalArgumentException{

        if(modelAttribute == null){
            throw new IllegalArgumentException("Attribute parameter must not be null.");
        }

        //Make sure attribute is not already selected as decision variable
        Node checkDecisionVariable = SPDOM.selectSingleNode(element, "dv/attribute[@idRef='"+modelAttribute.getId()+"']");

        if(checkDecisionVariable != null){
            throw new IllegalArgumentException("Decision variable \""+modelAttribute.getName()+"\" already exists.");
        }

        //Make sure the AttributeType is MODEL and AttributeMode is correct
        AttributeImpl modelAttr = (AttributeImpl)modelAttribute;

        if(modelAttr.getAttributeType() != AttributeType.MODEL){

            throw new IllegalArgumentException("Invalid Attribute parameter. AttributeType must be MODEL.");
        }

        if(modelAttr.getAttributeMode() != AttributeMode.INTEGER && modelAttr.getAttributeMode() != AttributeMode.REAL){

            throw new IllegalArgumentException("Invalid Attribute parameter. AttributeMode must be INTEGER or REAL.");
        }

        if(!modelAttr.isModelParameter()){

            throw new IllegalArgumentException("Invalid Attribute parameter. Attribute must be a model parameter.");
        }

        //Validate lower and upper bounds
        if(lower >= upper || upper <= lower){

            throw new IllegalArgumentException("Lower bound must be less than upper bound.");
        }

        //Validate starting value is within bounds
        if(startingValue < lower || startingValue > upper){

            throw new IllegalArgumentException("Starting value must be greater than or equal to lower bound " +
                                               "and less than or equal to upper bound.");


        }

        //If INTEGER then ensure lower, upper, and starting value are all integers
        if(modelAttr.getAttributeMode() == AttributeMode.INTEGER){

            if(!isInteger(lower)){

                throw new IllegalArgumentException("Lower bound must be an integer when the AttributeMode is INTEGER.");
            }

            if(!isInteger(upper)){

                throw new IllegalArgumentException("Upper bound must be an integer when the AttributeMode is INTEGER.");
            }

            if(!isInteger(startingValue)){

                throw new IllegalArgumentException("Starting value must be an integer when the AttributeMode is INTEGER.");
            }

            //Ensure step size is > 0
            if(stepSize <= 0){
                throw new IllegalArgumentException("Step size must be greater than zero.");
            }
        }

        //OK to proceed with adding the Attribute to the dv element
        Element dvElement = (Element)SPDOM.selectSingleNode(element, "dv");

        if(dvElement == null){

            dvElement = element.getOwnerDocument().createElement("dv");
            element.appendChild(dvElement);

        }

        // Each decision variable becomes an attribute element with type "Model" and selected
        // "true", followed by child elements that each carry their number in a value attribute.
        Element attrElement = element.getOwnerDocument().createElement("attribute");
        dvElement.appendChild(attrElement);

        attrElement.setAttribute("idRef", modelAttribute.getId());
        attrElement.setAttribute("name", modelAttribute.getName());
        attrElement.setAttribute("selected", "true");
        attrElement.setAttribute("type", "Model");

        Element modeElement = element.getOwnerDocument().createElement("mode");
        attrElement.appendChild(modeElement);
        modeElement.setAttribute("value", modelAttr.getAttributeMode().getDisplayValue());

        Element startValElement = element.getOwnerDocument().createElement("attributeValue");
        attrElement.appendChild(startValElement);
        // Both attributeValue and lastValue start at the starting value; doubles go through
        // String.valueOf, so 5 is written as "5.0" even for INTEGER attributes.
        startValElement.setAttribute("value", String.valueOf(startingValue));

        Element initValElement = element.getOwnerDocument().createElement("lastValue");
        attrElement.appendChild(initValElement);
        initValElement.setAttribute("value", String.valueOf(startingValue));

        Element modParamElement = element.getOwnerDocument().createElement("modelParameter");
        attrElement.appendChild(modParamElement);
        modParamElement.setAttribute("value", "true");

        Element upperElement = element.getOwnerDocument().createElement("upperBound");
        attrElement.appendChild(upperElement);
        upperElement.setAttribute("value", String.valueOf(upper));

        Element lowerElement = element.getOwnerDocument().createElement("lowerBound");
        attrElement.appendChild(lowerElement);
        lowerElement.setAttribute("value", String.valueOf(lower));

        Element stepElement = element.getOwnerDocument().createElement("stepSize");
        attrElement.appendChild(stepElement);
        // stepSize is an int, so it is written without a decimal part, e.g. "2".
        stepElement.setAttribute("value", String.valueOf(stepSize));

    }

    /**
     * @see com.fentetra.intf.opt.SIMPROCOptSettings#createExpressionConstraint(String, String)
     */
    public void createExpressionConstraint(String constraintName, String expression) throws IllegalArgumentException{

        if(constraintName == null || expression == null){
            throw new IllegalArgumentException("Both parameters are required.");
        }


        //Make sure that the constraint name is not a duplicate
        Element dupCheck = (Element)SPDOM.selectSingleNode(element, "constraints/constraint[@name="+GenerateImpl.xPathLiteral(constraintName)+"]");

        if(dupCheck != null){

            throw new IllegalArgumentException("Expression constraint \"" + constraintName + "\" already exists.");

        }

        //OK to proceed
        if (!isExpressionConstraintValid(expression)) {
            throw new IllegalArgumentException("Expression is not valid.");
        }

        // Get or create the constraints element.
        Element contraintsControl = (Element)SPDOM.selectSingleNode(element, "constraints");

        if(contraintsControl == null){

            //Create the constraints element
            contraintsControl = element.getOwnerDocument().createElement("constraints");
            element.appendChild(contraintsControl);

        }

        Element constraintElement = element.getOwnerDocument().createElement("constraint");
        contraintsControl.appendChild(constraintElement);

        contraintsControl.appendChild(constraintElement);

        // Expression constraints carry only a name, type "Expression" and the expression text as
        // value; no idref, report, statType or bounds are written.
        setConstraintAttributes(constraintElement, constraintName, null, null, "Expression", expression);

    }

    /**
     * @see com.fentetra.intf.opt.SIMPROCOptSettings#getConstraintList()
     */
    public List<String> getConstraintList() {

        List<String> constraintNames = new ArrayList<String>();

         // Walks constraints in document order, so the list order matches the order in which
         // constraints were added.
         NodeList constraintNodes = SPDOM.selectNodeList(element, "constraints/constraint");

         for (int c = 0; c < constraintNodes.getLength(); c++) {

             Element constraintEl = (Element)constraintNodes.item(c);

             //Don't include Expression constraints
             if (constraintEl.getAttribute("type").equals("Expression")) {
                 continue;
             }

             // Builds "name:report"; an all-resources constraint therefore yields an entry that
             // begins with "All Resources:".
             String status = constraintEl.getAttribute("name").concat(":").
                             concat(constraintEl.getAttribute("report"));

             constraintNames.add(status);
         }

         return constraintNames;
    }

    /**
     * @see com.fentetra.intf.opt.SIMPROCOptSettings#getDecisionVariableList()
     */
    public List<Attribute> getDecisionVariableList() {

        List<Attribute> dvList = new ArrayList<Attribute>();

        // Entries are resolved by their stored name, not by idRef, through the owner model's MODEL
        // attributes, so the result reflects whatever the model currently holds under each name.
        NodeList dvNodes = SPDOM.selectNodeList(element, "dv/attribute");

        for (int d = 0; d < dvNodes.getLength(); d++) {

            Element dvElement = (Element)dvNodes.item(d);
            Attribute dvAttribute = ownerModel.getAttribute(dvElement.getAttribute("name"), AttributeType.MODEL);
            dvList.add(dvAttribute);
        }

        return dvList;
    }

    /**
     * @see com.fentetra.intf.opt.SIMPROCOptSettings#getEngine()
     */
    public SIMPROCOptEngine getEngine() {
        return optEngine;
    }

    /**
     * @see com.fentetra.intf.opt.SIMPROCOptSettings#getExpressionConstraintList()
     */
    public List<String> getExpressionConstraintList() {
        List<String> expressionConstraintNames = new ArrayList<String>();

        NodeList constraintNodes = SPDOM.selectNodeList(element, "constraints/constraint");

        for (int c = 0; c < constraintNodes.getLength(); c++) {

            Element constraintEl = (Element)constraintNodes.item(c);

            // Returns only the names; the expressions themselves stay in each element's value
            // attribute.
            if (constraintEl.getAttribute("type").equals("Expression")) {

                String status = constraintEl.getAttribute("name");

                expressionConstraintNames.add(status);
            }
        }

        return expressionConstraintNames;
    }

    /**
     * @see com.fentetra.intf.opt.SIMPROCOptSettings#getModel()
     */
    public SIMPROCModel getModel() {
        return ownerModel;
    }

    /**
     * @see com.fentetra.intf.opt.SIMPROCOptSettings#getName()
     */
    public String getName() {
        // Read from the element on each call, so it reflects the current name attribute rather
        // than a cached value.
        return element.getAttribute("name");
    }

    /**
     * @see com.fentetra.intf.opt.SIMPROCOptSettings#isExpressionConstraintValid(String)
     */
    public boolean isExpressionConstraintValid (String expressionConstraint) {

        // Empty and null both count as invalid without building an optimization; "".equals(null)
        // is false, so a null argument reaches the second test and returns false there.
        if ("".equals(expressionConstraint) || expressionConstraint == null) {
            return false;
        }

        // SPOptimization receives the current optimize element together with the expression, and
        // the result is the negation of its error flag.
        return !(new SPOptimization(element, expressionConstraint).optimizationError());
    }

    /**
     * @see com.fentetra.intf.opt.SIMPROCOptSettings#setAutoStopPrecision(double)
     */
    public void setAutoStopPrecision (double precision) throws IllegalArgumentException {

        Element runOptionsElement = (Element)SPDOM.selectSingleNode(element, "runOptions");

        // A runOptions element created here always gets a numReps child set to 1, which
        // setRepsPerIteration expects to find once runOptions exists.
        if(runOptionsElement == null){
            runOptionsElement = element.getOwnerDocument().createElement("runOptions");
            element.appendChild(runOptionsElement);

            //If runOptions wasn't there, then numReps must not be there either
            Element numRepsElement = element.getOwnerDocument().createElement("numReps");
            runOptionsElement.appendChild(numRepsElement);
            numRepsElement.setAttribute("value", "1");
        }

        // autoStop, its checkBox and its precision child are each found or created, so repeated
        // calls update the same nodes instead of adding copies.
        Element autoStopRoot = (Element)SPDOM.selectSingleNode(runOptionsElement, "autoStop");

        if(autoStopRoot == null){
            autoStopRoot = element.getOwnerDocument().createElement("autoStop");
            runOptionsElement.appendChild(autoStopRoot);
        }

        Element autoCheckBox = (Element)SPDOM.selectSingleNode(autoStopRoot, "checkBox");

        if(autoCheckBox == null){
            autoCheckBox = element.getOwnerDocument().createElement("checkBox");
            autoStopRoot.appendChild(autoCheckBox);
            // The label and type are written only when the checkBox is first created; later calls
            // change only its value.
            autoCheckBox.setAttribute("label", "_477");
            autoCheckBox.setAttribute("type", "autoStop");
        }

        Element precisionElement = (Element)SPDOM.selectSingleNode(autoStopRoot, "precision");

        if(precisionElement == null){
            precisionElement = element.getOwnerDocument().createElement("precision");
            autoStopRoot.appendChild(precisionElement);
        }

        // A positive precision turns auto-stop on and stores the value; zero or a negative number
        // only clears the flag and keeps any earlier precision text, so 0.01 followed by 0 leaves
        // "0.01" with the checkBox "false".
        if(precision > 0){
            autoCheckBox.setAttribute("value", "true");
            precisionElement.setAttribute("value", String.valueOf(precision));
        }
        else{
            autoCheckBox.setAttribute("value", "false");
        }
    }

    /**
     * @see com.fentetra.intf.opt.SIMPROCOptSettings#setMaxIterations(int)
     */
    public void setMaxIterations (int maxIterations) {

        Element runOptionsElement = (Element)SPDOM.selectSingleNode(element, "runOptions");

        // Same runOptions seeding as in setAutoStopPrecision, with numReps starting at 1.
        if(runOptionsElement == null){
            runOptionsElement = element.getOwnerDocument().createElement("runOptions");
            element.appendChild(runOptionsElement);

            //If runOptions wasn't there, then numReps must not be there either
            Element numRepsElement = element.getOwnerDocument().createElement("numReps");
            runOptionsElement.appendChild(numRepsElement);
            numRepsElement.setAttribute("value", "1");
        }

        Element maxIterRoot = (Element)SPDOM.selectSingleNode(runOptionsElement, "maxIterations");

        if(maxIterRoot == null){
            maxIterRoot = element.getOwnerDocument().createElement("maxIterations");
            runOptionsElement.appendChild(maxIterRoot);
        }

        // The maxIterations checkBox is found or created like the auto-stop one; its label and
        // type are written only on creation.
        Element checkBox = (Element)SPDOM.selectSingleNode(maxIterRoot, "checkBox");

        if(checkBox == null){
            checkBox = element.getOwnerDocument().createElement("checkBox");
            maxIterRoot.appendChild(checkBox);
            checkBox.setAttribute("label", "_475");
            checkBox.setAttribute("type", "iterations");
        }

        Element maxValueElement = (Element)SPDOM.selectSingleNode(maxIterRoot, "maxValue");

        if(maxValueElement == null){
            maxValueElement = element.getOwnerDocument().createElement("maxValue");
            maxIterRoot.appendChild(maxValueElement);
        }

        // A positive count enables the limit and stores it; zero or a negative count only unchecks
        // the box and keeps the last maxValue, so 500 followed by -1 leaves "500" with the
        // checkBox "false".
        if(maxIterations > 0){
            checkBox.setAttribute("value", "true");
            maxValueElement.setAttribute("value", String.valueOf(maxIterations));
        }
        else{
            checkBox.setAttribute("value", "false");
        }
    }

    /**
     * @see com.fentetra.intf.opt.SIMPROCOptSettings#setMaximize(boolean maximize)
     */
    public void setMaximize(boolean maximize) {

        Element objectiveElement = (Element)SPDOM.selectSingleNode(element, "objective");

        // Without an objective, one is built in the chosen direction with the AVERAGE statistic
        // and no target attributes.
        if(objectiveElement == null){
            objectiveElement = createObjectiveElement(maximize, OptStatisticType.AVERAGE);
            element.appendChild(objectiveElement);

        }
        else{

            // An existing objective is expected to contain minMax/max and minMax/min, as
            // createObjectiveElement builds them; max gets the argument and min its opposite, so
            // exactly one of them reads "true".
            Node minElement = SPDOM.selectSingleNode(objectiveElement, "minMax/max");
            ((Element)minElement).setAttribute("value", String.valueOf(maximize));

            minElement = SPDOM.selectSingleNode(objectiveElement, "minMax/min");
            ((Element)minElement).setAttribute("value", String.valueOf(!maximize));
        }
    }

    /**
     * @see com.fentetra.intf.opt.SIMPROCOptSettings#setObjectiveValue(EntityType, EntityTypeOptStat, OptStatisticType)
     */
    public void setObjectiveValue(EntityType entity, EntityTypeOptStat entityStat, OptStatisticType statType) throws IllegalArgumentException{

        if(entity == null){
            throw new IllegalArgumentException("EntityType parameter must not be null.");
        }

        if(entityStat == null){
            throw new IllegalArgumentException("EntityTypeOptStat parameter must not be null.");
        }

        if(statType == null){
            throw new IllegalArgumentException("OptStatisticType parameter must not be null.");
        }

        // Entity objectives are stored with type "Entity"; the statistic's display text becomes
        // the report attribute.
        setObjectiveElement(entity.getId(), entity.getName(), entityStat.getDisplayValue(), "Entity", statType);

    }

    /**
     * @see com.fentetra.intf.opt.SIMPROCOptSettings#setObjectiveValue(Resource, ResourceOptStat, OptStatisticType)
     */
    public void setObjectiveValue(Resource resource, ResourceOptStat resourceStat, OptStatisticType statType) throws IllegalArgumentException{

        if(resourceStat == null){
            throw new IllegalArgumentException("ResourceOptStat parameter must not be null.");
        }

        if(statType == null){
            throw new IllegalArgumentException("OptStatisticType parameter must not be null.");
        }

        // A null resource targets all resources with id "-1"; unlike the all-resources constraint,
        // the statistic is not restricted here.
        String resName = "All Resources";
        String resId = "-1";

        if (resource != null) {
            resId = resource.getId();
            resName = resource.getName();
        }

        setObjectiveElement(resId, resName, resourceStat.getDisplayValue(), "Resource", statType);

    }

    /**
     * @see com.fentetra.intf.opt.SIMPROCOptSettings#setObjectiveValue(Process, ProcessOptStat, OptStatisticType)
     */
    public void setObjectiveValue(Process process, ProcessOptStat processStat, OptStatisticType statType) throws IllegalArgumentException{

        if(process == null){
            throw new IllegalArgumentException("Process parameter must not be null.");
        }

        if(processStat == null){
            throw new IllegalArgumentException("ProcessOptStat parameter must not be null.");
        }

        if(statType == null){
            throw new IllegalArgumentException("OptStatisticType parameter must not be null.");
        }

        // Process objectives are stored with type "Activity", the same type used for process
        // constraints.
        setObjectiveElement(process.getId(), process.getName(), processStat.getDisplayValue(), "Activity", statType);
    }

    /**
     * @see com.fentetra.intf.opt.SIMPROCOptSettings#setObjectiveValue(Activity, ActivityOptStat, OptStatisticType)
     */
    public void setObjectiveValue(Activity activity, ActivityOptStat activityStat, OptStatisticType statType) throws IllegalArgumentException{

        if(activity == null){
            throw new IllegalArgumentException("Activity parameter must not be null.");
        }

        if(activityStat == null){
            throw new IllegalArgumentException("ActivityOptStat parameter must not be null.");
        }

        if(statType == null){
            throw new IllegalArgumentException("OptStatisticType parameter must not be null.");
        }

        setObjectiveElement(activity.getId(), activity.getName(), activityStat.getDisplayValue(), "Activity", statType);
    }

    /**
     * @see com.fentetra.intf.opt.SIMPROCOptSettings#setObjectiveValue(Connector, ConnectorOptStat, OptStatisticType)
     */
    public void setObjectiveValue(Connector connector, ConnectorOptStat connectorStat, OptStatisticType statType) throws IllegalArgumentException{

        if(connector == null){
            throw new IllegalArgumentException("Connector parameter must not be null.");
        }

        if(connectorStat == null){
            throw new IllegalArgumentException("ConnectorOptStat parameter must not be null.");
        }

        if(statType == null){
            throw new IllegalArgumentException("OptStatisticType parameter must not be null.");
        }

        // Connector objectives are stored with type "Connector".
        setObjectiveElement(connector.getId(), connector.getName(), connectorStat.getDisplayValue(), "Connector", statType);
    }

    /**
     * @see com.fentetra.intf.opt.SIMPROCOptSettings#setObjectiveValue(Attribute, OptStatisticType)
     */
    public void setObjectiveValue(Attribute modelAttribute, OptStatisticType statType) throws IllegalArgumentException{

        if(modelAttribute == null){
            throw new IllegalArgumentException("Attribute parameter must not be null.");
        }

        if(statType == null){
            throw new IllegalArgumentException("OptStatisticType parameter must not be null.");
        }

        //Make sure the AttributeType is MODEL and AttributeMode is correct
        AttributeImpl modelAttr = (AttributeImpl)modelAttribute;

        // Same MODEL and INTEGER/REAL checks as for attribute constraints; unlike decision
        // variables, the attribute need not be a model parameter.
        if(modelAttr.getAttributeType() != AttributeType.MODEL){

            throw new IllegalArgumentException("Invalid Attribute parameter. AttributeType must be MODEL.");
        }

        if(modelAttr.getAttributeMode() != AttributeMode.INTEGER && modelAttr.getAttributeMode() != AttributeMode.REAL){

            throw new IllegalArgumentException("Invalid Attribute parameter. AttributeMode must be INTEGER or REAL.");
        }

        // The report is fixed to "Value", as it is for attribute constraints.
        setObjectiveElement(modelAttribute.getId(), modelAttribute.getName(), "Value", "Model Attribute", statType);
    }

    /**
     * @see com.fentetra.intf.opt.SIMPROCOptSettings#setRepsPerIteration(int)
     */
    public void setRepsPerIteration(int numReps) throws IllegalArgumentException{

        // Zero or fewer replications are rejected; any positive int is written as given.
        if(numReps <= 0){
            throw new IllegalArgumentException("Number of replications must be greater than zero.");
        }

        Element runOptionsElement = (Element)SPDOM.selectSingleNode(element, "runOptions");

        // When runOptions is missing, numReps is created with the requested count instead of the
        // default 1 that the other run-option setters write.
        if(runOptionsElement == null){
            runOptionsElement = element.getOwnerDocument().createElement("runOptions");
            element.appendChild(runOptionsElement);

            Element numRepsElement = element.getOwnerDocument().createElement("numReps");
            runOptionsElement.appendChild(numRepsElement);
            numRepsElement.setAttribute("value", String.valueOf(numReps));
        }
        else{
            // An existing runOptions is expected to hold numReps; every path in this class that
            // creates runOptions also adds numReps.
            Node node = SPDOM.selectSingleNode(runOptionsElement, "numReps");
            ((Element)node).setAttribute("value", String.valueOf(numReps));
        }
    }

    /**
     * Creates the objective control XML node.
     *
     * @param maximize the minMax attribute.
     * @param statType the statistic type of the objective.
     * @return a newly constructed objective element.
     */
    private Element createObjectiveElement(boolean maximize, OptStatisticType statType) {

        // The element is built detached and the caller appends it; both the constructor and
        // setObjectiveElement append it directly under the optimize element.
        Element objectiveElement = element.getOwnerDocument().createElement("objective");

        Element minMaxElement = element.getOwnerDocument().createElement("minMax");
        objectiveElement.appendChild(minMaxElement);
        minMaxElement.setAttribute("display", "true");
        minMaxElement.setAttribute("label", "_447");
        // max carries the maximize flag and min its negation, so maximize false gives max "false"
        // and min "true", which is the default minimize objective.
        Element maxElement = element.getOwnerDocument().createElement("max");
        minMaxElement.appendChild(maxElement);
        maxElement.setAttribute("display", "true");
        maxElement.setAttribute("label", "_448");
        maxElement.setAttribute("value", String.valueOf(maximize));
        Element minElement = element.getOwnerDocument().createElement("min");
        minMaxElement.appendChild(minElement);
        minElement.setAttribute("display", "true");
        minElement.setAttribute("label", "_449");
        minElement.setAttribute("value", String.valueOf(!maximize));

        // Unlike the statType blocks in constraints, the objective's block has no label attribute.
        objectiveElement.appendChild(createStatTypeElement(null, "x", statType));

        return objectiveElement;
    }

    /**
     * Creates the statType control XML node.
     *
     * @param label the label to set, or null for none.
     * @param orient the orientation to set.
     * @param statType the OptStatisticType to set.
     * @return a newly constructed statType element.
     */
    private Element createStatTypeElement(String label, String orient, OptStatisticType statType) {

        // Builds avg, stDev, min and max children in that order. Each value is "true" only when
        // statType's display value equals that child's name, so at most one flag is set, and none
        // if the display value matches no child.
        Element statTypeElement = element.getOwnerDocument().createElement("statType");

        if (label != null) {
            statTypeElement.setAttribute("label", label);
        }

        statTypeElement.setAttribute("orientation", orient);

        Element avgElement = element.getOwnerDocument().createElement("avg");
        statTypeElement.appendChild(avgElement);
        avgElement.setAttribute("display", "true");
        avgElement.setAttribute("label", "_452");

        avgElement.setAttribute("value", String.valueOf(statType.getDisplayValue().equals("avg")));
        Element stDevElement = element.getOwnerDocument().createElement("stDev");
        statTypeElement.appendChild(stDevElement);
        stDevElement.setAttribute("display", "true");
        stDevElement.setAttribute("label", "_453");

        stDevElement.setAttribute("value", String.valueOf(statType.getDisplayValue().equals("stDev")));
        Element minElement = element.getOwnerDocument().createElement("min");
        statTypeElement.appendChild(minElement);
        minElement.setAttribute("display", "true");
        minElement.setAttribute("label", "_454");

        minElement.setAttribute("value", String.valueOf(statType.getDisplayValue().equals("min")));

        Element maxElement = element.getOwnerDocument().createElement("max");
        statTypeElement.appendChild(maxElement);
        maxElement.setAttribute("display", "true");
        maxElement.setAttribute("label", "_455");

        // For a display value of "max", avg, stDev and min get "false" and only max gets "true".
        maxElement.setAttribute("value", String.valueOf(statType.getDisplayValue().equals("max")));

        return statTypeElement;

    }

    /**
     * Sets the objective control XML node, creating it if it does not exist.
     *
     * @param idRef of the object.
     * @param name of the object.
     * @param report the objective report type to set.
     * @param type of the object.
     * @param statType the statistic type of the objective.
     */
    private void setObjectiveElement(String idRef, String name, String report, String type, OptStatisticType statType) {

        // Creates the objective with minimize direction if it is missing; an existing objective
        // keeps whatever min/max flags setMaximize wrote.
        Element objectiveRoot = (Element)SPDOM.selectSingleNode(element, "objective");
        boolean newElement = false;

        if(objectiveRoot == null){
            objectiveRoot = createObjectiveElement(false, statType);
            element.appendChild(objectiveRoot);
            newElement = true;
        }

        // These attributes overwrite any earlier target, so an optimization has a single objective
        // and a new setObjectiveValue call replaces the old one.
        objectiveRoot.setAttribute("idref", idRef);
        objectiveRoot.setAttribute("name", name);
        objectiveRoot.setAttribute("report", report);
        objectiveRoot.setAttribute("type", type);

        // A freshly built objective already has the requested statType, so the block is replaced
        // only on an existing one; this relies on that objective having a statType child, which
        // createObjectiveElement always adds.
        if(!newElement){

            Element statTypeElement = (Element)SPDOM.selectSingleNode(objectiveRoot, "statType");
            objectiveRoot.replaceChild(createStatTypeElement(null, "x", statType), statTypeElement);
        }
    }

    /**
     * Perform the mundane parameter checking for constraint creation.
     *
     * @param statBase the target of the constraint.
     * @param stat the statistic to reference.
     * @param statType the statistic type.
     * @param lowerLimit the lower bound.
     * @param upperLimit the upper bound.
     * @param statBaseName the class name of the statBase.
     * @return the constraints element, created if it did not exist.
     */
    private Element checkConstraintParameters(Object statBase, Object stat, OptStatisticType statType,
                                      double lowerLimit, double upperLimit, String statBaseName) throws IllegalArgumentException{

        // A null target is allowed only for the Resource label, where it means all resources; any
        // other label throws here.
        if(statBase == null && !"Resource".equals(statBaseName)){
            throw new IllegalArgumentException(statBaseName +" parameter must not be null.");
        }

        // For all resources only the two cost statistics pass; the cast holds because only the
        // Resource overload passes this label.
        if(statBase == null && "Resource".equals(statBaseName)){

            ResourceOptStat resrcStat = (ResourceOptStat)stat;

            if(resrcStat != ResourceOptStat.ABSORPTION_COST &&
               resrcStat != ResourceOptStat.CAPACITY_COST){

                throw new IllegalArgumentException("Invalid ResourceOptStat. Only ABSORPTION_COST or " +
                                                   "CAPACITY_COST allowed for All Resources.");

            }
        }

        // A missing statistic is allowed only for Attribute targets, whose caller fixes the report
        // to "Value".
        if(stat == null && !(statBase instanceof Attribute)){
            throw new IllegalArgumentException(statBaseName + "OptStat parameter must not be null.");
        }

        if(statType == null){
            throw new IllegalArgumentException("OptStatisticType parameter must not be null.");
        }

        // Bounds must satisfy lower < upper; equal values such as 3 and 3 throw.
        if(lowerLimit >= upperLimit || upperLimit <= lowerLimit){

            throw new IllegalArgumentException("Lower bound must be less than upper bound.");
        }

        //Check the AttributeType and AttributeMode
        if(statBase instanceof Attribute){

            // The cast requires an AttributeImpl; its type must be MODEL and its mode INTEGER or
            // REAL.
            AttributeImpl modelAttr = (AttributeImpl)statBase;

            if(modelAttr.getAttributeType() != AttributeType.MODEL){

                throw new IllegalArgumentException("Invalid Attribute parameter. AttributeType must be MODEL.");
            }

            if(modelAttr.getAttributeMode() != AttributeMode.INTEGER && modelAttr.getAttributeMode() != AttributeMode.REAL){

                throw new IllegalArgumentException("Invalid Attribute parameter. AttributeMode must be INTEGER or REAL.");
            }
        }

        // The constraints container is created only after every check above passes, so a rejected
        // call leaves the document unchanged.
        Element contraintsControl = (Element)SPDOM.selectSingleNode(element, "constraints");

        if(contraintsControl == null){

            //Create the constraints element
            contraintsControl = element.getOwnerDocument().createElement("constraints");
            element.appendChild(contraintsControl);

        }

        return contraintsControl;
    }

    /**
     * Create the attributes for the constraint element.
     *
     * @param constraintElement the constraint element to modify.
     * @param statBaseName the name of the statistic.
     * @param statBaseId the ID of the statbase.
     * @param statOptName the reported value.
     * @param type the constraint type.
     * @param value the value of the expression element.
     */
    private void setConstraintAttributes(Element constraintElement, String statBaseName, String statBaseId,
                                         String statOptName, String type, String value) {

        // A null argument leaves its attribute off the element while type is always set;
        // expression constraints pass a null id and report, and object constraints pass a null
        // value.
        if (statBaseName != null) {
            constraintElement.setAttribute("name", statBaseName);
        }

        if (statBaseId != null) {
            constraintElement.setAttribute("idref", statBaseId);
        }

        constraintElement.setAttribute("type", type);

        if (statOptName != null) {
            constraintElement.setAttribute("report", statOptName);
        }

        if (value != null) {
            constraintElement.setAttribute("value", value);
        }
    }

    /**
     * Adds a statistic type element, upper bound element, and a lower bound element to a constraint element.
     *
     * @param statType the statistic type of the specified statistic of the specified item.
     * @param lowerLimit the lower limit to stay above when satisfying the constraint.
     * @param upperLimit the upper limit to stay under when satisfying the constraint.
     * @param constraintElement the constraint element to which to append these sub-elements.
     */
    private void setConstraintStatAndBounds(Element constraintElement, OptStatisticType statType,
                                            double lowerLimit, double upperLimit) {

        // Children are appended as statType, then upperBound, then lowerBound; this statType block
        // carries the label "noBorder", which the objective's block lacks.
        constraintElement.appendChild(createStatTypeElement("noBorder", "x", statType));

        Element upper = element.getOwnerDocument().createElement("upperBound");
        constraintElement.appendChild(upper);
        upper.setAttribute("value", String.valueOf(upperLimit));

        Element lower = element.getOwnerDocument().createElement("lowerBound");
        constraintElement.appendChild(lower);
        lower.setAttribute("value", String.valueOf(lowerLimit));
    }

    /**
     * Checks for an integer value.
     *
     * @param value the value to check
     * @return true if a value is a whole number.
     */
    private boolean isInteger(double value){
        // The cast truncates toward zero, so 4.0 gives 4 and passes, 4.5 gives 4 and fails, and
        // -2.7 gives -2 and fails; values beyond the int range saturate and compare unequal, so
        // they count as non-integers, as does NaN.
        int intVal = (int)value;
        return intVal == value;
    }

    /**
     * @see com.fentetra.intf.opt.SIMPROCOptSettings#setActiveAlternative(com.fentetra.intf.Process, String)
     */
    public void setActiveAlternative(Process process, String alternativeName) throws IllegalArgumentException {

        if(process == null || alternativeName == null){
            throw new IllegalArgumentException("Both parameters must be provided.");
        }

        //Check that the alternative exists on the specified process
        if(!process.getAlternativeList().contains(alternativeName)){

            throw new IllegalArgumentException("Alternative not found on Process.");
        }

        Element processesRoot = (Element)SPDOM.selectSingleNode(element, "processes");

        if(processesRoot == null){
            processesRoot = element.getOwnerDocument().createElement("processes");
            element.appendChild(processesRoot);
        }

        //Get the specific process element
        Element processElement = (Element)SPDOM.selectSingleNode(processesRoot, "process[@name="+GenerateImpl.xPathLiteral(process.getName())+"]");

        if(processElement == null){
            processElement = element.getOwnerDocument().createElement("process");
            processesRoot.appendChild(processElement);
        }

        //Set the active alternative name
        processElement.setAttribute("name", process.getName());
        processElement.setAttribute("altName", alternativeName);
    }

    //Returns the opt element
    Element getElement(){
        // Gives code in the same package the live optimize element rather than a copy, so changes
        // made through it are seen by every method here.
        return this.element;
    }
}
