/*
 * Loads a rewarded video ad through TTAdSdk for one code id and user id, and plays it on the
 * stored activity once the ad is cached. load builds the ad slot and requests the ad. The
 * cached-with-ad callback hands the ad to showAd, which registers the interaction callbacks before
 * starting playback. Load failures, playback errors, closes and reward arrivals are forwarded to
 * the listener set by setListener; with no listener they are only logged. Load-error text is
 * logged in pieces of at most 1000 characters.
 */
package app.ads;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;

public class RewardVideoLoader{

    /**
     * May be null; each callback reads it at event time and skips forwarding when it is unset, so
     * set it before load to receive early load errors.
     */
    private RewardVideoListener listener;

    /**
     * onReward gets isRewardValid from the SDK and the other three values from the reward's extra
     * bundle, with -1, an empty string and 0 when those keys are absent.
     */
    public interface RewardVideoListener {
        void onReward(boolean isRewardValid, int errorCode, String transId,double ecpm);
        void onError();
        void onAdClose();
        void onVideoError();
    }

    /**
     * Replaced on every load call, so each call issues a fresh request.
     */
    private TTAdNative adNative;
    private Activity activity;
    private String userId;
    private String codeId;

    /**
     * Nothing is checked here; the activity is validated only when load runs.
     */
    public RewardVideoLoader(Activity activity, String codeId,String userId) {
        this.activity = activity;
        this.codeId = codeId;
        this.userId = userId;
    }

    /**
     * Uses the codeId field together with the given user id, and asks the mediation layer to play
     * unmuted and to report load error details.
     */
    private AdSlot buildAdSlot(String userId) {
        return new AdSlot.Builder()
                .setCodeId(codeId)
                .setUserID(userId)
                .setOrientation(1) // 设置广告方向
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setMuted(false)
                        .setExtraObject("app_lable","exampleapp")
                        .setExtraObject("pangle","exampleapp")
                        .setExtraObject("show_adn_load_error_detail", Boolean.TRUE) // 显示广告加载的错误详情
                        .build())
                .build();
    }
    
    /**
     * Splits a long message so each log line carries at most 1000 characters plus a position
     * prefix. For 2500 characters, the count is (2500+999)/1000 = 3, giving lines [1/3], [2/3] and
     * [3/3] for characters 0–999, 1000–1999 and 2000–2499. A null or empty message logs a single
     * placeholder line instead.
     */
    private void logChunked(String tag, String message) {
        if (message == null || message.length() == 0) {
            Log.i(tag, "日志内容为空");
            return;
        }

        final int MAX_CHUNK_SIZE = 1000;
        int start = 0;
        int end;
        int chunkIndex = 0;
        int totalLength = message.length();

        while (start < totalLength) {
            end = start + MAX_CHUNK_SIZE;
            if (end > totalLength) {
                end = totalLength;
            }

            String chunk = message.substring(start, end);
            chunkIndex++;
            String prefix = "[" + chunkIndex + "/" + (totalLength + MAX_CHUNK_SIZE - 1) / MAX_CHUNK_SIZE + "] ";
            Log.i(tag, prefix + chunk);

            start = end;
        }
    }




    /**
     * Ignores a null ad. The interaction listener is attached before showRewardVideoAd so that no
     * playback event is missed.
     */
    private void showAd(TTRewardVideoAd rewardVideoAd, Activity activity) {
        if (rewardVideoAd == null) {
            return;
        }

        // 设置广告互动监听回调（广告展示后的点击、关闭等行为）
        rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {


            @Override
            public void onAdShow() {
                Log.i("RewardVideo", "onAdShow");
            }

            @Override
            public void onAdVideoBarClick() {
                Log.i("RewardVideo", "onAdVideoBarClick");
            }

            @Override
            public void onAdClose() {
                Log.i("RewardVideo", "onAdClose");
                if(listener != null) {
                    listener.onAdClose();
                }
            }

            @Override
            public void onVideoComplete() {
                Log.i("RewardVideo", "onVideoComplete");
            }

            @Override
            public void onVideoError() {
                Log.i("RewardVideo", "激励视频广告播放出错");
                 if(listener != null) {
                     listener.onVideoError();
                 }
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                Log.i("RewardVideo", "onRewardVerify");
            }

            @Override
            public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
            	Log.i("RewardVideo", "onRewardArrived"); 
            	Log.i("RewardVideo", "isRewardValid"+isRewardValid); 
            	Log.i("RewardVideo", "rewardType"+rewardType); 
            	Log.i("RewardVideo", "extraInfo"+extraInfo);
            	// Missing keys fall back to -1, an empty string and 0, and these defaults are what
            	// the listener sees.
            	int error=extraInfo.getInt("errorCode", -1);
    			String transId=extraInfo.getString("transId","");
    			double ecpm=extraInfo.getDouble("ecpm", 0);
            	if(listener!=null) {
	            	listener.onReward(isRewardValid, error,transId,ecpm);
	            	}

            }

            @Override
            public void onSkippedVideo() {
                Log.i("RewardVideo", "onSkippedVideo");
            }
        });

        // 在activity上显示广告（播放）
        rewardVideoAd.showRewardVideoAd(activity);
    }

    /**
     * Returns early, logging an error without notifying the listener, when the activity is null or
     * finishing. A successful load alone shows nothing, because onRewardVideoAdLoad only logs;
     * playback starts only from the cached callback that carries the ad.
     */
    public void load() {
        // 加载激励视频广告
        if (activity == null || activity.isFinishing()) {
            Log.e("RewardVideo", "无法获取有效的Activity实例");
            return;
        }



        adNative = TTAdSdk.getAdManager().createAdNative(activity);
        adNative.loadRewardVideoAd(buildAdSlot(userId), new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                // 加载失败回调，参数为错误码和错误信息
                // 空值处理并分块输出日志
                String safeMsg = errorMessage != null ? errorMessage : "null";
                String msg = "广告加载失败，错误码=" + errorCode + "，错误信息=" + safeMsg;
                logChunked("RewardVideo", msg);
				if(listener!=null) {
				 listener.onError();
				}

            }

            // 以下为广告加载成功后的回调方法
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // 预加载成功，仅打印日志
                Log.i("RewardVideo", "onRewardVideoAdLoad");
            }

            @Override
            public void onRewardVideoCached() {
                // 已缓存到本地
                Log.i("RewardVideo", "onRewardVideoCached");
            }

            // The only path to showAd; the no-argument overload above only logs.
            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                // 已缓存到本地，在此展示广告
                Log.i("RewardVideo", "onRewardVideoCached ttRewardVideoAd");
                showAd(ad, activity);
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding while events are still logged.
     */
    public void setListener(RewardVideoListener listener) {
        this.listener = listener;
    }
}
