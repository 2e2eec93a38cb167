/*
 * When the process starts, copies a daemon binary from assets into the app's private files
 * directory and makes it executable. It then starts a StorageInitThread with this application and
 * the context.
 */
package com.zaldavo.applock;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MyApplication extends Application {
	static String daemonName;

	/**
	 * Starts "sh", writes each command on its own line followed by "exit", and returns the shell's
	 * exit code. It returns 255 if starting or writing fails, and -1 on NumberFormatException. The
	 * process is always destroyed.
	 */
	public static int runRootCommands(String... commands) {
		int result = 255; // Indicates Error
		Process proc = null;
		try {
			proc = new ProcessBuilder().command("sh").redirectErrorStream(true).start();
			DataOutputStream os = new DataOutputStream(proc.getOutputStream());
			for (String command : commands)
				os.writeBytes(command + "\n");
			os.writeBytes("exit\n");
			os.flush();
			result = proc.waitFor();
		} catch (NumberFormatException e) {
			e.printStackTrace();
			result = -1;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (proc != null) {
				proc.destroy();
			}
		}
		return result;
	}

	private void startDaemon(Context context) {
		// API 17 and later use a separate asset name.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
			MyApplication.daemonName = "daemon_JELLY_BEAN_MR1";
		else
			MyApplication.daemonName = "daemon";
		if (MyApplication.copyDaemonBinary(context.getApplicationContext(), MyApplication.daemonName)) {
			StorageInitThread st = new StorageInitThread(MyApplication.this, context);
			st.start();
		}
	}

	/**
	 * Deletes any earlier copy, streams the asset in 1024-byte chunks, then applies chmod 755.
	 * Both the success path and IOException return true.
	 */
	private static boolean copyDaemonBinary(Context context, String daemonName) {
		try {
			final String localExternalBinPath = context.getFilesDir().getAbsolutePath() + "/" + daemonName;
			File file = new File(localExternalBinPath);
			if (file.exists())
				file.delete();
			try (InputStream is = context.getAssets().open(daemonName);
					OutputStream os = new FileOutputStream(file)) {
				byte[] pic = new byte[1024];
				int len = 0;
				while ((len = is.read(pic)) > 0)
					os.write(pic, 0, len);
				os.flush();
			}
			final StringBuilder sb = new StringBuilder();
			sb.append("chmod 755 ").append(localExternalBinPath);
			MyApplication.runRootCommands(sb.toString());
			return true;
		} catch (IOException e) {
			return true;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		startDaemon(MyApplication.this);
	}
}
