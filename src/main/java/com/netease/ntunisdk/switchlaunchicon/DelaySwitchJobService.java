/*
 * Runs a scheduled job by passing its parameters to SwitchJobHelper.startDelaySwitch, then ends
 * the job when the helper calls back into onDelayJobFinished.
 */
package com.netease.ntunisdk.switchlaunchicon;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class DelaySwitchJobService extends JobService implements SwitchJobHelper.JobFinishCallback{

	@Override
	public void onDelayJobFinished(JobParameters jobParameters) {
		try {
			// false asks the system not to reschedule this finished job.
			jobFinished(jobParameters, false);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

    @Override
	public boolean onStartJob(JobParameters params) {
        SwitchJobHelper.startDelaySwitch(this, params, this);
	    // true keeps the job running after this method returns, until jobFinished is called.
	    return true;
    }

    @Override
	public boolean onStopJob(JobParameters params) {
        // false means a job stopped early by the system is not retried.
        return false;
    }
}
