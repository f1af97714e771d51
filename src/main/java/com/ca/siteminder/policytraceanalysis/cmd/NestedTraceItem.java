/*
 * Tree node that groups trace items for one named branch. It owns a list of time and count trace
 * items, plus four maps filled on demand and keyed by series name: count calculators, nested child
 * nodes, transaction-time calculators and source-file-line calculators. Each child is wired on
 * creation to this node as parent and to the shared trace main. Most children then read their
 * settings from this node's properties. The lifecycle calls checkTimeTick, detectedLogRestart,
 * closeTrace and limitMemoryUsage pass down to children, each over its own subset of these
 * collections.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.util.RuntimeProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

public class NestedTraceItem extends TraceItem_Abstract implements GroupTraceItem
{
	public NestedTraceItem(String itemName)
	{	
		this.itemName = itemName;
	}
	
	String getItemType() {return "NestedTraceItem";}
	
	/**
	 * Recurses through the parents until a node that overrides this method, such as the root, ends
	 * the chain; for example, root MAIN with a child named ldap gives MAIN:ldap.
	 */
	public String getGroupTagId()
	{
		return getParentItem().getGroupTagId()+":"+getItemName();
	}

	
	/**
	 * Properties come from the shared trace main, so it must be set before any add or get method
	 * creates a child.
	 */
	public RuntimeProperties getTraceItemProperties()
	{
		return getSmTraceMain().getTraceItemProperties();
	}


	ArrayList<TraceItem> traceItemList = null;
	
	/**
	 * Creates the list on first use, so callers going through this method never see null.
	 */
	ArrayList<TraceItem> getTraceItemList()
	{
		if(traceItemList==null)
		{
			traceItemList = new ArrayList<TraceItem>();
		}
		return traceItemList;
	}
	
	
	TimeTraceItemFactory timeTraceItemFactory = new TimeTraceItemFactory(); 
	
	/**
	 * The factory is given this node and its properties; the item it returns is appended, so the
	 * list keeps creation order.
	 */
	public TimeTraceItem addTimeTraceItem(String itemName)
	{
		TimeTraceItem timeTraceItem = timeTraceItemFactory.buildTraceItem(itemName, this, getTraceItemProperties());
		
		getTraceItemList().add(timeTraceItem);
		
		return timeTraceItem;
	}
	
	/**
	 * Parent and trace main are set before read loads the item's properties, and then the item is
	 * appended to the trace item list.
	 */
	public CountTraceItem addCountTraceItem(String itemName)
	{
		CountTraceItem countTraceItem = new CountTraceItem(itemName);
		countTraceItem.setParentItem(this);
		countTraceItem.setSmTraceMain(getSmTraceMain());
		countTraceItem.read(getTraceItemProperties());
		
		getTraceItemList().add(countTraceItem);
		
		return countTraceItem;
	}	
	
	
	/**
	 * Passes the new trace main down to every calculator map and nested node, but not to the trace
	 * item list, whose items got it when they were created.
	 */
	public void setSmTraceMain(SmTraceMainInterface traceMain)
	{
		super.setSmTraceMain(traceMain);
		
		for(SmTraceMainChild item : getCounterList())
		{
			item.setSmTraceMain(traceMain);
		}
		
		for(SmTraceMainChild item : getNestedTraceItemList())
		{
			item.setSmTraceMain(traceMain);
		}
		
		for(SmTraceMainChild item : getTransCalculatorList())
		{
			item.setSmTraceMain(traceMain);
		}
		
		for(SmTraceMainChild item : getSrcFileLineCalculatorList())
		{
			item.setSmTraceMain(traceMain);
		}
	}
	
	HashMap<String,CountCalculator> counterLookup = new HashMap<String,CountCalculator>();

	public Collection<CountCalculator> getCounterList()
	{
		return counterLookup.values();
	}

	/**
	 * Returns the calculator for the series. On the first request it creates, wires and registers
	 * one, so repeated calls with the same name share one instance. The lookups below follow the
	 * same pattern.
	 */
	public CountCalculator getCounter(String seriesName)
	{
		CountCalculator counter = counterLookup.get(seriesName);
		if(counter==null)
		{
			counter = CountCalculator.build(getTraceItemProperties(), seriesName);
			counter.setParentItem(this);
			counter.setSmTraceMain(getSmTraceMain());
			counter.read(getTraceItemProperties());
			counterLookup.put(seriesName,counter);
		}
		return counter;
	}

	
	HashMap<String,NestedTraceItem> nestedLookup = new HashMap<String,NestedTraceItem>();

	public Collection<NestedTraceItem> getNestedTraceItemList()
	{
		return nestedLookup.values();
	}

	public Set<String> getNestedTraceItemKeys()
	{
		return nestedLookup.keySet(); 
	}

	
	/**
	 * Unlike the calculators, a new nested node gets no read call; it only gets its parent and
	 * trace main.
	 */
	public NestedTraceItem getNestedTraceItem(String seriesName)
	{
		NestedTraceItem counter = nestedLookup.get(seriesName);
		if(counter==null)
		{
			counter = new NestedTraceItem(seriesName);
			counter.setParentItem(this);
			counter.setSmTraceMain(getSmTraceMain());
			
			nestedLookup.put(seriesName,counter);
		}
		return counter;
	}

	
	HashMap<String,AvTransTimeCalculator> transCalcLookup = new HashMap<String,AvTransTimeCalculator>();
	public Collection<AvTransTimeCalculator> getTransCalculatorList()
	{
		return transCalcLookup.values();
	}
	public AvTransTimeCalculator getTransCalculator(String seriesName)
	{
		AvTransTimeCalculator counter = transCalcLookup.get(seriesName);
		if(counter==null)
		{
			// Transaction calculators created here are always the millisecond variant.
			counter = new AvTransTimeCalculator_MilliSec(seriesName);
			counter.setParentItem(this);
			counter.setSmTraceMain(getSmTraceMain());
			counter.read(getTraceItemProperties());
			transCalcLookup.put(seriesName,counter);
		}
		return counter;
	}
	
	
	HashMap<String,SrcFileLineTimeCalculator> srcFileLineLookup = new HashMap<String,SrcFileLineTimeCalculator>();

	public Collection<SrcFileLineTimeCalculator> getSrcFileLineCalculatorList()
	{
		return srcFileLineLookup.values();
	}

	public SrcFileLineTimeCalculator getSrcFileLineCalculator(String seriesName)
	{
		SrcFileLineTimeCalculator counter = srcFileLineLookup.get(seriesName);
		if(counter==null)
		{
			counter = new SrcFileLineTimeCalculator(seriesName);
			counter.setParentItem(this);
			counter.setSmTraceMain(getSmTraceMain());
			counter.read(getTraceItemProperties());
			srcFileLineLookup.put(seriesName,counter);
		}
		return counter;
	}

	
	/**
	 * Only the trace item list is trimmed; calculators and nested nodes are left untouched.
	 */
	public void limitMemoryUsage()
	{
		for(TraceItem item : getTraceItemList())
		{	
			item.limitMemoryUsage();
		}
	}
	

	/**
	 * Empty: this node handles no lines itself and only forwards timing and lifecycle events.
	 */
	public void addLine(SmTraceLine msg)
	{
	}
	
	/**
	 * Ticks reach count calculators, trace items and nested nodes, recursing down the tree;
	 * transaction-time and source-file-line calculators are not ticked here.
	 */
	public void checkTimeTick(long timestamp)
	{
		for(CountCalculator item : getCounterList())
		{
			item.checkTimeTick(timestamp);
		}
		
		for(TraceItem item : getTraceItemList())
		{	
			item.checkTimeTick(timestamp);
		}
		
		for(NestedTraceItem item : getNestedTraceItemList())
		{	
			item.checkTimeTick(timestamp);
		}
	}
	

	/**
	 * The restart is forwarded to trace items and nested nodes only.
	 */
	public void detectedLogRestart(SmTraceLine line)
	{
		for(TraceItem item : getTraceItemList())
		{	
			item.detectedLogRestart(line);
		}

		for(NestedTraceItem item : getNestedTraceItemList())
		{	
			item.detectedLogRestart(line);
		}
	}	
	
	
	/**
	 * Closes trace items first, then nested subtrees, then this node's count calculators.
	 */
	public void closeTrace()
	{
		for(TraceItem item : getTraceItemList())
		{	
			item.closeTrace();
		}
		
		for(NestedTraceItem item : getNestedTraceItemList())
		{	
			item.closeTrace();
		}
		
		for(CountCalculator item : getCounterList())
		{
			item.closeTrace();
		}
		
	}
	
}
