// Stand-in for the Baidu navigation route planner: keeps the nodes as the route plan and reports success later on the main looper.
package com.baidu.navisdk.comapi.routeplan;

import android.os.Handler;
import android.os.Looper;

import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.model.datastruct.RoutePlanNode;
import com.baidu.navisdk.ui.widget.RoutePlanObserver;

import java.util.ArrayList;

public class BNRoutePlaner {
	private static final BNRoutePlaner INSTANCE = new BNRoutePlaner();
	private IRouteResultObserver resultObserver;
	private int calcMode;

	public static BNRoutePlaner getInstance() {
		return INSTANCE;
	}

	public void setObserver(RoutePlanObserver observer) {
	}

	public int getCalcMode() {
		return calcMode;
	}

	public void setCalcMode(int calcMode) {
		this.calcMode = calcMode;
	}

	public void setRouteResultObserver(IRouteResultObserver observer) {
		resultObserver = observer;
	}

	/**
	 * Always returns true and reports start then success without computing a route, and the
	 * strategy is ignored; the real planner can end in onRoutePlanFail.
	 */
	public boolean setPointsToCalcRoute(ArrayList<RoutePlanNode> nodes, int strategy) {
		((RoutePlanModel) NaviDataEngine.getInstance().getModel("RoutePlanModel")).setNodes(nodes);
		final IRouteResultObserver target = resultObserver;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (target != null) {
				target.onRoutePlanStart();
				target.onRoutePlanSuccess();
			}
		});
		return true;
	}
}
