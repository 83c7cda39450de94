package com.fentetra.sp.report;

import java.io.FileNotFoundException;

/**
 * CONTRACT STUB (issue C writes it).
 */
public class StandardReport {
	public String createStandardReport(int replication, boolean flag, int n) throws FileNotFoundException { return null; }
}
