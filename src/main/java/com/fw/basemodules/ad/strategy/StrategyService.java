/*
 * Runs on the IntentService worker thread. It turns the "extra_action" extra into a
 * StrategyRequest and keeps the StrategyManager strategies that match it. It sorts them, then
 * hands each one's action to a Handler so that the actions run on the thread that built the
 * service.
 */
package com.fw.basemodules.ad.strategy;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class StrategyService extends IntentService {

	/**
	 * Built in a field initializer while the service is being created, so it is bound to the
	 * creating thread's looper, not to the worker thread that runs onHandleIntent.
	 */
	private Handler handler = new Handler();

	public StrategyService() {
		super(StrategyService.class.getClass().getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getStringExtra("extra_action");
			StrategyRequest request = new StrategyRequest(action);
			StrategyManager manager = StrategyManager.getInstance(getApplicationContext());
			List<Strategy> strategies = new ArrayList<Strategy>();
			for (Strategy strategy : manager.strategies) {
				if (manager.matches(strategy, request)) {
					strategies.add(strategy);
				}
			}
			// The list is sorted before posting because the Handler runs posts in the order they
			// are queued, so the sorted order becomes the execution order.
			StrategyManager.sort(strategies);
			// 在主线程上执行每个匹配策略的动作
			for (Strategy strategy : strategies) {
				StrategyAction strategyAction = strategy.getAction();
				if (strategyAction != null) {
					handler.post(new StrategyActionRunnable(this, strategyAction, strategy, request));
				}
			}
		}
	}

}
