/*
 * Loads a single regular feed ad through TTAdSdk's mediation layer and shows it in a FrameLayout
 * supplied by the caller when the ad is a template (express) ad. Sizes arrive in rpx, where 750
 * rpx equal the screen width, and are converted to pixels for the AdSlot's image size. load
 * creates the TTAdNative, requests one ad with loadFeedAd, and on success stores the first ad and
 * calls showAd. showAd clears the container and calls render, and the ad view is added once
 * rendering succeeds. Self-rendered ads and load errors are only logged.
 */
package com.mivitor.xionglaibao.components;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;

import java.util.List;

public class MediationFeedAd {

	private Context context;
	private FrameLayout container; // 广告展示容器
	private String codeId; // 广告位ID

	// 尺寸参数（单位：rpx）
	private final int designWidth;  // 设计宽度 (rpx)
	private final int designHeight; // 设计高度 (rpx)

	// 广告实例
	private TTFeedAd feedAd;
	/**
	 * adNative is created anew on each load call, and feedAd is assigned only inside the load
	 * callback.
	 */
	private TTAdNative adNative;

	// 回调接口
	public interface MediationAdCallback {
	}

	/**
	 * 构造方法
	 *
	 * @param context         上下文
	 * @param container       广告展示容器
	 * @param codeId          广告位ID
	 * @param designWidthRpx  设计宽度（rpx）
	 * @param designHeightRpx 设计高度（rpx）
	 */
	public MediationFeedAd(Context context, FrameLayout container, String codeId,
						   int designWidthRpx, int designHeightRpx) {
		this.context = context;
		this.container = container;
		this.codeId = codeId;
		this.designWidth = designWidthRpx;
		this.designHeight = designHeightRpx;

		// 调试输出
		Log.e("MediationAd", "designWidthRpx" + designWidthRpx);
		Log.e("MediationAd", "designHeightRpx" + designHeightRpx);

	}

	/**
	 * 构建 AdSlot
	 */
	private AdSlot buildAdSlot() {
		// 日志：开始加载广告
		Log.i("MediationAd", "开始加载Banner广告，ID:" + codeId);
		// 将 rpx 尺寸转换为像素值
		int widthPx = toPixels(designWidth);
		// Both sizes are passed to setImageAcceptedSize as pixels. For example, 690x388 rpx on a
		// 1080 px screen gives 1080 x 0.92 = 993 px by 607 px after truncation (1.44 x 690 = 993.6
		// and 1.44 x 388 = 558.72). Corrected: 993x558 px.
		int heightPx = toPixels(designHeight);
		// 日志：显示加载尺寸
		Log.i("MediationAd", "加载广告尺寸: " + widthPx + "x" + heightPx + "px");

		// 创建 AdSlot
		return new AdSlot.Builder()
			.setCodeId(codeId)
			// 传入转换后的像素尺寸
			.setImageAcceptedSize(widthPx, heightPx)
			.setAdCount(1)  // 只需1条广告
			.setMediationAdSlot(new MediationAdSlot.Builder()
				.setMuted(true)
				.setVolume(0.7f)
				.setBidNotify(true)
				.build()
			)
			.build();
	}

	/**
	 * 将 rpx 单位转换为像素 (px)。
	 * <p>
	 * 750rpx 等于设备屏幕宽度。
	 * 该方法使用当前 Container 所在 Display 的物理宽度进行计算。
	 * </p>
	 *
	 * @param rpx 尺寸值（单位：rpx）
	 * @return 对应的像素值 (px)
	 */
	private int toPixels(float rpx) {
		// 安全检查
		if (this.container == null) {
			// A null container yields 0 for both sizes. Otherwise the result is rpx x screenWidth
			// / 750, truncated; for example, 375 rpx on a 1080 px screen is 540 px, half the
			// width.
			return 0;
		}

		// 1. 获取设备屏幕物理宽度（像素）
		int screenWidthPx = this.container.getContext().getResources().getDisplayMetrics().widthPixels;

		// 2. 返回对应的像素值
		return (int) (rpx * (screenWidthPx / 750.0f));

	}

	/**
	 * Express广告渲染方式
	 */
	private void renderExpressAd() {
		// 模板广告渲染回调
		feedAd.setExpressRenderListener(new TTNativeAd.ExpressRenderListener() {
			@Override
			public void onRenderSuccess(View view, float width, float height, boolean isExpress) {
				// Fires asynchronously after render(); until then the container, which showAd
				// emptied, has no children.
				Log.i("MediationAd", "模板广告渲染成功");
				// 获取广告视图并添加到容器
				View adView = feedAd.getAdView();
				if (adView != null) {
					container.addView(adView);
				}
			}
		});

		// 渲染广告
		feedAd.render();
	}

	/**
	 * 自渲染广告提示
	 */
	private void logSelfRenderWarning() {
		Log.w("MediationAd", "自渲染广告需要开发者实现渲染逻辑");
	}

	/**
	 * 对外暴露的加载方法
	 */
	public void load() {
		// Returns early on a null context, because creating the TTAdNative needs one; TTAdSdk must
		// already be initialised.
		if (context == null) {
			Log.e("MediationAd", "Context为空，无法加载广告");
			return;
		}

		// 创建AdNative（需TTAdSdk已初始化）
		adNative = TTAdSdk.getAdManager().createAdNative(context);

		// 构建AdSlot
		AdSlot adSlot = buildAdSlot();

		// 加载信息流广告
		adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
			@Override
			public void onError(int code, String message) {
				Log.e("MediationAd", "Draw广告加载失败: " + code + " - " + message);
			}


			@Override
			public void onFeedAdLoad(List<TTFeedAd> ads) {
				// The slot asks for one ad, and only the first is used; a null or empty list just
				// logs and leaves feedAd as it was.
				if (ads != null && ads.size() > 0) {
					Log.i("MediationAd", "广告加载成功");
					// 取第一条广告
					feedAd = ads.get(0);
					// 展示广告
					showAd();
				} else {
					Log.w("MediationAd", "广告加载成功，但广告列表为空");
				}
			}


		});
	}

	/**
	 * 展示广告（容器已加载）
	 */
	public void showAd() {
		// Can also be called directly, but only after a successful load has set feedAd; otherwise
		// it logs and returns.
		if (feedAd == null) {
			Log.e("MediationAd", "广告未加载或加载失败");
			return;
		}

		// 获取广告管理器（判断是Express还是Self-Render）
		MediationNativeManager mediationManager = feedAd.getMediationManager();
		if (mediationManager == null) {
			Log.e("MediationAd", "无法获取广告管理器");
			return;
		}

		// 清空容器（避免重复添加）
		container.removeAllViews();

		// 渲染广告（根据广告类型选择渲染方式）
		if (mediationManager.isExpress()) {
			// Express广告：设置渲染监听并调用render()
			renderExpressAd();
		} else {
			// Self-Render广告：仅输出提示
			logSelfRenderWarning();
			// For self-rendered ads the container stays empty, because it was cleared above and
			// nothing is drawn into it.
			return;
		}
	}
}
