/*
 * Callback interface whose one method supplies a number to dial, as a String.
 */
package examples.apps.swing;

public interface GetDialNumber {
    String onGetDialNumber();
}
