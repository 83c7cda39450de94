package com.fentetra.intf;

/**
 * <p>Pad that represents pads within SIMPROC.</p>
 */
public interface Pad extends SIMPROCComponent {

    /**
     * <p>Gets the type of the pad.</p>
     *
     * @return PadType of the pad as PadType InputPad or OutputPad.
     */
    PadType getPadType();

    /**
     * <p>SIMPROC pad type.</p>
     */
    enum PadType {
        CLONES("OutputPad", "Clones"),
        COMPONENT("InputPad", "Component"),
        HOLD("InputPad", "Hold"),
        RELEASE("OutputPad", "Release"),
        /**
         * INPUT and OUTPUT pass an empty subtype, so getSubType returns an empty string for them.
         * Every other constant has a named subtype.
         */
        INPUT("InputPad", ""),
        JOIN("OutputPad", "Join"),
        OUTPUT("OutputPad", ""),
        NOMATCH("OutputPad", "NoMatch"),
        ORIGINAL("OutputPad", "Original"),
        TRIGGER("InputPad", "Trigger");

        private final boolean inputPad;
        private final String type;
        private final String subType;

        /**
         * type must be non-null, because type.equals would otherwise throw NullPointerException
         * while the enum is being initialised.
         */
        PadType(String type, String subType) {
            // Derived from the exact type string: only "InputPad" gives true. "OutputPad", or any
            // other spelling such as "inputPad", gives false.
            inputPad = type.equals("InputPad");
            this.type = type;
            this.subType = subType;
        }

        /**
         * <p>Gets whether the PadType is an input (as opposed to output) pad.</p>
         *
         * @return boolean value indicating whether the PadType is an input (as opposed to output) pad.
         */
        public boolean isInputPad() {
            return inputPad;
        }

        /**
         * <p>Gets the type of PadType.</p>
         *
         * @return String containing the type of PadType.
         */
        public String getType() {
            return type;
        }

        /**
         * <p>Gets the subtype of PadType.</p>
         *
         * @return String containing the subtype of the PadType.
         */
        public String getSubType() {
            return subType;
        }
    }
}
