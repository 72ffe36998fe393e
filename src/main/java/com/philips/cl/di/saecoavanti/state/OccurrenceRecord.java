package com.philips.cl.di.saecoavanti.state;

/**
 * 
 * Identifies a generic occurrence by name and id
 *
 */
public class OccurrenceRecord {
	
	/**
	 * The occurrence name
	 */
	private String name;
	
	/**
	 * The occurrence id
	 */
	private int id;
	
	/**
	 * Constructor.
	 * 
	 * @param name
	 * @param id
	 */
	public OccurrenceRecord(String name, int id) {
		// Both values are fixed at construction. The name may be null, because nothing here checks
		// it.
		this.name = name;
		this.id = id;
	}

	/**
	 * Returns the id of the occurrence
	 * 
	 * @return
	 */
	public int getId() {
		return id;
	}

	/**
	 * Returns the name of the occurrence
	 * 
	 * @return
	 */
	public String getName() {
		return name;
	}
}
