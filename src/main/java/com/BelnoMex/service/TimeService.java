/*
 * Runs a pomodoro countdown as an Android service and keeps the phase (idle, working, work done,
 * resting, rest done) and the start time in SharePreferenceUtil, so a recreated service can
 * resume. onCreate builds the notification and the broadcast intent, then reads the stored phase
 * and either resumes the countdown with the seconds left or settles into an end or idle phase.
 * startTiming advances the phase and starts a CountDownTimer whose ticks broadcast the seconds
 * left and refresh the notification. When it finishes, the timer vibrates if enabled and calls
 * stopTiming(false), which moves to the matching end phase. All fields are static, so the instance
 * from getInstance and the one Android creates share one timer, notification and counter, and
 * startTiming and stopTiming use the rv and nm that onCreate sets up.
 */
package com.BelnoMex.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.BelnoMex.Pomodoro.R;
import com.BelnoMex.Pomodoro.TimerActivity;
import com.BelnoMex.app.MyApplication;
import com.BelnoMex.util.Constant;
import com.BelnoMex.util.SharePreferenceUtil;

public class TimeService extends Service {

    private static Notification notification;
    private static NotificationManager nm;
    private static Context context = MyApplication.getAppContext();
    /**
     * Every notify and the one cancel use this id, so each update replaces the same notification
     * and a manual stop removes it.
     */
    private static int notification_id = 20151225;
    private static TimeService serviceInstance;
    //通知栏上的自定义的视图
    private static RemoteViews rv;
    private static Vibrator vibrator;
    private static CountDownTimer timer;
    private static Intent intent;
    private static LocalBroadcastManager localBroadcastManager;
    private static final String TIME_BROAD_ACTION = "com.BelnoMex.pomodoro.time";
    private static SharePreferenceUtil sharePreferenceUtil;
    /**
     * This holds the length of the current countdown, not a live count. Ticks never change it, and
     * the seconds left only travel in the broadcasts.
     */
    private static int second;// 用来记录应该计时的时间,单位：秒
    private static String timeString;//用来显示时间
    /**
     * Builds one instance lazily under the class lock. Because every field is static, calls made
     * through it act on the same timer and preferences as the running service.
     */
    public synchronized static TimeService getInstance() {
        if (serviceInstance == null) {
            serviceInstance = new TimeService();
        }
        return serviceInstance;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //初始化通知
        initNotification();

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // One intent is reused for every broadcast and only its "second" extra changes, so
        // receivers only need to listen for TIME_BROAD_ACTION.
        intent = new Intent();
        intent.setAction(TIME_BROAD_ACTION);
        sharePreferenceUtil = new SharePreferenceUtil(this, SharePreferenceUtil.POMODORO_SP);

        // 状态: 0 空闲, 1 工作中, 2 工作完毕, 3 休息中, 4 休息完毕
        switch (sharePreferenceUtil.getState()) {
            case Constant.INITIALIZATION:
                //如果处于空闲状态，则正常使用番茄工作法的时间
                second = sharePreferenceUtil.getPomodoroTime() * 60;
                break;
            case Constant.TASKING:
                //如果处于工作状态，则计算剩余的时间
                long startTime = sharePreferenceUtil.getStartTime();
                // With a 25 minute pomodoro started 600 s ago, this gives 1500 - 600 = 900, and
                // the countdown resumes at 900 seconds.
                int remainSecond = calculateSecond(startTime);
                // Resuming passes false so the stored start time stays the original one and later
                // recreations still measure from it. If more than a full period has gone by (1500
                // started 1600 s ago gives -100), the phase drops to idle rather than to work
                // done.
                if (remainSecond > 0) {
                    second = remainSecond;
                    //开始计时,不需要更新开始时间
                    startTiming(false);
                } else if (remainSecond < 0) {
                    // 更新状态为空闲
                    second = sharePreferenceUtil.getPomodoroTime() * 60;
                    sharePreferenceUtil.setState(Constant.INITIALIZATION);
                } else {
                    // 更新状态为工作完毕
                    second = 0;
                    sharePreferenceUtil.setState(Constant.TASK_END);
                }
                break;
            case Constant.TASK_END:
                second = 0;
                break;
            // This mirrors the working case, but calculateSecond uses the break length because the
            // stored state is still RESTING.
            case Constant.RESTING:
                long startRestTime = sharePreferenceUtil.getStartTime();
                int remainRestSecond = calculateSecond(startRestTime);
                if (remainRestSecond > 0) {
                    second = remainRestSecond;
                    //开始计时
                    startTiming(false);
                } else if (remainRestSecond < 0) {
                    // 更新状态为空闲
                    second = sharePreferenceUtil.getPomodoroTime() * 60;
                    sharePreferenceUtil.setState(Constant.INITIALIZATION);
                } else {
                    // 更新状态为休息完毕
                    second = 0;
                    sharePreferenceUtil.setState(Constant.REST_END);
                }
                break;
            case Constant.REST_END:
                second = 0;
                break;

        }
    }

    private void initNotification(){
        nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification(R.drawable.ic_launcher, "番茄工作法", System.currentTimeMillis());
        rv = new RemoteViews(context.getPackageName(), R.layout.notification_time);
        notification.contentView = rv;
        notification.flags = Notification.FLAG_NO_CLEAR;//通知不能被清除
        Intent intent = new Intent(context, TimerActivity.class);
        // Tapping the notification opens TimerActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
        notification.contentIntent = contentIntent;
    }

    /**
     * 根据开始时间，计算出剩余的秒数
     * @param startTime
     * @return
     */
    private int calculateSecond(long startTime){
        // 取得从开始到现在的时间间隔(单位:秒)
        int usedSecond = (int)((System.currentTimeMillis() - startTime)/ 1000);
        //应该计时的秒数(休息中为休息时长,否则为番茄钟时长)与已经使用的时间差,为正数则应该继续计时,为0则结束计时,为负数则状态错误
        return (sharePreferenceUtil.getState() == Constant.RESTING ? sharePreferenceUtil.getBreakTime()
                : sharePreferenceUtil.getPomodoroTime()) * 60 - usedSecond;
    }

    /**
     * While counting, this returns the period length set at the start, not the time that is left.
     */
    public int getSecond(){
        return second;
    }

    /**
     * 开始计时,到时间以后根据设置发出Vibrator
     *
     */
    public void startTiming(boolean isFirstStart) {

        // Preferences are created here too because this may be called on an instance whose
        // onCreate never ran, such as one from getInstance.
        if (sharePreferenceUtil == null) {
            sharePreferenceUtil = new SharePreferenceUtil(this, SharePreferenceUtil.POMODORO_SP);
        }

        // 手动开始时记录开始时间
        if (isFirstStart) {
            // Only a manual start records a new start time. A resume from onCreate keeps the old
            // one so calculateSecond stays correct.
            sharePreferenceUtil.setStartTime(System.currentTimeMillis());
        }
        //修改应该计时的时间以及更新状态
        switch (sharePreferenceUtil.getState()) {
            // Idle and rest done begin a work period, and work done begins a rest. TASKING and
            // RESTING, reached on a resume from onCreate, match no case, so the remaining seconds
            // computed there are kept.
            case Constant.INITIALIZATION:
                second = sharePreferenceUtil.getPomodoroTime() * 60;
                sharePreferenceUtil.setState(Constant.TASKING);
                rv.setTextViewText(R.id.tv_noti_state, "工作中...");
                break;
            case Constant.TASK_END:
                second = sharePreferenceUtil.getBreakTime() * 60;
                sharePreferenceUtil.setState(Constant.RESTING);
                rv.setTextViewText(R.id.tv_noti_state, "休息中...");
                break;
            case Constant.REST_END:
                second = sharePreferenceUtil.getPomodoroTime() * 60;
                sharePreferenceUtil.setState(Constant.TASKING);
                rv.setTextViewText(R.id.tv_noti_state, "工作中...");
                break;
        }
        // A null or empty task name shows a placeholder instead.
        if (TextUtils.isEmpty(sharePreferenceUtil.getCurrentTaskName())) {
            rv.setTextViewText(R.id.tv_noti_task, "未命名任务");
        } else {
            rv.setTextViewText(R.id.tv_noti_task, sharePreferenceUtil.getCurrentTaskName());
        }

        // A service created again while counting starts a new timer: the old one stops first.
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        // For example, second = 900 gives 900000 ms with a callback about every 1000 ms.
        timer = new CountDownTimer(second * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // stopTiming nulls timer, so callbacks arriving after a stop neither broadcast nor
                // refresh the notification. A tick less than a second before the end (Android 8
                // on) would report 0, which the timer screen takes for the end: onFinish reports it.
                if (timer != null && millisUntilFinished >= 1000) {
                    // Whole seconds are truncated, so 899600 ms reports 899.
                    intent.putExtra("second", (int)(millisUntilFinished / 1000));
                    localBroadcastManager.sendBroadcast(intent);
                    rv.setTextViewText(R.id.notifi_time, formatTime((int)(millisUntilFinished / 1000)));
                    nm.notify(notification_id, notification);
                }
            }

            @Override
            public void onFinish() {
                //倒计时结束状态
                rv.setTextViewText(R.id.notifi_time, formatTime(0));
                nm.notify(notification_id, notification);
                //如果需要使用震动模式
                if (sharePreferenceUtil.getSilent()) {
                    runningVibrator();
                }

                // If stopTiming already nulled the timer, this skips the final broadcast and a
                // second phase change.
                if (timer != null) {
                    intent.putExtra("second", 0);
                    localBroadcastManager.sendBroadcast(intent);
                    //计时自然结束
                    stopTiming(false);
                }

            }
        };
        timer.start();
    }

    /**
     *
     * @param artificial 人为终止则意味着需要重新设置状态
     */
    public void stopTiming(boolean artificial) {

        // A manual stop returns to idle and removes the notification. A natural end leaves it
        // showing 00:00.
        if (artificial) {
            //人为终止的状态下，直接将状态设置为空闲,以及剩余时间重置
            if (sharePreferenceUtil == null) {
                sharePreferenceUtil = new SharePreferenceUtil(this, SharePreferenceUtil.POMODORO_SP);
            }
            second = sharePreferenceUtil.getPomodoroTime() * 60;
            sharePreferenceUtil.setState(Constant.INITIALIZATION);
            nm.cancel(notification_id);
        } else {
            //计时结束后，工作中变为工作完毕，休息中变为休息完毕，其余情况设置为空闲
            switch (sharePreferenceUtil.getState()) {
                case Constant.TASKING:
                    second = sharePreferenceUtil.getBreakTime() * 60;
                    sharePreferenceUtil.setState(Constant.TASK_END);
                    break;
                case Constant.RESTING:
                    second = sharePreferenceUtil.getPomodoroTime() * 60;
                    sharePreferenceUtil.setState(Constant.REST_END);
                    break;
                default:
                    second = sharePreferenceUtil.getPomodoroTime() * 60;
                    sharePreferenceUtil.setState(Constant.INITIALIZATION);
            }
        }

        // Nulling the timer after cancelling makes any callback that is still queued skip its
        // broadcast and notification update.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Gives mm:ss: 65 gives 01:05, 300 gives 05:00 and 1500 gives 25:00.
     */
    private String formatTime(int timeSecond){

        // Minutes are not capped at 59, so 6000 gives "100:00".
        if (timeSecond > 59) {
            if(timeSecond % 60 == 0) {
                // Whole minutes keep two digits, so 600 gives "10:00".
                timeString = (timeSecond / 60 < 10 ? "0" : "") + timeSecond / 60 + ":00";
            } else {
                if (timeSecond / 60 < 10) {
                    if (timeSecond % 60 < 10) {
                        timeString = "0" + timeSecond / 60 + ":0" + timeSecond % 60;
                    } else {
                        timeString = "0" + timeSecond / 60 + ":" + timeSecond % 60;
                    }
                } else {
                    if (timeSecond % 60 < 10) {
                        timeString = timeSecond / 60 + ":0" + timeSecond % 60;
                    } else {
                        timeString = timeSecond / 60 + ":" + timeSecond % 60;
                    }
                }
            }

        }
        else {
            // Under a minute, 42 gives "00:42" and 9 gives "00:09".
            if(timeSecond > 9) {
                timeString = "00:" + timeSecond;
            } else {
                timeString = "00:0" + timeSecond;
            }
        }

        return timeString;

    }

    public void runningVibrator() {
        // 震动
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrator reads this as wait 100 ms, vibrate 500, pause 600, vibrate 1100. The -1 plays
        // it once without repeating.
        long[] pattern = {100, 500, 600, 1100};
        vibrator.vibrate(pattern, -1);
    }

    @Override
    public void onDestroy() {
        // Asking the system to start the service again runs onCreate, which reloads the stored
        // phase and resumes any countdown still running.
        super.onDestroy();
        // Service被销毁时，重新启动该Service
        startService(new Intent(context, TimeService.class));

    }
}
