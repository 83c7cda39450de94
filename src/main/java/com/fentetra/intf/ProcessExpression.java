package com.fentetra.intf;

/**
 * <p>Represents the SIMPROC model expressions that reference Processes within a Model.</p>
 */
public interface ProcessExpression extends Expression {

    /**
     * <p>Adds the ExpressionType expression to the Process, replacing the expression if it already has been set.
     * Setting the expression to null removes the ExpressionType expression from the model.</p>
     *
     * @param expressionType ExpressionType to add a expression.
     * @param expression A String containing the expression; if null, then the ExpressionType expression is removed
     * from the model, else it replaces the existing expression.
     * @throws IllegalArgumentException if expressionType is null.
     */
    void addExpression(ExpressionType expressionType, String expression);

    /**
     * <p>Expressions that reference a Process.</p>
     */
    enum ExpressionType {
        /**
         * Compared with EntityExpression, this set has Accept and Release but no Initialize,
         * Interrupt, Resume or Dispose. The start hooks come before the entity hooks, which come
         * before the end hooks.
         */
        START_SIMULATION("Start Simulation"),
        START_TRIAL("Start Trial"),
        ACCEPT_ENTITY("Accept Entity"),
        RELEASE_ENTITY("Release Entity"),
        END_TRIAL("End Trial"),
        END_SIMULATION("End Simulation");

        /**
         * Returned as is by getDisplayValue, for example "Release Entity".
         */
        private final String displayValue;

        ExpressionType(String displayValue) {
            this.displayValue = displayValue;
        }

        /**
         * <p>Returns a human-readable String representation of the ExpressionType enum.</p>
         */
        public String getDisplayValue() {
            return displayValue;
        }
    }
}
