package zennovia.library.com.flashlightbatterysaverpro;

import android.app.Service;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.IBinder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Counts down the seconds from the "sure" extra and ends the whole process when they run out.
 */
public class TimeService extends Service
{
    private Camera camera;
    Camera.Parameters params;

    // remaining seconds, replaced by the "sure" extra on start
    public static int remainingSeconds = 10 * 1000;

    private Handler mHandler = new Handler();
    // timer handling
    private Timer mTimer = null;

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        // onCreate runs once per instance, so this starts a single one-second tick. Later
        // startService calls reach only onStartCommand.
        if (mTimer != null)
        {
            mTimer.cancel();
        } else
        {
            // recreate new
            mTimer = new Timer();
        }
        // schedule task
        mTimer.scheduleAtFixedRate(new CountdownTask(), 0, 1000);
    }
    @Override
    public int onStartCommand(Intent intent, int flags,
            int startId)
    {
        // The activity stores the extra as an int, and this overwrites any count already running.
        // A sticky restart brings no intent and leaves the count as it is.
        if (intent != null)
            remainingSeconds = (int)intent.getExtras().get("sure");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy()
    {
        // A stopped service must not count on and end the app.
        mTimer.cancel();
        super.onDestroy();
    }

    class CountdownTask extends TimerTask
    {
        @Override
        public void run()
        {
            // Ticks run on the main thread, the same thread as onStartCommand.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // count down one second and quit the app when time is up
                    remainingSeconds--;
                    if(remainingSeconds == 0)
                    {
                        // Moved below zero so that a tick already posted does not match zero
                        // again.
                        remainingSeconds = -1;
                        mTimer.cancel();
                        stopSelf();
                        // Ends the app process, e.g. 300 ticks after a 5-minute choice.
                        System.exit(0);
                    }
                }
            });

        }
        private void turnOffFlash()
        {
            if(camera == null)
            {
                camera = Camera.open();
                params = camera.getParameters();
            }
            if (camera != null && params != null) {
                params = camera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(params);
                camera.stopPreview();
            }
        }
        private String getDateTime()
        {
            // get date time in custom format
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "[yyyy/MM/dd - HH:mm:ss]");
            return sdf.format(new Date());
        }

    }
}
