/*
 * Text message that carries a hammer count, returns that count as its id and has type 10.
 */
package app.tordazo.ksong.bean;

public class HammerMessage extends TextMessage2
{
    public int count;

    @Override
    public int getId()
    {
        return count;
    }

    @Override
    public int getType()
    {
        return 10;
    }
}
