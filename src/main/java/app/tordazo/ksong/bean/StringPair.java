/*
 * A pair of strings set at construction, with public fields that can be changed later.
 */
package app.tordazo.ksong.bean;

public class StringPair {

    public String first;
    public String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
