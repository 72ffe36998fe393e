/*
 * Holds one scene of a step: phase and step labels, text, title, a timestamp string, a preparation
 * flag and the ordered slides shown for it.
 */
package com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Scene implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private List<Slide> slides = new ArrayList<>();
	private String phase;
	private String step;
	private String text;
	private String timestamp;
	private String title;
	private boolean isPreparationScene;
	
	public String getPhase() {
		return phase;
	}
	
	public List<Slide> getSlides() {
		return slides;
	}
	
	public String getStep() {
		return step;
	}
	
	public String getText() {
		return text;
	}
	
	public String getTimestamp() {
		return timestamp;
	}
	
	public String getTitle() {
		return title;
	}
	
	/**
	 * The getter repeats the is prefix because the field itself is named isPreparationScene. It is
	 * false when the field is unset.
	 */
	public boolean isIsPreparationScene() {
		return isPreparationScene;
	}
	
	@Override
	public String toString() {
		// Shows only phase and step, for example " phase 1 Step 2". Scenes that differ only in
		// text or slides print the same.
		return " phase " + phase + " Step " + step;
	}
	
}
