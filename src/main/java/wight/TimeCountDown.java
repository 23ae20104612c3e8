package wight;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

/** The SMS code countdown: the button shows the seconds left and is disabled until the end. */
public class TimeCountDown extends CountDownTimer {
    private final Button button;
    private final CharSequence text;

    public TimeCountDown(long millisInFuture, long countDownInterval, Button button, Context context) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.text = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        button.setText(Math.round(millisUntilFinished / 1000.0) + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        button.setEnabled(true);
        button.setText(text);
    }
}
