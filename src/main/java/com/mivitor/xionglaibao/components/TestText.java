/*
 * A uni-app native component that hosts an ad in a FrameLayout and picks an ad loader based on its
 * props. initComponentHostView creates the container with a centred loading label. The props adId,
 * adTtype, rwidth and rheight are stored as they arrive, and every setter calls initSDK once all
 * four are usable: both sizes positive and both strings non-null. When TTAdSdk is initialised,
 * initSDK builds a BannerAd, DrawFeedAd or MediationFeedAd for the type "banner", "draw" or
 * "mediation" and calls load. closeAd and activity destruction empty the container.
 */
package com.mivitor.xionglaibao.components;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.TTAdSdk;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import java.util.HashMap;
import java.util.Map;

public class TestText extends UniComponent<FrameLayout> {

	private static final String TAG = "TestText";

	private String adId;
	private String type;
	private int width;
	private int height;
	private FrameLayout adContainer; // 广告容器

	private Context context;

	public TestText(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
		super(instance, parent, basicComponentData);
	}

	// 辅助方法：创建事件数据
	private Map<String, Object> createEventData(String type, String msg) {
		Map<String, Object> event = new HashMap<>();
		Map<String, String> detail = new HashMap<>();
		detail.put("type", type);
		if (msg != null) {
			detail.put("msg", msg);
		}
		event.put("detail", detail);
		return event;
	}

	// 加载广告
	private void initSDK() {
		Log.i(TAG, "SDK准备初始化");
		// If TTAdSdk is not initialised, nothing is loaded and the loading label stays visible.
		if (TTAdSdk.isInitSuccess()) {
			Log.i(TAG, "SDK已初始化，直接加载广告");
			// Width and height are passed on as rpx. A type matching none of the three names
			// creates no loader.
			if (type.equals("banner")) {
				BannerAd ad = new BannerAd(this.context, this.adContainer, this.adId, this.width, this.height);
				ad.load();
			} else if (type.equals("draw")) {
				DrawFeedAd ad = new DrawFeedAd(this.context, this.adContainer, this.adId, this.width, this.height);
				ad.load();
			} else if (type.equals("mediation")) {
				MediationFeedAd ad = new MediationFeedAd(this.context, this.adContainer, this.adId, this.width, this.height);
				ad.load();
			}

		} else {
			Log.e(TAG, "SDK未初始化,小程序启动广告失败!");
		}
	}

	/**
	 * 暴露给uniapp调用的：关闭广告
	 */
	@UniJSMethod()
	public void closeAd() {
		Log.i(TAG, "关闭广告");
		if (adContainer != null) {
			// Removes everything, including the loading label. onAdClose with detail.type "close"
			// is then sent whether or not an ad had been shown.
			adContainer.removeAllViews();
		}
		fireEvent("onAdClose", createEventData("close", null)); // 触发onAdClose
	}

	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		// 清理广告容器
		if (adContainer != null) {
			// Emptying the container drops the ad views it holds once the host activity is
			// destroyed.
			adContainer.removeAllViews();
		}
	}

	@Override
	public void onActivityPause() {
		super.onActivityPause();
	}

	@Override
	public void onActivityResume() {
		super.onActivityResume();
	}

	// ------------------------------ Props属性（对应uniapp组件属性） ------------------------------
	@UniComponentProp(name = "adId")
	public void setAdId(String adId) {
		this.adId = adId;
		// The same readiness check appears in all four setters, so props may arrive in any order.
		// Once all four are set, every later setter call starts another load.
		if (this.height > 0 && this.width > 0 && this.type != null && this.adId != null) {
			initSDK();
		}
	}

	@UniComponentProp(name = "adTtype")
	public void setAdTtype(String type) {
		this.type = type;
		if (this.height > 0 && this.width > 0 && this.type != null && this.adId != null) {
			initSDK();
		}
	}

	/**
	 * Accepts an Integer, a numeric String or a Double, which is truncated (320.7 becomes 320). An
	 * unparsable string resets the height to 0, which blocks loading. Any other type is logged,
	 * and the previous height is kept.
	 */
	@UniComponentProp(name = "rheight")
	public void setRheight(Object heightObj) {
		// 安全类型转换
		if (heightObj instanceof Integer) {
			this.height = (Integer) heightObj;
		} else if (heightObj instanceof String) {
			try {
				this.height = Integer.parseInt((String) heightObj);
			} catch (NumberFormatException e) {
				Log.e(TAG, "高度转换错误: " + heightObj);
				this.height = 0;
			}
		} else if (heightObj instanceof Double) {
			this.height = ((Double) heightObj).intValue();
		} else {
			Log.e(TAG, "不支持的高度类型: " + heightObj.getClass().getSimpleName());
		}

		Log.i(TAG, "设置高度: " + this.height);
		// 检查是否可以初始化SDK
		if (this.height > 0 && this.width > 0 && this.type != null && this.adId != null) {
			initSDK();
		}
	}

	/**
	 * Converts the width the same way as setRheight: Integer as is, numeric String parsed, Double
	 * truncated. A bad string sets 0, and other types keep the old value.
	 */
	@UniComponentProp(name = "rwidth")
	public void setRwidth(Object widthObj) {
		// 安全类型转换
		if (widthObj instanceof Integer) {
			this.width = (Integer) widthObj;
		} else if (widthObj instanceof String) {
			try {
				this.width = Integer.parseInt((String) widthObj);
			} catch (NumberFormatException e) {
				Log.e(TAG, "宽度转换错误: " + widthObj);
				this.width = 0;
			}
		} else if (widthObj instanceof Double) {
			this.width = ((Double) widthObj).intValue();
		} else {
			Log.e(TAG, "不支持的宽度类型: " + widthObj.getClass().getSimpleName());
		}

		Log.i(TAG, "设置宽度: " + this.width);
		// 检查是否可以初始化SDK
		if (this.height > 0 && this.width > 0 && this.type != null && this.adId != null) {
			initSDK();
		}
	}

	// ------------------------------ 核心：重写initComponentHostView（容器构建） ------------------------------
	/**
	 * 构建广告容器，并显示加载中提示
	 *
	 * @return 广告容器（与uniapp组件的$el对应）
	 */
	@Override
	protected FrameLayout initComponentHostView(@NonNull Context context) {
		// The context and container created here are the ones initSDK passes to the ad loaders.
		this.context = context;
		Log.i(TAG, "initComponentHostView");

		// 构建广告容器
		adContainer = new FrameLayout(this.context);
		TextView loadingText = new TextView(context);
		loadingText.setText("加载中....");
		FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.WRAP_CONTENT,
			FrameLayout.LayoutParams.WRAP_CONTENT
		);
		// 文字居中布局
		textParams.gravity = Gravity.CENTER;
		// The loading label stays until a loader clears the container to show its ad, or until
		// closeAd runs.
		adContainer.addView(loadingText, textParams);


		// 返回容器给uniapp组件渲染
		return adContainer;
	}


}
