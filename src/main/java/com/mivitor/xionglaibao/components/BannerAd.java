/*
 * Loads a single banner express ad through TTAdSdk and places its view into a FrameLayout supplied
 * by the caller. Sizes are given in rpx, where 750 rpx span the screen width. They are converted
 * to pixels and then to dp for the AdSlot. Callers construct the object and call load, which
 * creates the TTAdNative that loadBannerAd needs. The SDK's callback then passes the first
 * returned ad to showExpressAd, which swaps it into the container and renders it. Failures at each
 * stage are only logged.
 */
package com.mivitor.xionglaibao.components;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

public class BannerAd {

	private Context context;
	private FrameLayout container; // 广告容器
	private String codeId;

	// 使用固定的设计尺寸
	private final int designWidth;  // 设计宽度 (rpx)
	private final int designHeight; // 设计高度 (rpx)
	/**
	 * Created by load; loadBannerAd logs and returns while it is still null.
	 */
	private TTAdNative adNative;

	/**
	 * 构造方法
	 * @param context 上下文
	 * @param container 广告容器
	 * @param codeId 广告位 ID
	 * @param designWidthRpx 设计宽度（rpx）
	 * @param designHeightRpx 设计高度（rpx）
	 */
	public BannerAd(Context context, FrameLayout container, String codeId, int designWidthRpx, int designHeightRpx) {
		this.context = context;
		this.container = container;
		this.codeId = codeId;
		this.designWidth = designWidthRpx;
		this.designHeight = designHeightRpx;

		// 调试输出
		Log.e("Banner", "designWidthRpx" + designWidth);
		Log.e("Banner", "designHeightRpx" + designHeight);

	}

	/**
	 * Requests one express banner sized from the rpx design values. The result arrives later in
	 * the listener, not as a return from this call.
	 */
	private void loadBannerAd() {
		if (adNative == null) {
			Log.e("Banner", "AdNative未初始化");
			return;
		}

		Log.i("Banner", "开始加载Banner广告，ID:" + codeId);

		// 将设计尺寸转换为实际像素
		int widthPx = toPixels(designWidth);
		int heightPx = toPixels(designHeight);

		// 再转换为 dp
		int widthDp = (int) (widthPx / container.getContext().getResources().getDisplayMetrics().density);
		int heightDp = (int) (heightPx / container.getContext().getResources().getDisplayMetrics().density);
		Log.i("Banner", "加载广告尺寸: " + widthDp + "x" + heightDp + "dp");
		// The express size is requested in dp, so the pixel values are divided by density and
		// truncated. For example, 750x100 rpx on a 1080 px wide screen at density 3.0 gives
		// 1080x144 px, and then 360x48 dp.
		AdSlot adSlot = new AdSlot.Builder()
			.setCodeId(codeId)
			// 使用计算后的尺寸 (dp)
			.setExpressViewAcceptedSize(widthDp, heightDp)
			.setAdCount(1)
			.build();

		adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
			@Override
			public void onError(int code, String message) {
				Log.d("Banner", "banner load fail: errCode: " + code + ", errMsg: " + message);
			}

			@Override
			public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
				// Only the first ad is shown; a null or empty list is just logged, and the
				// container is left as it was.
				if (ads != null && ads.size() > 0) {
					Log.d("Banner", "banner load success");
					showExpressAd(ads.get(0));
				} else {
					Log.d("Banner", "banner load success, but list is null");
				}
			}
		});
	}

	/**
	 * 根据 750rpx 宽度基准，将输入尺寸转换为实际像素。
	 *
	 * @param sizeRpx 尺寸值 (单位：rpx)
	 * @return 对应的屏幕像素值
	 */
	private int toPixels(float sizeRpx) {
		// With no container there is no display to measure, so every size becomes 0. Otherwise the
		// result is rpx x screenWidth / 750, truncated toward zero. For example, 100 rpx on a 1080
		// px screen is 100 x 1.44 = 144 px.
		if (this.container == null) {
			return 0; // 安全检查
		}

		// 获取设备屏幕宽度（单位：像素）
		int screenWidthPx = this.container.getContext().getResources().getDisplayMetrics().widthPixels;

		// 计算单个 rpx 的像素值
		// 假设设计稿是基于 750px 宽度的
		float pxPerRpx = screenWidthPx / 750.0f;

		// 返回像素值
		return (int) (sizeRpx * pxPerRpx);
	}


	private void showExpressAd(TTNativeExpressAd ad) {
		if (ad == null || container == null) {
			Log.e("Banner", "广告对象或容器为空");
			return;
		}

		// 清空容器
		container.removeAllViews();

		// 获取广告视图
		View adView = ad.getExpressAdView();
		// The container has already been emptied at this point, so a missing ad view leaves it
		// blank.
		if (adView == null) {
			Log.e("Banner", "获取广告视图失败");
			return;
		}

		// 直接添加到容器（无需设置LayoutParams）
		container.addView(adView);

		// 设置广告交互监听
		ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
			@Override
			public void onAdClicked(View view, int type) {
				Log.d("Banner", "banner clicked");
			}

			@Override
			public void onAdShow(View view, int type) {
				Log.d("Banner", "banner showed");
			}

			@Override
			public void onRenderFail(View view, String msg, int code) {
				Log.d("Banner", "banner renderFail, errCode" + code + ", errMsg: " + msg);
			}

			@Override
			public void onRenderSuccess(View view, float width, float height) {
				Log.d("Banner", "banner render success");
			}
		});

		// 开始渲染
		ad.setSlideIntervalTime(0); // 设置轮播间隔
		// The ad view is attached before render is called, so it is already in the container when
		// rendering completes. The interaction listener only logs clicks, impressions and render
		// outcomes.
		ad.render();
	}


	/**
	 * 对外加载广告的公共方法
	 */
	public void load() {
		// 创建 AdNative 实例
		adNative = TTAdSdk.getAdManager().createAdNative(context);

		// 调用内部方法加载广告
		loadBannerAd();
	}
}
