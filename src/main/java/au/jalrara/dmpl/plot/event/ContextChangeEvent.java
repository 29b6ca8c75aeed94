/*
 * A Swing change event that carries an int context type and either one variable name or a
 * collection of names. Each constructor chains to the source-only one and fills only its own
 * fields, leaving the rest at their defaults.
 */
package au.jalrara.dmpl.plot.event;

import au.jalrara.dmpl.plot.PlotConstants;

import java.util.Collection;

import javax.swing.event.ChangeEvent;

public class ContextChangeEvent extends ChangeEvent implements PlotConstants {

	String variable;

	/**
	 * Stays 0 when no type is passed, which matches none of the context flags; the name-only
	 * constructor stores -1 instead.
	 */
	int type;
	/**
	 * Null unless the collection constructor is used; the collection is stored as given.
	 */
	Collection<String> variables = null;

	public ContextChangeEvent(Object source) {
		super(source);
	}

	public ContextChangeEvent(Object source, int type) {
		this(source);
		this.type = type;
	}

	public ContextChangeEvent(Object source, String var, int type) {
		this(source);
		this.type = type;
		variable = var;
	}

	public ContextChangeEvent(Object source, Collection<String> vars, int type) {
		this(source);
		this.type = type;
		this.variables = vars;
	}

	public ContextChangeEvent(Object source, String var) {
		this(source, var, -1);
	}

	public int getType() {
		return type;
	}

	public String getVariable() {
		return variable;
	}

	public Collection<String> getVariables() {
		return variables;
	}
}
