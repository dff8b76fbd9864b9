/*
 * Gathers the app's fixed settings for call recording and for timing out log uploads; the private
 * constructor keeps it from ever being instantiated.
 */
package ai.liv.smartdialer;

/**App-wide constants*/
public final class AppConstants {

    /**Default of the useMediaRecorder preference*/
    public static final boolean DEFAULT_USE_MEDIA_RECORDER = false;

    /**Sample rate in Hz at which the media recorder records calls*/
    public static final int SAMPLE_RATE = 8000;

    /**Seconds after which a log batch still in network transit is reset to queued*/
    public static final int MAX_DURATION = 300;

    private AppConstants() {
    }
}
