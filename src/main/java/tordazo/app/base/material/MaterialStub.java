/*
 * An empty package-private class with no members or behavior.
 */
package tordazo.app.base.material;

class MaterialStub {
}
