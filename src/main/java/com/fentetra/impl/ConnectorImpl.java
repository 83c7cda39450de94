/*
 * Wraps one connection element of an XML process model and reads or changes the connector's
 * settings through that element's attributes and children. The static connectActivities checks a
 * pair of pads against how their activities are nested. If a connection for that ordered pair
 * already exists it returns it. Otherwise it imports a standard, split or branch connection
 * template, gives it an id and a name, places it under the right parent and appends two pad
 * references, source first. The constructor takes the connector kind from the prefix of the type
 * attribute, and that kind decides whether the branch methods or the split methods may run. Branch
 * setters move the single active option under branchParameters, split copy setters first expand a
 * template placeholder through getCopyAttributesElement, and the delay and statistics setters
 * create their child elements when they first need them.
 */
package com.fentetra.impl;

import com.fentetra.intf.Attribute;
import com.fentetra.intf.Connector;
import com.fentetra.intf.EntityType;
import com.fentetra.intf.SIMPROCException;
import com.fentetra.intf.TimeUnit;
import com.fentetra.sp.LabelManager;
import com.fentetra.sp.SPTemplateManager;
import com.fentetra.sp.dom.SPDOM;
import com.fentetra.sp.model.SPModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class ConnectorImpl implements Connector
{
  /**
   * The connection element that every getter and setter reads and writes directly, so each change
   * lands in the owning document at once.
   */
  private Element element;
  /**
   * Set only in the constructor. It stays null when the type attribute starts with none of the
   * three known prefixes, and then every branch and split method rejects this connector.
   */
  private Connector.ConnectorType type;
  
  /**
   * The kind is chosen by prefix, not by full match, so a type value that merely begins with
   * "Split" yields SPLIT.
   */
  ConnectorImpl(Element element)
  {
    this.element = element;
    String connType = this.element.getAttribute("type");
    if (connType.startsWith("Standard"))
    {
      type = ConnectorType.STANDARD;
    }
    else if (connType.startsWith("Split"))
    {
      type = ConnectorType.SPLIT;
    }
    else if (connType.startsWith("Branch"))
    {
      type = ConnectorType.BRANCH;
    }
  }
  
  /**
   * Returns null for any pair it refuses, rather than throwing. A connection that already exists
   * for the same ordered pair is returned as is, without a duplicate. externalId is optional and
   * is only written on newly created connections.
   */
  static ConnectorImpl connectActivities(PadImpl fromPad, PadImpl toPad, String externalId)
  {
    if (fromPad == null || toPad == null)
    {
      return null;
    }
    
    Element fromPadElement = fromPad.getElement();
    Element toPadElement = toPad.getElement();
    // The cast requires the pads to belong to an SPModel, which supplies idElement,
    // getFromRegistry and getQualifiedAttributeName used further down.
    SPModel doc = (SPModel) fromPadElement.getOwnerDocument();
    
    String fromPadId = fromPadElement.getAttribute("id");
    String toPadId = toPadElement.getAttribute("id");
    
    // A pad's parent node is its activity, and the same-activity test below compares these
    // elements by identity.
    Element fromActivityElement = (Element) fromPadElement.getParentNode();
    Element toActivityElement = (Element) toPadElement.getParentNode();
    Element connectionParent = null;
    
    Element connectionElement = null;
    
    // Check if activities are the same
    if (fromActivityElement == toActivityElement)
    {
      // Fail if atomic
      if (fromActivityElement.getAttribute("atomic").equals("true"))
      {
        // An atomic activity has no inside, so it can hold no internal connection.
        return null;
      }
      
      // Within an activity, only its input pad may be connected to its output pad
      if (!fromPad.getPadType().isInputPad() || toPad.getPadType().isInputPad())
      {
        // Inside one activity the only allowed direction is from its input pad to its output pad.
        // For example, output to input on the same activity returns null.
        return null;
      }
      
      // Internal connections are stored under the activity's active alternative, not under the
      // activity itself.
      Element alternativeElement = 
          (Element) SPDOM.selectSingleNode(fromActivityElement, "alternatives/alternative[@active='true']");
      
      // Check for icon process
      if (SPDOM.selectSingleNode(alternativeElement, "process[@displayMethod='icon']") != null)
      {
        // An active alternative whose process is shown as an icon accepts no internal connection.
        return null;
      }
      
      // Check for existing connection
      NodeList connList = 
          SPDOM.selectNodeList(alternativeElement, "connection[pad[1]/@idref='" + fromPadId + "']");
      // Only connections whose first pad is the source are searched, and then the second pad is
      // compared, so direction matters: an existing B-to-A connection does not satisfy a request
      // for A to B.
      for (int i = 0; i < connList.getLength(); i++)
      {
        connectionElement = (Element) connList.item(i);
        Element connPad = (Element) SPDOM.selectSingleNode(connectionElement, "pad[2]");
        if (connPad.getAttribute("idref").equals(toPadId))
        {
          return new ConnectorImpl(connectionElement);
        }
      }
      
      // Internal connections always use the standard template, and fan-out is not checked on this
      // path, unlike the path between two activities.
      Element connectionTemplate = SPTemplateManager.getTemplate("connectionTemplates", "StandardConnection");
      // importNode makes a deep copy owned by this document, so the shared template stays
      // untouched and the copy can be appended.
      connectionElement = (Element) doc.importNode(connectionTemplate, true);
      // The id is assigned first because the name is built from it. For example, id "42" gives the
      // name "Conn42".
      doc.idElement(connectionElement);
      if (externalId != null)
      {
        connectionElement.setAttribute("_externalId", externalId);
      }
      String connName = "Conn" + connectionElement.getAttribute("id");
      connectionElement.setAttribute("name", connName);
      connectionElement.setAttribute("style", "BentConnector");
      
      // Here the connection is simply appended, with no ordering against front processes as done
      // on the other path.
      alternativeElement.appendChild(connectionElement);
      
      // Pad order is meaningful: the first pad is the source and the second the target, and both
      // duplicate searches rely on this.
      Element connPadElem = doc.createElement("pad");
      connPadElem.setAttribute("idref", fromPadElement.getAttribute("id"));
      connectionElement.appendChild(connPadElem);
      
      connPadElem = doc.createElement("pad");
      connPadElem.setAttribute("idref", toPadElement.getAttribute("id"));
      connectionElement.appendChild(connPadElem);
      
      return new ConnectorImpl(connectionElement);
    }
    else // Activities are not the same
    {
      // With two input pads, the source activity must be the direct container of the target. The
      // target's parentIdRef is resolved through the registry and must be that exact element.
      if (fromPad.getPadType().isInputPad() && toPad.getPadType().isInputPad())
      {
        // Both input Pads: the fromActivityElement contains the toActivityElement and
        // cannot be atomic
        if (fromActivityElement.getAttribute("atomic").equals("true"))
        {
          return null;
        }
        
        // Fail if connection is crossing parent boundary
        Element parentActivityElement = 
            (Element) doc.getFromRegistry(toActivityElement.getAttribute("parentIdRef"));
        if (parentActivityElement != fromActivityElement)
        {
          return null;
        }
        // The connection is stored in the same element that holds the inner activity.
        connectionParent = (Element) toActivityElement.getParentNode();
      }
      else if (!fromPad.getPadType().isInputPad() && !toPad.getPadType().isInputPad())
      {
        // Both output Pads: the toActivityElement contains the fromActivityElement and
        // cannot be atomic
        if (toActivityElement.getAttribute("atomic").equals("true"))
        {
          return null;
        }
        
        // Fail if connection is crossing parent boundary
        Element fromParentActivityElement = 
            (Element) doc.getFromRegistry(fromActivityElement.getAttribute("parentIdRef"));
        if (fromParentActivityElement != toActivityElement)
        {
          return null;
        }
        // For two output pads the roles are reversed: the source must sit directly inside the
        // target, and the connection goes next to the source.
        connectionParent = (Element) fromActivityElement.getParentNode();
      }
      else if (fromPad.getPadType().isInputPad() || !toPad.getPadType().isInputPad())
      {
        return null;
      }
      else // Output pad to input pad
      {
        // For an ordinary output-to-input link the connection is stored in the parent node of the
        // source activity.
        connectionParent = (Element) fromActivityElement.getParentNode();
      }
    }
    
    // Check for existing connection
    NodeList connList = 
        SPDOM.selectNodeList(connectionParent, "connection[pad[1]/@idref='" + fromPadId + "']");
    // Same ordered-pair search as the internal case, now within the chosen parent, so a repeated
    // call returns the existing connector.
    for (int i = 0; i < connList.getLength(); i++)
    {
      connectionElement = (Element) connList.item(i);
      Element connPad = (Element) SPDOM.selectSingleNode(connectionElement, "pad[2]");
      if (connPad.getAttribute("idref").equals(toPadId))
      {
        return new ConnectorImpl(connectionElement);
      }
    }

    // Check whether the from pad is already connected
    String type = fromActivityElement.getAttribute("type");
    // This query matches the source pad in either position, unlike the earlier pad[1] query, so
    // any connection that touches the pad counts as already connected.
    NodeList connectionList = SPDOM.selectNodeList(connectionParent, "connection[pad/@idref='" + fromPadId + "']");
    if (connectionList.getLength() > 0)
    {
      // Further connections are only allowed for Branch, Transform and cloning Split or Clone
      boolean allowed = false;
      // A pad that is already connected may take more only on Branch or Transform activities, or
      // on a Split or Clone pad whose subtype is "Clones". For example, a second link from a Split
      // pad of another subtype returns null.
      if (type.equals("Branch") || type.equals("Transform"))
      {
        allowed = true;
      }
      else if ((type.equals("Split") || type.equals("Clone")) && fromPadElement.getAttribute("subtype").equals("Clones"))
      {
        allowed = true;
      }
      if (!allowed)
      {
        return null;
      }
    }
    
    Element connectionTemplate = null;
    // A Split whose pad has subtype "Clones" gets the split template, and the output pad of a
    // Branch gets the branch template. Everything else gets the standard one, including a Clone
    // activity and a Branch input pad.
    if (type.equals("Split") && fromPadElement.getAttribute("subtype").equals("Clones"))
    {
      connectionTemplate = SPTemplateManager.getTemplate("connectionTemplates", "SplitConnection");
      connectionTemplate = (Element) doc.importNode(connectionTemplate, true);
    }
    else if (type.equals("Branch") && !fromPad.getPadType().isInputPad())
    {
      connectionTemplate = SPTemplateManager.getTemplate("connectionTemplates", "BranchConnection");
      connectionTemplate = (Element) doc.importNode(connectionTemplate, true);
      
      // Reads the label of the branch activity's type option whose value is true. That label
      // decides which parameter of the imported template becomes active.
      String label = SPDOM.selectSingleNode(fromActivityElement, 
          "type/typeOption[@value='true']/@label").getNodeValue();
      Element typeParam = null;
      // For label "_58" the parameter is taken from the referenced attribute. It takes effect only
      // when the reference carries an idref: the attribute's mode value selects the parameter by
      // subtype, and the parameter is relabelled with the qualified attribute name followed by "
      // is:". Without an idref, typeParam stays null and no parameter is activated.
      if (label.equals("_58")) // Attribute
      {
        Element typeAttRef = 
            (Element) SPDOM.selectSingleNode(fromActivityElement, "type/typeOption/attribute");
        Element attElem = null;
        String subType = null;
        if (typeAttRef.hasAttribute("idref")) // Qualified
        {
          attElem = (Element)
              doc.getFromRegistry(typeAttRef.getAttribute("idref"));
          subType = SPDOM.selectSingleNode(attElem, "mode/@value").getNodeValue();
          typeParam = (Element) 
            SPDOM.selectSingleNode(connectionTemplate, "branchParameters/option/*[@subtype='" + subType + "']");
          String label2 = doc.getQualifiedAttributeName(attElem);
          label2 += " is:";
          typeParam.setAttribute("label", label2);
        }
      }
      else
      {
        // Any other label is turned into text by LabelManager and matched against the parameters'
        // type attribute. This is the text that the probability, priority and entity setters later
        // search for.
        String labelValue = LabelManager.getLabel(label);
        typeParam = (Element) SPDOM.selectSingleNode(connectionTemplate, 
            "branchParameters/option/*[@type='" + labelValue + "']");
      }
      // Setting display to true is what the branch setters' @display='true' queries need. A
      // connector built without an active parameter makes them throw
      // UnsupportedOperationException.
      if (typeParam != null)
      {
        typeParam.setAttribute("active", "true");
        typeParam.setAttribute("display", "true");
      }
    }
    else // Standard
    {
      connectionTemplate = SPTemplateManager.getTemplate("connectionTemplates", "StandardConnection");
      connectionTemplate = (Element) doc.importNode(connectionTemplate, true);
    }
    // Whatever the template, the id is assigned before the name is derived from it, as on the
    // internal path.
    doc.idElement(connectionTemplate);
    connectionElement = connectionTemplate;
    if (externalId != null)
    {
      connectionElement.setAttribute("_externalId", externalId);
    }
    String connName = "Conn" + connectionElement.getAttribute("id");
    connectionElement.setAttribute("name", connName);
    connectionElement.setAttribute("style", "BentConnector");
    
    // When the parent has a process marked displayOrder front, the connection is inserted as the
    // sibling just before it. Otherwise it becomes the last child.
    Element frontProcessElem = (Element) SPDOM.selectSingleNode(connectionParent, "process[@displayOrder='front']");
    if (frontProcessElem == null)
    {
      connectionParent.appendChild(connectionElement);
    }
    else
    {
      connectionParent.insertBefore(connectionElement, frontProcessElem);
    }
    
    Element connPadElem = doc.createElement("pad");
    connPadElem.setAttribute("idref", fromPadElement.getAttribute("id"));
    connectionElement.appendChild(connPadElem);
    
    connPadElem = doc.createElement("pad");
    connPadElem.setAttribute("idref", toPadElement.getAttribute("id"));
    connectionElement.appendChild(connPadElem);
    
    return new ConnectorImpl(connectionElement);
  }
  
  /**
   * Returns null when the type attribute matched no known prefix in the constructor.
   */
  public ConnectorType getConnectorType()
  {
    return type;
  }
  
  /**
   * Turns off whichever option is currently true and turns on the option labelled "_173", leaving
   * the other options' stored parameter values as they were. At least one option must currently be
   * true.
   */
  public void setBranchOtherwise()
  {
    verifyBranchType();
    
    Element parameters = (Element) SPDOM.selectSingleNode(element, "branchParameters");
    Element option = (Element) SPDOM.selectSingleNode(parameters, "option[@value='true']");
    option.setAttribute("value", "false");
    option = (Element) SPDOM.selectSingleNode(parameters, "option[@label='_173']");
    option.setAttribute("value", "true");
  }

  /**
   * The parameter's presence is checked before the range, so a non-probability branch always
   * reports the type error first. The range is inclusive: 0 and 1.0 pass and 1.5 is rejected. The
   * parent option of the parameter becomes the active one, and the value is written with
   * String.valueOf, for example 0.25 becomes "0.25".
   */
  public void setBranchProbability(double probability)
  {
    verifyBranchType();

    Element parameters = (Element) SPDOM.selectSingleNode(element, "branchParameters");
    Element probElement = 
        (Element) SPDOM.selectSingleNode(parameters, "option/*[@type='Probability' and @display='true']");
    if (probElement == null)
    {
      throw new UnsupportedOperationException("This is not a Probability Branch Connector.");
    }
    if ((probability < 0) || (probability > 1.0))
    {
      throw new IllegalArgumentException("Invalid Probability parameter.");
    }

    // Set other branch parameters to false
    Element option = (Element) SPDOM.selectSingleNode(parameters, "option[@value='true']");
    option.setAttribute("value", "false");
    
    option = (Element) probElement.getParentNode();
    option.setAttribute("value", "true");
    probElement.setAttribute("value", String.valueOf(probability));
  }
  
  /**
   * Priority must lie between 1 and 100 inclusive, so 0 and 101 are rejected. As with probability,
   * the option holding the parameter becomes the single active option.
   */
  public void setBranchPriority(int priority)
  {
    verifyBranchType();

    Element parameters = (Element) SPDOM.selectSingleNode(element, "branchParameters");
    Element priorityElement = 
        (Element) SPDOM.selectSingleNode(parameters, "option/*[@type='Priority' and @display='true']");
    if (priorityElement == null)
    {
      throw new UnsupportedOperationException("This is not a Priority Branch Connector.");
    }
    if ((priority < 1) || (priority > 100))
    {
      throw new IllegalArgumentException("Invalid Priority parameter.");
    }

    // Set other branch parameters to false
    Element option = (Element) SPDOM.selectSingleNode(parameters, "option[@value='true']");
    option.setAttribute("value", "false");
    
    option = (Element) priorityElement.getParentNode();
    option.setAttribute("value", "true");
    priorityElement.setAttribute("value", String.valueOf(priority));
  }
  
  /**
   * Replaces the whole entity list of an entity-type branch. A null or empty list is refused, so
   * this cannot be used to clear the list.
   */
  public void setBranchEntities(List<EntityType> entityList)
  {
    verifyBranchType();

    Element parameters = (Element) SPDOM.selectSingleNode(element, "branchParameters");
    Element entityElement = 
        (Element) SPDOM.selectSingleNode(parameters, "option/*[@type='Entity Type' and @display='true']");
    if (entityElement == null)
    {
      throw new UnsupportedOperationException("This is not an Entity Type Branch Connector.");
    }
    if ((entityList == null) || (entityList.size() == 0))
    {
      throw new IllegalArgumentException("List parameter must not be empty.");
    }

    // Set other branch parameters to false
    Element option = (Element) SPDOM.selectSingleNode(parameters, "option[@value='true']");
    option.setAttribute("value", "false");
    
    option = (Element) entityElement.getParentNode();
    option.setAttribute("value", "true");
    
    // Existing entity children are removed first, so afterwards the parameter holds only the types
    // passed in.
    NodeList oldEntities = SPDOM.selectNodeList(entityElement, "entity");
    for (int i = 0; i < oldEntities.getLength(); i++)
    {
      entityElement.removeChild(oldEntities.item(i));
    }
    
    // Duplicates are dropped by id, so two EntityType objects with the same id produce one entity
    // element. Output order follows HashSet iteration, not the order of the list.
    HashSet<String> entityIds = new HashSet<String>();
    for (EntityType entityType : entityList)
    {
      entityIds.add(entityType.getId());
    }
    
    for (String entId : entityIds)
    {
      Element newEntElement = element.getOwnerDocument().createElement("entity");
      newEntElement.setAttribute("idref", entId);
      entityElement.appendChild(newEntElement);
    }
  }

  /**
   * Works in two modes chosen by the parameter's subtype. Boolean and String use value1 only and
   * ignore both operators. Other subtypes treat operator1 and value1 as the upper bound, written
   * to maxValue, and operator2 and value2 as the lower bound, written to minValue.
   */
  public void setBranchAttributeCriteria(
      Operator operator1, String value1, Operator operator2,
      String value2)
  {
    verifyBranchType();
    
    Element parameters = (Element) SPDOM.selectSingleNode(element, "branchParameters");
    Element attrElement = 
        (Element) SPDOM.selectSingleNode(parameters, "option/*[@type='Attribute' and @display='true']");
    
    if (attrElement == null)
    {
      throw new UnsupportedOperationException(
          "This action is only supported when branching by Attribute.");
    }
    
    String subType = attrElement.getAttribute("subtype");
    // Boolean text goes through parseBoolean and is uppercased, so "True" stores "TRUE" and any
    // other text, such as "yes", stores "FALSE". String values are stored unchanged.
    if ("Boolean".equals(subType) || "String".equals(subType))
    {
      if (value1 == null)
      {
        throw new IllegalArgumentException("The value1 parameter must be non-null for Boolean or String.");
      }
      String attrVal = null;
      if ("Boolean".equals(subType))
      {
        attrVal = String.valueOf(Boolean.parseBoolean(value1)).toUpperCase();
      }
      else
      {
        attrVal = value1;
      }
      
      // Set other branch parameters to false
      Element option = (Element) SPDOM.selectSingleNode(parameters, "option[@value='true']");
      // The active option moves to this parameter only when the option labelled "_173" is
      // currently active. Otherwise the active option is left where it is.
      if (option.getAttribute("label").equals("_173"))
      {
        option.setAttribute("value", "false");
        option = (Element) attrElement.getParentNode();
        option.setAttribute("value", "true");
      }
      
      attrElement.setAttribute("value", attrVal);
    }
    else
    {
      if (operator1 == Operator.NONE && operator2 == Operator.NONE)
      {
        throw new IllegalArgumentException("Both operators cannot be NONE.");
      }
      
      // EQUALS on operator1 is a single-value test, so the lower bound is discarded and minValue
      // later gets the condition "None".
      if (operator1 == Operator.EQUALS)
      {
        operator2 = null;
        value2 = null;
      }
      
      if (operator1 == Operator.NONE)
      {
        value1 = null;
      }
      
      if (operator2 == Operator.NONE)
      {
        value2 = null;
      }
      
      // Check for consistency
      if (operator1 != Operator.NONE && value1 == null)
      {
        throw new IllegalArgumentException("Operator requires a Value to be provided.");
      }
      // operator2 can be null here, either passed in or cleared by EQUALS, and then no value2 is
      // required.
      if (operator2 != null && operator2 != Operator.NONE && value2 == null)
      {
        throw new IllegalArgumentException("Operator requires a Value to be provided.");
      }
      Number v1Num = null;
      if (operator1 != Operator.NONE)
      {
        if (operator1 == Operator.LT || operator1 == Operator.LE || operator1 == Operator.EQUALS)
        {
          try
          {
            // An Integer subtype goes through parseInt, so "2.5" fails with the value1 error. Both
            // kinds are kept as Double for the comparison below.
            if ("Integer".equals(subType))
            {
              int intVal = Integer.parseInt(value1);
              v1Num = Double.valueOf(intVal);
            }
            else
            {
              v1Num = Double.parseDouble(value1);
            }
          }
          catch (NumberFormatException e)
          {
            throw new IllegalArgumentException("Invalid numeric value for \"value1\" parameter.");
          }
        }
        else
        {
          throw new IllegalArgumentException("Operator1 must be NONE, LT, LE or EQUALS.");
        }
      }
      Number v2Num = null;
      if (operator2 != null && operator2 != Operator.NONE)
      {
        // Only LT, LE or EQUALS are accepted as the first operator and only GT or GE as the
        // second, matching upper and lower bounds.
        if (operator2 == Operator.GT || operator2 == Operator.GE)
        {
          try
          {
            if ("Integer".equals(subType))
            {
              int intVal = Integer.parseInt(value2);
              v2Num = Double.valueOf(intVal);
            }
            else
            {
              v2Num = Double.parseDouble(value2);
            }
          }
          catch (NumberFormatException e)
          {
            throw new IllegalArgumentException("Invalid numeric value for \"value2\" parameter.");
          }
        }
        else
        {
          throw new IllegalArgumentException("Operator2 must be NONE, GT, or GE.");
        }
      }
      if (v1Num != null && v2Num != null)
      {
        // The first value must be strictly greater than the second. For example, LT 10 with GT 5
        // passes, while LT 5 with GT 10, or equal values, throw.
        if (v1Num.doubleValue() <= v2Num.doubleValue())
        {
          throw new IllegalArgumentException("The \"value2\" parameter must be greater than the \"value1\" parameter.");
        }
      }

      // Set other branch parameters to false
      Element option = (Element) SPDOM.selectSingleNode(parameters, "option[@value='true']");
      if (option.getAttribute("label").equals("_173"))
      {
        option.setAttribute("value", "false");
        option = (Element) attrElement.getParentNode();
        option.setAttribute("value", "true");
      }
      
      // First do max parameters:
      Element maxCondElem = (Element) SPDOM.selectSingleNode(attrElement, "maxValue");
      // The operator's display value is written even for NONE, and in that case the stored value
      // is an empty string.
      maxCondElem.setAttribute("condition", operator1.getDisplayValue());
      String value = null;
      if (operator1 == Operator.NONE)
      {
        value = "";
      }
      else 
      {
        if ("Integer".equals(subType))
        {
          // Cast to int again to eliminate decimals
          value = String.valueOf(v1Num.intValue());
        }
        else
        {
          // For non-Integer subtypes the double form is written, so input "7" is stored as "7.0".
          // For Integer, intValue gives back "7".
          value = String.valueOf(v1Num.doubleValue());
        }
      }
      maxCondElem.setAttribute("value", value);
      
      // Now do min parameters
      Element minCondElem = (Element) SPDOM.selectSingleNode(attrElement, "minValue");
      // A null second operator has no display value to write, so the literal "None" is written
      // instead.
      if (operator2 == null)
      {
        minCondElem.setAttribute("condition", "None");
      }
      else
      {
        minCondElem.setAttribute("condition", operator2.getDisplayValue());
      }
      value = null;
      if (operator2 == null || operator2 == Operator.NONE)
      {
        value = "";
      }
      else
      {
        if ("Integer".equals(subType))
        {
          // Cast to int again to eliminate decimals
          value = String.valueOf(v2Num.intValue());
        }
        else
        {
          value = String.valueOf(v2Num.doubleValue());
        }
      }
      minCondElem.setAttribute("value", value);
    }
  }
  
  /**
   * Only the clone type is required. A null quantity leaves the existing distribution attribute as
   * it was.
   */
  public void setSplitConnectorCriteria(EntityType cloneType, String cloneQuantity)
  {
    if (type != ConnectorType.SPLIT)
    {
      throw new UnsupportedOperationException("This method may only be called on a Split connector.");
    }
    if (cloneType == null)
    {
      throw new IllegalArgumentException("Clone EntityType must not be null");
    }
    
    ImplUtilities.setChildAttributeValue(element, "splitEntities/entity", "idref", cloneType.getId());
    
    if (cloneQuantity != null)
    {
      ImplUtilities.setChildAttributeValue(element, "splitEntities/quantity", "distribution", cloneQuantity);
    }
  }

  /**
   * Following DOM getAttribute, this returns an empty string rather than null when no external id
   * is stored.
   */
  public String getExternalId()
  {
    return element.getAttribute("_externalId");
  }

  /**
   * Null removes the attribute instead of storing text, so the getter then returns an empty
   * string.
   */
  public void setExternalId(String externalId)
  {
    if (externalId == null)
    {
      element.removeAttribute("_externalId");
    }
    else
    {
      element.setAttribute("_externalId", externalId);
    }
  }

  public String getId()
  {
    return element.getAttribute("id");
  }

  public String getName()
  {
    return element.getAttribute("name");
  }
  
  public void setName(String name)
  {
    element.setAttribute("name", name);
  }

  /**
   * Only global entity attributes may be copied. The cast means any Attribute that is not an
   * AttributeImpl fails with ClassCastException. The copy section is expanded from its template
   * before the insert, and an attribute already listed is refused rather than added twice.
   */
  public void copyAttribute(Attribute attribute)
  {
    if (type != ConnectorType.SPLIT)
    {
      throw new UnsupportedOperationException("This method may only be called on a Split connector.");
    }
    if (((AttributeImpl) attribute).getAttributeType() != Attribute.AttributeType.ENTITY)
    {
      throw new UnsupportedOperationException("Attribute to copy must be a global ENTITY attribute.");
    }
    if (((AttributeImpl) attribute).getAttributeScope() != AttributeImpl.AttributeScope.GLOBAL)
    {
      throw new UnsupportedOperationException("Attribute to copy must be a global ENTITY attribute.");
    }

    Element copyAttributesElement = getCopyAttributesElement();    
    Element attributesToCopy = (Element) SPDOM.selectSingleNode(copyAttributesElement, "attributesToCopy");
    
    if (SPDOM.selectSingleNode(attributesToCopy, "attribute[@idref='" + attribute.getId() + "']") != null)
    {
      throw new IllegalArgumentException("Attribute " + attribute.getName() + " is already set to be copied.");
    }
    Element attrElement = element.getOwnerDocument().createElement("attribute");
    attrElement.setAttribute("idref", attribute.getId());
    attributesToCopy.appendChild(attrElement);
  }

  /**
   * Reads without expanding the template. When the attributesToCopy element is absent the list is
   * empty. Each idref is resolved against globalEntityAttributes under the document root, and an
   * idref that resolves to nothing throws SIMPROCException.
   */
  public List<Attribute> getAttributesToCopy()
  {
    if (type != ConnectorType.SPLIT)
    {
      throw new UnsupportedOperationException("This method may only be called on a Split connector.");
    }

    Element attrsToCopyElem = 
        (Element) SPDOM.selectSingleNode(element, "splitEntities/copyAttributes/attributesToCopy");
    ArrayList<Attribute> attrList = new ArrayList<Attribute>();
    
    if (attrsToCopyElem != null)
    {
      Element docElem = element.getOwnerDocument().getDocumentElement();
      NodeList attrList2 = SPDOM.selectNodeList(attrsToCopyElem, "attribute");
      for (int i = 0; i < attrList2.getLength(); i++)
      {
        Element attrElement = (Element) attrList2.item(i);
        Element globalAttrElem = 
            (Element) SPDOM.selectSingleNode(docElem, "globalEntityAttributes/attribute[@id='" + attrElement.getAttribute("idref") + "']");
        if (globalAttrElem == null)
        {
          throw new SIMPROCException("Invalid Entity to copy exists.");
        }
        attrList.add(new AttributeImpl(globalAttrElem));
      }
    }
    
    return attrList;
  }

  /**
   * A missing flag element counts as false, and only the exact text "true" counts as true. The two
   * getters that follow use the same rule.
   */
  public boolean isCopyCreationTime()
  {
    if (type != ConnectorType.SPLIT)
    {
      throw new UnsupportedOperationException("This method may only be called on a Split connector.");
    }

    Element copyElement = (Element) SPDOM.selectSingleNode(element, "splitEntities/copyAttributes/copyCreationTime");
    if (copyElement != null)
    {
      return copyElement.getAttribute("value").equals("true");
    }
    return false;
  }

  public boolean isCopyEntityPriority()
  {
    if (type != ConnectorType.SPLIT)
    {
      throw new UnsupportedOperationException("This method may only be called on a Split connector.");
    }
    
    Element copyElement = (Element) SPDOM.selectSingleNode(element, "splitEntities/copyAttributes/copyEntityPriority");
    if (copyElement != null)
    {
      return copyElement.getAttribute("value").equals("true");
    }
    return false;
  }

  public boolean isCopyTimeStamps()
  {
    if (type != ConnectorType.SPLIT)
    {
      throw new UnsupportedOperationException("This method may only be called on a Split connector.");
    }
    
    Element copyElement = (Element) SPDOM.selectSingleNode(element, "splitEntities/copyAttributes/copyTimeStamps");
    if (copyElement != null)
    {
      return copyElement.getAttribute("value").equals("true");
    }
    return false;
  }

  /**
   * Applies the same attribute-kind checks as copyAttribute. An attribute that is not listed, or a
   * copy section without attributesToCopy, gives IllegalArgumentException rather than doing
   * nothing.
   */
  public void removeAttributeToCopy(Attribute attribute)
  {
    if (type != ConnectorType.SPLIT)
    {
      throw new UnsupportedOperationException("This method may only be called on a Split connector.");
    }
    if (((AttributeImpl) attribute).getAttributeType() != Attribute.AttributeType.ENTITY)
    {
      throw new UnsupportedOperationException("Attribute to remove must be a global ENTITY attribute.");
    }
    if (((AttributeImpl) attribute).getAttributeScope() != AttributeImpl.AttributeScope.GLOBAL)
    {
      throw new UnsupportedOperationException("Attribute to remove must be a global ENTITY attribute.");
    }

    Element attrsToCopyElem = 
        (Element) SPDOM.selectSingleNode(element, "splitEntities/copyAttributes/attributesToCopy");
    
    boolean found = false;
    if (attrsToCopyElem != null)
    {
      Element attrElement = (Element) SPDOM.selectSingleNode(attrsToCopyElem, "attribute[@idref='" + attribute.getId() + "']");
      if (attrElement != null)
      {
        attrsToCopyElem.removeChild(attrElement);
        found = true;
      }
    }
    
    if (!found)
    {
      throw new IllegalArgumentException("Attribute " + attribute.getName() + " not found");
    }
  }

  /**
   * Tries the expanded path first. If the flag is missing, the copy section is expanded from its
   * template and the flag is looked up again under the returned element. The two setters that
   * follow do the same.
   */
  public void setCopyCreationTime(boolean copy)
  {
    if (type != ConnectorType.SPLIT)
    {
      throw new UnsupportedOperationException("This method may only be called on a Split connector.");
    }
    
    Element copyElement = 
        (Element) SPDOM.selectSingleNode(element, "splitEntities/copyAttributes/copyCreationTime");
    if (copyElement == null)
    {
      Element copyAttributesElement = getCopyAttributesElement();
      copyElement = (Element) SPDOM.selectSingleNode(copyAttributesElement, "copyCreationTime");
    }
    copyElement.setAttribute("value", String.valueOf(copy));
  }

  public void setCopyEntityPriority(boolean copy)
  {
    if (type != ConnectorType.SPLIT)
    {
      throw new UnsupportedOperationException("This method may only be called on a Split connector.");
    }
    
    Element copyElement = 
        (Element) SPDOM.selectSingleNode(element, "splitEntities/copyAttributes/copyEntityPriority");
    if (copyElement == null)
    {
      Element copyAttributesElement = getCopyAttributesElement();
      copyElement = (Element) SPDOM.selectSingleNode(copyAttributesElement, "copyEntityPriority");
    }
    copyElement.setAttribute("value", String.valueOf(copy));
  }

  public void setCopyTimeStamps(boolean copy)
  {
    if (type != ConnectorType.SPLIT)
    {
      throw new UnsupportedOperationException("This method may only be called on a Split connector.");
    }
    
    Element copyElement = (Element) SPDOM.selectSingleNode(element, "splitEntities/copyAttributes/copyTimeStamps");
    if (copyElement == null)
    {
      Element copyAttributesElement = getCopyAttributesElement();
      copyElement = (Element) SPDOM.selectSingleNode(copyAttributesElement, "copyTimeStamps");
    }
    copyElement.setAttribute("value", String.valueOf(copy));
  }
  
  /**
   * Requires splitEntities/copyAttributes to exist. When it carries a template attribute, the
   * template with that name is imported and takes its place under splitEntities. Callers must use
   * the returned element, because the original placeholder is detached after the replacement.
   */
  private Element getCopyAttributesElement()
  {
    Element copyAttributesElement = 
        (Element) SPDOM.selectSingleNode(element, "splitEntities/copyAttributes");
    if (copyAttributesElement.hasAttribute("template"))
    {
      Element copyElement = (Element) element.getOwnerDocument().importNode(
          SPTemplateManager.getTemplate(copyAttributesElement.getAttribute("template"), null), 
          true);
      Element splitEntitiesElement = (Element) SPDOM.selectSingleNode(element, "splitEntities");
      splitEntitiesElement.replaceChild(copyElement, copyAttributesElement);
      copyAttributesElement = copyElement;
    }
    return copyAttributesElement;
  }
  
  /**
   * Guard for the branch setters. A connector whose kind is null or SPLIT throws here before any
   * element is touched.
   */
  private void verifyBranchType()
  {
    if (type != ConnectorType.BRANCH)
    {
      throw new UnsupportedOperationException("This method may only be called on a Branch connector.");
    }
  }

  /**
   * Distance over rate and travel time exclude each other. This throws only when travel time is
   * currently flagged true, so calling it twice works. The delay element is created from its
   * template on first use, then the flags are set and the distance, rate and unit are written.
   */
  @Override
  public void setDistanceDividedByRate(String distance, String rate, TimeUnit units)
  {
    Element connDelayElem = 
        (Element) SPDOM.selectSingleNode(element, "connectionDelay");
    if (connDelayElem != null)
    {
      if (SPDOM.selectSingleNode(connDelayElem, "travelTime[@value='true']") != null)
      {
        throw new UnsupportedOperationException("Cannot set Distance divided by Rate. Travel time has already been set.");
      }
    }
    else
    {
      connDelayElem = (Element) element.getOwnerDocument().importNode(
          SPTemplateManager.getTemplate("connectionDelay", null), true);
      element.appendChild(connDelayElem);
    }
    
    ImplUtilities.setChildAttributeValue(connDelayElem, "rateDistance", "value", "true");
    ImplUtilities.setChildAttributeValue(connDelayElem, "travelTime", "value", "false");
    
    ImplUtilities.setChildAttributeValue(connDelayElem, "rateDistance/duration/distance", "distribution", distance);
    ImplUtilities.setChildAttributeValue(connDelayElem, "rateDistance/duration/rate", "distribution", rate);
    ImplUtilities.setChildAttributeValue(connDelayElem, "rateDistance/duration/timeUnit", "value", units.getDisplayValue());
  }

  /**
   * Mirror of setDistanceDividedByRate: it refuses once rate and distance are flagged true, and
   * otherwise flags travel time and writes its duration and unit.
   */
  @Override
  public void setTravelTime(String travelTime, TimeUnit units)
  {
    Element connDelayElem = 
        (Element) SPDOM.selectSingleNode(element, "connectionDelay");
    if (connDelayElem != null)
    {
      if (SPDOM.selectSingleNode(connDelayElem, "rateDistance[@value='true']") != null)
      {
        throw new UnsupportedOperationException("Cannot set Travel Time. Distance and Rate have already been set.");
      }
    }
    else
    {
      connDelayElem = (Element) element.getOwnerDocument().importNode(
          SPTemplateManager.getTemplate("connectionDelay", null), true);
      element.appendChild(connDelayElem);
    }
    
    ImplUtilities.setChildAttributeValue(connDelayElem, "travelTime", "value", "true");
    ImplUtilities.setChildAttributeValue(connDelayElem, "rateDistance", "value", "false");
    
    ImplUtilities.setChildAttributeValue(connDelayElem, "travelTime/duration/durationValue", "distribution", travelTime);
    ImplUtilities.setChildAttributeValue(connDelayElem, "travelTime/duration/timeUnit", "value", units.getDisplayValue());
  }

  /**
   * An absent checkbox means statistics are off, and only the exact text "true" means on. The next
   * getter follows the same rule.
   */
  @Override
  public boolean isCollectConnectorByEntityStatistics()
  {
    Element collectElem = 
        (Element) SPDOM.selectSingleNode(element, "checkBox[@type='collectConnEntStats']");
    if (collectElem != null)
    {
      return collectElem.getAttribute("value").equals("true");
    }
    else
    {
      return false;
    }
  }

  @Override
  public boolean isCollectConnectorStatistics()
  {
    Element collectElem = 
        (Element) SPDOM.selectSingleNode(element, "checkBox[@type='collectStats']");
    if (collectElem != null)
    {
      return collectElem.getAttribute("value").equals("true");
    }
    else
    {
      return false;
    }
  }

  /**
   * Enabling adds the checkbox labelled "_659" only when it is missing, so repeated calls reuse
   * it. Disabling removes the element instead of writing false, and the getter then reads false
   * because the element is absent.
   */
  @Override
  public void setCollectConnectorByEntityStatistics(boolean isEnabled)
  {
    Element collectElem = 
        (Element) SPDOM.selectSingleNode(element, "checkBox[@type='collectConnEntStats']");
    if (isEnabled && collectElem == null)
    {
      collectElem = this.element.getOwnerDocument().createElement("checkBox");
      element.appendChild(collectElem);
      collectElem.setAttribute("display", "true");
      collectElem.setAttribute("label", "_659");
      collectElem.setAttribute("type", "collectConnEntStats");
    }
    if (isEnabled)
    {
      collectElem.setAttribute("value", "true");
    }
    else if (collectElem != null)
    {
      element.removeChild(collectElem);
    }
  }

  /**
   * Same create-or-remove handling as the per-entity setter, for the checkbox of type collectStats
   * labelled "_658".
   */
  @Override
  public void setCollectConnectorStatistics(boolean isEnabled)
  {
    Element collectElem = 
        (Element) SPDOM.selectSingleNode(element, "checkBox[@type='collectStats']");
    if (isEnabled && collectElem == null)
    {
      collectElem = this.element.getOwnerDocument().createElement("checkBox");
      element.appendChild(collectElem);
      collectElem.setAttribute("display", "true");
      collectElem.setAttribute("label", "_658");
      collectElem.setAttribute("type", "collectStats");
    }
    if (isEnabled)
    {
      collectElem.setAttribute("value", "true");
    }
    else if (collectElem != null)
    {
      element.removeChild(collectElem);
    }
  }
}
