package com.fentetra.intf;

/**
 * <p>Represents the SIMPROC model expressions that reference EntityTypes within a Process.</p>
 */
public interface EntityTypeExpression extends Expression {

    /**
     * <p>Adds the ExpressionType expression to the EntityType, replacing the expression if it already has been set.
     * Setting the expression to null removes the ExpressionType expression from the ModelObject.</p>
     *
     * @param expressionType ExpressionType to add a expression.
     * @param expression A String containing the expression; if null, then the ExpressionType expression is removed
     * from the model, else it replaces the existing expression.
     * @throws IllegalArgumentException if expressionType is null.
     */
    void addEntityTypeExpression(ExpressionType expressionType, String expression);

    /**
     * <p>Expressions that reference an EntityType.</p>
     */
    enum ExpressionType {
        /**
         * START constants come before END ones, with trial nested inside simulation, and values()
         * iterates in this order. The simple name ExpressionType is shared with the enums in
         * EntityExpression, ModelExpression, ProcessExpression and ResourceExpression, so qualify
         * it as EntityTypeExpression.ExpressionType.
         */
        START_SIMULATION("Start Simulation"),
        START_TRIAL("Start Trial"),
        INITIALIZE_ENTITY("Initialize Entity"),
        DISPOSE_OF_ENTITY("Dispose of Entity"),
        END_TRIAL("End Trial"),
        END_SIMULATION("End Simulation");

        /**
         * Returned as is by getDisplayValue, for example "End Trial".
         */
        private final String displayValue;

        ExpressionType(String displayValue) {
            this.displayValue = displayValue;
        }

        /**
         * Gets a readable String for this enum type.
         *
         * @return Human readable String representation of this enum type.
         */
        public String getDisplayValue() {
            return displayValue;
        }

    }
}
