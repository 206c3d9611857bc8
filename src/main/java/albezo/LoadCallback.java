/*
 * Callback pair reporting whether a load finished successfully or failed.
 */
package albezo;

public interface LoadCallback {
	void onLoaded();

	void onFailed();
}
