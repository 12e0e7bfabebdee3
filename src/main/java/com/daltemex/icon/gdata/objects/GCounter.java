/*
 * Counter text object whose only content is one TextInfo, refreshed from the data's font,
 * foreground and text each time the base class asks for it.
 */
package com.daltemex.icon.gdata.objects;

import com.daltemex.icon.data.commons.TextInfo;
import com.daltemex.icon.data.objects.CounterData;
import com.daltemex.icon.gdata.GBaseManager;

import java.util.ArrayList;

public class GCounter extends GBaseTextObject {
    private ArrayList<TextInfo> textInfos;
    private TextInfo txtInfo = null;

    public GCounter(GBaseManager manager, CounterData dObject, float scale) {
        super(manager, dObject, scale);
    }

    @Override
    public ArrayList<TextInfo> getTextInfos() {
        // The list and its single entry are created once, and later calls only overwrite their
        // fields.
        if (txtInfo == null) {
            textInfos = new ArrayList<TextInfo>();
            txtInfo = new TextInfo();
            textInfos.add(txtInfo);
        }
        txtInfo.setFont(dObject.getFont());
        txtInfo.setForeground(dObject.getForeground());
        txtInfo.setText(dObject.getText());
        return textInfos;
    }
}
