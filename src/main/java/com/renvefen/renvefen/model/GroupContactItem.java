package com.renvefen.renvefen.model;

/**
 * A quan row of the visibility chooser: the quan, whether it is ticked, whether it is one of the
 * default send targets, and the quan_update_time of the list it came from.
 */
public class GroupContactItem {

	private GroupContactInfo info;
	private boolean isChecked;
	private boolean isDef;
	private String updateTime;

	public GroupContactInfo getInfo() {
		return info;
	}
	public void setInfo(GroupContactInfo info) {
		this.info = info;
	}
	public boolean isChecked() {
		return isChecked;
	}
	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	public boolean isDef() {
		return isDef;
	}
	public void setIsDef(boolean isDef) {
		this.isDef = isDef;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	@Override
	public String toString() {
		return "GroupContactItem{id=" + (info == null ? null : info.getId()) + ", isChecked=" + isChecked
				+ ", isDef=" + isDef + ", updateTime=" + updateTime + "}";
	}
}
