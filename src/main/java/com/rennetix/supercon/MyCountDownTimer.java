/*
 * Counts down 90 seconds in one-second ticks, writing the remaining seconds into the given
 * progress dialog's message and progress, then a completion message.
 */
package com.rennetix.supercon;

import android.app.ProgressDialog;
import android.os.CountDownTimer;

public class MyCountDownTimer extends CountDownTimer {
    ProgressDialog progress_alert;

    public MyCountDownTimer(ProgressDialog progress) {
        super(90000, 1000);
        this.progress_alert=progress;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates; 45500 ms left shows 45 sec.
        int progress = (int) (millisUntilFinished/1000);
        progress_alert.setMessage("Please wait.." + progress + " sec");
        progress_alert.setProgress(progress);
    }

    @Override
    public void onFinish() {
        progress_alert.setMessage("Task completed");
    }
}
