/*
 * Describes one help-and-manual step: its text, title, links, timing and product fields, and the
 * ordered scenes that make it up. It is Serializable, as are the Scene and Slide objects it holds.
 * Equality and hashing both use only the text, so two steps with the same text count as one in a
 * set or as a map key.
 */
package com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HMStepInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private List<Scene> scenes = new ArrayList<>();
	private String interval;
	private String minutesRequired;
	private String observeStatusClass;
	private String processKey;
	private String productNeeded;
	private String purchaseURL;
	private String startImage;
	private String text;
	private String title;
	private String url;
	/**
	 * Kept as a float, unlike the other timing fields, which are strings.
	 */
	private float videoDuration;
	
	/**
	 * Equality rests on text alone. A null argument, an object of another type, or an argument
	 * whose text is null, is never equal.
	 */
	@Override
	public boolean equals(Object object) {
		if (object == null) {
			return false;
		}
		
		if (!(object instanceof HMStepInfo) || ((HMStepInfo) object).getText() == null) {
			return false;
		}
		
		// Calls equals on the argument's text. If this step's own text is null, the result is
		// false, since "a".equals(null) is false.
		return ((HMStepInfo) object).getText().equals(getText());
	}
	
	public String getInterval() {
		return interval;
	}
	
	public String getMinutesRequired() {
		return minutesRequired;
	}
	
	public String getObserveStatusClass() {
		return observeStatusClass;
	}
	
	public String getProcessKey() {
		return processKey;
	}
	
	public String getProductNeeded() {
		return productNeeded;
	}
	
	public String getPurchaseURL() {
		return purchaseURL;
	}
	
	public List<Scene> getScenes() {
		return scenes;
	}
	
	public String getStartImage() {
		return startImage;
	}
	
	public String getText() {
		return text;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getUrl() {
		return url;
	}
	
	public float getVideoDuration() {
		return videoDuration;
	}
	
	/**
	 * The hash follows equals and rests on text alone.
	 */
	@Override
	public int hashCode() {
		// With a one-element array this gives 31 + text.hashCode(). A null text hashes to 31.
		return Arrays.hashCode(new Object[] { this.text });
	}
	
}
