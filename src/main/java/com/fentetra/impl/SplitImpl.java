/*
 * Backs a split activity with its DOM element: it reports the SPLIT activity type and hands almost
 * every setting to ImplUtilities together with the inherited element, so the model's XML is the
 * only state it changes. The family name is the one property handled here, written into and read
 * back from the value attribute of a familyName child. Expression checks leave their parse message
 * in the inherited errorString, for callers to read after a false result.
 */
package com.fentetra.impl;

import com.fentetra.intf.Activity;
import com.fentetra.intf.ActivityExpression;
import com.fentetra.intf.Attribute;
import com.fentetra.intf.Resource;
import com.fentetra.intf.ResourceUsage;
import com.fentetra.intf.Split;
import com.fentetra.intf.TimeUnit;
import com.fentetra.sp.dom.SPDOM;

import org.w3c.dom.Element;

//******************************************************************
//
// Class SplitImpl
//
//******************************************************************
final class SplitImpl extends ActivityImpl implements Split
  {
  /*--------------------------------------------------------------------------
   * Constructor
   *-------------------------------------------------------------------------*/
  SplitImpl(String name, String externalId, Activity.ActivityType type, Element processElement, boolean collectActStats, boolean collectActEntStats)
    {
    // All construction work, including the two statistics flags, is done by ActivityImpl; nothing
    // split-specific is added here.
    super(name, externalId, type, processElement, collectActStats, collectActEntStats);
    } // SplitImpl(String, String, Activity.ActivityType, Element, boolean, boolean)

  SplitImpl(Element element)
    {
    super(element);
    } // SplitImpl(Element)

  /*--------------------------------------------------------------------------
   * getActivityType
   *-------------------------------------------------------------------------*/
  public Activity.ActivityType getActivityType()
    {
    // Fixed for this class; addExpression, addResourceRequest and createAttribute pass it on so
    // ImplUtilities knows which kind of activity it is editing.
    return Activity.ActivityType.SPLIT;
    } // getActivityType()

  /*--------------------------------------------------------------------------
   * setSplitProperties
   *-------------------------------------------------------------------------*/
  public void setSplitProperties(String familyName)
    {
    // set the family name
    ImplUtilities.setChildAttributeValue(element, "familyName", "value", familyName);
    } // setSplitProperties(String)

  /*--------------------------------------------------------------------------
   * addExpression
   *-------------------------------------------------------------------------*/
  public void addExpression(ActivityExpression.ExpressionType type, String expression)
    {
    ImplUtilities.addExpression(type, expression, element, getActivityType());
    } // addExpression(ExpressionType, String)

  /*--------------------------------------------------------------------------
   * isExpressionValid
   *-------------------------------------------------------------------------*/
  public boolean isExpressionValid(String expression)
    {
    // Cleared first so that a message left by an earlier failed check does not survive a
    // successful one.
    errorString = null;

    boolean valid = ImplUtilities.isExpressionValid(expression, false);

    // The parse message is copied only on failure; read errorString right after a false result,
    // since the next call resets it.
    if(valid == false)
      errorString = ImplUtilities.getExpressionParseError();

    return valid;
    } // isExpressionValid(String)

  /*--------------------------------------------------------------------------
   * setDuration
   *-------------------------------------------------------------------------*/
  public void setDuration(String expression, TimeUnit timeUnit)
    {
    ImplUtilities.setDuration(element, expression, timeUnit);
    } // setDuration(String, TimeUnit)

  /*--------------------------------------------------------------------------
   * addResourceRequest
   *-------------------------------------------------------------------------*/
  public void addResourceRequest(Resource resource, String quantity)
    {
    ImplUtilities.addResourceRequest(resource, quantity, element, getActivityType());
    } // addResourceRequest(Resource, String)

  /*--------------------------------------------------------------------------
   * setResourcePolicy
   *-------------------------------------------------------------------------*/
  public void setResourcePolicy(ResourceUsage.ResourcePolicy policy, String expression)
    {
    ImplUtilities.setResourcePolicy(policy, expression, element);
    } // setResourcePolicy(ResourcePolicy, String)

  /*--------------------------------------------------------------------------
   * setReleaseAtStartOfDowntime
   *-------------------------------------------------------------------------*/
  public void setReleaseAtStartOfDowntime(boolean flag)
    {
    ImplUtilities.setReleaseAtStartOfDowntime(element, flag);
    } // setReleaseAtStartOfDowntime(boolean)

  /*--------------------------------------------------------------------------
   * getReleaseAtStartOfDowntime
   *-------------------------------------------------------------------------*/
  public boolean getReleaseAtStartOfDowntime()
    {
    return ImplUtilities.getReleaseAtStartOfDowntime(element);
    } // getReleaseAtStartOfDowntime()

  /*--------------------------------------------------------------------------
   * setMaxWait
   *-------------------------------------------------------------------------*/
  public void setMaxWait(String expression, TimeUnit timeUnit)
    {
    ImplUtilities.setMaxWait(element, expression, timeUnit);
    } // setMaxWait(String, TimeUnit)

  /*--------------------------------------------------------------------------
   * createAttribute
   *-------------------------------------------------------------------------*/
  public Attribute createAttribute(String name, String description, Attribute.AttributeType type, Attribute.AttributeMode mode, String initialValue)
    {
    // The attribute is created on this activity's element, with the SPLIT type passed along for
    // ImplUtilities to use.
    return ImplUtilities.createAttribute(name, description, type, mode, getActivityType(), element, initialValue);
    } // createAttribute(String, String, AttributeType, AttributeMode, String)

  /*--------------------------------------------------------------------------
   * getAttribute
   *-------------------------------------------------------------------------*/
  public Attribute getAttribute(String name)
    {
    // The lookup by name is done by ImplUtilities within this activity's element only.
    return ImplUtilities.getAttribute(name, element);
    } // getAttribute(String)

  /*--------------------------------------------------------------------------
   * getFamilyName
   *-------------------------------------------------------------------------*/
  public String getFamilyName()
    {
    String value = null;

    // Finds the familyName child whose value attribute setSplitProperties writes through
    // ImplUtilities.
    Element valueElement = (Element)SPDOM.selectSingleNode(element, "familyName");

    // By the DOM Element contract, getAttribute gives an empty string rather than null when the
    // value attribute is absent.
    value = valueElement.getAttribute("value");

    return value;
    } // getFamilyName()
  } // class SplitImpl
