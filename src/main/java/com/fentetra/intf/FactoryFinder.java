package com.fentetra.intf;

/**
 * <p>Static utility to find and instantiate the correct factory class.</p>
 */
final class FactoryFinder {

    /**
     * <p>Locates and instantiates the correct SIMPROCFactory implementation.  Uses the ClassLoader of FactoryFinder to locate the implementation.</p>
     *
     * @param factoryClassName The name of the SIMPROCFactory implementation to locate.
     * @param defaultClassName The name of a class that defines the default implementation of SIMPROCFactory
     * @return The SIMPROCFactory instance, or null if it could not be instantiated.
     */
    static SIMPROCFactory find(final String factoryClassName, final String defaultClassName) {
        final ClassLoader classLoader = FactoryFinder.class.getClassLoader();
        // A non-null factoryClassName always wins, and defaultClassName is used only when it is
        // null.
        final String className = factoryClassName != null ? factoryClassName : defaultClassName;
        try {
            // Class.forName initialises the class, and newInstance needs an accessible no-argument
            // constructor.
            return (SIMPROCFactory) Class.forName(className, true, classLoader).newInstance();
        } catch (final Exception exception) {
            // Any Exception, including a ClassCastException from a class that is not a
            // SIMPROCFactory, is printed, and the method falls through to return null. An Error is
            // not caught.
            exception.printStackTrace();
        }
        return null;
    }
}
