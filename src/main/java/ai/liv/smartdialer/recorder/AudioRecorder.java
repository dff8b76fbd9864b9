/*
 * Finds a microphone setting this device accepts by trying mono 16-bit PCM at each candidate rate,
 * and keeps the first AudioRecord that initialises together with its rate.
 */
package ai.liv.smartdialer.recorder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**Records from the microphone at the first sample rate the device supports*/
public final class AudioRecorder {

    /**
     * The rates are tried from highest to lowest, so the best supported rate wins.
     */
    private static final int[] SAMPLE_RATES = {44100, 22050, 16000, 11025, 8000};

    public final int sampleRate;
    private final AudioRecord audioRecord;

    private AudioRecorder(AudioRecord audioRecord, int sampleRate) {
        this.audioRecord = audioRecord;
        this.sampleRate = sampleRate;
    }

    /**Returns a recorder at the first sample rate that initialises, or null when none does*/
    public static AudioRecorder create(Context context) {
        for (int rate : SAMPLE_RATES) {
            int bufferSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            // A result of zero or below is an error code for an unsupported setting, so no
            // recorder is built for that rate.
            if (bufferSize <= 0) {
                continue;
            }
            AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (record.getState() == AudioRecord.STATE_INITIALIZED) {
                return new AudioRecorder(record, rate);
            }
            // A recorder that failed to initialise is released before the next rate is tried.
            record.release();
        }
        return null;
    }

    public void release() {
        audioRecord.release();
    }
}
