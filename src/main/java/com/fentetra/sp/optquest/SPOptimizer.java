package com.fentetra.sp.optquest;

import com.fentetra.sp.model.SPModel;

import java.beans.PropertyChangeListener;

/**
 * CONTRACT STUB (issue C writes it).
 */
public class SPOptimizer {
	public SPOptimizer(SPModel model) {
	}

	public void addConstraintMonitor(String constraintName, PropertyChangeListener l) { }
	public void addDecisionVariableMonitor(String dvName, PropertyChangeListener l) { }
	public void addExpressionConstraintLHSMonitor(String constraintName, PropertyChangeListener l) { }
	public void addExpressionConstraintRHSMonitor(String constraintName, PropertyChangeListener l) { }
	public void addFeasibleMonitor(PropertyChangeListener l) { }
	public void addObjectiveValueMonitor(PropertyChangeListener l) { }
	public void addOptimizationMonitor(PropertyChangeListener l) { }
	public void removeConstraintMonitor(String constraintName, PropertyChangeListener l) { }
	public void removeDecisionVariableMonitor(String dvName, PropertyChangeListener l) { }
	public void removeExpressionConstraintLHSMonitor(String constraintName, PropertyChangeListener l) { }
	public void removeExpressionConstraintRHSMonitor(String constraintName, PropertyChangeListener l) { }
	public void removeFeasibleMonitor(PropertyChangeListener l) { }
	public void removeObjectiveValueMonitor(PropertyChangeListener l) { }
	public void removeOptimizationMonitor(PropertyChangeListener l) { }
	public void optimize() { }
	public void stopOptimization() { }
	public int getBestIteration() { return 0; }
	public double getBestObjectiveValue() { return 0; }
	public double getConstraintBestValue(String constraintName) { return 0; }
	public double getConstraintCurrentValue(String constraintName) { return 0; }
	public int getCurrentIteration() { return 0; }
	public double getCurrentObjectiveValue() { return 0; }
	public double getDVBestValue(String dvName) { return 0; }
	public double getDVCurrentValue(String dvName) { return 0; }
	public double getExpConstraintBestLHS(String constraintName) { return 0; }
	public double getExpConstraintBestRHS(String constraintName) { return 0; }
	public double getExpConstraintCurrentLHS(String constraintName) { return 0; }
	public double getExpConstraintCurrentRHS(String constraintName) { return 0; }
	public String getTerminationReason() { return null; }
	public boolean isBestFeasible() { return false; }
	public boolean isCurrentFeasible() { return false; }
	public boolean isOptimizationComplete() { return false; }
	public boolean isOptimizationError() { return false; }
	public boolean isRunning() { return false; }
}
