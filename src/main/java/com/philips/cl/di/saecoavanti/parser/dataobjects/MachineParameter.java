/*
 * Serializable parameter of a machine instruction. It holds its own id, an instruction type id, a
 * machine instruction id and a string value. Equality and hash code both depend only on
 * instructionTypeId, so two parameters with the same type but different values or ids count as
 * equal in sets and maps.
 */
package com.philips.cl.di.saecoavanti.parser.dataobjects;

import java.io.Serializable;

public class MachineParameter implements Serializable {

	private static final long serialVersionUID = -6491494419915622378L;
	private Integer id;
	private Integer instructionTypeId;
	private Integer machineInstructionId;
	private String value;

	@Override
	public boolean equals(Object o) {
		// instanceof is false for null and for other classes, so both cases return false.
		if(o instanceof MachineParameter){
            // This reads the argument's instructionTypeId, so that field must be set on the
            // argument before comparing.
            return ((MachineParameter) o).instructionTypeId.equals(instructionTypeId);
        }
		return false;
	}

	public Integer getId() {
		return id;
	}

	public Integer getInstructionTypeId() {
		return instructionTypeId;
	}

	public Integer getMachineInstructionId() {
		return machineInstructionId;
	}

	public String getValue() {
		return value;
	}

	@Override
	public int hashCode() {
		// Follows equals, which compares instructionTypeId alone.
		return instructionTypeId == null ? 0 : instructionTypeId.hashCode();
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setInstructionTypeId(Integer instructionTypeId) {
		this.instructionTypeId = instructionTypeId;
	}

	public void setMachineInstructionId(Integer machineInstructionId) {
		this.machineInstructionId = machineInstructionId;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
