package com.renvefen.renvefen.event;

/**
 * One baby field saved on BabyInfoModifyActivity: type is the field key ("name", "hobbies",
 * "allergic", "relation"), value its new text.
 */
public class OnChangeBabyInfoEvent {
	private String type;
	private String value;

	public OnChangeBabyInfoEvent(String type, String value) {
		this.type = type;
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}
}
