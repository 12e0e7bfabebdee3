/*
 * Top-level holder for a ListLabelsTemplates value; it adds only a string form around it.
 */
package com.daltemex.icon.data.labels.objects.templates;

public class LabelsTemplatesInfo {

	private ListLabelsTemplates LabelsTemplates;

	public ListLabelsTemplates getLabelsTemplates() {
		return LabelsTemplates;
	}

	public void setLabelsTemplates(ListLabelsTemplates labelsTemplates) {
		LabelsTemplates = labelsTemplates;
	}

	@Override
	public String toString() {
		return "LabelsTemplatesInfo [" + LabelsTemplates + "]";
	}

}
