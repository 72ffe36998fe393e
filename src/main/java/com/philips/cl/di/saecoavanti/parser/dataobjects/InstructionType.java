/*
 * Serializable pair of a parameter id and its description. The id can only be read, while the
 * description can also be replaced through its setter, so only that half changes after the object
 * is filled.
 */
package com.philips.cl.di.saecoavanti.parser.dataobjects;

import java.io.Serializable;

/**
 * Names a machine parameter: id matches MachineParameter.instructionTypeId and RecipeParameter's
 * index, description its RecipeParameter description.
 */
public class InstructionType implements Serializable{

	private static final long serialVersionUID = 4518934312764120517L;
	private Integer id;
	private String description;

	public Integer getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
