package com.belderex.smartwifitoggler;

public class NodeCell {
	int lac;
	int cid;
	String operatorId;
	int accessPointId;
	int minSignal;
	int maxSignal;
}
