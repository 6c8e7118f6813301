package com.galsaza.action.feedback;

/**
 * A custom field of the feedback form (its server id and its label).
 */
public class FeedbackField {
	private final String id;
	private final String name;

	public FeedbackField(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
