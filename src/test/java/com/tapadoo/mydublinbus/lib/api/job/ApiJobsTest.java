/*
 * Schedules GetBusTimesJob and GetBusStopJob through JobManager and runs each pending request as
 * the platform job service would. It then inspects the Room database the jobs write. pending()
 * insists on exactly one request per tag, so it also shows that a finished job is replaced rather
 * than left pending. run() executes the job on a worker thread and returns its Result.
 */
package com.tapadoo.mydublinbus.lib.api.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.evernote.android.job.v21.PlatformJobService;
import com.tapadoo.mydublinbus.BusApplication;
import com.tapadoo.mydublinbus.TestSupport;
import com.tapadoo.mydublinbus.lib.api.room.dao.BusTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

/** The Room jobs, scheduled through JobManager and run the way android-job's job service runs them. */
@RunWith(RobolectricTestRunner.class)
public class ApiJobsTest extends TestSupport {

    private final BusApplication app = (BusApplication) RuntimeEnvironment.getApplication();

    @Test
    public void busTimesJobReplacesStoredTimesAndReschedules() throws Exception {
        // A row for another stop, which the job has to remove when it stores the times for 614.
        app.getDatabase().getBusTimeDao().insert(new BusTime("old", "999", "7", "Nowhere", "3"));
        GetBusTimesJob.Companion.scheduleJob("614", true);
        JobRequest request = pending(GetBusTimesJob.TAG);

        assertEquals(Job.Result.SUCCESS, run(request));

        List<String> stops = column("SELECT stopId FROM bus_times");
        assertTrue(!stops.isEmpty() && stops.stream().allMatch("614"::equals));
        JobRequest next = pending(GetBusTimesJob.TAG);
        // A new job id under the same tag shows the job scheduled its next run after finishing,
        // and that run carries the same stop_id.
        assertNotEquals(request.getJobId(), next.getJobId());
        assertEquals("614", next.getExtras().getString("stop_id", null));
    }

    @Test
    public void busStopJobStoresTheStop() throws Exception {
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putString("stop_id", "1934");
        assertEquals(Job.Result.SUCCESS, run(schedule(GetBusStopJob.TAG, extras)));
        assertEquals("[Stillorgan Road]", column("SELECT shortName FROM bus_stops").toString());
        // the tables the entities and queries name, at the declared version, as a phone's stored database has them
        assertEquals(6, app.getDatabase().getOpenHelper().getReadableDatabase().getVersion());
    }

    @Test
    public void jobsWithoutStopIdFail() throws Exception {
        for (String tag : new String[]{GetBusTimesJob.TAG, GetBusStopJob.TAG}) {
            // An empty extras bundle has no stop_id, and both jobs answer FAILURE.
            assertEquals(Job.Result.FAILURE, run(schedule(tag, new PersistableBundleCompat())));
        }
    }

    private static JobRequest schedule(String tag, PersistableBundleCompat extras) {
        // The execution window is given in milliseconds from scheduling, 60000 to 90000.
        new JobRequest.Builder(tag).setExecutionWindow(60000L, 90000L).setExtras(extras).build().schedule();
        return pending(tag);
    }

    private static JobRequest pending(String tag) {
        // Copied into a list so that its single element can be taken by index.
        List<JobRequest> requests = new ArrayList<>(JobManager.instance().getAllJobRequestsForTag(tag));
        assertEquals(1, requests.size());
        return requests.get(0);
    }

    /** What PlatformJobService does, on a worker thread, when the system starts the job; Retrofit answers on the main looper. */
    private static Job.Result run(JobRequest request) throws Exception {
        PlatformJobService service = Robolectric.buildService(PlatformJobService.class).create().get();
        // Binds the request's job id to the service context, as the service does for each job the
        // system starts.
        JobProxy.Common common = new JobProxy.Common(service, new JobCat("test"), request.getJobId());
        // getPendingRequest looks up the stored request for that id, and executeJobRequest runs it
        // through to a Result.
        FutureTask<Job.Result> task = new FutureTask<>(() -> common.executeJobRequest(common.getPendingRequest(true, true), null));
        new Thread(task).start();
        // The job runs on another thread, so the test thread waits in waitUntil instead of
        // blocking in get() while the job's answers arrive on the main looper.
        TestSupport.waitUntil(task::isDone);
        // get() returns the job's Result or rethrows its failure wrapped in an ExecutionException.
        return task.get();
    }

    private List<String> column(String sql) {
        List<String> values = new ArrayList<>();
        // Reads the first column of each row, as text, from the same database Room opened.
        try (Cursor c = app.getDatabase().getOpenHelper().getReadableDatabase().query(sql)) {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
        }
        return values;
    }
}
