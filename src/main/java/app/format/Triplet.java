/*
 * Groups three strings; the first two are public, the third package-private.
 */
package app.format;

class Triplet
{
    public String first;
    public String second;
    String third;

    Triplet(String one, String two, String three)
    {
        first = one;
        second = two;
        third = three;
    }
}
