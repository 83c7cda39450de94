package com.fentetra.intf.opt;

import com.fentetra.intf.Activity;
import com.fentetra.intf.Attribute;
import com.fentetra.intf.Connector;
import com.fentetra.intf.EntityType;
import com.fentetra.intf.Resource;
import com.fentetra.intf.SIMPROCModel;

import java.util.List;

public interface SIMPROCOptSettings {
	
	/**
	 * Returns the SIMPROCOptEngine associated with this SIMPROCOptimization.
	 * @return - The SIMPROCOptEngine associated with this SIMPROCOptimization.
	 */
	public SIMPROCOptEngine getEngine();

	/**
	 * Sets whether the objective function is to be minimized or maximized.
	 * @param maximize - Set to true for maximized optimizations, false for minimized optimization.
	 */
	public void setMaximize(boolean maximize);

	/**
	 * Sets an available entity type statistic as the objective function for this optimization.
	 * @param entityType - State for entity type in the objective function.
	 * @param stat - Entity type statistic being completed for the objective function variable being minimized or maximized.
	 * @param statType - Entity type statistic type.
	 * @throws IllegalArgumentException
	 */
	public void setObjectiveValue(EntityType entityType, EntityTypeOptStat stat, OptStatisticType statType) throws IllegalArgumentException;

	/**
	 * Sets an available resource statistic as the objective function for this optimization.
	 * @param resource - State for resource in the objective function.
	 * @param stat - Resource statistic being completed for the objective function variable being minimized or maximized.
	 * @param statType - Resource statistic type.
	 * @throws IllegalArgumentException
	 */
	public void setObjectiveValue(Resource resource, ResourceOptStat stat, OptStatisticType statType) throws IllegalArgumentException;

	/**
	 * Sets an available process statistic as the objective function for this optimization.
	 * @param process - State for process in the objective function.
	 * @param stat - Process statistic being completed for the objective function variable being minimized or maximized.
	 * @param statType - Process statistic type.
	 * @throws IllegalArgumentException
	 */
	public void setObjectiveValue(com.fentetra.intf.Process process, ProcessOptStat stat, OptStatisticType statType) throws IllegalArgumentException;

	/**
	 * Sets an available activity statistic as the objective function for this optimization.
	 * @param activity - State for activity in the objective function.
	 * @param stat - Activity statistic being completed for the objective function variable being minimized or maximized.
	 * @param statType - Activity statistic type.
	 * @throws IllegalArgumentException
	 */
	public void setObjectiveValue(Activity activity, ActivityOptStat stat, OptStatisticType statType) throws IllegalArgumentException;

	/**
	 * Sets an available connector statistic as the objective function for this optimization.
	 * @param connector - State for connector in the objective function.
	 * @param stat - Connector statistic being completed for the objective function variable being minimized or maximized.
	 * @param statType - Connector statistic type.
	 * @throws IllegalArgumentException
	 */
	public void setObjectiveValue(Connector connector, ConnectorOptStat stat, OptStatisticType statType) throws IllegalArgumentException;

	/**
	 * Sets an available attribute statistic as the objective function for this optimization.
	 * @param attribute - State for attribute in the objective function.
	 * @param statType - Attribute statistic type.
	 * @throws IllegalArgumentException
	 */
	public void setObjectiveValue(Attribute attribute, OptStatisticType statType) throws IllegalArgumentException;
	
	/**
	 * Creates a new Decision Variable Constraint. Adds this variable to the Decision Variable List provided at getDecisionVariableList.
	 * @param newVariable - The attribute that will represent this constraint.
	 * @param lowerBound - The smallest value allowed for this Decision Variable.
	 * @param upperBound - The largest value allowed for this Decision Variable.
	 * @param initialValue - The initial value of the Decision Variable on iteration 0.
	 * @param decPrecision - The decimal precision allowed for this Decision Variable.
	 * @throws IllegalArgumentException - Thrown if the specified name has been used by another Decision Variable, or if the Lower Bound is greater than the Upper Bound.
	 */
	public void createDecisionVariable(Attribute newVariable, double lowerBound, double upperBound, double initialValue, int decPrecision) throws IllegalArgumentException;
	
	/**
	 * Creates a new entity type constraint. To be called prior to startOptimization(). Adds the new variable to the list provided at getConstraintList.
	 * @param entityType - Entity Type being constrained.
	 * @param stat - Type of statistic being constrained.
	 * @param statType - Type of statistic data being constrained.
	 * @param lowerBound - Lower bound applied to this constraint.
	 * @param upperBound - Upper bound applied to this constraint.
	 * @throws IllegalArgumentException - Thrown if either the Lower Bound or Upper Bound are infeasible (-Inf/Inf respectively), or if this entity type statistic has already been constrained.
	 */
	public void createConstraint(EntityType entityType, EntityTypeOptStat stat, OptStatisticType statType, double lowerBound, double upperBound) throws IllegalArgumentException;
	
	/**
	 * Creates a new resource constraint. To be called prior to startOptimization(). Adds the new variable to the list provided at getConstraintList.
	 * @param resource - Resource being constrained.
	 * @param stat - Type of statistic being constrained.
	 * @param statType - Type of statistic data being constrained.
	 * @param lowerBound - Lower bound applied to this constraint.
	 * @param upperBound - Upper bound applied to this constraint.
	 * @throws IllegalArgumentException - Thrown if either the Lower Bound or Upper Bound are infeasible (-Inf/Inf respectively), or if this resource statistic has already been constrained.
	 */
	public void createConstraint(Resource resource, ResourceOptStat stat, OptStatisticType statType, double lowerBound, double upperBound) throws IllegalArgumentException;
	
	/**
	 * Creates a new process constraint. To be called prior to startOptimization(). Adds the new variable to the list provided at getConstraintList.
	 * @param process - Process being constrained.
	 * @param stat - Type of statistic being constrained.
	 * @param statType - Type of statistic data being constrained.
	 * @param lowerBound - Lower bound applied to this constraint.
	 * @param upperBound - Upper bound applied to this constraint.
	 * @throws IllegalArgumentException - Thrown if either the Lower Bound or Upper Bound are infeasible (-Inf/Inf respectively), or if this process statistic has already been constrained.
	 */
	public void createConstraint(com.fentetra.intf.Process process, ProcessOptStat stat, OptStatisticType statType, double lowerBound, double upperBound) throws IllegalArgumentException;

	/**
	 * Creates a new activity constraint. To be called prior to startOptimization(). Adds the new variable to the list provided at getConstraintList.
	 * @param activity - Activity being constrained.
	 * @param stat - Type of statistic being constrained.
	 * @param statType - Type of statistic data being constrained.
	 * @param lowerBound - Lower bound applied to this constraint.
	 * @param upperBound - Upper bound applied to this constraint.
	 * @throws IllegalArgumentException - Thrown if either the Lower Bound or Upper Bound are infeasible (-Inf/Inf respectively), or if this activity statistic has already been constrained.
	 */
	public void createConstraint(Activity activity, ActivityOptStat stat, OptStatisticType statType, double lowerBound, double upperBound) throws IllegalArgumentException;

	/**
	 * Creates a new connector constraint. To be called prior to startOptimization(). Adds the new variable to the list provided at getConstraintList.
	 * @param connector - Connector being constrained.
	 * @param stat - Type of statistic being constrained.
	 * @param statType - Type of statistic data being constrained.
	 * @param lowerBound - Lower bound applied to this constraint.
	 * @param upperBound - Upper bound applied to this constraint.
	 * @throws IllegalArgumentException - Thrown if either the Lower Bound or Upper Bound are infeasible (-Inf/Inf respectively), or if this connector statistic has already been constrained.
	 */
	public void createConstraint(Connector connector, ConnectorOptStat stat, OptStatisticType statType, double lowerBound, double upperBound) throws IllegalArgumentException;

	/**
	 * Creates a new attribute constraint. To be called prior to startOptimization(). Adds the new variable to the list provided at getConstraintList.
	 * @param attribute - Attribute being constrained.
	 * @param statType - Type of statistic data being constrained.
	 * @param lowerBound - Lower bound applied to this constraint.
	 * @param upperBound - Upper bound applied to this constraint.
	 * @throws IllegalArgumentException - Thrown if either the Lower Bound or Upper Bound are infeasible (-Inf/Inf respectively), or if this attribute statistic has already been constrained.
	 */
	public void createConstraint(Attribute attribute, OptStatisticType statType, double lowerBound, double upperBound) throws IllegalArgumentException;
	
	/**
	 * Creates a new Expression Constraint to be used during optimization. Adds this variable to the Expression Constraint List provided at getExpressionConstraintList.
	 * LHS and RHS are specified when returning the values for the output. The new constraint name must be unique to the Expression Constraint list.
	 * @param name - Name of the expression constraint to be created.
	 * @param expressionText - Expression text defining the new Expression Constraint.
	 * @throws IllegalArgumentException - Thrown if the specified name has been used by another Expression Constraint, or if the Expression Constraint is infeasible according to isExpressionConstraintValid.
	 */
	public void createExpressionConstraint(String name, String expressionText) throws IllegalArgumentException;

	/**
	 * Identifies whether or not the specific expression constraint is valid or not within SIMPROC. Does NOT perform a user-defined function validation.
	 * @param expressionText - Expression constraint to check the validity for.
	 * @return - True if this potential expression constraint is a valid format, false otherwise.
	 */
	public boolean isExpressionConstraintValid( String expressionText );
	
	/**
	 * Sets the number of reps per iteration. Must be a non-zero integer.
	 * @param reps The number of reps for each iteration.
	 * @throws IllegalArgumentException - Thrown if the specified number is not an integer value greater than zero.
	 */
	public void setRepsPerIteration(int reps) throws IllegalArgumentException;

	/**
	 * Sets the maximum number of iterations allowed. May be equal to zero (indicates that there is no maximum).
	 * @param maxIterations - Maximum number of allowable iterations.
	 */
	public void setMaxIterations(int maxIterations);
	
	/**
	 * Sets the precision of the auto-stopping rule, as a percent between 0 and 1, of the standard deviation of the z distribution.
	 * @param autoStopPrecision - Standard deviation of the z distribution.
	 */
	public void setAutoStopPrecision(double autoStopPrecision);
	
	/**
	 * Retrieves the current list of decision variables as defined for this optimization.
	 * @return Returns a list of references to the decision variables associated with this optimization.
	 */
	public List<Attribute> getDecisionVariableList();
	
	/**
	 * Retrieves the current list of variable/domain constraints as defined for this optimization.
	 * Only a list of the LHS strings is returned.
	 * @return Returns a list of references to the variable/domain constraints associated with this optimization.
	 */
	public List<String> getConstraintList();
	
	/**
	 * Retrieves the current list of expression constraints as defined for this optimization.
	 * Only a list of the LHS strings is returned.
	 * @return Returns a list of references to the expression constraints associated with this optimization.
	 */
	public List<String> getExpressionConstraintList();
	
	/**
	 * Retrieves the name of the optimization object associated with this class.
	 * @return - Returns a reference to the name of the optimization object associated with this class.
	 */
	public String getName();
	
	/**
	 * Retrieves the SIMPROCModel associated with this SIMPROCOptimization.
	 * @return - The SIMPROCModel associated with this SIMPROCOptimization.
	 */
	public SIMPROCModel getModel();
	
	/**
	 * Sets the active alternative when the model is used in the optimization engine.
	 * @param topLevelProcess
	 * @param alternativeName
	 * @throws IllegalArgumentException
	 */
	public void setActiveAlternative(com.fentetra.intf.Process topLevelProcess, String alternativeName) throws IllegalArgumentException;

}
