package com.fentetra.sp;

import com.fentetra.sp.graph.SPGraph;
import com.fentetra.sp.primitives.MonitorQueue;
import com.fentetra.sp.statistics.StatMonitor;

import java.awt.Rectangle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * CONTRACT STUB: loadXMLDocument/serialize/getRectangle (issue A), getStatValue/getCostValue (issue B).
 */
public final class SPUtilities {
	private SPUtilities() {
	}

	public static Document loadXMLDocument(String resourcePath) { return null; }
	public static String serialize(Element element) { return null; }
	public static Rectangle getRectangle(Element activity) { return null; }

	public static double getStatValue(StatMonitor stats, String statName, String statType, int replication, int currentReplication) { return 0; }
	public static double getCostValue(SPGraph model, MonitorQueue costStats, String name, String costType, String statType,
			String category, String kind, int replication) { return Double.MIN_VALUE; }
}
