/*
 * Wraps a list of LabelTemplateInfo entries; the getter returns the stored list itself, so changes
 * through it show up here.
 */
package com.daltemex.icon.data.labels.objects.templates;

import java.util.List;

public class ListLabelsTemplates {

	private List<LabelTemplateInfo> LabelTemplateInfo;

	public List<LabelTemplateInfo> getLabelTemplateInfo() {
		return LabelTemplateInfo;
	}

	public void setLabelTemplateInfo(List<LabelTemplateInfo> labelTemplateInfo) {
		LabelTemplateInfo = labelTemplateInfo;
	}

	@Override
	public String toString() {
		return "ListLabelsTemplates [" + LabelTemplateInfo + "]";
	}

}
