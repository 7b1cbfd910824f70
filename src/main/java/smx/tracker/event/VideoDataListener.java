package smx.tracker.event;

import java.util.EventListener;

/**
 * Has one abstract method, so a lambda can implement it.
 */
public interface VideoDataListener extends EventListener {
	/**
	 * Called when new video data is available.
	 *
	 * @param event
	 */
	void dataAvailable(VideoDataEvent event);
}
