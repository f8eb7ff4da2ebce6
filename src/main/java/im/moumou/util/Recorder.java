package im.moumou.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;

import java.io.IOException;

/**
 * Records from the microphone into a file with MediaRecorder, AMR narrow-band encoded.
 */
public class Recorder {
	private MediaRecorder mRecorder;

	/**
	 * format is a MediaRecorder.OutputFormat value (3 is RAW_AMR / AMR_NB). If the recorder cannot
	 * start, nothing is recorded and stopRecording does nothing.
	 */
	public void startRecording(int format, Context context, String path) {
		mRecorder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new MediaRecorder(context) : new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(format);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(path);
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException e) {
			e.printStackTrace();
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * Stops the recording and closes the file. MediaRecorder.stop throws when nothing was recorded
	 * yet (a very short press); the recorder is released either way.
	 */
	public void stopRecording() {
		if (mRecorder == null)
			return;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		mRecorder.release();
		mRecorder = null;
	}
}
