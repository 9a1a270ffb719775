/*
 * Statistics screen: it reads pomodoro and task counts for today, yesterday, the best day and all
 * time from PomodoroDB and fills text views with them. Efficiency is finished tasks divided by
 * total tasks, shown as a percent with two decimals, or "0.00%" when the total is zero. initData
 * runs on every onResume, so the numbers refresh each time the screen comes to the front. initData
 * also builds the Umeng share controller and the shake service. onResume registers the shake
 * listener after initData has created it, and onPause unregisters it.
 */
package com.BelnoMex.Pomodoro;

import android.app.Activity;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BelnoMex.bean.Statistic;
import com.BelnoMex.db.PomodoroDB;
import com.umeng.analytics.MobclickAgent;
import com.umeng.scrshot.adapter.UMAppAdapter;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sensor.UMSensor;
import com.umeng.socialize.sensor.controller.UMShakeService;
import com.umeng.socialize.sensor.controller.impl.UMShakeServiceFactory;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class StatisticsActivity extends Activity {
	private ImageView imgShare;
	private TextView tv_best_fanqie;
	private TextView tv_best_renwu;
	private TextView tv_best_xiaolv;

	private TextView tv_today_fanqie;
	private TextView tv_today_renwu;
	private TextView tv_today_xiaolv;

	private TextView tv_yesterday_fanqie;
	private TextView tv_yesterday_renwu;
	private TextView tv_yesterday_xiaolv;

	private TextView tv_total_fanqie;
	private TextView tv_total_renwu;

	/**
	 * A new instance is created on each resume in initData.
	 */
	private PomodoroDB pomodoroDB;

	/**
	 * Best day record; its date is used to look up that day's finished tasks.
	 */
	private Statistic statistic;

	// 标题
	private RelativeLayout rl_stat_title_return;

	/**
	 * 友盟控制器
	 * **/
	private UMSocialService mController;
	/**
	 * 摇一摇
	 * **/
	private UMShakeService mShakeController;

	/**
	 * Rebuilt on each share click by imageShake.
	 */
	private Animation shakeAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.statistics_main);
		// Only views are bound here; data loading waits for onResume so it repeats on every
		// return.
		initWidget();
	}

	// 友盟摇一摇
	private UMSensor.OnSensorListener mSensorListener = new UMSensor.OnSensorListener() {

		@Override
		public void onStart() {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode,
				SocializeEntity entity) {
			Toast.makeText(StatisticsActivity.this, "分享完成", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onActionComplete(SensorEvent event) {
			Toast.makeText(StatisticsActivity.this, "摇一摇，轻松分享番茄数据！",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onButtonClick(UMSensor.WhitchButton button) {
			// Only the cancel button gives feedback; other buttons are ignored.
			if (button == UMSensor.WhitchButton.BUTTON_CANCEL) {
				Toast.makeText(StatisticsActivity.this, "取消分享,游戏重新开始",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void initWidget() {

		imgShare = (ImageView) this.findViewById(R.id.img_share);
		tv_today_fanqie = (TextView) this.findViewById(R.id.tv_today_fanqie);
		tv_today_renwu = (TextView) this.findViewById(R.id.tv_today_renwu);
		tv_today_xiaolv = (TextView) this.findViewById(R.id.tv_today_xiaolv);

		tv_yesterday_fanqie = (TextView) this
				.findViewById(R.id.tv_yesterday_fanqie);
		tv_yesterday_renwu = (TextView) this
				.findViewById(R.id.tv_yesterday_renwu);
		tv_yesterday_xiaolv = (TextView) this
				.findViewById(R.id.tv_yesterday_xiaolv);

		tv_best_fanqie = (TextView) this.findViewById(R.id.tv_best_fanqie);
		tv_best_renwu = (TextView) this.findViewById(R.id.tv_best_renwu);
		tv_best_xiaolv = (TextView) this.findViewById(R.id.tv_best_xiaolv);

		tv_total_fanqie = (TextView) this.findViewById(R.id.tv_total_fanqie);
		tv_total_renwu = (TextView) this.findViewById(R.id.tv_total_renwu);

		rl_stat_title_return = (RelativeLayout) this
				.findViewById(R.id.rl_stat_title_return);
		rl_stat_title_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes without setting a result.
				StatisticsActivity.this.finish();
			}
		});
	}

	private void initData() {

		pomodoroDB = new PomodoroDB(getApplicationContext());

		// 显示今天番茄数
		tv_today_fanqie.setText(String.valueOf(pomodoroDB.getdayPomoCount()));

		// 显示今天完成的任务和效率
		int todayFinish = pomodoroDB.getEndTaskCount();
		tv_today_renwu.setText(String.valueOf(todayFinish));
		int todayTaskNumber = pomodoroDB.getTodayTaskNumber();
		// The zero check avoids dividing by zero. For example, 2 of 3 tasks gives 0.666…, which
		// the percent format shows as 66.67%, with separators that follow the locale.
		if (todayTaskNumber != 0) {
			double c = (double) todayFinish / todayTaskNumber;
			NumberFormat nt = NumberFormat.getPercentInstance();// 实例化百分数格式化方法.
			// The percent format shows no decimals by default; raising the minimum to 2 also
			// raises the maximum, giving exactly two.
			nt.setMinimumFractionDigits(2);
			tv_today_xiaolv.setText(nt.format(c));
		} else {
			// The fallback uses the same text style as the formatted case.
			tv_today_xiaolv.setText("0.00%");
		}

		// 获取统计中昨天的信息
		tv_yesterday_fanqie.setText(String.valueOf(pomodoroDB
				.getYesterdayPomoCount()));
		int yesterdayFinish = pomodoroDB.getYesterdayEndTaskCount();
		tv_yesterday_renwu.setText(String.valueOf(yesterdayFinish));
		int yesterdayTaskNumber = pomodoroDB.getYesterdayTaskNumber();
		if (yesterdayTaskNumber != 0) {
			double c = (double) yesterdayFinish / yesterdayTaskNumber;
			NumberFormat nt = NumberFormat.getPercentInstance();// 实例化百分数格式化方法.
			nt.setMinimumFractionDigits(2);
			tv_yesterday_xiaolv.setText(nt.format(c));
		} else {
			tv_yesterday_xiaolv.setText("0.00%");
		}

		// 获取统计的最佳效率
		statistic = pomodoroDB.getBestStatistic();
		// With no best record, every best field shows zero.
		if (statistic != null) {
			tv_best_fanqie.setText(String.valueOf(statistic.getPomoNumber()));

			// The finished count is looked up for the best record's date, but the total comes from
			// the record itself.
			int bestFinish = pomodoroDB.getOnedayEndTaskCount(statistic
					.getDateTime());
			tv_best_renwu.setText(String.valueOf(bestFinish));
			if (statistic.getTodayTaskNumber() != 0) {
				double c = (double) bestFinish / statistic.getTodayTaskNumber();
				NumberFormat nt = NumberFormat.getPercentInstance();// 实例化百分数格式化方法.
				nt.setMinimumFractionDigits(2);
				tv_best_xiaolv.setText(nt.format(c));
			} else {
				tv_best_xiaolv.setText("0.00%");
			}
		} else {
			tv_best_fanqie.setText("0");
			tv_best_renwu.setText("0");
			tv_best_xiaolv.setText("0.00%");
		}

		// 获取总的番茄任务数
		tv_total_fanqie.setText(String.valueOf(pomodoroDB.getSumPomoNumber()));
		tv_total_renwu.setText(String.valueOf(pomodoroDB.getSumEndTask()));

		/** 初始化友盟的分享 **/
		// 设置分享内容
		mController = UMServiceFactory.getUMSocialService("com.umeng.share",
				RequestType.SOCIAL);
		mController.setShareContent("番茄工作法，提高的不仅仅是效率！");

		/** 摇一摇的分享 **/
		mShakeController = UMShakeServiceFactory.getShakeService("摇一摇分享，让分享更有趣！");

		// 添加分享事件
		imgShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 添加点击事件
				imageShake();
				// The icon shake starts first, then the share panel opens over it.
				mController.openShare(StatisticsActivity.this, false);
				Toast.makeText(StatisticsActivity.this, "摇一摇可以截屏分享哦，赶快试试吧~", Toast.LENGTH_LONG)
						.show();
			}
		});
	}

	/**
	 * 图片震动效果
	 * */
	private void imageShake() {
		// Moves the icon from -10 to +10 px on the x axis in 100 ms. Repeat count 1 plays the
		// motion twice.
		shakeAnimation = new TranslateAnimation(-10, 10, 0, 0);
		shakeAnimation.setDuration(100);
		shakeAnimation.setRepeatCount(1);
		shakeAnimation.setInterpolator(new AccelerateInterpolator());
		imgShare.startAnimation(shakeAnimation);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Must come before the shake registration below, which uses mShakeController set inside
		// initData.
		initData();
		MobclickAgent.onResume(this);

		UMAppAdapter appAdapter = new UMAppAdapter(this);
		// 设置支持的平台
		List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();
		// Five platforms are offered in the shake-share panel, in this order.
		platforms.add(SHARE_MEDIA.QZONE);
		platforms.add(SHARE_MEDIA.SINA);
		platforms.add(SHARE_MEDIA.WEIXIN);
		platforms.add(SHARE_MEDIA.QQ);
		platforms.add(SHARE_MEDIA.LAIWANG);
		// 设置分享内容
		mShakeController
				.setShareContent("我正在使用番茄工作法，提高的不仅仅是效率！晒晒我的统计数据，还不赶快来试试：www.app-site.example/pomodoro");
		// 注册一个摇一摇监听
		mShakeController.registerShakeListender(this, appAdapter, platforms,
				mSensorListener);
		// 设置摇一摇截屏分享
		mShakeController.registerShakeToOpenShare(this, true);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Pairs with the registration in onResume, so shake detection stops while the screen is
		// paused.
		mShakeController.unregisterShakeListener(this);
	}

}
