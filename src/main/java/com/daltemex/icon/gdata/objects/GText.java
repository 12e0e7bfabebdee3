/*
 * Text object backed by TextData: it hands the data's text runs to its base class and reports that
 * it can be edited and accept pasted content.
 */
package com.daltemex.icon.gdata.objects;

import com.daltemex.icon.data.commons.BaseTextData;
import com.daltemex.icon.data.commons.TextInfo;
import com.daltemex.icon.data.objects.TextData;
import com.daltemex.icon.gdata.GBaseManager;

import java.util.ArrayList;

public class GText extends GBaseTextObject {


	public GText(GBaseManager baseManager, TextData dObject, float scale) {
		super(baseManager, dObject, scale);
	}

	@Override
	public ArrayList<TextInfo> getTextInfos() {
		return this.dObject.getTextInfos();
	}

	@Override
	public boolean canBeEdited() {
		return true;
	}

	@Override
	public boolean isAllowPaste() {
		return true;
	}
}
