package sk.ixrenex.android.groupin.core.ui.post.audio;

/**
 * Event used to signal that the current playing audio should stop playing.
 */
public class AudioStopRequestEvent {
}
