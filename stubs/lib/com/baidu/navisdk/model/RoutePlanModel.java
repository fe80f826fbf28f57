// Stand-in for the Baidu navigation route plan: the nodes last given to the route planner.
package com.baidu.navisdk.model;

import android.content.Context;

import com.baidu.navisdk.model.datastruct.RoutePlanNode;

import java.util.ArrayList;
import java.util.List;

public class RoutePlanModel {
	private List<RoutePlanNode> nodes = new ArrayList<RoutePlanNode>();

	RoutePlanModel() {
	}

	/** Called by the route planner stand-in. */
	public void setNodes(List<RoutePlanNode> nodes) {
		this.nodes = new ArrayList<RoutePlanNode>(nodes);
	}

	public RoutePlanNode getStartNode() {
		return nodes.isEmpty() ? null : nodes.get(0);
	}

	public RoutePlanNode getEndNode() {
		return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1);
	}

	public String getStartName(Context context, boolean full) {
		return nodes.isEmpty() ? null : getStartNode().name;
	}

	public String getEndName(Context context, boolean full) {
		return nodes.isEmpty() ? null : getEndNode().name;
	}
}
