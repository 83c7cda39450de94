package com.fentetra.intf;

/**
 * <p>Interface that defines a method to validate SIMPROC expressions.</p>
 */
interface Expression {

    /**
     * <p>Validates a String as a SIMPROC expression using the name of the object containing the expression as context.
     * A String is a valid SIMPROC expression is one that conforms to the SIMPROC grammar.  Therefore, if the same
     * validate String was added to a Activity's expression, SIMPROC would not report an error.</p>
     *
     * @param candidate String expression to validate.
     * @return true if candidate is a valid SIMPROC expression, false otherwise.
     */
    boolean isExpressionValid(String candidate);

    /**
     * <p>Gets the SIMPROC validation error message of the last validated expression.</p>
     *
     * @return String containing the SIMPROC validation error message.
     */
    String getExpressionError();
}
