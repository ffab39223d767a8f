/*
 * Two mutable strings, with no equality or hashing of their own.
 */
package app.tordazo.model;

public class StringPair {

    public String first;

    public String second;

}
