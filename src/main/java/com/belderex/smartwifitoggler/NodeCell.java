/*
 * One mobile cell (operator, lac, cid) tied to an access_point id, with the minimum and maximum
 * signal bounds seen for it. The node_b table defaults both bounds to -1.
 */
package com.belderex.smartwifitoggler;

public class NodeCell {
	int lac;
	int cid;
	String operatorId;
	int accessPointId;
	int minSignal;
	int maxSignal;

	NodeCell() {
	}

	NodeCell(String operatorId, int lac, int cid, int accessPointId, int minSignal, int maxSignal) {
		this.operatorId = operatorId;
		this.lac = lac;
		this.cid = cid;
		this.accessPointId = accessPointId;
		this.minSignal = minSignal;
		this.maxSignal = maxSignal;
	}
}
