package com.fentetra.sp.report;

import com.fentetra.sp.model.SPModel;

import java.io.FileNotFoundException;

/**
 * CONTRACT STUB (issue C writes it). The engine creates one per run and registers it in SPGraph.simRegistry
 * under "StandardReport".
 */
public class StandardReport {
	public StandardReport(SPModel model) {
	}

	public String createStandardReport(int replication, boolean flag, int n) throws FileNotFoundException { return null; }
}
