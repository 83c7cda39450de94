package com.fentetra.intf.opt;

import com.fentetra.intf.Attribute;

import java.beans.PropertyChangeListener;

public interface SIMPROCOptEngine {
	
	/**
	 * Starts the optimization.
	 * @return true if the optimization was able to run successfully, false otherwise.
	 */
	public boolean startOptimization();
	
	/**
	 * Stops the optimization prematurely.
	 * @return true if the optimization was able to stop successfully, false otherwise.
	 */
	public boolean stopOptimization();
	
	/**
	 * Returns true if the optimization has already run to completion. False otherwise.
	 * @return - True if the optimization has already run to completion. False otherwise.
	 */
	public boolean isOptimizationComplete();
	
	/**
	 * Returns a reference to the current iteration number of the optimization. Returns 0 if the optimization hasn't started yet.
	 * @return - Returns a reference to the current iteration number of the optimization. Returns 0 if the optimization hasn't started yet.
	 */
	public int getCurrentIteration();
	
	/**
	 * Returns true if the current iteration number is feasible. False otherwise.
	 * @return - Returns true if the current iteration number is feasible. False otherwise.
	 */
	public boolean isCurrentIterationFeasible();
	
	/**
	 * Returns a reference to the best iteration number. Returns 0 if the optimization hasn't started yet.
	 * @return - Returns a reference to the best iteration number. Returns 0 if the optimization hasn't started yet.
	 */
	public int getBestIteration();
	
	/**
	 * Returns true if the best iteration is feasible. False otherwise.
	 * @return - Returns true if the best iteration is feasible. False otherwise.
	 */
	public boolean isBestIterationFeasible();
	
	/**
	 * Returns a reference to the value of the current objective function. Returns -1 for incomplete values throughout the simulation.
	 * @return - Returns a reference to the value of the current objective function. Returns -1 for incomplete values throughout the simulation.
	 * @throws OptimizationException
	 */
	public double getCurrentObjectiveValue() throws OptimizationException;
	
	/**
	 * Returns a reference to the value of the best objective function. Returns -1 for incomplete values throughout the simulation.
	 * @return - Returns a reference to the best objective function. Returns -1 for incomplete values throughout the simulation.
	 * @throws OptimizationException
	 */
	public double getBestObjectiveValue() throws OptimizationException;
	
	/**
	 * Returns a reference to the current decision variable value. Returns -1 for incomplete values throughout the simulation.
	 * @param variable - Decision variable to retrieve the value for.
	 * @return - Returns a reference to the current decision variable value. Returns -1 for incomplete values throughout the simulation.
	 * @throws IllegalArgumentException, OptimizationException
	 */
	public double getCurrentDecisionVariableValue( Attribute variable ) throws IllegalArgumentException, OptimizationException;
	
	/**
	 * Returns a reference to the value of the best decision variable. Returns -1 for incomplete values throughout the simulation.
	 * @param variable - Decision variable to retrieve the best value for.
	 * @return - Returns a reference to the best decision variable value. Returns -1 for incomplete values throughout the simulation.
	 * @throws IllegalArgumentException, OptimizationException
	 */
	public double getBestDecisionVariableValue( Attribute variable ) throws IllegalArgumentException, OptimizationException;
	
	/**
	 * Returns a reference to the current constraint value. Returns -1 for incomplete values throughout the simulation.
	 * @param constraintName - Name of the constraint to retrieve the value for.
	 * @return - Returns a reference to the current constraint value. Returns -1 for incomplete values throughout the simulation.
	 * @throws IllegalArgumentException, OptimizationException
	 */
	public double getCurrentConstraintValue( String constraintName ) throws IllegalArgumentException, OptimizationException;
	
	/**
	 * Returns a reference to the best constraint value. Returns -1 for incomplete values throughout the simulation.
	 * @param constraintName - Name of the constraint to retrieve the value for.
	 * @return - Returns a reference to the best constraint value. Returns -1 for incomplete values throughout the simulation.
	 * @throws IllegalArgumentException, OptimizationException
	 */
	public double getBestConstraintValue( String constraintName) throws IllegalArgumentException, OptimizationException;
	
	/**
	 * Returns a reference to the current Expression Constraint LHS value. Returns -1 for incomplete values throughout the simulation.
	 * @param constraintName - Name of the constraint to retrieve the value for.
	 * @return - Returns a reference to the current Expression Constraint LHS value. Returns -1 for incomplete values throughout the simulation.
	 * @throws IllegalArgumentException, OptimizationException
	 */
	public double getCurrentExpressionConstraintLHS( String constraintName ) throws IllegalArgumentException, OptimizationException;
	
	/**
	 * Returns a reference to the best Expression Constraint LHS value. Returns -1 for incomplete values throughout the simulation.
	 * @param constraintName - Name of the constraint to retrieve the value for.
	 * @return - Returns a reference to the best Expression Constraint LHS value. Returns -1 for incomplete values throughout the simulation.
	 * @throws IllegalArgumentException, OptimizationException
	 */
	public double getBestExpressionConstraintLHS( String constraintName) throws IllegalArgumentException, OptimizationException;
	
	/**
	 * Returns a reference to the current Expression Constraint RHS value. Returns -1 for incomplete values throughout the simulation.
	 * @param constraintName - Name of the constraint to retrieve the value for.
	 * @return - Returns a reference to the current Expression Constraint RHS value. Returns -1 for incomplete values throughout the simulation.
	 * @throws IllegalArgumentException, OptimizationException
	 */
	public double getCurrentExpressionConstraintRHS( String constraintName ) throws IllegalArgumentException, OptimizationException;
	
	/**
	 * Returns a reference to the best Expression Constraint RHS value. Returns -1 for incomplete values throughout the simulation.
	 * @param constraintName - Name of the constraint to retrieve the value for.
	 * @return - Returns a reference to the best Expression Constraint RHS value. Returns -1 for incomplete values throughout the simulation.
	 * @throws IllegalArgumentException, OptimizationException
	 */
	public double getBestExpressionConstraintRHS( String constraintName ) throws IllegalArgumentException, OptimizationException;

	/**
	 * Returns a String reference to the optimization termination reason.
	 * @return - Returns a String reference to the optimization termination reason.
	 */
	public String getTerminationReason();

	/**
	 * Returns a reference to the optimization object associated with this engine.
	 * @return - Returns a reference to the optimization object associated with this engine.
	 */
	public SIMPROCOptSettings getOptSettings();

	/**
	 * Adds a monitor to the optimization object controlled by this engine.
	 * @param respondTo
	 * @throws IllegalArgumentException
	 */
	public void addOptimizationMonitor( PropertyChangeListener respondTo ) throws IllegalArgumentException;

	/**
	 * Removes the specified optimization monitor from the optimization object.
	 * @param respondTo
	 */
	public void removeOptimizationMonitor( PropertyChangeListener respondTo );

	/**
	 * Adds a monitor to the objective function in the optimization object controlled by this engine.
	 * @param respondTo
	 * @throws IllegalArgumentException
	 */
	public void addObjectiveValueMonitor( PropertyChangeListener respondTo ) throws IllegalArgumentException;
	
	/**
	 * Removes the specified objective function monitor from the optimization object.
	 * @param respondTo
	 */
	public void removeObjectiveValueMonitor( PropertyChangeListener respondTo );

	/**
	 * Adds a monitor to the feasibility of the current iteration or a new best iteration.
	 * @param respondTo
	 * @throws IllegalArgumentException
	 */
	public void addFeasibleMonitor( PropertyChangeListener respondTo ) throws IllegalArgumentException;
	
	/**
	 * Removes the specified feasibility function monitor from the optimization object.
	 * @param respondTo
	 */
	public void removeFeasibleMonitor( PropertyChangeListener respondTo );

	/**
	 * Adds a monitor to the specified decision variable.
	 * @param variable
	 * @param respondTo
	 * @throws IllegalArgumentException
	 */
	public void addDecisionVariableMonitor( Attribute variable, PropertyChangeListener respondTo ) throws IllegalArgumentException;
	
	/**
	 * Removes the specified monitor from the optimization object decision variable.
	 * @param variable
	 * @param respondTo
	 */
	public void removeDecisionVariableMonitor( Attribute variable, PropertyChangeListener respondTo );

	/**
	 * Adds a monitor to the constraint with the specified name in the optimization object that controls this engine.
	 * @param constraintName
	 * @param respondTo
	 * @throws IllegalArgumentException
	 */
	public void addConstraintMonitor( String constraintName, PropertyChangeListener respondTo ) throws IllegalArgumentException;
	
	/**
	 * Removes the specified monitor from the optimization object constraint.
	 * @param constraintName
	 * @param respondTo
	 */
	public void removeConstraintMonitor( String constraintName, PropertyChangeListener respondTo );

	/**
	 * Adds a monitor to the Expression Constraint RHS of the constraint with the specified name in the optimization object that controls this engine.
	 * @param constraintName
	 * @param respondTo
	 * @throws IllegalArgumentException
	 */
	public void addExpressionConstraintRHSMonitor( String constraintName, PropertyChangeListener respondTo ) throws IllegalArgumentException;
	
	/**
	 * Removes the specified monitor from the optimization object Expression Constraint RHS.
	 * @param constraintName
	 * @param respondTo
	 */
	public void removeExpressionConstraintRHSMonitor( String constraintName, PropertyChangeListener respondTo );

	/**
	 * Adds a monitor to the Expression Constraint LHS of the constraint with the specified name in the optimization object that controls this engine.
	 * @param constraintName
	 * @param respondTo
	 * @throws IllegalArgumentException
	 */
	public void addExpressionConstraintLHSMonitor( String constraintName, PropertyChangeListener respondTo ) throws IllegalArgumentException;
	
	/**
	 * Removes the specified monitor from the optimization object Expression Constraint LHS.
	 * @param constraintName
	 * @param respondTo
	 */
	public void removeExpressionConstraintLHSMonitor( String constraintName, PropertyChangeListener respondTo );
	
	/**
	 * Adds a listener that will be notified upon any engine error that occurs during optimization execution (not just ones set by this listener), passing the error text to the listener.
	 * @param listener - Listener to receive error messages.
	 */
	public void addErrorListener(PropertyChangeListener listener);
	
	/**
	 * Removes a listener from the system so it no longer receives messages.
	 * @param listener - Listener to be removed.
	 */
	public void removeErrorListener(PropertyChangeListener listener);
	
	/**
	 * Determines if any halting errors have occurred during the optimization execution.
	 * @return - True if any halting errors were encountered during execution, false otherwise.
	 */
	public boolean isOptimizationError();

	/**
	 * Determines if the optimization is currently running.
	 * @return True if the optimization is running, false otherwise.
	 */
	public boolean isOptimizationRunning();

}
