/*
 * Keeps a segment name, with the page count held in the private size field.
 */
package app.format;

class Segment
{
    private int size = 0;
    private String name;

    Segment(String _name, String _data, int _pages, boolean no_utf)
    {
        name = _name;
        size = _pages;
    }

    String getName() { return name; }
}
