// 环信 EaseMob SDK 的替身（设备：麦克风）：录下静音的 AMR 文件，长度为按住的整秒数
package com.easemob.util;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class VoiceRecorder {
	private static final byte[] AMR_HEADER = "#!AMR\n".getBytes();
	private static final byte AMR_NO_DATA = 0x7C; // 无数据帧，每帧 20ms

	private final Handler mHandler;
	private File mFile;
	private long mStartTime;

	public VoiceRecorder(Handler handler) {
		mHandler = handler;
	}

	// 文件放在应用目录，名为对方用户名加时间
	public String startRecording(String appKey, String user, Context context) throws IOException {
		mFile = new File(context.getFilesDir(), user + System.currentTimeMillis() + ".amr");
		try (FileOutputStream out = new FileOutputStream(mFile)) {
			out.write(AMR_HEADER);
		}
		mStartTime = SystemClock.elapsedRealtime();
		// Sends a single message with what 0, unlike the SDK recorder, which keeps posting volume
		// levels while recording.
		mHandler.sendEmptyMessage(0); // 静音，音量最低
		return mFile.getAbsolutePath();
	}

	public int stopRecoding() throws IOException {
		int seconds = (int) ((SystemClock.elapsedRealtime() - mStartTime) / 1000);
		byte[] frames = new byte[seconds * 50];
		Arrays.fill(frames, AMR_NO_DATA);
		try (FileOutputStream out = new FileOutputStream(mFile, true)) {
			out.write(frames);
		}
		return seconds;
	}

	public void discardRecording() {
		if (mFile != null) mFile.delete();
	}

	public String getVoiceFilePath() {
		return mFile.getAbsolutePath();
	}
}
