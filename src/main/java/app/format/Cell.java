/*
 * Holds one cell's text, plus a color string that stays empty when only text is given.
 */
package app.format;

public class Cell
{
    private String color = "";

    private String text;
    public String getText() { return text; }

    Cell(String _text)
    {
        text = _text;
    }

    Cell(String _color, String _text)
    {
        color = _color;
        text = _text;
    }
}
