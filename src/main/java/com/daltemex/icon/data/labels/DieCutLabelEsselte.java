package com.daltemex.icon.data.labels;

import com.daltemex.icon.data.commons.BaseData;
import com.daltemex.icon.data.labels.objects.diecut.esselte.commons.Rectangle;
import com.daltemex.icon.data.labels.objects.diecut.esselte.commons.Shape;
import com.daltemex.icon.gdata.elements.GBounds;

/**
 * Die-cut label whose size and corner radii come from its Shape rectangle, which must be set
 * before the orientation or size is used.
 */
public class DieCutLabelEsselte extends BaseLabel
{
	public String Type = "Standard";
    protected Shape Shape;

    public Shape getShape() {
        return Shape;
    }

    public void setShape(Shape shape) {
        Shape = shape;
    }

    public void setType(String type)
    {
        Type = type;
    }

    @Override
    public void setOrientation(String orientation) {
        Orientation = orientation;
        Rectangle rect = Shape.getRectangle();
        // Swaps the sides so that landscape has width >= height and portrait has height >= width.
        // A square is left unchanged, and any other orientation string only stores the value.
        if(orientation.equals("Landscape")) {
            if(rect.getHeight() > rect.getWidth())
            {
                float oldHeight = rect.getHeight();
                rect.setHeight(rect.getWidth());
                rect.setWidth(oldHeight);
            }
        }
        if(orientation.equals("Portrait")) {
            if(rect.getHeight() < rect.getWidth())
            {
                float oldHeight = rect.getHeight();
                rect.setHeight(rect.getWidth());
                rect.setWidth(oldHeight);
            }
        }
    }

    /**
     * Place object onto label
     * @param baseData - BaseData object information of which is used to setup label element
     * @param clearTranform - indicate whether the item should be centered on the label when it fits.
     */
    @Override
    public void placeObjectOnLabel(BaseData baseData, boolean clearTranform)
    {
        setObjectBounds(baseData, clearTranform);
    }

    /**
     * Adjust position and size of the object on the label
     * @param data - BaseData object
     * @param makeCentered - boolean if the object should be centered when it fits the label area
     */
    @Override
    public void setObjectBounds(BaseData data, boolean makeCentered)
    {
        GBounds mainWorkPlace = getLabelInfo().getDrawingAreaTWIP();    //getting working area of label
        Rectangle rect = getShape().getRectangle();                         //getting shape of label

        float workPlaceWidth, workPlaceHeight;  //cachinf values of label shape

        float offsetX, offsetY;

        boolean OrientationPotrait = Orientation.equals("Portrait");    //cashing orientatin
        // Maps the catalog drawing area onto the object axes. In portrait the area height limits
        // the object width and the area top is the X offset. In landscape, width limits width and
        // left is the X offset.
        workPlaceHeight = OrientationPotrait ? mainWorkPlace.height : mainWorkPlace.width;
        workPlaceWidth = OrientationPotrait ? mainWorkPlace.width : mainWorkPlace.height;

        offsetX = OrientationPotrait ? mainWorkPlace.top : mainWorkPlace.left;
        offsetY = OrientationPotrait ? mainWorkPlace.left : mainWorkPlace.top;

        //FIXME Add correct processing if pasted data is taller/wider then label area

        if(workPlaceHeight < data.getWidth())   //if shape is bigger then label area - adjust values
        {
            data.setLeft(offsetX);
            data.setWidth(workPlaceHeight);
        }
        else if(makeCentered)
        {
            // Centering uses the full label rectangle, not the drawing area. For example,
            // rectangle width 2000 and object width 500 give left = 750.
            float x = (rect.getWidth() - data.getWidth()) / 2;
            data.setLeft(x);
        }

        // Same rule on the other axis: clamp if too tall, otherwise centre only on request.
        if(workPlaceWidth < data.getHeight())   //if shape is bigger then label area - adjust values
        {
            data.setTop(offsetY);
            data.setHeight(workPlaceWidth);
        }
        else if(makeCentered)
        {
            float y = (rect.getHeight() - data.getHeight()) / 2;
            data.setTop(y);
        }
    }

    /**
     * Read straight from the rectangle, so these already reflect any swap done by setOrientation.
     */
    @Override
    public float getLabelWidthTWIPS() {
        return Shape.getRectangle().getWidth();
    }

    @Override
    public float getLabelHeightTWIPS() {
        return Shape.getRectangle().getHeight();
    }

    @Override
    public float getRadiusX() {
        return Shape.getRectangle().getRadiusX();
    }

    @Override
    public float getRadiusY() {
        return Shape.getRectangle().getRadiusY();
    }

    @Override
    public void copyTo(BaseLabel labelNew, boolean clone) {
        super.copyTo(labelNew, clone);
        DieCutLabelEsselte label = (DieCutLabelEsselte) labelNew;
        label.Shape = Shape.clone();
    }

    @Override
    public String toString() {
        return "DieCutLabel Esselte [Id=" + Id + ", space=" + space
                + ", Orientation=" + Orientation + ", Shape=" + Shape + ", LabelElements=" + getLabelElements() +
                "]";
    }

}
