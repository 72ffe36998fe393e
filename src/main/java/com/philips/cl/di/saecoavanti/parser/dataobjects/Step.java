/*
 * One step of a recipe's sequence, holding its order, the order of a step it depends on, an
 * away-time flag and a machine instruction; every field stays null until set.
 */
package com.philips.cl.di.saecoavanti.parser.dataobjects;

import java.io.Serializable;

public class Step implements Serializable{

	private static final long serialVersionUID = 7202065914548125769L;
	private Integer dependentOnOrder;
	/**
	 * A Boolean object, so unboxing it before setIsAwayTime is called throws NullPointerException.
	 */
	private Boolean isAwayTime;
	private MachineInstruction machineInstruction;
	private Integer order;
	public Integer getDependentOnOrder() {
		return dependentOnOrder;
	}
	public Boolean getIsAwayTime() {
		return isAwayTime;
	}
	public MachineInstruction getMachineInstruction() {
		return machineInstruction;
	}
	public Integer getOrder() {
		return order;
	}
	public void setDependentOnOrder(Integer value) {
		this.dependentOnOrder = value;
	}
	public void setIsAwayTime(Boolean value) {
		this.isAwayTime = value;
	}
	public void setMachineInstruction(MachineInstruction value) {
		this.machineInstruction = value;
	}
	public void setOrder(Integer value) {
		this.order = value;
	}
	
	
}
