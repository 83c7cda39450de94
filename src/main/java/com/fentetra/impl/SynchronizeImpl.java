/*
 * Backs a synchronize activity with its DOM element, reporting the SYNCHRONIZE type and handing
 * most settings to ImplUtilities with the inherited element. Its own work is setting up pads:
 * setSynchronizeProperties records the pad count, creates one input and one output pad per count,
 * then calls distributePads to space their placements along each border of the activity's
 * rectangle. Pads can be set up only once, because a second call finds existing pad children and
 * throws. Expression checks leave their parse message in the inherited errorString.
 */
package com.fentetra.impl;

import com.fentetra.intf.Activity;
import com.fentetra.intf.ActivityExpression;
import com.fentetra.intf.Attribute;
import com.fentetra.intf.ConditionalHold;
import com.fentetra.intf.Pad;
import com.fentetra.intf.Resource;
import com.fentetra.intf.ResourceUsage;
import com.fentetra.intf.Synchronize;
import com.fentetra.intf.TimeUnit;
import com.fentetra.sp.SPUtilities;
import com.fentetra.sp.dom.SPDOM;

import java.awt.Rectangle;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

//******************************************************************
//
// Class SynchronizeImpl
//
//******************************************************************
final class SynchronizeImpl extends ActivityImpl implements Synchronize
  {
  /*--------------------------------------------------------------------------
   * Constructor
   *-------------------------------------------------------------------------*/
  SynchronizeImpl(Element element)
    {
    super(element);
    } // SynchronizeImpl(Element)

  /*--------------------------------------------------------------------------
   * Constructor
   *-------------------------------------------------------------------------*/
  SynchronizeImpl(String name, String externalId, Activity.ActivityType type, Element processElement, boolean collectActStats, boolean collectActEntStats)
    {
    super(name, externalId, type, processElement, collectActStats, collectActEntStats);
    } // SynchronizeImpl(String, String, Activity.ActivityType, Element, boolean, boolean)

  /*--------------------------------------------------------------------------
   * getActivityType
   *-------------------------------------------------------------------------*/
  public Activity.ActivityType getActivityType()
    {
    // Passed by addExpression, addResourceRequest and createAttribute so ImplUtilities knows which
    // kind of activity it is editing.
    return Activity.ActivityType.SYNCHRONIZE;
    } // getActivityType()

  /*--------------------------------------------------------------------------
   * setSynchronizeProperties
   *-------------------------------------------------------------------------*/
  public void setSynchronizeProperties(int numPads)
    {
    // verify that we don't have pads already defined
    if(SPDOM.selectSingleNode(element, "pad") != null)
      throw new UnsupportedOperationException("This Synchronize already has pads assigned.");

    // Checked after the existing-pad test, so a call on a synchronize that already has pads
    // reports that error even when numPads is zero or negative.
    if(numPads <= 0)
      throw new IllegalArgumentException("Number of Pads must be positive.");

    // now update the numberOfPads property element
    Element numPadsElement = (Element)SPDOM.selectSingleNode(element, "numberOfPads");
    // The count goes into the numberOfPads child, which must already exist on the element; its
    // active flag is set to false alongside the new value.
    numPadsElement.setAttribute("active", "false");
    numPadsElement.setAttribute("value", String.valueOf(numPads));

    // now create the actual pad elements
    for(int i = 1; i <= numPads; i++)
      {
      // Pads are numbered from 1 and made in in/out pairs: numPads 2 creates in1, out1, in2, out2
      // in that order. The objects are not kept here; distributePads later finds the pads through
      // the element's pad/placement children.
      new PadImpl("in" + String.valueOf(i), null, Pad.PadType.INPUT, element);
      new PadImpl("out" + String.valueOf(i), null, Pad.PadType.OUTPUT, element);
      }

    // rebalance the pads
    distributePads();
    } // setSynchronizeProperties(int)

  /*--------------------------------------------------------------------------
   * setRankMethod
   *-------------------------------------------------------------------------*/
  public void setRankMethod(ConditionalHold.RankMethod rankMethod, Attribute attribute)
    {
    ImplUtilities.setRankMethod(element, rankMethod, attribute);
    } // setRankMethod(RankMethod, Attribute)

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
    // Cleared first so a message from an earlier failed check does not survive a successful one;
    // it is set again only on failure.
    errorString = null;

    boolean valid = ImplUtilities.isExpressionValid(expression, false);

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
    return ImplUtilities.createAttribute(name, description, type, mode, getActivityType(), element, initialValue);
    } // createAttribute(String, String, AttributeType, AttributeMode, String)

  /*--------------------------------------------------------------------------
   * getAttribute
   *-------------------------------------------------------------------------*/
  public Attribute getAttribute(String name)
    {
    return ImplUtilities.getAttribute(name, element);
    } // getAttribute(String)

  //**************************************************************************
  //
  // Private Methods
  //
  //**************************************************************************

  /*--------------------------------------------------------------------------
   * distributePads - Sets the offset attribute of the pad placements of this
   * activity's element so that they are evenly distributed along each side
   * of its bounding box.
   *-------------------------------------------------------------------------*/
  private void distributePads()
    {
    // Each border is spaced on its own; a placement whose border attribute matches none of these
    // four names is left untouched.
    String[] dirs = {"north", "south", "east", "west"};

    for(String dir : dirs)
      {
      // Reserved for the end points and taken off the usable side length before spacing.
      int endPointWidth = 8;

      int rectAttr;

      // The element's bounding rectangle as read by SPUtilities; it is fetched again for every
      // side.
      Rectangle r = SPUtilities.getRectangle(element);

      // North and south run along the width, east and west along the height.
      if(dir.startsWith("n") || dir.startsWith("s"))
        rectAttr = r.width;
      else
        rectAttr = r.height;

      // subtract the size of the end points
      rectAttr -= endPointWidth;

      // Selects only the placements whose border attribute equals this side's name, in document
      // order, which is the order in which offsets are handed out.
      String xp = "pad/placement[@border='" + dir + "']";

      NodeList placeNodes = SPDOM.selectNodeList(element, xp);

      int numPads = placeNodes.getLength();

      // Integer division truncates before Math.round sees the value, and numPads + 1 is at least
      // 1, so a side with no pads cannot divide by zero. Example: a width of 100 leaves 92, and
      // with 2 pads 92 / 3 gives 30.
      int incr = Math.round(rectAttr / (numPads + 1));

      for(int i = 0; i < numPads; i++)
        {
        Element pl = (Element)placeNodes.item(i);
        // Offsets are whole multiples of the step, leaving a step of space before the first pad:
        // with the numbers above the two pads get offsets 30 and 60.
        pl.setAttribute("offset", String.valueOf(incr * (i + 1)));
        } // for
      } // for
    } // distributePads()
  } // class SynchronizeImpl
