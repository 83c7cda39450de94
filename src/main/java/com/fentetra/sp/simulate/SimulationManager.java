package com.fentetra.sp.simulate;

import com.fentetra.sp.graph.SPGraph;

import java.util.Calendar;

/**
 * CONTRACT STUB (issue B writes it).
 */
public class SimulationManager {
	public String getActualStart(int replication) { return null; }
	public String getActualEnd(int replication) { return null; }
	public Calendar getCalendar() { return null; }
	public boolean getError() { return false; }
	public void setError(boolean error) { }
	public SPGraph getModel() { return null; }
	public int getNumberReps() { return 0; }
	public int getReplication() { return 0; }
	public double getSimTime() { return 0; }
	public double getSimTime(String timeUnit) { return 0; }
	public boolean haltedEarly() { return false; }
	public void interruptSimulation() { }
	public boolean isComplete() { return false; }
	public boolean isInitializing() { return false; }
	public boolean isSimulating() { return false; }
}
