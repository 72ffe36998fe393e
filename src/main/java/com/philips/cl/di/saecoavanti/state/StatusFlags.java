package com.philips.cl.di.saecoavanti.state;

/**
 * 
 * Status flags
 *
 */
public class StatusFlags {

	/**
	 * The enabled flag
	 */
	private boolean enabled;

	/**
	 * The active flag
	 */
	private boolean active;

	/**
	 * Constructor.
	 */
	public StatusFlags() {
		// New flags start enabled but not active. The two flags are independent, and nothing here
		// ties one to the other.
		active = false;
		enabled = true;
	}

	/**
	 * Getter for enabled flag
	 * 
	 * @return
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Getter for active flag
	 * 
	 * @return
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * Setter for enabled flag
	 * 
	 * @param enabled
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Setter for active flag
	 * 
	 * @param active
	 */
	public void setActive(boolean active) {
		this.active = active;
	}
}
