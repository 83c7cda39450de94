package com.fentetra.intf;

/**
 * <p>Represents the SIMPROC model expressions that reference Entities within a Process.</p>
 */
public interface EntityExpression {

    /**
     * <p>Adds the ExpressionType expression to the Entity, replacing the expression if it already has been set.
     * Setting the expression to null removes the ExpressionType expression from the model.</p>
     *
     * @param expressionType ExpressionType to add a expression.
     * @param expression A String containing the expression; if null, then the ExpressionType expression is removed
     * from the model, else it replaces the existing expression.
     * @throws IllegalArgumentException if expressionType is null.
     */
    void addEntityExpression(ExpressionType expressionType, String expression);

    /**
     * <p>Expressions that reference an Entity.</p>
     */
    enum ExpressionType {
        /**
         * These hooks belong to an Entity. INITIALIZE_ENTITY and DISPOSE_OF_ENTITY also appear in
         * EntityTypeExpression.ExpressionType, but the two enums are distinct types and are not
         * interchangeable.
         */
        INITIALIZE_ENTITY("Initialize Entity"),
        ACCEPT_ENTITY("Accept Entity"),
        INTERRUPT_PROCESSING("Interrupt Processing"),
        RESUME_PROCESSING("Resume Processing"),
        RELEASE_ENTITY("Release Entity"),
        DISPOSE_OF_ENTITY("Dispose of Entity");

        /**
         * Returned unchanged by getDisplayValue, for example "Accept Entity" for ACCEPT_ENTITY.
         */
        private final String displayValue;

        ExpressionType(String displayValue) {
            this.displayValue = displayValue;
        }

        /**
         * <p>Returns a human-readable String representation of the ExpressionType type.</p>
         */
        public String getDisplayValue() {
            return displayValue;
        }
    }
}
