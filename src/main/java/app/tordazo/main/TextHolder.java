/*
 * Holds one string, which the constructor takes from its second argument.
 */
package app.tordazo.main;

public class TextHolder {

    public String text;

    public TextHolder(int countHot, String all) {
        this.text = all;
    }

}
