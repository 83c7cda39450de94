package com.fentetra.sp.SPParser;

import java.util.List;

/**
 * What an {@link Expression} reads and writes while it is evaluated: the attributes of the current model, entity,
 * entity type, activity and resource, bare names, and calls. Values are Double, String or Boolean.
 * Each method throws {@link ExpressionException} for a name it does not know.
 */
public interface ExpressionContext {

	/** The value of owner.name, owner one of Model, Entity, EntityType, Activity, Resource. */
	Object getAttribute(String owner, String name);

	/** Assigns owner.name. */
	void setAttribute(String owner, String name, Object value);

	/** A bare name, such as <code>capacity</code> or a named distribution. */
	Object getVariable(String name);

	/** A call Name(args): a distribution of the sample-box language or a function defined in the model. */
	Object call(String name, List<Object> args);
}
