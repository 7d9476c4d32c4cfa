package mad.rr.forceclose;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * The uncaught-exception handler a screen installs: it writes the crash report to
 * files/crash.txt of the app, then hands the exception on to the handler the platform had
 * installed, which ends the process as usual.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	protected final Context context;
	private final String screen;
	private final Thread.UncaughtExceptionHandler previous;

	public ExceptionHandler(Activity context) {
		this((Context) context);
	}

	protected ExceptionHandler(Context context) {
		// The application context, so the handler that stays installed holds no screen.
		this.context = context.getApplicationContext();
		this.screen = context.getClass().getName();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		this.previous = current instanceof ExceptionHandler ? ((ExceptionHandler) current).previous
				: current;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		StringWriter trace = new StringWriter();
		exception.printStackTrace(new PrintWriter(trace));
		String report = new Date() + " " + screen + "\n" + trace + "\n";
		Log.e("ForceClose", report);
		try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), "crash.txt"), true)) {
			writer.write(report);
		} catch (Exception e) {
			Log.e("ForceClose", "report not written", e);
		}
		if (previous != null)
			previous.uncaughtException(thread, exception);
	}
}
