/*
 * Animates a WaveProgressBars from 0 to 90. A TimerTask increments progress on the timer thread
 * and posts each value to the UI thread. A helper thread waits 100 ms and then schedules that task
 * every 30 ms. The timer cancels itself at 90, so the bar reaches 90 about 2.7 s after the first
 * step.
 */
package a;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import comcom.traffic.R;

import java.util.Timer;
import java.util.TimerTask;

import me.zhouzhuo.zzhorizontalprogressbar.ZzHorizontalProgressBar;

import utils.BaseAPPActivity;
import utils.WaveProgressBars;

public class NewsDetailAcitivity extends BaseAPPActivity {

    private SeekBar changeMargin;
    private SeekBar changeText;
    private SeekBar changeWave;
    private SeekBar changeProgress;
    private WaveProgressBars waveProgressbar;
    /**
     * Written only on the timer thread. Each posted runnable reads the value current when it runs,
     * which may be later than the value that scheduled it.
     */
    private int progress;
    private WebView webView;
    private TextView title;
    private String url;
    private Timer mTimer=new Timer();
    private TimerTask mTimerTask;
    private ZzHorizontalProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsdetail);
        waveProgressbar= this.findViewById(R.id.waveProgressbar);

        // advances the wave progress by one every 30 ms until it reaches 90
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                progress++;
                NewsDetailAcitivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        waveProgressbar.setProgress(progress);
                    }
                });
            // Cancelling the Timer, not just the task, ends its thread. The first run sets
            // progress to 1, so 90 arrives after 89 more 30 ms periods, about 2670 ms later.
            if (progress == 90) {
                mTimer.cancel();
            }

        }
    };

        new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(100);
                // A delay of 0 runs the first step at once, so the 100 ms sleep above is the only
                // initial delay.
                mTimer.schedule(mTimerTask, 0, 30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }).start();

    }
}
