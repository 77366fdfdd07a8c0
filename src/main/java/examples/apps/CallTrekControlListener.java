/*
 * Callback contract notified when a CallTrekControl's selected call changes.
 */
package examples.apps;

public interface CallTrekControlListener {
	
	public void onSelectedCallChanged(CallTrekControl ctc);

}
