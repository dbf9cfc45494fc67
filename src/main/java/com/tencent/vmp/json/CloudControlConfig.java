/*
 * Decides, from a remotely fetched JSON document, which features are switched on for the current
 * game and device, and separately loads an FPS strategy from a second document. Callers first fill
 * the identity fields through the chained setters, then call fetchGlobalConfig, which downloads
 * and parses the document into cloudConfigJson, and then checkCloudControlFuncIsOpen, which sets
 * one boolean flag per feature. Each feature tries a white-list entry that must match every device
 * attribute (or list ALL), and only if that fails, a black-list entry that enables the feature
 * unless a close list holds a device value. resultCode is shared by all these steps and keeps
 * whichever code was written last. fetchFpsStrategy is independent of that path and reports
 * through strategyResultCode, strategyType and the FPS fields.
 */
package com.tencent.vmp.json;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.tencent.vmp.SdkType;
import com.tencent.vmp.report.ErrorCode;
import com.tencent.vmp.strategy.StrategyType;
import com.tencent.vmp.utils.ArrayUtils;
import com.tencent.vmp.utils.DeviceInfo2;
import com.tencent.vmp.utils.HttpUtils;
import com.tencent.vmp.utils.Logger;

/**
 * 云控配置
 * 
 */
public class CloudControlConfig {
	private static final String TAG = CloudControlConfig.class.getSimpleName();

	// 处理结果
	private ErrorCode resultCode = ErrorCode.VMP_SUCCESS;

	// 所有参数
	private String packageName = null;
	/**
	 * Compared as a decimal string against versionCodes in white lists and as an int against
	 * closeCodes in black lists; stays 0 until setVersionCode is called.
	 */
	private int versionCode = 0;
	/**
	 * Starts as the UNKOWN name, which makes checkCloudControlFuncIsOpen skip the callback, scene
	 * and thread checks until setSdkType supplies a different name.
	 */
	private String sdkType = SdkType.UNKOWN.getName();
	private String mobileModel = null;
	private String gameChannel = null;
	/**
	 * Set by setQimei to the last character of the given string; qimei2 holds the character just
	 * before it.
	 */
	private String qimei1 = null;
	private String qimei2 = null;
	/**
	 * Filled by checkGlobalConfig from the global config's closeSdkTypes and returned as the same
	 * array by getGlobalAllowList; empty until a global config passes its availability check.
	 */
	private String[] globalAllowList = new String[0];
	/**
	 * Filled by checkGlobalConfig from the global config's closeMobiles and returned by
	 * getGlobalDenyList; empty until a global config passes.
	 */
	private String[] globalDenyList = new String[0];
	/**
	 * Feature flags written only by checkCloudControlFuncIsOpen; each stays false until that
	 * method finds a white or black rule allowing the feature.
	 */
	private boolean callbackEnabled = false;
	private boolean threadControlEnabled = false;
	private boolean sceneOptimizeEnabled = false;
	private boolean fpsStrategyEnabled = false;
	private boolean batteryStrategyEnabled = false;
	private boolean reportDataEnabled = false;
	/**
	 * Selects the test endpoint in fetchGlobalConfig; fetchFpsStrategy does not read it.
	 */
	private boolean testMode = false;
	/**
	 * Parsed global document kept by fetchGlobalConfig; checkCloudControlFuncIsOpen returns at
	 * once while it is null, so fetchGlobalConfig must run first.
	 */
	private JSONObject cloudConfigJson = null;

	// fps降低档调用
	private StrategyType strategyType = StrategyType.NONE;
	/**
	 * Low and high levels copied from a GameFpsStrategy by checkCloudFpsStrategy; both stay 0.0
	 * unless that method reaches its copy step.
	 */
	private float fpsValue = 0.0f;
	private float fpsValue2 = 0.0f;
	/**
	 * Outcome of the FPS-strategy path, kept apart from resultCode so that the two downloads do
	 * not overwrite each other's result.
	 */
	private ErrorCode strategyResultCode = ErrorCode.VMP_SUCCESS;

	// fps2函数返回的值
	public int targetFps;
	public int minFps;
	public int maxFps;
	public int sampleCount;
	public float fpsThreshold;
	public int frameTimeLimit;
	public int cpuLoadLimit;
	public int threadCount;
	public int sleepTime;
	public int batteryLevel;
	public int reportInterval;
	public int reportCount;
	public int reportWeight;
	public int retryCount;
	public float ratio;
	public int timeout;

	// 检查黑名单定义的区域
	private ErrorCode checkBlackGameConfig(GameConfig gameConfig) {
		// Checks run in a fixed order and the first hit decides the code, so a device listed in
		// both closeCodes and closeMobiles reports the version-code error. VMP_SUCCESS comes back
		// only when available is true and no close list holds the matching value.
		if (!gameConfig.available) {
			Logger.log(TAG, "checkBlackGameConfig: available: is false.");
			return ErrorCode.ERROR_GAME_CONFIG_AVAILABLE_FALSE;
		}
		if (ArrayUtils.contains(gameConfig.closeCodes, versionCode)) {
			Logger.log(TAG, "checkBlackGameConfig:  this versionCode sdk can not use. ");
			return ErrorCode.ERROR_GAME_CONFIG_VERSION_CODE_CLOSED;
		}
		if (ArrayUtils.contains(gameConfig.closeChannels, gameChannel)) {
			Logger.log(TAG, "checkBlackGameConfig: this game channel can not use.");
			return ErrorCode.ERROR_GAME_CONFIG_GAME_CHANNEL_CLOSED;
		}
		if (ArrayUtils.contains(gameConfig.closeSdkTypes, sdkType)) {
			Logger.log(TAG, "checkBlackGameConfig: this sdktype can not use.");
			return ErrorCode.ERROR_GAME_CONFIG_SDK_TYPE_CLOSED;
		}
		if (ArrayUtils.contains(gameConfig.closeMobiles, mobileModel)) {
			Logger.log(TAG, "checkBlackGameConfig: this mobile model can not use.");
			return ErrorCode.ERROR_GAME_CONFIG_MOBILE_CLOSED;
		}
		// Both qimei lists return the same mobile-closed code as closeMobiles, so these three
		// causes share one error code.
		if (ArrayUtils.contains(gameConfig.qimei1, qimei1)) {
			Logger.log(TAG, "checkBlackGameConfig: this qimei1 can not use.");
			return ErrorCode.ERROR_GAME_CONFIG_MOBILE_CLOSED;
		}
		if (ArrayUtils.contains(gameConfig.qimei2, qimei2)) {
			Logger.log(TAG, "checkBlackGameConfig: this qimei2 can not use.");
			return ErrorCode.ERROR_GAME_CONFIG_MOBILE_CLOSED;
		}
		return ErrorCode.VMP_SUCCESS;
	}

	// 检查global
	private ErrorCode checkGlobalConfig(GlobalConfig globalConfig) {
		// An unavailable global config returns here and leaves both global lists as they were.
		if (!globalConfig.available) {
			Logger.log(TAG, "checkGlobalConfig: available is false;");
			return ErrorCode.ERROR_GLOBAL_CONFIG_AVAILABLE_FALSE;
		}
		// The arrays are assigned by reference, so later changes to the GlobalConfig arrays show
		// through the getters.
		globalAllowList = globalConfig.closeSdkTypes;
		globalDenyList = globalConfig.closeMobiles;
		return ErrorCode.VMP_SUCCESS;
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// private 成员
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	// 全部匹配时返回 ERROR_GAME_WHITE_CONFIG_MATCHED
	private ErrorCode checkWhiteGameConfig(WhiteGameConfig whiteGameConfig) {
		// A null entry means the package was absent from the white array; NOT_FOUND is returned
		// and callers treat it like any other non-match.
		if (whiteGameConfig == null) {
			Logger.log(TAG, "checkWhiteGame: not found game config.");
			return ErrorCode.ERROR_GAME_WHITE_CONFIG_NOT_FOUND;
		}
		// Every attribute must either be listed or the list must contain ALL. Android version and
		// version code are turned into decimal strings first, so versionCode 120 must appear as
		// "120".
		if (!isValueMatched(whiteGameConfig.androidVersions, String.valueOf(DeviceInfo2.getAndroidVersion()))) {
			Logger.log(TAG, "checkWhiteGame:  this androidVersion is not matched. ");
			return ErrorCode.ERROR_GAME_WHITE_CONFIG_NOT_MATCH;
		}
		if (!isValueMatched(whiteGameConfig.versionCodes, String.valueOf(versionCode))) {
			Logger.log(TAG, "checkWhiteGame:  this versionCode is not matched. ");
			return ErrorCode.ERROR_GAME_WHITE_CONFIG_NOT_MATCH;
		}
		if (!isValueMatched(whiteGameConfig.gameChannels, gameChannel)) {
			Logger.log(TAG, "checkWhiteGame: this game channel is not matched.");
			return ErrorCode.ERROR_GAME_WHITE_CONFIG_NOT_MATCH;
		}
		if (!isValueMatched(whiteGameConfig.manufacturers, DeviceInfo2.getManufacturer())) {
			Logger.log(TAG, "checkWhiteGame: this manufacture is not matched.");
			return ErrorCode.ERROR_GAME_WHITE_CONFIG_NOT_MATCH;
		}
		if (!isValueMatched(whiteGameConfig.mobileModels, mobileModel)) {
			Logger.log(TAG, "checkWhiteGame: this mobile model is not matched.");
			return ErrorCode.ERROR_GAME_WHITE_CONFIG_NOT_MATCH;
		}
		if (!isValueMatched(whiteGameConfig.sdkTypes, sdkType)) {
			Logger.log(TAG, "checkWhiteGame: this sdkType is not matched.");
			return ErrorCode.ERROR_GAME_WHITE_CONFIG_NOT_MATCH;
		}
		if (!isValueMatched(whiteGameConfig.qimei1List, qimei1)) {
			Logger.log(TAG, "checkWhiteGame: this qimei1 is not matched.");
			return ErrorCode.ERROR_GAME_WHITE_CONFIG_NOT_MATCH;
		}
		if (!isValueMatched(whiteGameConfig.qimei2List, qimei2)) {
			Logger.log(TAG, "checkWhiteGame: this qimei2 is not matched.");
			return ErrorCode.ERROR_GAME_WHITE_CONFIG_NOT_MATCH;
		}
		// The hour check comes last, so the same document can match at 13:59 and fail at 14:00.
		if (!isCurrentHourMatched(whiteGameConfig.hours)) {
			Logger.log(TAG, "checkWhiteGame: this hour is not matched.");
			return ErrorCode.ERROR_GAME_WHITE_CONFIG_NOT_MATCH;
		}

		Logger.log(TAG, "checkWhiteGame: match in white config..");

		// Success is signalled by a dedicated MATCHED code rather than VMP_SUCCESS, and every
		// caller compares against exactly this code.
		return ErrorCode.ERROR_GAME_WHITE_CONFIG_MATCHED;
	}

	private boolean isCurrentHourMatched(String[] hours) {
		// HOUR_OF_DAY runs from 0 to 23 in the default time zone, and String.valueOf adds no
		// padding, so 9:15 matches "9" but not "09".
		int hour = Calendar.getInstance(Locale.CHINA).get(Calendar.HOUR_OF_DAY);

		return ArrayUtils.contains(hours, String.valueOf(hour)) || ArrayUtils.contains(hours, "ALL");
	}

	private boolean isValueMatched(String[] values, String value) {
		// ALL works as a wildcard: a list containing it matches whatever value is passed.
		return ArrayUtils.contains(values, value) || ArrayUtils.contains(values, "ALL");
	}

	/* --------------回调接口允许与否封装 ---------------------- */

	private boolean checkWhiteCloudControl(JSONObject configJson) {
		try {
			// A missing whiteSupport key makes getJSONArray throw, which lands in the catch and
			// reports a syntax error rather than a plain non-match.
			JSONArray whiteSupportArray = configJson.getJSONArray("whiteSupport");
			WhiteGameConfig whiteGameConfig = null;
			for (int i = 0; i < whiteSupportArray.length(); i++) {
				JSONObject gameWhiteOne = whiteSupportArray.getJSONObject(i);
				String pkgName = gameWhiteOne.getString("gamePackage");
				// Matching is exact and case-sensitive, and the first entry with this package wins
				// while later duplicates are ignored. packageName must be set beforehand, since a
				// null one throws here and is caught as a syntax error.
				if (packageName.compareTo(pkgName) == 0) {
					Logger.log(TAG, "checkCloudControl: find white game package config." + pkgName);
					whiteGameConfig = new WhiteGameConfig();
					whiteGameConfig.loadFromJson(gameWhiteOne);
					break;
				}
			}
			// 检查
			ErrorCode errorCode = checkWhiteGameConfig(whiteGameConfig);
			// Only a full match resets resultCode to success; a miss leaves resultCode untouched
			// so that the black-list check run next can set it.
			if (ErrorCode.ERROR_GAME_WHITE_CONFIG_MATCHED == errorCode) {
				this.resultCode = ErrorCode.VMP_SUCCESS;
				return true;
			} else {
				Logger.log(TAG, "checkWhiteCloudControl: not match white config.");
				return false;
			}
		} catch (Exception e) {
			// Any exception, including one raised by loadFromJson, is reported as a JSON syntax
			// error and counts as no match.
			this.resultCode = ErrorCode.ERROR_CONFIG_JSON_SYNTAX_EXCEPTION;
			e.printStackTrace();
			return false;
		}
	}

	private boolean checkBlackCloudControl(JSONObject configJson) {
		try {
			// Reads the support key; checkCloudFpsStrategy reads a key of the same name, but from
			// the separately fetched strategy document.
			JSONArray gameConfigArray = configJson.getJSONArray("support");
			GameConfig gameConfig = null;
			for (int i = 0; i < gameConfigArray.length(); i++) {
				JSONObject gameConfigOne = gameConfigArray.getJSONObject(i);
				String gamePkg = gameConfigOne.getString("gamePackage");
				if (packageName.compareTo(gamePkg) == 0) {
					Logger.log(TAG, "checkCloudControl: find game package config." + gamePkg);
					gameConfig = new GameConfig();
					gameConfig.loadFromJson(gameConfigOne);
					break;
				}
			}
			// A package missing from the black array disables the feature with NOT_FOUND, so the
			// package must appear in the white or the black array to be enabled at all.
			if (gameConfig == null) {
				Logger.log(TAG, "can not find game config in json data.");
				this.resultCode = ErrorCode.ERROR_GAME_CONFIG_NOT_FOUND;
				return false;
			}
			// Absence from every close list enables the feature; this path does not reset
			// resultCode to success.
			ErrorCode errorCode = checkBlackGameConfig(gameConfig);
			if (ErrorCode.VMP_SUCCESS != errorCode) {
				Logger.log(TAG, "checkBlackCloudControl: closed in black config.");
				this.resultCode = errorCode;
				return false;
			} else {
				Logger.log(TAG, "checkBlackCloudControl: not closed in black config.");
				return true;
			}
		} catch (Exception e) {
			this.resultCode = ErrorCode.ERROR_CONFIG_JSON_SYNTAX_EXCEPTION;
			e.printStackTrace();
			return false;
		}
	}

	/* --------------------兼容场景优化许可与否封装------------------- */
	private boolean checkSceneWhiteCloudControl(JSONObject configJson) {
		try {
			// Same white-list rules as the callback check, applied to the sceneWhiteSupport array.
			JSONArray whiteSupportArray = configJson.getJSONArray("sceneWhiteSupport");
			WhiteGameConfig whiteGameConfig = null;
			for (int i = 0; i < whiteSupportArray.length(); i++) {
				JSONObject gameWhiteOne = whiteSupportArray.getJSONObject(i);
				String pkgName = gameWhiteOne.getString("gamePackage");
				if (packageName.compareTo(pkgName) == 0) {
					Logger.log(TAG, "checkSceneOptimizeWhiteCloudControl: find white game package config." + pkgName);
					whiteGameConfig = new WhiteGameConfig();
					whiteGameConfig.loadFromJson(gameWhiteOne);
					break;
				}
			}
			// 检查
			ErrorCode errorCode = checkWhiteGameConfig(whiteGameConfig);
			if (ErrorCode.ERROR_GAME_WHITE_CONFIG_MATCHED == errorCode) {
				this.resultCode = ErrorCode.VMP_SUCCESS;
				return true;
			} else {
				Logger.log(TAG, "checkSceneOptimizeWhiteCloudControl: not match white config.");
				return false;
			}
		} catch (Exception e) {
			this.resultCode = ErrorCode.ERROR_CONFIG_JSON_SYNTAX_EXCEPTION;
			e.printStackTrace();
			return false;
		}
	}

	private boolean checkSceneBlackCloudControl(JSONObject configJson) {
		try {
			// Same black-list rules as the callback check, applied to the sceneSupport array; a
			// missing key is reported as a syntax error.
			JSONArray gameConfigArray = configJson.getJSONArray("sceneSupport");
			GameConfig gameConfig = null;
			for (int i = 0; i < gameConfigArray.length(); i++) {
				JSONObject gameConfigOne = gameConfigArray.getJSONObject(i);
				String gamePkg = gameConfigOne.getString("gamePackage");
				if (packageName.compareTo(gamePkg) == 0) {
					Logger.log(TAG, "checkSceneOptimizeBlackCloudControl: find game package config." + gamePkg);
					gameConfig = new GameConfig();
					gameConfig.loadFromJson(gameConfigOne);
					break;
				}
			}
			if (gameConfig == null) {
				Logger.log(TAG, "checkSceneOptimizeBlackCloudControl: can not find game config in json data.");
				this.resultCode = ErrorCode.ERROR_GAME_CONFIG_NOT_FOUND;
				return false;
			}
			ErrorCode errorCode = checkBlackGameConfig(gameConfig);
			if (ErrorCode.VMP_SUCCESS != errorCode) {
				Logger.log(TAG, "checkSceneOptimizeBlackCloudControl: closed in black config.");
				this.resultCode = errorCode;
				return false;
			} else {
				Logger.log(TAG, "checkSceneOptimizeBlackCloudControl: not closed in black config.");
				return true;
			}
		} catch (Exception e) {
			this.resultCode = ErrorCode.ERROR_CONFIG_JSON_SYNTAX_EXCEPTION;
			e.printStackTrace();
			return false;
		}
	}

	/* -----------------------线程优化允许与否封装--------------------- */
	private boolean checkThreadWhiteCloudControl(JSONObject configJson) {
		try {
			// Thread control reads threadWhiteSupport and follows the same white-list rules.
			JSONArray whiteSupportArray = configJson.getJSONArray("threadWhiteSupport");
			WhiteGameConfig whiteGameConfig = null;
			for (int i = 0; i < whiteSupportArray.length(); i++) {
				JSONObject gameWhiteOne = whiteSupportArray.getJSONObject(i);
				String pkgName = gameWhiteOne.getString("gamePackage");
				if (packageName.compareTo(pkgName) == 0) {
					Logger.log(TAG, "checkThreadControlWhiteCloudControl: find white game package config." + pkgName);
					whiteGameConfig = new WhiteGameConfig();
					whiteGameConfig.loadFromJson(gameWhiteOne);
					break;
				}
			}
			// 检查
			ErrorCode errorCode = checkWhiteGameConfig(whiteGameConfig);
			if (ErrorCode.ERROR_GAME_WHITE_CONFIG_MATCHED == errorCode) {
				this.resultCode = ErrorCode.VMP_SUCCESS;
				return true;
			} else {
				Logger.log(TAG, "checkThreadControlWhiteCloudControl: not match white config.");
				return false;
			}
		} catch (Exception e) {
			this.resultCode = ErrorCode.ERROR_CONFIG_JSON_SYNTAX_EXCEPTION;
			e.printStackTrace();
			return false;
		}
	}

	private boolean checkThreadBlackCloudControl(JSONObject configJson) {
		try {
			// Thread control reads threadSupport; a missing package gives NOT_FOUND, just as in
			// the callback check.
			JSONArray gameConfigArray = configJson.getJSONArray("threadSupport");
			GameConfig gameConfig = null;
			for (int i = 0; i < gameConfigArray.length(); i++) {
				JSONObject gameConfigOne = gameConfigArray.getJSONObject(i);
				String gamePkg = gameConfigOne.getString("gamePackage");
				if (packageName.compareTo(gamePkg) == 0) {
					Logger.log(TAG, "checkThreadControlBlackCloudControl: find game package config." + gamePkg);
					gameConfig = new GameConfig();
					gameConfig.loadFromJson(gameConfigOne);
					break;
				}
			}
			if (gameConfig == null) {
				Logger.log(TAG, "checkThreadControlBlackCloudControl: can not find game config in json data.");
				this.resultCode = ErrorCode.ERROR_GAME_CONFIG_NOT_FOUND;
				return false;
			}
			ErrorCode errorCode = checkBlackGameConfig(gameConfig);
			if (ErrorCode.VMP_SUCCESS != errorCode) {
				Logger.log(TAG, "checkThreadControlBlackCloudControl: closed in black config.");
				this.resultCode = errorCode;
				return false;
			} else {
				Logger.log(TAG, "checkThreadControlBlackCloudControl: not closed in black config.");
				return true;
			}
		} catch (Exception e) {
			this.resultCode = ErrorCode.ERROR_CONFIG_JSON_SYNTAX_EXCEPTION;
			e.printStackTrace();
			return false;
		}
	}

	/* -----------------------帧率管理许可与否封装 --------------------- */
	private boolean checkFpsWhiteCloudControl(JSONObject configJson) {
		try {
			// FPS management reads fpsWhiteSupport from the global document, not from the strategy
			// document used by fetchFpsStrategy.
			JSONArray whiteSupportArray = configJson.getJSONArray("fpsWhiteSupport");
			WhiteGameConfig whiteGameConfig = null;
			for (int i = 0; i < whiteSupportArray.length(); i++) {
				JSONObject gameWhiteOne = whiteSupportArray.getJSONObject(i);
				String pkgName = gameWhiteOne.getString("gamePackage");
				if (packageName.compareTo(pkgName) == 0) {
					Logger.log(TAG, "checkFpsStrategyWhiteCloudControl: find white game package config." + pkgName);
					whiteGameConfig = new WhiteGameConfig();
					whiteGameConfig.loadFromJson(gameWhiteOne);
					break;
				}
			}
			// 检查
			ErrorCode errorCode = checkWhiteGameConfig(whiteGameConfig);
			if (ErrorCode.ERROR_GAME_WHITE_CONFIG_MATCHED == errorCode) {
				this.resultCode = ErrorCode.VMP_SUCCESS;
				return true;
			} else {
				Logger.log(TAG, "checkFpsStrategyWhiteCloudControl: not match white config.");
				return false;
			}
		} catch (Exception e) {
			this.resultCode = ErrorCode.ERROR_CONFIG_JSON_SYNTAX_EXCEPTION;
			e.printStackTrace();
			return false;
		}
	}

	private boolean checkFpsBlackCloudControl(JSONObject configJson) {
		try {
			// FPS management reads fpsSupport; its outcome only feeds fpsStrategyEnabled and does
			// not touch strategyResultCode.
			JSONArray gameConfigArray = configJson.getJSONArray("fpsSupport");
			GameConfig gameConfig = null;
			for (int i = 0; i < gameConfigArray.length(); i++) {
				JSONObject gameConfigOne = gameConfigArray.getJSONObject(i);
				String gamePkg = gameConfigOne.getString("gamePackage");
				if (packageName.compareTo(gamePkg) == 0) {
					Logger.log(TAG, "checkFpsStrategyBlackCloudControl: find game package config." + gamePkg);
					gameConfig = new GameConfig();
					gameConfig.loadFromJson(gameConfigOne);
					break;
				}
			}
			if (gameConfig == null) {
				Logger.log(TAG, "checkFpsStrategyBlackCloudControl: can not find game config in json data.");
				this.resultCode = ErrorCode.ERROR_GAME_CONFIG_NOT_FOUND;
				return false;
			}
			ErrorCode errorCode = checkBlackGameConfig(gameConfig);
			if (ErrorCode.VMP_SUCCESS != errorCode) {
				Logger.log(TAG, "checkFpsStrategyBlackCloudControl: closed in black config.");
				this.resultCode = errorCode;
				return false;
			} else {
				Logger.log(TAG, "checkFpsStrategyBlackCloudControl: not closed in black config.");
				return true;
			}
		} catch (Exception e) {
			this.resultCode = ErrorCode.ERROR_CONFIG_JSON_SYNTAX_EXCEPTION;
			e.printStackTrace();
			return false;
		}
	}

	/* -----------------------电池管理许可与否封装 --------------------- */
	private boolean checkBatteryWhiteCloudControl(JSONObject configJson) {
		try {
			// Battery management reads batteryWhiteSupport under the same white-list rules.
			JSONArray whiteSupportArray = configJson.getJSONArray("batteryWhiteSupport");
			WhiteGameConfig whiteGameConfig = null;
			for (int i = 0; i < whiteSupportArray.length(); i++) {
				JSONObject gameWhiteOne = whiteSupportArray.getJSONObject(i);
				String pkgName = gameWhiteOne.getString("gamePackage");
				if (packageName.compareTo(pkgName) == 0) {
					Logger.log(TAG, "checkBatteryStrategyWhiteCloudControl: find white game package config." + pkgName);
					whiteGameConfig = new WhiteGameConfig();
					whiteGameConfig.loadFromJson(gameWhiteOne);
					break;
				}
			}
			// 检查
			ErrorCode errorCode = checkWhiteGameConfig(whiteGameConfig);
			if (ErrorCode.ERROR_GAME_WHITE_CONFIG_MATCHED == errorCode) {
				this.resultCode = ErrorCode.VMP_SUCCESS;
				return true;
			} else {
				Logger.log(TAG, "checkBatteryStrategyWhiteCloudControl: not match white config.");
				return false;
			}
		} catch (Exception e) {
			this.resultCode = ErrorCode.ERROR_CONFIG_JSON_SYNTAX_EXCEPTION;
			e.printStackTrace();
			return false;
		}
	}

	private boolean checkBatteryBlackCloudControl(JSONObject configJson) {
		try {
			// Battery management reads batterySupport under the same black-list rules.
			JSONArray gameConfigArray = configJson.getJSONArray("batterySupport");
			GameConfig gameConfig = null;
			for (int i = 0; i < gameConfigArray.length(); i++) {
				JSONObject gameConfigOne = gameConfigArray.getJSONObject(i);
				String gamePkg = gameConfigOne.getString("gamePackage");
				if (packageName.compareTo(gamePkg) == 0) {
					Logger.log(TAG, "checkBatteryStrategyBlackCloudControl: find game package config." + gamePkg);
					gameConfig = new GameConfig();
					gameConfig.loadFromJson(gameConfigOne);
					break;
				}
			}
			if (gameConfig == null) {
				Logger.log(TAG, "checkBatteryStrategyBlackCloudControl: can not find game config in json data.");
				this.resultCode = ErrorCode.ERROR_GAME_CONFIG_NOT_FOUND;
				return false;
			}
			ErrorCode errorCode = checkBlackGameConfig(gameConfig);
			if (ErrorCode.VMP_SUCCESS != errorCode) {
				Logger.log(TAG, "checkBatteryStrategyBlackCloudControl: closed in black config.");
				this.resultCode = errorCode;
				return false;
			} else {
				Logger.log(TAG, "checkBatteryStrategyBlackCloudControl: not closed in black config.");
				return true;
			}
		} catch (Exception e) {
			this.resultCode = ErrorCode.ERROR_CONFIG_JSON_SYNTAX_EXCEPTION;
			e.printStackTrace();
			return false;
		}
	}

	/* -----------------------上报数据许可数与否封装 --------------------- */
	private boolean checkReportWhiteCloudControl(JSONObject configJson) {
		try {
			// Data reporting reads reportWhiteSupport under the same white-list rules.
			JSONArray whiteSupportArray = configJson.getJSONArray("reportWhiteSupport");
			WhiteGameConfig whiteGameConfig = null;
			for (int i = 0; i < whiteSupportArray.length(); i++) {
				JSONObject gameWhiteOne = whiteSupportArray.getJSONObject(i);
				String pkgName = gameWhiteOne.getString("gamePackage");
				if (packageName.compareTo(pkgName) == 0) {
					Logger.log(TAG, "checkReportDataWhiteCloudControl: find white game package config." + pkgName);
					whiteGameConfig = new WhiteGameConfig();
					whiteGameConfig.loadFromJson(gameWhiteOne);
					break;
				}
			}
			// 检查
			ErrorCode errorCode = checkWhiteGameConfig(whiteGameConfig);
			if (ErrorCode.ERROR_GAME_WHITE_CONFIG_MATCHED == errorCode) {
				this.resultCode = ErrorCode.VMP_SUCCESS;
				return true;
			} else {
				Logger.log(TAG, "checkReportDataWhiteCloudControl: not match white config.");
				return false;
			}
		} catch (Exception e) {
			this.resultCode = ErrorCode.ERROR_CONFIG_JSON_SYNTAX_EXCEPTION;
			e.printStackTrace();
			return false;
		}
	}

	private boolean checkReportBlackCloudControl(JSONObject configJson) {
		try {
			// Data reporting reads reportSupport; this is the last black-list check run by
			// checkCloudControlFuncIsOpen, so its failure code is often the one left in
			// resultCode.
			JSONArray gameConfigArray = configJson.getJSONArray("reportSupport");
			GameConfig gameConfig = null;
			for (int i = 0; i < gameConfigArray.length(); i++) {
				JSONObject gameConfigOne = gameConfigArray.getJSONObject(i);
				String gamePkg = gameConfigOne.getString("gamePackage");
				if (packageName.compareTo(gamePkg) == 0) {
					Logger.log(TAG, "checkReportDataBlackCloudControl: find game package config." + gamePkg);
					gameConfig = new GameConfig();
					gameConfig.loadFromJson(gameConfigOne);
					break;
				}
			}
			if (gameConfig == null) {
				Logger.log(TAG, "checkReportDataBlackCloudControl: can not find game config in json data.");
				this.resultCode = ErrorCode.ERROR_GAME_CONFIG_NOT_FOUND;
				return false;
			}
			ErrorCode errorCode = checkBlackGameConfig(gameConfig);
			if (ErrorCode.VMP_SUCCESS != errorCode) {
				Logger.log(TAG, "checkReportDataBlackCloudControl: closed in black config.");
				this.resultCode = errorCode;
				return false;
			} else {
				Logger.log(TAG, "checkReportDataBlackCloudControl: not closed in black config.");
				return true;
			}
		} catch (Exception e) {
			this.resultCode = ErrorCode.ERROR_CONFIG_JSON_SYNTAX_EXCEPTION;
			e.printStackTrace();
			return false;
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// public 成员
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public CloudControlConfig setVersionCode(int versionCode) {
		// Setters return this so that calls can be chained, and they must run before the fetch
		// methods, which read these fields.
		this.versionCode = versionCode;
		return this;
	}

	public CloudControlConfig setPackageName(String packageName) {
		this.packageName = packageName;
		return this;
	}

	public CloudControlConfig setTestMode(boolean testMode) {
		this.testMode = testMode;
		return this;
	}

	private static final String TAG_OF_CLOUD_FPS_STRATEGY = "checkCloudFpsStrategy: ";

	/**
	 * Looks up this package in the support array of the strategy document and, if its entry
	 * initialises and is available, copies the low and high levels into fpsValue and fpsValue2.
	 * Failures set strategyResultCode and return false; on success the code is left for
	 * fetchFpsStrategy to set.
	 */
	public boolean checkCloudFpsStrategy(JSONObject configJson) {
		try {
			JSONArray gameConfigArray = configJson.getJSONArray("support");
			GameFpsStrategy gameFpsStrategy = null;
			for (int i = 0; i < gameConfigArray.length(); i++) {
				JSONObject gameConfigOne = gameConfigArray.getJSONObject(i);
				String gamePkg = gameConfigOne.getString("gamePackage");
				if (packageName.compareTo(gamePkg) == 0) {
					Logger.log(TAG, TAG_OF_CLOUD_FPS_STRATEGY + "find game package config." + gamePkg);
					gameFpsStrategy = new GameFpsStrategy();
					// An entry that fails initForPackage ends the search at once with a syntax
					// error, even when a later duplicate could succeed.
					if (!gameFpsStrategy.initForPackage(gameConfigOne, packageName)) {
						this.strategyResultCode = ErrorCode.ERROR_CONFIG_JSON_SYNTAX_EXCEPTION;
						return false;
					}
					break;
				}
			}
			if (gameFpsStrategy == null) {
				Logger.log(TAG, "can not find game config in json data.");
				this.strategyResultCode = ErrorCode.ERROR_GAME_CONFIG_NOT_FOUND;
				return false;
			}
			if (!gameFpsStrategy.available) {
				this.strategyResultCode = ErrorCode.ERROR_GAME_CONFIG_AVAILABLE_FALSE;
				return false;
			}
			// Example: an entry with lowLevel 30 and highLevel 60 gives getFpsValue 30.0 and
			// getFpsValue2 60.0.
			this.fpsValue = gameFpsStrategy.lowLevel;
			this.fpsValue2 = gameFpsStrategy.highLevel;
		} catch (Exception e) {
			// Every exception, including a missing support key or an unset packageName, ends up as
			// a syntax error on strategyResultCode.
			Logger.log(TAG, "check support1 config exception.");

			this.strategyResultCode = ErrorCode.ERROR_CONFIG_JSON_SYNTAX_EXCEPTION;
			return false;
		}
		return true;
	}

	public String[] getGlobalAllowList() {
		return globalAllowList;
	}

	public CloudControlConfig setSdkType(String sdkType) {
		this.sdkType = sdkType;
		return this;
	}

	// checkCloudFpsStrategy2 使用的日志字符串
	private static final String ERROR_CONFIG_JSON_SYNTAX_EXCEPTION = "check support2 config exception. ";
	private static final String ERROR_CAN_NOT_FIND_GAME_CONFIG = "can not find game config in json data.";

	/**
	 * Fallback strategy lookup in the support2 array, following the same search, initialisation
	 * and availability rules as checkCloudFpsStrategy but filling the public tuning fields instead
	 * of the two levels.
	 */
	public boolean checkCloudFpsStrategy2(JSONObject configJson) {
		try {
			JSONArray gameConfigArray = configJson.getJSONArray("support2");
			FpsConfig2 fpsConfig2 = null;
			for (int i = 0; i < gameConfigArray.length(); i++) {
				JSONObject gameConfigOne = gameConfigArray.getJSONObject(i);
				String gamePkg = gameConfigOne.getString("gamePackage");
				if (packageName.compareTo(gamePkg) == 0) {
					Logger.log(TAG, "checkCloudFpsStrategy2: find game package config." + gamePkg);
					fpsConfig2 = new FpsConfig2();
					if (!fpsConfig2.initForPackage(gameConfigOne, packageName)) {
						this.strategyResultCode = ErrorCode.ERROR_CONFIG_JSON_SYNTAX_EXCEPTION;
						return false;
					}
					break;
				}
			}
			if (fpsConfig2 == null) {
				Logger.log(TAG, ERROR_CAN_NOT_FIND_GAME_CONFIG);
				this.strategyResultCode = ErrorCode.ERROR_GAME_CONFIG_NOT_FOUND;
				return false;
			}
			if (!fpsConfig2.available) {
				this.strategyResultCode = ErrorCode.ERROR_GAME_CONFIG_AVAILABLE_FALSE;
				return false;
			}
			// The sixteen fields are copied only after availability passes, so a failed lookup
			// leaves values from any earlier successful call in place.
			this.targetFps = fpsConfig2.targetFps;
			this.minFps = fpsConfig2.minFps;
			this.maxFps = fpsConfig2.maxFps;
			this.sampleCount = fpsConfig2.sampleCount;
			this.fpsThreshold = fpsConfig2.fpsThreshold;
			this.frameTimeLimit = fpsConfig2.frameTimeLimit;
			this.cpuLoadLimit = fpsConfig2.cpuLoadLimit;
			this.threadCount = fpsConfig2.threadCount;
			this.sleepTime = fpsConfig2.sleepTime;
			this.batteryLevel = fpsConfig2.batteryLevel;
			this.reportInterval = fpsConfig2.reportInterval;
			this.reportCount = fpsConfig2.reportCount;
			this.reportWeight = fpsConfig2.reportWeight;
			this.retryCount = fpsConfig2.retryCount;
			this.ratio = fpsConfig2.ratio;
			this.timeout = fpsConfig2.timeout;
		} catch (Exception e) {
			Logger.log(TAG, ERROR_CONFIG_JSON_SYNTAX_EXCEPTION);
			this.strategyResultCode = ErrorCode.ERROR_CONFIG_JSON_SYNTAX_EXCEPTION;
			return false;
		}
		return true;
	}

	public String[] getGlobalDenyList() {
		return globalDenyList;
	}

	public CloudControlConfig setMobileModel(String mobileModel) {
		this.mobileModel = mobileModel;
		return this;
	}

	public boolean isCallbackEnabled() {
		return callbackEnabled;
	}

	public CloudControlConfig setQimei(String qimei) {
		// Only the last two characters are used: "abc12" gives qimei1 "2" and qimei2 "1", while a
		// string shorter than two characters sets both to "z". A null argument throws here, since
		// length is called without a check.
		if (qimei.length() < 2) {
			qimei1 = "z";
			qimei2 = "z";
		} else {
			qimei1 = qimei.substring(qimei.length() - 1);
			qimei2 = qimei.substring(qimei.length() - 2, qimei.length() - 1);
		}
		return this;
	}

	public boolean isThreadControlEnabled() {
		return threadControlEnabled;
	}

	public CloudControlConfig setGameChannel(String gameChannel) {
		this.gameChannel = gameChannel;
		return this;
	}

	public boolean isSceneOptimizeEnabled() {
		return sceneOptimizeEnabled;
	}

	public boolean isFpsStrategyEnabled() {
		return fpsStrategyEnabled;
	}

	public boolean isBatteryStrategyEnabled() {
		return batteryStrategyEnabled;
	}

	public boolean isReportDataEnabled() {
		return reportDataEnabled;
	}

	public ErrorCode getCloudResult() {
		return resultCode;
	}

	public boolean fetchGlobalConfig() {
		// testMode swaps in the test endpoint, and only that case is logged; the package name is
		// appended unencoded.
		String urlString = "https://config.example/cloudcontrol?package=" + packageName;
		if (testMode) {
			urlString = "https://test.config.example/cloudcontrol?package=" + packageName;
			Logger.log(TAG, "Get " + urlString + " json.");
		}

		String config = HttpUtils.get(urlString);
		ErrorCode errorCode = ErrorCode.VMP_SUCCESS;
		// A null body from HttpUtils.get counts as a failed download, and cloudConfigJson keeps
		// its previous value.
		if (config == null) {
			Logger.log(TAG, "checkCloudControl: getConfigFromCDN failed.");
			errorCode = ErrorCode.ERROR_GET_CDN_FILE_FAILED;
			this.resultCode = errorCode;
			return false;
		}
		Logger.log(TAG, "checkCloudControl: config: " + config);

		GlobalConfig globalConfig = new GlobalConfig();
		try {
			// cloudConfigJson is assigned before the global checks, so it stays set even when
			// loadFromJson fails or the global config is unavailable, and
			// checkCloudControlFuncIsOpen will still evaluate it.
			cloudConfigJson = new JSONObject(config);

			// A false return from loadFromJson maps to a syntax error, while a successful load
			// passes on to the availability check and list copy.
			if (!globalConfig.loadFromJson(cloudConfigJson))
				errorCode = ErrorCode.ERROR_CONFIG_JSON_SYNTAX_EXCEPTION;
			else {
				// 检查global
				errorCode = checkGlobalConfig(globalConfig);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(TAG, "checkCloudControl: config's json data parse failed.");
			// Parse failures return here before the common tail, setting resultCode directly.
			errorCode = ErrorCode.ERROR_CONFIG_JSON_SYNTAX_EXCEPTION;
			this.resultCode = errorCode;
			return false;
		}
		// Only VMP_SUCCESS counts as success; any other code from the global checks is stored in
		// resultCode and the method returns false.
		if (ErrorCode.VMP_SUCCESS == errorCode) {
			Logger.log(TAG, "checkCloudControl: success.");
			this.resultCode = ErrorCode.VMP_SUCCESS;
			return true;
		} else {
			Logger.log(TAG, "checkCloudControl: false.");
			this.resultCode = errorCode;
			return false;
		}
	}

	/**
	 * Sets each feature flag from cloudConfigJson, trying the white list first and the black list
	 * only when that fails, since || short-circuits. Each failed feature writes its own code to
	 * resultCode, and any later white match resets it to success, so the value left afterwards
	 * depends on the order of the blocks.
	 */
	public void checkCloudControlFuncIsOpen() {
		// globalConfig 为空对策
		if (cloudConfigJson == null) {
			Logger.log(TAG, "checkCloudControlFuncIsOpen: globalConfig is null.");
			return;
		}

		// Callback, scene and thread checks run only for a known sdkType; for UNKOWN those three
		// flags keep their previous values, while FPS, battery and reporting below are evaluated
		// for every sdkType.
		if (sdkType.compareTo(SdkType.UNKOWN.getName()) != 0) {
			// check callback white config

			if (checkWhiteCloudControl(cloudConfigJson) || checkBlackCloudControl(cloudConfigJson)) {
				callbackEnabled = true;
			} else {
				this.resultCode = ErrorCode.ERROR_GAME_CALLBACK_ALL_NOT_AVAILABL;
				callbackEnabled = false;
			}

			// 兼容场景优化
			if (checkSceneWhiteCloudControl(cloudConfigJson) || checkSceneBlackCloudControl(cloudConfigJson)) {
				// Example: if the callback check fails and the scene white list then matches,
				// resultCode goes back to VMP_SUCCESS.
				sceneOptimizeEnabled = true;
			} else {
				this.resultCode = ErrorCode.ERROR_GAME_SCENE_OPTIMIZE_ALL_NOT_AVAILABL;
				sceneOptimizeEnabled = false;
			}

			// 线程管理
			if (checkThreadWhiteCloudControl(cloudConfigJson) || checkThreadBlackCloudControl(cloudConfigJson)) {
				threadControlEnabled = true;
			} else {
				this.resultCode = ErrorCode.ERROR_THREAD_CONTROL_NOT_AVAILABL;
				threadControlEnabled = false;
			}
		}
		// 帧率管理
		if (checkFpsWhiteCloudControl(cloudConfigJson) || checkFpsBlackCloudControl(cloudConfigJson)) {
			// FPS management, battery management and reporting share the same global document and
			// the same white-then-black order.
			fpsStrategyEnabled = true;
		} else {
			this.resultCode = ErrorCode.ERROR_GAME_FPS_STRATEGY_ALL_NOT_AVAILABL;
			fpsStrategyEnabled = false;
		}
		// 电池管理
		if (checkBatteryWhiteCloudControl(cloudConfigJson) || checkBatteryBlackCloudControl(cloudConfigJson)) {
			batteryStrategyEnabled = true;
		} else {
			this.resultCode = ErrorCode.ERROR_GAME_BATTERY_STRATEGY_ALL_NOT_AVAILABL;
			batteryStrategyEnabled = false;
		}
		// 上报数据
		if (checkReportWhiteCloudControl(cloudConfigJson) || checkReportBlackCloudControl(cloudConfigJson)) {
			reportDataEnabled = true;
		} else {
			this.resultCode = ErrorCode.ERROR_GAME_REPORT_DATA_ALL_NOT_AVAILABL;
			reportDataEnabled = false;
		}
	}

	/**
	 * Returns 0.0 until checkCloudFpsStrategy has succeeded.
	 */
	public float getFpsValue() {
		return fpsValue;
	}

	public float getFpsValue2() {
		return fpsValue2;
	}

	public ErrorCode getStrategyResultCode() {
		return strategyResultCode;
	}

	public boolean isFpsStrategy() {
		// Both strategy kinds count, so this is true after either support or support2 was accepted
		// by fetchFpsStrategy.
		return (strategyType == StrategyType.FPS) || (strategyType == StrategyType.FPS2);
	}

	public StrategyType getStrategyType() {
		return strategyType;
	}

	public boolean fetchFpsStrategy() {
		// The strategy address ignores testMode, and a failed download changes only
		// strategyResultCode, not strategyType.
		String config = HttpUtils.get("https://config.example/strategy?package=" + packageName);
		if (config == null) {
			this.strategyResultCode = ErrorCode.ERROR_GET_CDN_FILE_FAILED;
			Logger.log(TAG, "checkCloudFpsStrategy: getConfigFromCDN failed.");
			return false;
		}

		GlobalFpsStrategy globalFpsStrategy = new GlobalFpsStrategy();
		JSONObject configJson;
		try {
			// Only JSONException is caught here; the document must parse and load before
			// availability is checked.
			configJson = new JSONObject(config);
			globalFpsStrategy.loadFromJson(configJson);
		} catch (JSONException e) {
			this.strategyResultCode = ErrorCode.ERROR_CONFIG_JSON_SYNTAX_EXCEPTION;
			return false;
		}
		// An unavailable strategy document stops the lookup before any package entry is read.
		if (!globalFpsStrategy.available) {
			this.strategyResultCode = ErrorCode.ERROR_GLOBAL_CONFIG_AVAILABLE_FALSE;
			return false;
		}

		StrategyType strategyType;
		// support is tried first and support2 only when it fails, so a package listed and
		// available in both is always given FPS with fpsValue and fpsValue2 filled.
		if (checkCloudFpsStrategy(configJson)) {
			strategyType = StrategyType.FPS;
			Logger.log(TAG, "IsFpsStrategySupportOneAvailable: available.");
		} else if (checkCloudFpsStrategy2(configJson)) {
			strategyType = StrategyType.FPS2;
			Logger.log(TAG, "IsFpsStrategySupportTwoAvailable: available.");
		} else {
			// When both lookups fail, this code replaces the more specific one either lookup
			// wrote.
			this.strategyResultCode = ErrorCode.ERROR_GAME_FPS_STRATEGY_ALL_NOT_AVAILABL;
			return false;
		}

		// strategyType changes only here, after a lookup succeeds, so a failed call keeps the type
		// from an earlier success.
		this.strategyType = strategyType;
		this.strategyResultCode = ErrorCode.VMP_SUCCESS;
		return true;
	}
}
