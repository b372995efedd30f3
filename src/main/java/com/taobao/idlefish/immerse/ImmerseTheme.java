/*
 * Decides whether the status bar may be drawn transparently over the content, then applies that
 * choice to activities and views. The answer is cached in the static Boolean
 * sSupportImmerseStatusBar and also stored as a numeric switch in the app settings. init and
 * userConfigSwitch store user codes, while a remote list of device patterns, fetched when the
 * cache is empty, stores config codes. setImmerseStatusBar first makes the bar transparent, then
 * picks light or dark icons by manufacturer. The height methods pad a view's top by the status bar
 * height only when the answer is positive. Most failures are caught and then logged or ignored.
 */
package com.taobao.idlefish.immerse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.idlefish.blink.FishModule;
import com.idlefish.blink.ModuleInit;
import com.taobao.idlefish.protocol.appinfo.ISettingDO;
import com.taobao.idlefish.protocol.appinfo.PApplicationUtil;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.protocol.remoteconfig.OnResultListener;
import com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs;
import com.taobao.idlefish.protocol.tbs.PTBS;
import com.taobao.idlefish.protocol.utils.AndroidRomUtil;
import com.taobao.idlefish.protocol.utils.PImmerse;
import com.taobao.idlefish.xframework.archive.NoProguard;
import com.taobao.idlefish.xframework.util.DensityUtil;
import com.taobao.idlefish.xframework.util.Log;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@SuppressWarnings("deprecation")
@FishModule(protocol = "com.taobao.idlefish.protocol.utils.PImmerse")
public class ImmerseTheme implements PImmerse, NoProguard {

	/**
	 * Three states: null means not yet decided and makes checkSupportImmerseStatusBar read the
	 * stored switch; true or false is returned as is.
	 */
	public static Boolean sSupportImmerseStatusBar = true;

	/**
	 * Does nothing for a null config or an empty pattern list, so the cached flag and the stored
	 * switch keep their values.
	 */
	public static void checkSupportImmerseConfig(
			ImmerseThemeConfig immerseThemeConfig) {
		if (immerseThemeConfig != null
				&& immerseThemeConfig.unsupportImmerseStatusBar != null
				&& !immerseThemeConfig.unsupportImmerseStatusBar.isEmpty()) {
			String model = XModuleCenter.moduleForProtocol(
					PApplicationUtil.class).getDeviceDesc();
			boolean notSupport = false;
			for (String expression : immerseThemeConfig.unsupportImmerseStatusBar) {
				// String.matches needs the whole device description to match. For example, the
				// pattern "abc.*" matches "abc-x1", but the pattern "abc" does not.
				if (model.matches(expression)) {
					notSupport = true;
					break;
				}
			}
			Log.d("ImmerseTheme", "device desc:" + model + " support:"
					+ (!notSupport));

			ISettingDO settingDO = XModuleCenter.moduleForProtocol(
					PApplicationUtil.class).getFishApplicationInfo()
					.getSettingDO();
			// The result is written both to the in-memory cache and to the settings as CFG_OFF or
			// CFG_ON.
			if (notSupport) {
				sSupportImmerseStatusBar = false;
				settingDO.setImmerseSwitch(CFG_OFF);
			} else {
				sSupportImmerseStatusBar = true;
				settingDO.setImmerseSwitch(CFG_ON);
			}
		}
	}

	public static boolean checkSupportImmerseStatusBar() {
		// The field starts as true and init sets it to true, so the code below runs only after the
		// field has been set to null.
		if (sSupportImmerseStatusBar != null) {
			return sSupportImmerseStatusBar;
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return sSupportImmerseStatusBar = false;
		}
		int immerseSwitch = XModuleCenter.moduleForProtocol(
				PApplicationUtil.class).getFishApplicationInfo().getSettingDO()
				.getImmerseSwitch();
		if (immerseSwitch == USER_ON) { // 手动开
			return sSupportImmerseStatusBar = true;
		} else if (immerseSwitch == USER_OFF) { // 手动关
			return sSupportImmerseStatusBar = false;
		} else { // 默认开关
			// Any stored value other than the two user codes and CFG_OFF counts as supported; for
			// example, CFG_ON (0) gives true.
			sSupportImmerseStatusBar = (immerseSwitch == CFG_OFF) ? false
					: true;
		}

		// The fetched config only updates the cached flag and the switch when the listener runs.
		// The value returned below comes from the stored switch. A null result is skipped, and
		// parse errors are swallowed.
		XModuleCenter.moduleForProtocol(PRemoteConfigs.class).fetchValue(
				"android_switch_high",
				"immerse_theme",
				null,
				new OnResultListener() {
					@Override
					public void onResult(String fromKey, final String key,
							final String newValue, Exception e) {
						if (newValue != null) { // value == null 可能代表网络问题
							// 或服务器错误
							try {
								ImmerseThemeConfig config = new Gson()
										.fromJson(newValue,
												ImmerseThemeConfig.class);
								checkSupportImmerseConfig(config);
							} catch (Throwable e1) {
							}
						}
					}
				});

		return sSupportImmerseStatusBar;
	}

	/**
	 * Tries two pixel sources in turn and treats zero or negative as missing. If both fail, it
	 * falls back to 25 dp converted to pixels.
	 */
	public static int getStatusBarHeight(Context context) {
		int statusbarHeight = DensityUtil.getStatusBarHeight(context);
		if (statusbarHeight <= 0) {
			statusbarHeight = DensityUtil.getStatusBarHeightFromWindow(context);
		}
		if (statusbarHeight <= 0) {
			statusbarHeight = DensityUtil.dip2px(context, 25);
		}
		return statusbarHeight;
	}

	// 通过反射设置魅族状态栏深色图标
	private static void setFlymeSetStatusBarLightMode(Activity activity,
			boolean isFontColorDark) {
		// Reads the static bit from one hidden LayoutParams field and ORs it into, or masks it out
		// of, the per-window flags field. The edited params are passed back through setAttributes
		// so the window applies them. Any lookup failure is printed and ignored.
		try {
			android.util.Log.e("ImmerseTheme", "setFlymeSetStatusBarLightMode");
			Window window = activity.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			Field darkFlag = WindowManager.LayoutParams.class
					.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
			Field meizuFlags = WindowManager.LayoutParams.class
					.getDeclaredField("meizuFlags");
			darkFlag.setAccessible(true);
			meizuFlags.setAccessible(true);
			int bit = darkFlag.getInt(null);
			int value = meizuFlags.getInt(lp);
			if (isFontColorDark) {
				value |= bit;
			} else {
				value &= ~bit;
			}
			meizuFlags.setInt(lp, value);
			window.setAttributes(lp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置小米手机 状态栏颜色
	 */
	@SuppressLint("NewApi")
	private static void setMIUISetStatusBarLightMode(Activity activity, boolean isFontColorDark) {
		try {
			// Newer vendor versions on API 23+ use the standard light-status-bar flag. Older ones
			// use a reflective path with extra window flags.
			if (AndroidRomUtil.isMiuiVersionAtLeast("V9") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				android.util.Log.e("ImmerseTheme", "setMIUISetStatusBarLightMode MIUI > 9");
				if (isFontColorDark) {
					activity.getWindow().getDecorView()
							.setSystemUiVisibility(
									View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
											| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
				} else {
					activity.getWindow().getDecorView()
							.setSystemUiVisibility(
									View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);// 恢复成原来的状态
				}
			} else {
				if (activity.getWindow() == null) {
					return;
				}
				android.util.Log.e("ImmerseTheme", "setMIUISetStatusBarLightMode MIUI < 9");
				Window window = activity.getWindow();
				Class clazz = window.getClass();
				Class layoutParams = Class
						.forName("android.view.MiuiWindowManager$LayoutParams");
				Field field = layoutParams
						.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
				int darkModeFlag = field.getInt(layoutParams);
				// The mask argument is always the dark-mode flag, and the value is either that
				// flag or 0, which the existing comments call set and clear.
				Method method = clazz.getMethod("setExtraFlags", int.class,
						int.class);
				if (isFontColorDark) {
					method.invoke(window, darkModeFlag, darkModeFlag);// 状态栏黑色字体
				} else {
					method.invoke(window, 0, darkModeFlag);// 清除黑色字体
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static void setStatusBarLightMode(Activity activity,
			boolean isFontColorDark) {
		try {
			// A null manufacturer becomes "unknow", which matches no vendor branch and so takes
			// the generic path.
			String typeMF = Build.MANUFACTURER;
			if (typeMF == null) {
				typeMF = "unknow";
			}
			typeMF = typeMF.toLowerCase();
			android.util.Log.e("ImmerseTheme", "current MANUFACTURER=" + typeMF);
			if (typeMF.contains("xiaomi") || typeMF.contains("redmi")) {
				setMIUISetStatusBarLightMode(activity, isFontColorDark);
			} else if (typeMF.contains("meizu")) {
				StatusbarColorUtils.setStatusBarDarkIcon(activity, true);
			} else {
				// The generic path needs API 23 for SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, so older
				// devices keep their default icon colour.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					return;
				}
				android.util.Log.e("ImmerseTheme", "setStatusBarLightMode");
				if (!isFontColorDark) {
					// setSystemUiVisibility replaces the whole flag set, so any other visibility
					// flags set earlier on the decor view are dropped.
					activity.getWindow()
							.getDecorView()
							.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);// 恢复成原来的状态
				} else {
					activity.getWindow()
							.getDecorView()
							.setSystemUiVisibility(
									View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
											| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
				}
			}
		} catch (Throwable e) {
			// In debug builds errors are rethrown so they surface; in release builds they are
			// swallowed.
			if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
				throw new RuntimeException(e);
			}
		}
	}

	private static void setTransparentBar(Activity activity) {
		// API 26+ clears the translucent flag and relies on a transparent bar colour. API 21–25
		// sets both. API 19–20 can only use the translucent flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			activity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			activity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			activity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			activity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			activity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		// 魅族FlyMe
		if (Build.MANUFACTURER.toLowerCase().contains("meizu")
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		}
	}

	/**
	 * Returns 0 for a null context, unsupported immersion, API below 19, or an exception, which is
	 * logged. Otherwise it returns the full status bar height.
	 */
	public static int staticGetImmerseStatusBarHeight(Context context) {
		if (context == null || !checkSupportImmerseStatusBar())
			return 0;
		int isTranslucent = 0;

		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				return isTranslucent;
			}
			return getStatusBarHeight(context);
		} catch (Throwable e) {
			XModuleCenter
					.moduleForProtocol(PTBS.class)
					.errorLog(
							"XModuleCenter.moduleForProtocol(PImmerse.class).setImmerseStatusBarHeight",
							e.getMessage());
		}
		return isTranslucent;
	}

	public static void staticSetImmerseStatusBarHeight(View v, int offset) {
		if (v == null)
			return;

		try {
			int result = staticGetImmerseStatusBarHeight(v.getContext());
			if (result <= 0) {
				return;
			}

			// This overwrites all four paddings. Example: height 72 and offset 10 give top padding
			// 82, and left, right and bottom become 0.
			result = result + offset;
			v.setPadding(0, result, 0, 0);
		} catch (Throwable e) {
			XModuleCenter
					.moduleForProtocol(PTBS.class)
					.errorLog(
							"XModuleCenter.moduleForProtocol(PImmerse.class).setImmerseStatusBarHeight",
							e.getMessage());
		}
	}

	/**
	 * The settings switch uses four codes. CFG_ON/CFG_OFF (0/1) come from the remote device list,
	 * and USER_ON/USER_OFF (2/3) come from userConfigSwitch. User codes are checked first.
	 */
	public static final int CFG_OFF = 1;

	public static final int CFG_ON = 0;
	public static final int USER_OFF = 3;

	public static final int USER_ON = 2;

	@Override
	public boolean checkSupportImmerseStatusBar(Context context) {
		return checkSupportImmerseStatusBar();
	}

	@Override
	public int getImmerseStatusBarHeight(Context context) {
		return staticGetImmerseStatusBarHeight(context);
	}

	/**
	 * Runs after the PEnv and PDataCenter modules. It turns immersion on and stores USER_ON.
	 */
	@ModuleInit(initDepends = {
			"com.taobao.idlefish.protocol.env.PEnv",
			"com.taobao.idlefish.storage.datacenter.PDataCenter" }, phase = "interactive")
	public void init(Application application) {
		android.util.Log.e("ImmerseTheme", "ImmerseTheme init " + application);
		userConfigSwitch(true);
	}

	@Override
	public void setImmerseStatusBar(Activity activity, boolean darkMode) {
		// darkMode is passed on as isFontColorDark, so true asks for dark status bar icons.
		if (activity == null || !checkSupportImmerseStatusBar(activity)) {
			return;
		}
		try {
			setTransparentBar(activity);
			setStatusBarLightMode(activity, darkMode);
		} catch (Throwable e) {
			XModuleCenter
					.moduleForProtocol(PTBS.class)
					.errorLog(
							"XModuleCenter.moduleForProtocol(PImmerse.class).setImmerseStatusBar",
							e.getMessage());
		}
	}

	@Override
	public void setImmerseStatusBarHeight(View v) {
		setImmerseStatusBarHeight(v, 0);
	}

	@Override
	public void setImmerseStatusBarHeight(View v, int offset) {
		staticSetImmerseStatusBarHeight(v, offset);
	}

	@Override
	public void setImmerseStatusBarHeightByPadding(View v) {
		if (v == null)
			return;

		try {
			int result = getImmerseStatusBarHeight(v.getContext());
			if (result <= 0) {
				return;
			}

			// Unlike staticSetImmerseStatusBarHeight, this adds to the existing top padding and
			// keeps the other sides. For example, a top of 16 with a height of 72 becomes 88.
			v.setPadding(v.getPaddingLeft(), v.getPaddingTop() + result,
					v.getPaddingRight(), v.getPaddingBottom());
		} catch (Throwable e) {
			XModuleCenter
					.moduleForProtocol(PTBS.class)
					.errorLog(
							"XModuleCenter.moduleForProtocol(PImmerse.class).setImmerseStatusBarHeight",
							e.getMessage());
		}
	}

	@Override
	public void userConfigSwitch(boolean enable) {
		// Setting a non-null cache means later checks return this value directly, without reading
		// the settings or fetching remote config.
		ImmerseTheme.sSupportImmerseStatusBar = enable;
		XModuleCenter
				.moduleForProtocol(PApplicationUtil.class)
				.getFishApplicationInfo()
				.getSettingDO()
				.setImmerseSwitch(
						enable ? USER_ON : USER_OFF);
	}

}
