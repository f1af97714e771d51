package com.ca.siteminder.policytraceanalysis;

import java.util.ArrayList;
import java.util.List;

/** Policy server trace lines, as the policy trace tests write them. */
public class PolicyTraceLog {

	public static final String HEADER = "[Date][PreciseTime][Pid][Tid][SrcFile][Function][Message]";

	/** One line at 12:11:&lt;time&gt; on 05/06/2013, e.g. line("30.250", 11, "Leave function ProcessRequest"). */
	public static String line(String time, int tid, String msg) {
		return "[05/06/2013][12:11:" + time + "][1234][" + tid + "][Server.cpp:100][ProcessRequest][" + msg + "]";
	}

	/**
	 * From second "first" on, for "seconds" seconds: a 250 ms request a second on each of two threads
	 * (at .000 and .500), with an ERROR line in both on every third second.
	 */
	public static List<String> requests(int first, int seconds, int tid1, int tid2) {
		List<String> lines = new ArrayList<String>();
		for (int s = first; s < first + seconds; s++) {
			for (int t = 0; t < 2; t++) {
				int tid = t == 0 ? tid1 : tid2;
				String sec = Integer.toString(s);
				lines.add(line(sec + (t == 0 ? ".000" : ".500"), tid, "Enter function ProcessRequest"));
				if ((s - first) % 3 == 0) {
					lines.add(line(sec + (t == 0 ? ".100" : ".600"), tid, "ERROR bad request"));
				}
				lines.add(line(sec + (t == 0 ? ".250" : ".750"), tid, "Leave function ProcessRequest"));
			}
		}
		return lines;
	}

	public static String[] withHeader(List<String> lines) {
		List<String> all = new ArrayList<String>();
		all.add(HEADER);
		all.addAll(lines);
		return all.toArray(new String[0]);
	}
}
