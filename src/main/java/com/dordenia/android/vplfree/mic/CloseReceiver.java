/*
 * On any broadcast it receives, without checking the action, it shows the idle panel and the
 * try-again button, removes the listening panel from the layout and stops listening.
 */
package com.dordenia.android.vplfree.mic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * 接收 "android.kei.VoiceClose"：一次识别结束（录音已停止），对话框回到空闲面板，可再试一次。
 */
final class CloseReceiver extends BroadcastReceiver {

	private RecognitionDialog dialog;

	CloseReceiver(RecognitionDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		dialog.idleView.setVisibility(View.VISIBLE);
		dialog.listeningView.setVisibility(View.GONE);
		dialog.tryAgainButton.setVisibility(View.VISIBLE);
		dialog.stopListening();
	}
}
