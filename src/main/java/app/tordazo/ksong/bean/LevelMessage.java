/*
 * Message of type 6 that wraps a GiftMessage and returns it from getLevel; every other getter
 * keeps Message2's default.
 */
package app.tordazo.ksong.bean;

public class LevelMessage extends Message2
{
    public GiftMessage level;

    public LevelMessage(GiftMessage level)
    {
        this.level = level;
    }

    @Override
    public GiftMessage getLevel()
    {
        return level;
    }

    @Override
    public int getType()
    {
        return 6;
    }
}
