package com.fentetra.impl;

import com.fentetra.intf.Attribute;
import com.fentetra.intf.opt.OptimizationException;
import com.fentetra.intf.opt.SIMPROCOptEngine;
import com.fentetra.intf.opt.SIMPROCOptSettings;
import com.fentetra.sp.dom.SPDOM;
import com.fentetra.sp.optquest.SPOptimizer;

import java.beans.PropertyChangeListener;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Wraps one SPOptimizer for one optimization settings object. Best-solution queries work while a
 * run is active or after it has completed, but current-iteration queries work only while it is
 * running.
 */
final class SIMPROCOptEngineImpl implements SIMPROCOptEngine
  {
  private SIMPROCOptSettingsImpl optimization = null;
  /**
   * Volatile because the worker thread started in startOptimization writes it while callers on
   * other threads read it. A null value means no local reason is recorded, so getTerminationReason
   * falls back to the optimizer's own reason.
   */
  private volatile String terminationReason = null;
  private SPOptimizer spOptimizer = null;

  /**
   * Constructor.
   */
  SIMPROCOptEngineImpl(SIMPROCOptSettings optimization)
    {
    // The settings must be a SIMPROCOptSettingsImpl and its model a SIMPROCModelImpl; any other
    // implementation fails here with a ClassCastException.
    this.optimization = (SIMPROCOptSettingsImpl)optimization;
    // Gives the settings a back-reference to this engine, pairing the two one to one.
    this.optimization.optEngine = this;

    spOptimizer = new SPOptimizer(((SIMPROCModelImpl)this.optimization.getModel()).spModel);
    }

  /**
   * Get the constraint value at the current best iteration.
   */
  public double getBestConstraintValue(String name) throws IllegalArgumentException, OptimizationException
    {
    // Passes when the run is active or complete, so it throws only before the first run has begun.
    if((spOptimizer.isRunning() == false) && (spOptimizer.isOptimizationComplete() == false))
      throw new OptimizationException("Optimization has not been started.");

    if(name == null)
      throw new IllegalArgumentException("Parameter is required.");

    // make sure the constraint exists
    if(optimization.getConstraintList().contains(name) == false)
      throw new IllegalArgumentException("Constraint \"" + name + "\" does not exist.");

    return spOptimizer.getConstraintBestValue(name);
    } // getBestConstraintValue(String)

  /**
   * Get the decision variable value at the current best iteration.
   */
  public double getBestDecisionVariableValue(Attribute dv) throws IllegalArgumentException, OptimizationException
    {
    if((spOptimizer.isRunning() == false) && (spOptimizer.isOptimizationComplete() == false))
      throw new OptimizationException("Optimization has not been started.");

    if(dv == null)
      throw new IllegalArgumentException("Attribute parameter required.");

    // make sure the dv exists
    boolean dvFound = false;

    // Decision variables are matched by name, not by object identity, so a different Attribute
    // instance with the same name is accepted.
    for(Attribute i : optimization.getDecisionVariableList())
      if(i.getName().equals(dv.getName()))
        {
        dvFound = true;
        break;
        }

    if(dvFound == false)
      throw new IllegalArgumentException("Decision Variable \"" + dv.getName() + "\" does not exist.");

    // Value lookups for decision variables use the "Model." prefix, while monitor registration
    // uses the bare name.
    return spOptimizer.getDVBestValue("Model." + dv.getName());
    }

  /**
   * Get the expression constraint left hand side (LHS) value at the current best iteration. The optimization must be
   * running, or have been running and reached a stopping criteria to use this method.
   */
  public double getBestExpressionConstraintLHS(String constraintName) throws IllegalArgumentException, OptimizationException
    {
    if((spOptimizer.isRunning() == false) && (spOptimizer.isOptimizationComplete() == false))
      throw new OptimizationException("Optimization has not been started.");

    if(constraintName == null)
      throw new IllegalArgumentException("Parameter is required.");

    // make sure the expression constraint exists
    if(optimization.getExpressionConstraintList().contains(constraintName) == false)
      throw new IllegalArgumentException("Expression constraint \"" + constraintName + "\" does not exist.");

    return spOptimizer.getExpConstraintBestLHS(constraintName);
    } // getBestExpressionConstraintLHS(String)

  /**
   * Get the expression constraint right hand side (RHS) value at the current best iteration. The optimization must be
   * running, or have been running and reached a stopping criteria to use this method.
   */
  public double getBestExpressionConstraintRHS(String constraintName) throws IllegalArgumentException, OptimizationException
    {
    if((spOptimizer.isRunning() == false) && (spOptimizer.isOptimizationComplete() == false))
      throw new OptimizationException("Optimization has not been started.");

    if(constraintName == null)
      throw new IllegalArgumentException("Parameter is required.");

    // make sure the expression constraint exists
    if(optimization.getExpressionConstraintList().contains(constraintName) == false)
      throw new IllegalArgumentException("Expression constraint \"" + constraintName + "\" does not exist.");

    return spOptimizer.getExpConstraintBestRHS(constraintName);
    } // getBestExpressionConstraintRHS(String)

  /**
   * Get the best iteration number. This is the iteration that constitutes the best solution that were found at any
   * iteration of the optimization. If the optimization is not running, and has not run, an OptimizationException is thrown.
   */
  public int getBestIteration()
    {
    // OptimizationException is thrown here without a throws clause, so it is an unchecked
    // exception.
    if((spOptimizer.isRunning() == false) && (spOptimizer.isOptimizationComplete() == false))
      throw new OptimizationException("Optimization has not been started.");

    return spOptimizer.getBestIteration();
    } // getBestIteration()

  /**
   * Get the best objective value.
   */
  public double getBestObjectiveValue() throws OptimizationException
    {
    if((spOptimizer.isRunning() == false) && (spOptimizer.isOptimizationComplete() == false))
      throw new OptimizationException("Optimization has not been started.");

    return spOptimizer.getBestObjectiveValue();
    } // getBestObjectiveValue()

  /**
   * Get the constraint value at the current iteration.
   */
  public double getCurrentConstraintValue(String name) throws IllegalArgumentException, OptimizationException
    {
    // Current values exist only during a run; after completion only the best values can be
    // queried.
    if(spOptimizer.isRunning() == false)
      throw new OptimizationException("Optimization is not running.");

    if(name == null)
      throw new IllegalArgumentException("Parameter is required.");

    // make sure the constraint exists
    if(optimization.getConstraintList().contains(name) == false)
      throw new IllegalArgumentException("Constraint \"" + name + "\" does not exist.");

    return spOptimizer.getConstraintCurrentValue(name);
    } // getCurrentConstraintValue(String)

  /**
   * Get the decision variable value at the current iteration.
   */
  public double getCurrentDecisionVariableValue(Attribute dv) throws IllegalArgumentException, OptimizationException
    {
    if(spOptimizer.isRunning() == false)
      throw new OptimizationException("Optimization is not running.");

    if(dv == null)
      throw new IllegalArgumentException("Attribute is required.");

    // make sure the dv exists
    boolean dvFound = false;

    for(Attribute i : optimization.getDecisionVariableList())
      if(i.getName().equals(dv.getName()))
        {
        dvFound = true;
        break;
        }

    if(dvFound == false)
      throw new IllegalArgumentException("Decision Variable \"" + dv.getName() + "\" does not exist.");

    return spOptimizer.getDVCurrentValue("Model." + dv.getName());
    } // getCurrentDecisionVariableValue(Attribute)

  /**
   * Get the expression constraint left hand side (LHS) value at the current iteration. The optimization must be
   * running to use this method. If the optimization is not running, an OptimizationException will be thrown.
   */
  public double getCurrentExpressionConstraintLHS(String constraintName) throws IllegalArgumentException, OptimizationException
    {
    if(spOptimizer.isRunning() == false)
      throw new OptimizationException("Optimization is not running.");

    if(constraintName == null)
      throw new IllegalArgumentException("Parameter is required.");

    // make sure the expression constraint exists
    if(optimization.getExpressionConstraintList().contains(constraintName) == false)
      throw new IllegalArgumentException("Expression constraint \"" + constraintName + "\" does not exist.");

    return spOptimizer.getExpConstraintCurrentLHS(constraintName);
    } // getCurrentExpressionConstraintLHS(String)

  /**
   * Get the expression constraint right hand side (RHS) value at the current iteration. The optimization must be
   * running to use this method. If the optimization is not running, an OptimizationException will be thrown.
   */
  public double getCurrentExpressionConstraintRHS(String constraintName) throws IllegalArgumentException, OptimizationException
    {
    if(spOptimizer.isRunning() == false)
      throw new OptimizationException("Optimization is not running.");

    if(constraintName == null)
      throw new IllegalArgumentException("Parameter is required.");

    // make sure the expression constraint exists
    if(optimization.getExpressionConstraintList().contains(constraintName) == false)
      throw new IllegalArgumentException("Expression constraint \"" + constraintName + "\" does not exist.");

    return spOptimizer.getExpConstraintCurrentRHS(constraintName);
    } // getCurrentExpressionConstraintRHS(String)

  /**
   * Get the current iteration number.
   */
  public int getCurrentIteration()
    {
    // Unlike the other current-value getters, this one returns -1 instead of throwing when no run
    // is active.
    if(spOptimizer.isRunning() == false)
      return -1;

    return spOptimizer.getCurrentIteration();
    } // getCurrentIteration()

  /**
   * Get the current objective value.
   */
  public double getCurrentObjectiveValue() throws OptimizationException
    {
    if(spOptimizer.isRunning() == false)
      throw new OptimizationException("Optimization is not running.");

    return spOptimizer.getCurrentObjectiveValue();
    } // getCurrentObjectiveValue()

  /**
   * Get the SIMPROCOptSettings object that this SIMPROCOptEngine represents.
   */
  public SIMPROCOptSettings getOptSettings()
    {
    return optimization;
    } // getOptSettings()

  /**
   * Get a text string describing the reason that the optimization (internal) was terminated.
   */
  public String getTerminationReason()
    {
    // A reason recorded by this engine takes precedence over the optimizer's. That covers a
    // validation failure, a busy or idle refusal, or the value copied at the end of a run.
    if(terminationReason == null)
      return spOptimizer.getTerminationReason();
    else
      return terminationReason;
    } // getTerminationReason()

  /**
   * Determine if the best solution (as of the current best iteration) is feasible. The optimization must have been
   * started either currently or previously to use this method. If the optimization has not been started, this method always
   * returns false.
   */
  public boolean isBestIterationFeasible()
    {
    // Before any run this reports false rather than throwing.
    if((spOptimizer.isRunning() == false) && (spOptimizer.isOptimizationComplete() == false))
      return false;

    return spOptimizer.isBestFeasible();
    } // isBestIterationFeasible()

  /**
   * Determine if the current iteration is feasible. The optimization must be running to use this method. If the
   * optimization is not currently running, this method always returns false.
   */
  public boolean isCurrentIterationFeasible()
    {
    if(spOptimizer.isRunning() == false)
      return false;

    return spOptimizer.isCurrentFeasible();
    } // isCurrentIterationFeasible()

  /**
   * Determine if the optimization has been completed (i.e., terminated).
   */
  public boolean isOptimizationComplete()
    {
    return spOptimizer.isOptimizationComplete();
    } // isOptimizationComplete()

  /**
   * Start an "optimization run" for an optimization that is not currently running.
   */
  public boolean startOptimization()
    {
    // Cleared first so a reason left by an earlier call does not survive into this one.
    terminationReason = null;

    // if optimization is currently running, return
    if(spOptimizer.isRunning() == true)
      {
      // A second concurrent run is refused, and the reason is recorded instead of starting another
      // thread.
      terminationReason = "Optimization currently running.";
      return false;
      }

    // validate required inputs
    if(validateOptimization() == false)
      return false;

    // start the run in a separate thread
    Thread t = new Thread()
      {
      // Runs the whole optimization on its own thread, so startOptimization returns without
      // waiting for the run to finish.
      public void run()
        {
        // activate the optimization element, if necessary
        if((optimization.getElement().getAttribute("active")).equals("true") == false)
          {
          // first deactivate all other optimizations
          NodeList nodes = SPDOM.selectNodeList(optimization.getElement().getParentNode(), "optimize");

          // Every optimize element under the same parent, including this one, is set inactive
          // before this one is reactivated, so only one is active at a time.
          for(int i = 0; i < nodes.getLength(); i++)
            ((Element)nodes.item(i)).setAttribute("active", "false");

          // now activate this one
          optimization.getElement().setAttribute("active", "true");
          } // if

        // optimize blocks this worker thread until the run ends, and the reason is copied only
        // afterwards.
        spOptimizer.optimize();
        terminationReason = spOptimizer.getTerminationReason();
        } // run
      };

    t.start();

    // allow some time for the optimizer thread to start up
    try { Thread.sleep(100); }
    catch(InterruptedException e) {}

    // After the 100 ms pause, a null reason means the worker has not finished and the start counts
    // as a success. A recorded reason counts as failure only if the optimizer also reports an
    // error, so a run that fails after the pause is not reflected in this result.
    return (terminationReason == null || !spOptimizer.isOptimizationError());
    } // startOptimization()

  /**
   * Stop the optimization prematurely. This method waits up to 5 seconds for the optimization to stop and returns
   * true if it has stopped.
   */
  public boolean stopOptimization()
    {
    // if optimization is not currently running, return
    if(spOptimizer.isRunning() == false)
      {
      // Calling stop while idle overwrites any reason left by the last run.
      terminationReason = "Optimization is not running.";
      return false;
      }

    // The start time is taken before the stop request, so the 5000 ms limit covers the whole wait.
    long startTime = System.currentTimeMillis();

    spOptimizer.stopOptimization();

    // timeout counter - will wait up to 5 seconds before returning
    while((spOptimizer.isOptimizationComplete() == false) && ((System.currentTimeMillis() - startTime) < 5000))
      {
      // Polls every 50 ms, giving about 100 checks before the limit is reached. Interrupts are
      // ignored and the loop continues.
      try { Thread.sleep(50); }
      catch(InterruptedException e) {}
      } // while

    // Recorded even on timeout, so getTerminationReason reflects the optimizer's state at the
    // moment of return.
    terminationReason = spOptimizer.getTerminationReason();

    // A false result means the run was still not complete after 5 seconds; it may still stop
    // later.
    if(spOptimizer.isOptimizationComplete())
      return true;
    else
      return false;
    } // stopOptimization()

  //**************************************************************************
  //
  // Private methods
  //
  //**************************************************************************

  /** Verify that the Optimization elements contains at least an objective value, a stopping criteria, and at least one decision
   * variable. If this is not the case, this method returns false, and an appropriate terminationReason is set. */
  private boolean validateOptimization()
    {
    // The checks run in order: objective, stopping criterion, decision variables. The first
    // failure sets terminationReason and skips the later checks.
    Element optElement = optimization.getElement();

    // check for an objective function
    Element objElement = (Element)SPDOM.selectSingleNode(optElement, "objective");

    // The objective element must carry an idref attribute; an objective without it counts as
    // missing.
    if((objElement == null) || (objElement != null && objElement.hasAttribute("idref") == false))
      {
      terminationReason = "No objective value defined.";
      return false;
      }

    // check for a stopping criterion
    Element maxIterElement = (Element)SPDOM.selectSingleNode(optElement, "runOptions/maxIterations/checkBox");
    Element autoStopElement = (Element)SPDOM.selectSingleNode(optElement, "runOptions/autoStop/checkBox");

    // At least one of the two checkBox elements must exist, and at least one must have value
    // "true". Any other value, including an absent value attribute, counts as unchecked.
    if((maxIterElement == null) && (autoStopElement == null))
      {
      terminationReason = "No stopping criteria specified.";
      return false;
      }

    boolean maxIterations = false;
    boolean autoStop = false;

    if(maxIterElement != null)
      maxIterations = maxIterElement.getAttribute("value").equals("true");

    if(autoStopElement != null)
      autoStop = autoStopElement.getAttribute("value").equals("true");

    if((maxIterations == false) && (autoStop == false))
      {
      terminationReason = "No stopping criteria specified.";
      return false;
      }

    // make sure that at least one decision variable exists
    NodeList dvAttrList = SPDOM.selectNodeList(optElement, "dv/attribute");

    // Counts dv/attribute nodes in the XML rather than using getDecisionVariableList.
    if(dvAttrList.getLength() == 0)
      {
      terminationReason = "No decision variables specified.";
      return false;
      }

    return true;
    } // validateOptimization()

  /**
   * Register a constraint monitor. The property change listener will be notified when the value of that
   * constraint changes.
   */
  public void addConstraintMonitor(String name, PropertyChangeListener pcl)
    throws IllegalArgumentException
    {
    // The listener is checked before the name, so a call with both null reports the listener
    // error.
    if(pcl == null)
      throw new IllegalArgumentException("Invalid PropertyChangeListener parameters.");

    if(name == null)
      throw new IllegalArgumentException("Name parameter is invalid.");

    // make sure the constraint exists
    if(optimization.getConstraintList().contains(name) == false)
      throw new IllegalArgumentException("Constraint \"" + name + "\" does not exist.");

    // Monitors can be added before a run starts, since no running-state check is made here.
    spOptimizer.addConstraintMonitor(name, pcl);
    } // addConstraintMonitor(String, PropertyChangeListener)

  /**
   * Register a decision variable monitor. The property change listener will be notified when the value of that
   * decision variable changes.
   */
  public void addDecisionVariableMonitor(Attribute dv, PropertyChangeListener pcl)
    throws IllegalArgumentException
    {
    if(pcl == null)
      throw new IllegalArgumentException("Invalid PropertyChangeListener parameters.");

    if(dv == null)
      throw new IllegalArgumentException("Attribute parameter is invalid.");

    // make sure the dv exists
    boolean dvFound = false;

    for(Attribute i : optimization.getDecisionVariableList())
      if(i.getName().equals(dv.getName()))
        {
        dvFound = true;
        break;
        }

    if(dvFound == false)
      throw new IllegalArgumentException("Decision variable \"" + dv.getName() + "\" does not exist.");

    // Registered under the bare name, without the "Model." prefix used for value lookups.
    spOptimizer.addDecisionVariableMonitor(dv.getName(), pcl);
    } // addDecisionVariableMonitor(Attribute, PropertyChangeListener)

  /**
   * Register a PropertyChange listener to receive error messages from the optimization.
   */
  public void addErrorListener(PropertyChangeListener pcl)
    {
    // Error listeners are registered on the factory keyed by model name, not on the optimizer.
    String modelName = optimization.getModel().getModelName();

    SIMPROCFactoryImpl.getInstance().addPropertyChangeListener(modelName, pcl);
    } // addErrorListener(PropertyChangeListener)

  /**
   * Register a expression constraint left hand side (LHS) monitor. The property change listener will be notified when the value of that
   * expression constraint left hand side (LHS) changes.
   */
  public void addExpressionConstraintLHSMonitor(String name, PropertyChangeListener pcl)
    throws IllegalArgumentException
    {
    if(pcl == null)
      throw new IllegalArgumentException("Invalid PropertyChangeListener parameters.");

    if(name == null)
      throw new IllegalArgumentException("Name parameter is invalid.");

    // make sure the expression constraint exists
    if(optimization.getExpressionConstraintList().contains(name) == false)
      throw new IllegalArgumentException("Expression constraint \"" + name + "\" does not exist.");

    spOptimizer.addExpressionConstraintLHSMonitor(name, pcl);
    } // addExpressionConstraintLHSMonitor(String, PropertyChangeListener)

  /**
   * Register a expression constraint right hand side (RHS) monitor. The property change listener will be notified when the value of that
   * expression constraint right hand side (RHS) changes.
   */
  public void addExpressionConstraintRHSMonitor(String name, PropertyChangeListener pcl)
    throws IllegalArgumentException
    {
    if(pcl == null)
      throw new IllegalArgumentException("Invalid PropertyChangeListener parameters.");

    if(name == null)
      throw new IllegalArgumentException("Name parameter is invalid.");

    // make sure the expression constraint exists
    if(optimization.getExpressionConstraintList().contains(name) == false)
      throw new IllegalArgumentException("Expression constraint \"" + name + "\" does not exist.");

    spOptimizer.addExpressionConstraintRHSMonitor(name, pcl);
    } // addExpressionConstraintRHSMonitor(String, PropertyChangeListener)

  /**
   * Register a feasible monitor. The property change listener will be notified when the value of feasibility changes.
   */
  public void addFeasibleMonitor(PropertyChangeListener pcl)
    throws IllegalArgumentException
    {
    if(pcl == null)
      throw new IllegalArgumentException("Invalid PropertyChangeListener parameters.");

    spOptimizer.addFeasibleMonitor(pcl);
    } // addFeasibleMonitor(PropertyChangeListener)

  /**
   * Register a objective value monitor. The property change listener will be notified when the value of the objective function changes.
   */
  public void addObjectiveValueMonitor(PropertyChangeListener pcl)
    throws IllegalArgumentException
    {
    if(pcl == null)
      throw new IllegalArgumentException("Invalid PropertyChangeListener parameters.");

    spOptimizer.addObjectiveValueMonitor(pcl);
    } // addObjectiveValueMonitor(PropertyChangeListener)

  /**
   * Register an optimization status monitor. Use the isOptimizationRunning method to check the current
   * optimization status.
   */
  public void addOptimizationMonitor(PropertyChangeListener pcl)
    throws IllegalArgumentException
    {
    if(pcl == null)
      throw new IllegalArgumentException("Invalid PropertyChangeListener parameters.");

    spOptimizer.addOptimizationMonitor(pcl);
    } // addOptimizationMonitor(PropertyChangeListener)

  /**
   * Remove a constraint monitor.
   */
  public void removeConstraintMonitor(String name, PropertyChangeListener pcl)
    {
    // Removal makes no null or existence checks; the arguments go straight to the optimizer.
    spOptimizer.removeConstraintMonitor(name, pcl);
    } // removeConstraintMonitor(String, PropertyChangeListener)

  /**
   * Remove a decision variable monitor.
   */
  public void removeDecisionVariableMonitor(Attribute dv, PropertyChangeListener pcl)
    {
    // dv must be non-null, because its name is read before the optimizer is called.
    spOptimizer.removeDecisionVariableMonitor(dv.getName(), pcl);
    } // removeDecisionVariableMonitor(Attribute, PropertyChangeListener)

  /**
   * Remove an error listener that was previously added with the addErrorListener(PropertyChangeListener) method.
   */
  public void removeErrorListener(PropertyChangeListener pcl)
    {
    // Must resolve to the same model name used in addErrorListener for the listener to be found.
    String modelName = optimization.getModel().getModelName();

    SIMPROCFactoryImpl.getInstance().removePropertyChangeListener(modelName, pcl);
    } // removeErrorListener(PropertyChangeListener)

  /**
   * Remove an expression constraint left hand side (LHS) monitor that was previously added with the addExpressionConstraintLHSMonitor method.
   */
  public void removeExpressionConstraintLHSMonitor(String name, PropertyChangeListener pcl)
    {
    spOptimizer.removeExpressionConstraintLHSMonitor(name, pcl);
    } // removeExpressionConstraintLHSMonitor(String, PropertyChangeListener)

  /**
   * Remove an expression constraint right hand side (RHS) monitor that was previously added with the addExpressionConstraintRHSMonitor method.
   */
  public void removeExpressionConstraintRHSMonitor(String name, PropertyChangeListener pcl)
    {
    spOptimizer.removeExpressionConstraintRHSMonitor(name, pcl);
    } // removeExpressionConstraintRHSMonitor(String, PropertyChangeListener)

  /**
   * Remove an feasible monitor that was previously added with the addFeasibleMonitor method.
   */
  public void removeFeasibleMonitor(PropertyChangeListener pcl)
    {
    spOptimizer.removeFeasibleMonitor(pcl);
    } // removeFeasibleMonitor(PropertyChangeListener)

  /**
   * Remove an objective value monitor that was previously added with the addObjectiveValueMonitor method.
   */
  public void removeObjectiveValueMonitor(PropertyChangeListener pcl)
    {
    spOptimizer.removeObjectiveValueMonitor(pcl);
    } // removeObjectiveValueMonitor(PropertyChangeListener)

  /**
   * Remove an optimization monitor that was previously added with the addOptimizationMonitor method.
   */
  public void removeOptimizationMonitor(PropertyChangeListener pcl)
    {
    spOptimizer.removeOptimizationMonitor(pcl);
    } // removeOptimizationMonitor(PropertyChangeListener)

  /**
   * Determine if the optimization is in an error state.
   */
  public boolean isOptimizationError()
    {
    return spOptimizer.isOptimizationError();
    } // isOptimizationError()

  /**
   * Returns true if the optimization is currently running.
   */
  public boolean isOptimizationRunning()
    {
    return spOptimizer.isRunning();
    } // isOptimizationRunning()
  } // class SIMPROCOptEngineImpl
