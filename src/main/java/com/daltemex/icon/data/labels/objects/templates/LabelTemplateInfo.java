/*
 * Holds one template entry: a file name, an id and a label id, all optional strings with no checks
 * on their content.
 */
package com.daltemex.icon.data.labels.objects.templates;

public class LabelTemplateInfo {

	private String FileName;
	private String Id;
	private String LabelId;

	public String getFileName() {
		return FileName;
	}

	public void setFileName(String fileName) {
		this.FileName = fileName;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		this.Id = id;
	}

	public String getLabelId() {
		return LabelId;
	}

	public void setLabelId(String labelId) {
		this.LabelId = labelId;
	}

	@Override
	public String toString() {
		return "LabelTemplateInfo [FileName=" + FileName + ", Id=" + Id
				+ ", LabelId=" + LabelId + "]";
	}

}
