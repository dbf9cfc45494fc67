/*
 * Connects a game to whichever device performance service the phone offers. Initialisation fetches
 * a cloud configuration, picks at most one proxy from the manufacturer and model, copies the
 * configuration's feature switches into fields, and reports the outcome. The static mSdkType
 * chosen there steers every later send, notify and unregister switch, and each switch calls the
 * proxy field that matches that type, so registerCallBack must have run before those calls reach
 * anything. Game data from setDataReport and setFpsDataReport is queued for reporting through
 * VmpReport and, when scene support is on, forwarded to the proxy through GameDataJsonBuilder. For
 * one hard-coded game package, match-state values also drive scene codes and pause or resume a
 * single report thread.
 */
package com.tencent.vmp;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.tencent.vmp.gamedata.GameDataJsonBuilder;
import com.tencent.vmp.gamedata.ReportItemKey;
import com.tencent.vmp.json.CloudControlConfig;
import com.tencent.vmp.report.BeaconReporter;
import com.tencent.vmp.report.ErrorCode;
import com.tencent.vmp.report.ReportKey;
import com.tencent.vmp.report.ReportState;
import com.tencent.vmp.report.ReportThread;
import com.tencent.vmp.report.VmpReport;
import com.tencent.vmp.sdkproxy.BaseSdkProxy;
import com.tencent.vmp.sdkproxy.HuaweiIAwareProxy;
import com.tencent.vmp.sdkproxy.HuaweiPowerKitProxy;
import com.tencent.vmp.sdkproxy.OppoProxy;
import com.tencent.vmp.sdkproxy.SamsungGameProxy;
import com.tencent.vmp.sdkproxy.SamsungProxy;
import com.tencent.vmp.sdkproxy.ServiceProxy;
import com.tencent.vmp.sdkproxy.VivoProxy;
import com.tencent.vmp.sdkproxy.XiaomiReportCallback;
import com.tencent.vmp.strategy.BatteryStrategy;
import com.tencent.vmp.strategy.StrategyType;
import com.tencent.vmp.utils.ArrayUtils;
import com.tencent.vmp.utils.DeviceInfo2;
import com.tencent.vmp.utils.FileUtils;
import com.tencent.vmp.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @brief sdk 通用类
 */
public class PerformanceAdjuster {
    private static final String TAG = PerformanceAdjuster.class.getSimpleName();

    /**
     * Static, so the selected type is shared by every instance. It starts UNKOWN and is set back
     * to UNKOWN on an init timeout, an exception in the init worker, or a failed service bind.
     */
    public static SdkType mSdkType = SdkType.UNKOWN;

    /**
     * At most one of these fields matters at a time: the one matching mSdkType. The others can
     * stay null, so every switch below reads only the field for the current type.
     */
    private HuaweiPowerKitProxy huaweiProxy       = null;
    private HuaweiIAwareProxy   huawei2Proxy      = null;
    private SamsungGameProxy    samsungProxy      = null;
    private SamsungProxy        samsung2Proxy     = null;
    private VivoProxy           vivoProxy         = null;
    private ServiceProxy        vivo2Proxy        = null;
    private XiaomiReportCallback xiaomiProxy       = null;
    private OppoProxy            oppoProxy         = null;

    /**
     * Keeps the callback built by the five-argument registerCallBack referenced by this object
     * after that method returns.
     */
    private GCallBack           callBack          = null;

    /**
     * The feature switches are copied from the cloud configuration in initSdk, and only when the
     * fetch succeeds; otherwise they keep these defaults.
     */
    private boolean             callbackAvailable = false;

    /**
     * Gates the forwarding of fps, scene, user-count, picture-quality, power-mode and generic
     * key-value data to the proxy; integer-keyed data and OtherInfo are forwarded without this
     * check.
     */
    private boolean sceneFuncSupported = false;
    private boolean fpsStrategyEnabled = false;   // 是否开启fps策略
    private boolean batteryStrategyEnabled = false;   // 是否开启电量策略
    private boolean threadStatusSupported = false;  // 是否开启上报线程状态数据
    /**
     * Starts true, unlike the other switches, so the init report shows func0 as true when the
     * configuration fetch failed.
     */
    private boolean deviceSupported = true;  // 是否开启数据上报

    /**
     * Created and registered for battery-change broadcasts by the init worker when a context is
     * given. It is null until then, and getBatteryTemperature and checkBatteryStrategy check for
     * that.
     */
    BatteryInfoReceiver batteryReceiver = null;           // 电池信息接收器

    /**
     * Static like reportTask; startReportThread assigns a new executor and task on each call.
     */
    private static ExecutorService executor               = null;
    private static ReportThread    reportTask = null;
    /**
     * Written by the init worker and read by the polling caller, so volatile makes the change
     * visible across the two threads. It is set to 1 only after the init result has been reported
     * and the worker was not interrupted, and nothing here resets it.
     */
    private volatile int registerFinished = 0;   // 初始化结果是否已上报 0:否  1:是


    /**
     * @brief 获取手机sdk是否存在，是否开启sdk开发者模式
     */
    private ErrorCode initSdk( Context context, GCallBack gameCallBack ) {
        Logger.log( TAG, "checkSdkIsClosed: " );
        // Both paths sit under the app's external files directory. A file named after the package
        // switches on test mode, while the .log file beside it is only checked and logged.
        String packageName = context.getPackageName();
        String pkgFile = context.getExternalFilesDir( "" ).getPath();
        String modelFile = pkgFile + "/" + packageName;
        String path = pkgFile + "/" + packageName + ".log";
        if( !Logger.checkLogFileExists( path ) ) {
            Logger.log( TAG, "Perf_init: not found " + packageName + ".log file." );
        }
        // Its presence becomes the configuration's test mode below; its absence is only logged.
        boolean enabled = FileUtils.isFileExists( modelFile );
        if( !enabled ) {
            Logger.log( TAG, "Perf_init: not find " + modelFile + " file. " );
        }
        // 将cloudControl信息存入内存
        CloudControlConfig controlConfig = new CloudControlConfig();
        // The request carries package, version code (14, from getVersionCode), channel, model and
        // id. The next line reads whether the global fetch succeeded.
        controlConfig.setPackageName( VmpReport.getPackageName() )
                        .setVersionCode( getVersionCode() )
                        .setGameChannel( VmpReport.getGameChannel() )
                        .setMobileModel( DeviceInfo2.getModel() )
                        .setQimei( BeaconReporter.getQimei() )
                        .setTestMode( enabled )
                        .fetchGlobalConfig();
        ErrorCode ret = controlConfig.getCloudResult();
        // A proxy is selected only after a successful fetch; on failure mSdkType keeps its
        // previous value, UNKOWN on a first run.
        if( ErrorCode.VMP_SUCCESS == ret ) {
            selectSdkType( context, gameCallBack, controlConfig );
        }
        Logger.log( TAG, "checkWhichSdkFuncIsSupport: sdk is: " + mSdkType.getName() );
        // Set after selection, so the configuration holds the final type name, which is UNKOWN's
        // name when nothing was chosen.
        controlConfig.setSdkType( mSdkType.getName() );
        if( ErrorCode.VMP_SUCCESS == ret ) {
            // The feature getters are read only after this check and only on success. On failure
            // every switch keeps its default: false, except deviceSupported, which stays true.
            controlConfig.checkCloudControlFuncIsOpen();
            this.callbackAvailable      = controlConfig.isCallbackEnabled();
            this.threadStatusSupported  = controlConfig.isThreadControlEnabled();
            this.sceneFuncSupported     = controlConfig.isSceneOptimizeEnabled();
            this.fpsStrategyEnabled     = controlConfig.isFpsStrategyEnabled();
            this.batteryStrategyEnabled = controlConfig.isBatteryStrategyEnabled();
            this.deviceSupported        = controlConfig.isReportDataEnabled();
            // The report running state follows scene support, and fps reporting follows the
            // report-data switch.
            ReportState.setRunning( sceneFuncSupported );
            VmpReport.setFpsReportEnabled( deviceSupported );
        }
        else {
            // 拉取设备信息失败
            Logger.log( TAG, "checkWhichSdkFuncIsSupport: error_code : " + ret.getCode() );
        }
        // reportInitResult sends this code as the "result" entry of the init report.
        return ret;
    }

    /**
     * @brief 判断使用哪个sdk
     */
    private void selectSdkType( Context context, GCallBack gCallBack, CloudControlConfig controlConfig ) {
        // A proxy name present in this list switches that proxy off in the branches below. A
        // device model present in the deny list switches off every branch.
        String allowArray[] = controlConfig.getGlobalAllowList();
        String denyArray[]  = controlConfig.getGlobalDenyList();
        // Manufacturer and model are lower-cased, so the brand and model matches ignore case;
        // compareTo(...) == 0 is a plain string-equality test.
        String brand = DeviceInfo2.getManufacturer().toLowerCase();
        boolean inDisableList = ArrayUtils.contains( denyArray, DeviceInfo2.getModel().toLowerCase() );
        // Set on every path that does not return early and logged at the end; the three early
        // returns skip that log.
        String reason;

        // 华为 sdk 检测是否可用
        if( !inDisableList && brand.compareTo( "huawei" ) == 0 ) {
            if( !ArrayUtils.contains( allowArray, "huawei2" ) ) {
                // This proxy registers the game callback during selection, and a successful
                // registration alone makes it the selected type.
                huawei2Proxy = HuaweiIAwareProxy.getInstance();
                huawei2Proxy.setPackageName( context.getPackageName() );
                ErrorCode ret = huawei2Proxy.registerCallBack( gCallBack );
                if( ErrorCode.VMP_SUCCESS == ret  ) {
                    mSdkType = SdkType.HUAWEI2;
                    reason = "huawei2 sdk is available";
                }
                else {
                    reason = "huawei2 sdk is not available";
                }
            }
            else {
                reason = "checkWhichSdkIsAvailable: all huawei sdk is close.";
            }
        }
        // vivo 2.0 sdk 检测是否可用
        else if( !inDisableList && brand.compareTo( "vivo" ) == 0 ) {
            if( !ArrayUtils.contains( allowArray, "vivo2" ) ) {
                // Both proxies are fetched here. vivoProxy is kept because registerSdkCallBack
                // also registers it after vivo2Proxy when it is available.
                vivo2Proxy = ServiceProxy.getInstance();
                vivoProxy  = VivoProxy.getInstance();
                if( vivo2Proxy.isAvailable() == ErrorCode.VMP_SUCCESS ) {
                    mSdkType = SdkType.VIVO2;
                    reason = "vivo2 sdk is available.";
                }
                else {
                    // If vivo2Proxy is unavailable and the older name is listed, the method
                    // returns without a log and mSdkType stays unchanged.
                    if( ArrayUtils.contains( allowArray, "vivo" ) ) {
                        return;
                    }
                    vivoProxy = VivoProxy.getInstance();
                    if (vivoProxy.isAvailable() == ErrorCode.VMP_SUCCESS) {
                        mSdkType = SdkType.VIVO;
                        reason = "vivo2 not ok, vivo sdk is available.";
                    } else {
                        reason = "vivo2 not ok, vivo sdk is not available.";
                    }
                }
            }
            else if( !ArrayUtils.contains( allowArray, "vivo" ) ) {
                // Reached when only the vivo2 name is listed: the older proxy is then tried on its
                // own.
                vivoProxy = VivoProxy.getInstance();
                if (vivoProxy.isAvailable() == ErrorCode.VMP_SUCCESS) {
                    mSdkType = SdkType.VIVO;
                    reason = "vivo sdk is available.";
                }
                else {
                    reason = "vivo sdk is not available.";
                }
            }
            else {
                reason = "checkWhichSdkIsAvailable: all vivo sdk is close.";
            }
        }
        else if( !inDisableList && brand.compareTo( "samsung" ) == 0 ) {

            // If samsung2 is not listed but is unavailable, the method returns at once, without
            // trying the older proxy and without a log. The older proxy is tried only when
            // samsung2 is listed.
            if( !ArrayUtils.contains( allowArray, "samsung2" ) ) {
                samsung2Proxy = SamsungProxy.getInstance();
                if( samsung2Proxy.isAvailable( context ) == ErrorCode.VMP_SUCCESS  ) {
                    mSdkType = SdkType.SAMSUNG2;
                    reason = "samsung2 sdk is available.";
                }
                else {
                    return;
                }
            }
            else if( !ArrayUtils.contains( allowArray, "samsung" ) ) {
                samsungProxy = SamsungGameProxy.getInstance();
                if( ErrorCode.VMP_SUCCESS == samsungProxy.checkAvailable() ) {
                    mSdkType = SdkType.SAMSUNG;
                    reason = "samsung2 not ok, samsung sdk is available.";
                }
                else {
                    reason = "samsung2 not ok, samsung sdk is not available.";
                }
            }
            else {
                reason = "checkWhichSdkIsAvailable: samsung sdk is close.";
            }
        }
        else if( !inDisableList && brand.compareTo( "xiaomi" ) == 0 ) {
            // This branch has no allow-list check; only a deny-listed model can skip it.
            xiaomiProxy = XiaomiReportCallback.getInstance();
            if( xiaomiProxy.checkAvailable() == ErrorCode.VMP_SUCCESS ) {
                mSdkType = SdkType.XIAOMI;
                reason = "xiaomi sdk is available.";
            }
            else {
                reason = "xiaomi sdk is not available.";
            }
        }
        else if( !inDisableList && brand.compareTo( "oppo" ) == 0 ) {
            // A listed name returns before any availability check or log.
            if( ArrayUtils.contains( allowArray, "oppo" ) ) {
                return;
            }
            oppoProxy = OppoProxy.getInstance();
            if( oppoProxy.checkAvailable() == ErrorCode.VMP_SUCCESS ) {
                mSdkType = SdkType.OPPO;
                reason = "checkWhichSdkIsAvailable: oppo sdk is available.";
            }
            else {
                reason = "checkWhichSdkIsAvailable: no oppo sdk is available.";
            }
        }
        else {
            // 非华为或非vivo等sdk
            reason = "None sdk is support. manufacture: " + brand;
        }
        // The final else also catches a supported brand whose model is deny-listed, so its reason
        // then names that brand as unsupported.
        Logger.log( TAG, reason );
    }

    /**
     * @brief 检测电量策略开关  开启则获取对应的电量策略
     */
    private void checkBatteryStrategy( GCallBack gCallBack ) {
        // The strategy check runs and its result code is reported whether or not a strategy is
        // available.
        BatteryStrategy batteryStrategy = new BatteryStrategy( VmpReport.getPackageName() );
        boolean available = batteryStrategy.checkAvailable();
        VmpReport.reportBatteryStrategy( batteryStrategy.getLastResult().getCode() );
        // if batteryInfoReceiver is available.  enable battery strategy
        if( batteryReceiver != null && available) {
            // A strategy is applied only when the receiver already exists, which needs a non-null
            // context at registration. Without the receiver, batteryStrategyEnabled is cleared
            // even if a strategy is available. The coefficient and offset become the receiver's
            // thresholds.
            batteryReceiver.setEnabled( available );
            batteryReceiver.setThresholds(batteryStrategy.getStrategyCoefficient(), batteryStrategy.getStrategyOffset());
            batteryReceiver.setCallBack( gCallBack );
            batteryStrategyEnabled = true;
        }
        else {
            batteryStrategyEnabled = false;
        }
    }


    /**
     * Turns the integer key into text and forwards it only for VIVO2; every other type drops it.
     * Unlike the string senders, it does not check sceneFuncSupported.
     */
    private void sendIntDataToSdk( int key, String value ) {
        switch( mSdkType ) {
            case VIVO2:
                GameDataJsonBuilder.reportKeyValueForVivo( String.valueOf( key ), value, vivo2Proxy );
                break;
            case HUAWEI:
                break;
            default:
                break;
        }
    }

    /**
     * Forwards one fps value as text, so 59.5f arrives as "59.5". Several types have an empty case
     * and accept the value without sending it.
     */
    private void sendFpsToSdk( String value ) {
        if( !sceneFuncSupported ) {
            Logger.log( TAG, "scene func support is false.: Fps do not need send." );
            return;
        }
        switch( mSdkType ) {
            case VIVO2:
                // Builds the JSON by concatenation, for example {"<fps key>": "60.0"}. The value
                // goes in without escaping, so it must be a plain number string, as both callers
                // pass.
                String json = "{\"" + ReportItemKey.FPS.getKey() + "\": \"" + value + "\"}";  // 构造 vivo 2.0 json数据
                vivo2Proxy.sendData( json );
                break;
            case HUAWEI2:
                GameDataJsonBuilder.reportFpsForHuawei( value, huawei2Proxy );
                break;
            case VIVO:
                break;
            case HUAWEI:
                break;
            case SAMSUNG2:
                GameDataJsonBuilder.reportFpsForSamsung( value, samsung2Proxy );
                break;
            case SAMSUNG:
                break;
            case XIAOMI:
                GameDataJsonBuilder.reportFpsForXiaomi( value, xiaomiProxy );
                break;
            case OPPO:
                GameDataJsonBuilder.reportFpsForOppo( value, oppoProxy );
                break;
            default:
                break;
        }
    }

    /**
     * The fallback route for string keys that setDataReport does not handle itself. The key and
     * value pass unchanged to the selected proxy's key-value builder.
     */
    private void sendGameInfoToSdk( String key, String value ) {
        if( !sceneFuncSupported ) {
            Logger.log( TAG, "scene func support is false.: GameInfo do not need send." );
            return;
        }
        switch( mSdkType ) {
            case VIVO2:
                GameDataJsonBuilder.reportKeyValueForVivo( key, value, vivo2Proxy );
                break;
            case HUAWEI:
                break;
            case VIVO:
                break;
            case SAMSUNG:
                break;
            case SAMSUNG2:
                GameDataJsonBuilder.reportKeyValueForSamsung( key, value, samsung2Proxy );
                break;
            case XIAOMI:
                GameDataJsonBuilder.reportKeyValueForXiaomi( key, value, xiaomiProxy );
                break;
            case OPPO:
                GameDataJsonBuilder.reportKeyValueForOppo( key, value, oppoProxy );
                break;
            default:
                break;
        }
    }

    /**
     * Maps mSdkType to its proxy field and returns null for UNKOWN or for a type whose field was
     * never assigned. reportInitResult passes the result to ReportState.
     */
    private BaseSdkProxy getCurrentSdkProxy() {
        BaseSdkProxy proxy = null;
        if( SdkType.HUAWEI == mSdkType ) {
            proxy = huaweiProxy;
        }
        else if( SdkType.HUAWEI2 == mSdkType ) {
            proxy = huawei2Proxy;
        }
        else if( SdkType.SAMSUNG == mSdkType ) {
            proxy = samsungProxy;
        }
        else if( SdkType.SAMSUNG2 == mSdkType ) {
            proxy = samsung2Proxy;
        }
        else if( SdkType.VIVO == mSdkType ) {
            proxy = vivoProxy;
        }
        else if( SdkType.VIVO2 == mSdkType ) {
            proxy = vivo2Proxy;
        }
        else if( SdkType.XIAOMI == mSdkType ) {
            proxy = xiaomiProxy;
        }
        else if( SdkType.OPPO == mSdkType ) {
            proxy = oppoProxy;
        }
        return proxy;
    }


    /**
     * @brief 上报vmp初始化结果
     */
    private void reportInitResult( Context context, GCallBack gameCallBack ) {
        VmpReport.initVmpNumber();
        ErrorCode initResultCode = initSdk( context, gameCallBack );
        // Init report map: "result" is the numeric init code and "sdk_type" the selected name.
        // func0 to func5 are the switches in this fixed order: report data, callback, scene, fps
        // strategy, battery strategy, thread status.
        Map<String, String> cloudMap = new HashMap<>();
        cloudMap.put( "result", String.valueOf( initResultCode.getCode() ) );
        cloudMap.put( "sdk_type", mSdkType.getName() );

        cloudMap.put( "func0", String.valueOf( deviceSupported ) );
        cloudMap.put( "func1", String.valueOf( callbackAvailable ) );
        cloudMap.put( "func2", String.valueOf( sceneFuncSupported ) );
        cloudMap.put( "func3", String.valueOf( fpsStrategyEnabled ) );
        cloudMap.put( "func4", String.valueOf( batteryStrategyEnabled ) );


        cloudMap.put( "func5", String.valueOf( threadStatusSupported ) );
        // Read after initSdk, so ReportState receives the chosen proxy, or null when nothing was
        // chosen.
        ReportState.setSdkProxy( getCurrentSdkProxy() );
        VmpReport.reportInit( cloudMap );
    }

    /**
     * @brief 发送用户数量
     */
    private void sendUserCountToSdk( String value ) {
        if( !sceneFuncSupported ) {
            Logger.log( TAG, "scene func support is false.: UserCount do not need send." );
            return;
        }
        // Types with an empty case take the count without forwarding it.
        switch( mSdkType ) {
            case VIVO2:
                GameDataJsonBuilder.reportVisiblePlayerForVivo( value, vivo2Proxy );
                break;
            case HUAWEI:
                break;
            case VIVO:
                break;
            case SAMSUNG:
                break;
            case SAMSUNG2:
                GameDataJsonBuilder.reportUserCountForSamsung( value, samsung2Proxy );
                break;
            case XIAOMI:
                GameDataJsonBuilder.reportUserCountForXiaomi( value, xiaomiProxy );
                break;
            case OPPO:
                GameDataJsonBuilder.reportUserCountForOppo( value, oppoProxy );
                break;
            default:
                break;
        }
    }

    /**
     * @brief 根据sdk类型注册回调函数
     */
    private ErrorCode registerSdkCallBack( Context context, GCallBack gameCallBack ) {
        // With callbacks switched off by configuration, no proxy is touched and no register report
        // is sent; this is the only path that skips the report.
        if( !callbackAvailable ) {
            return ErrorCode.ERROR_GAME_CALLBACK_ALL_NOT_AVAILABL;
        }
        // The result used when the type has no proxy; the default case sets the same code
        // explicitly.
        ErrorCode ret = ErrorCode.ERROR_MOBILE_NOT_SUPPORT_SDK;
        switch( mSdkType ) {
            case VIVO:
                Logger.log( TAG, "start to register vivo sdk callback." );
                ret = vivoProxy.registerCallback( gameCallBack );
                int temp = vivoProxy.getLevel();
                Logger.log( TAG, "vivo temp is : " + temp );
                break;
            case VIVO2:
                Logger.log(TAG, "start to register vivo2 sdk callback.");
                // When vivoProxy is also available it is registered too, and ret then holds its
                // result instead of vivo2Proxy's.
                ret = vivo2Proxy.registerCallback( gameCallBack );
                if( vivoProxy.isAvailable() == ErrorCode.VMP_SUCCESS ) {
                    ret = vivoProxy.registerCallback( gameCallBack );
                }
                break;
            case SAMSUNG:
                Logger.log(TAG, "start to register samsung sdk callback.");
                ret = samsungProxy.registerCallBack( gameCallBack );
                break;
            case SAMSUNG2:
                Logger.log(TAG, "start to register samsung2 sdk callback.");
                ret = samsung2Proxy.registerCallback( gameCallBack );
                break;
            case HUAWEI:
                Logger.log(TAG, "start to register huawei sdk callback.");
                ret = huaweiProxy.registerCallBack( gameCallBack );
                break;
            case HUAWEI2:
                Logger.log( TAG, "start to register huawei2 sdk callback." );
                // This proxy already registered the callback during selection, so this step starts
                // game mode instead.
                ret = huawei2Proxy.startGameMode( gameCallBack );
                break;
            case XIAOMI:
                Logger.log( TAG, "start to register xiaomi sdk callback." );
                // This is the only registration that also takes the context.
                ret = xiaomiProxy.registerCallBack( context, gameCallBack );
                break;
            case OPPO:
                Logger.log( TAG, "start to register oppo sdk callback. " );
                ret = oppoProxy.registerCallBack( gameCallBack );
                break;
            default:
                ret = ErrorCode.ERROR_MOBILE_NOT_SUPPORT_SDK;
                break;
        }
        // Every path past the callback check reports its code, including the unsupported-type
        // default.
        Map<String, String> regMap = new HashMap<>();
        regMap.put( "result", String.valueOf( ret.getCode() ) );
        VmpReport.reportRegisterCall( regMap );
        return ret;
    }

    /**
     * @brief 获取fps策略  只有开启了fps策略后才会去获取策略并设置策略
     */
    private void checkAndSetFpsStrategy() {
        Logger.log( TAG, "checkAndSetFpsStratety: start" );
        // A separate configuration object fetches only the fps strategy for the package; the
        // global configuration from initSdk is not reused.
        CloudControlConfig config = new CloudControlConfig();  // 获取fps策略
        config.setPackageName( VmpReport.getPackageName() )
              .fetchFpsStrategy();
        // With a strategy present, reporting is enabled and parameters are copied by type: FPS
        // copies two values, FPS2 copies sixteen fields, and any other type only enables the
        // strategy. The strategy result code is reported afterwards on both paths.
        if( config.isFpsStrategy() ) {
            VmpReport.setStrategyEnabled( true );
            if( config.getStrategyType() == StrategyType.FPS  ) {
                VmpReport.setStrategyType( StrategyType.FPS.toString() );
                VmpReport.setStrategyFpsValue1( config.getFpsValue() );
                VmpReport.setStrategyFpsValue2( config.getFpsValue2() );
            }
            else if( config.getStrategyType() == StrategyType.FPS2 ) {
                VmpReport.setStrategyType( StrategyType.FPS2.toString() );
                // The sixteen arguments are positional, so their order must match
                // setFpsStrategyParams' parameter list exactly.
                VmpReport.setFpsStrategyParams( config.targetFps, config.minFps,
                                config.maxFps, config.sampleCount,
                                config.fpsThreshold, config.frameTimeLimit,
                                config.cpuLoadLimit, config.threadCount,
                                config.sleepTime, config.batteryLevel,
                                config.reportInterval, config.reportCount,
                                config.reportWeight, config.retryCount,
                                config.ratio, config.timeout );
            }
        }
        else {
            Logger.log( TAG, "checkAndSetFpsStratety: error_code: " + config.getStrategyResultCode().getCode() );
        }
        // 上报策略结果
        VmpReport.reportStrategyResult( config.getStrategyResultCode().getCode() );
    }

    private void sendOtherInfoToSdk( String value ) {
        switch( mSdkType ) {
            case VIVO2:
                GameDataJsonBuilder.reportOtherInfoForVivo( value, vivo2Proxy );
                break;
            case HUAWEI:
                break;
            case VIVO:
                break;
            case SAMSUNG:
                break;
            case XIAOMI:
                break;
            default:
                break;
        }
    }

    /**
     * Must run after VmpReport.setReportDisabled so it forwards the new flag. Only one type
     * forwards it, and it does so through the builder named for user count.
     */
    private void sendGamePowerModeToSdk( ) {
        if( !sceneFuncSupported ) {
            Logger.log( TAG, "scene func support is false.: game powermode do not need send." );
            return;
        }
        switch( mSdkType ) {
            case HUAWEI2:
                // The FpsDirty flag (VmpReport.reportDisabled) is the value sent here, passed as a string.
                GameDataJsonBuilder.reportUserCountForHuawei( String.valueOf( VmpReport.reportDisabled ), huawei2Proxy );
                break;
            default:
                break;
        }
    }

    /**
     * "go" marks the match start and then resumes the report thread, "end" pauses it, and any
     * other value changes nothing. Both thread steps do nothing if the thread was never started.
     */
    private void handleMatchEvent( String value ) {
        switch( value ) {
            case "go":
                VmpReport.markMatchStart();
                resumeReportThread();
                break;
            case "end":
                suspendReportThread();
                break;
            default:
                break;
        }
    }

    /**
     * Reads no argument. It maps the package name and the quality text stored earlier through
     * ReportState.setSdkType to a value, then sends it through the vivo fps builder. Only VIVO2
     * sends anything.
     */
    private void sendPicQualityToSdk() {
        if( !sceneFuncSupported ) {
            Logger.log( TAG, "scene func support is false.: GamePicQuality do not need send.");
            return;
        }
        switch( mSdkType ) {
            case HUAWEI:
                break;
            case HUAWEI2:
                break;
            case VIVO:
                break;
            case VIVO2:
                GameDataJsonBuilder.reportFpsForVivo( GameDataJsonBuilder.mapPicQualityByPackage( VmpReport.getPackageName(),
                                            ReportState.getSdkType() ), vivo2Proxy );
                break;
            case SAMSUNG:
                break;
            default:
                break;
        }
    }

    /**
     * @brief 检测beacon 是否可用
     */
    private void checkBeaconAvailable() {
        // The reporting channel is enabled only when it resolves; otherwise the failure is logged
        // and the channel is left as it was.
        if( BeaconReporter.isBeaconAvailable() ) {
            BeaconReporter.setEnabled( true );
        }
        else {
            Logger.log( TAG, "checkBeaconIsAvailable: can not resolve beacon." );
        }

    }

    /**
     * Creates a fresh task and a single-thread executor, then runs the task on that one worker
     * thread.
     */
    private void startReportThread() {
        reportTask = new ReportThread();
        executor = Executors.newSingleThreadExecutor();
        executor.execute( reportTask );
    }

    /**
     * @brief 处理比赛状态，仅对指定游戏包名生效
     *  上报场景并暂停或恢复上报线程
     */
    private void handleMatchState( String value ) {
        // Only the one hard-coded package reacts. For it, the value is first mapped to a scene,
        // then "go" or "end" also changes the report thread; other packages ignore match state
        // here.
        String packageName = VmpReport.getPackageName();
        switch( packageName ) {
            case "com.tencent.tmgp.nssGame":
                notifySceneByName( value );
                handleMatchEvent( value );
                break;
            default:
                break;
        }
    }

    /**
     * @brief 根据包名处理地图id 上报数据
     */
    private void handleMapId( String value ) {
        // MapID values use the same scene mapping as match state but never touch the report
        // thread.
        String packageName = VmpReport.getPackageName();
        switch( packageName ) {
            case "com.tencent.tmgp.nssGame":
                notifySceneByName( value );
                break;
            default:
                break;
        }
    }

    /**
     * @brief 根据名称转化为数字进行上报
     */
    private void notifySceneByName( String mapStr ) {
        int sceneCode;
        // Two steps: the text becomes a code, then the code becomes a scene triple. Unrecognised
        // text gives -1.
        switch( mapStr ) {
            case "loginload":
                sceneCode = 0;
                break;
            case "sceneload":
                sceneCode = 1;
                break;
            case "lobbyload":
                sceneCode = 2;
                break;
            case "999":
                sceneCode = 3;
                break;
            case "go":
                sceneCode = 4;
                break;
            case "end":
                sceneCode = 5;
                break;
            default:
                sceneCode = -1;
                break;
        }
        // Codes 1 and 2 share a triple. Code 5 ("end") has no case of its own and falls to the
        // default, so "end" sends (7, 1, 0), the same as any unrecognised text.
        switch( sceneCode ) {
            case 0:     // 登录加载
                notifyGameSceneToSystem( 3, 3, 1, "" );
                break;
            case 1:     // 场景加载
            case 2:
                notifyGameSceneToSystem( 5, 3, 1, "" );
                break;
            case 3:
                notifyGameSceneToSystem( 4, 1, 0, "" );
                break;
            case 4:
                notifyGameSceneToSystem( 101, 3, 1, "" );
                break;
            default:
                notifyGameSceneToSystem( 7, 1, 0, "" );
                break;
        }
    }

    /**
     * @brief 暂停上报线程
     */
    private void suspendReportThread() {
        // Does nothing until startReportThread has created the task.
        if( reportTask != null ) {
            reportTask.pause();
        }
    }

    private void resumeReportThread() {
        if( reportTask != null ) {
            reportTask.resume();
        }
    }

    /**
     * @brief 获取上报线程状态
     * @return true  已暂停或上报线程未创建
     */
    private boolean isReportThreadIdle() {
        if( reportTask != null ) {
            return reportTask.isPaused();
        }
        return true;
    }

    public static void setLogAble( boolean needLog ) {
        // Maps the flag to one of two levels, 7 when logging is wanted and 1 otherwise, and passes
        // it to Logger unchanged.
        int logLevel = 1;
        if( needLog ) {
            logLevel = 7;
        }
        Logger.setLogLevel( logLevel );
    }

    /**
     * Returns "-1" until the receiver exists, that is, until registerCallBack has run with a
     * non-null context.
     */
    public String getBatteryTemperature() {
        String temperature = "-1";
        if( batteryReceiver != null ) {
            temperature = batteryReceiver.formatTemperature();
        }
        return temperature;
    }

    /**
     * Only HUAWEI2 supplies text. Every other type, and any exception from the proxy (a null proxy
     * included), gives "None".
     */
    public String getPhoneInfo() {
        try {
            switch (mSdkType) {
                case HUAWEI:
                    break;
                case HUAWEI2:
                    return huawei2Proxy.getPhoneInfo2();
                case VIVO:
                    break;
                case VIVO2:
                    break;
                case SAMSUNG:
                    break;
                case SAMSUNG2:
                    break;
            }
        }
        catch( Throwable e ) {
            Logger.log( TAG, "getPhoneInfo: exception." );
        }
        return "None";
    }

    /**
     * Reads the level from whichever of the two vivo proxies matches the type, after a null check.
     * All other types, and a null proxy, give -1.
     */
    public int getPhoneTemperature() {
        int ret = -1;
        switch( mSdkType ) {
            case HUAWEI:
                break;
            case HUAWEI2:
                break;
            case VIVO:
                if( vivoProxy != null ) {
                    ret = vivoProxy.getLevel();
                }
                break;
            case VIVO2:
                if( vivo2Proxy != null ) {
                    ret = vivo2Proxy.getLevel();
                }
                break;
            case SAMSUNG2:
                break;
            case SAMSUNG:
                break;
        }
        return ret;
    }

    public String getSdkType() {
        return mSdkType.getName();
    }

    /**
     * Sent as the version code in the cloud configuration request built by initSdk.
     */
    public int getVersionCode() {
        return 14;
    }

    public String getVersionName() {
        return "1.1.4_149";
    }

    // 返回会话id
    public String getVmpNumber() {
        return ReportState.getSessionId();
    }

    /**
     * @ brief jni方法，根据特效参数改变特效
     * level 0:高，1：中，2：低
     */
    public native void nativeChangeSpecialEffects( int level );

    /**
     * Passes the scene straight to proxies that accept a GScene. Unlisted types return the
     * unsupported code, and any exception, a null proxy included, returns -1 instead of an
     * ErrorCode value.
     */
    public int notifyGameScene(GScene scene, int battle_type, int mode) {
        ErrorCode ret = ErrorCode.VMP_SUCCESS;
        try {
            switch (mSdkType) {
                case VIVO:
                    Logger.log(TAG, "start to notifyGameScene in vivo sdk.");
                    ret = vivoProxy.notifyGameScene(scene, battle_type, mode);
                    break;
                case SAMSUNG:
                    Logger.log(TAG, "start to notifyGameScene in samsung sdk.");
                    ret = samsungProxy.notifyGameScene(scene, battle_type, mode);
                    break;
                case SAMSUNG2:
                    Logger.log(TAG, "start to notifyGameScene in samsung sdk.");
                    ret = samsung2Proxy.notifyGameScene(scene, battle_type, mode);
                    break;
                case HUAWEI:
                    Logger.log(TAG, "start to notifyGameScene in huawei sdk.");
                    ret = huaweiProxy.notifyGameScene(scene, battle_type, mode);
                    break;
                case XIAOMI:
                    Logger.log( TAG, "start to notifyGameScene in xiaomi sdk.");
                    ret = xiaomiProxy.notifyGameScene( scene, battle_type, mode );
                    break;
                default:
                    ret = ErrorCode.ERROR_MOBILE_NOT_SUPPORT_SDK;
                    break;
            }
        }
        catch( Throwable e ) {
            Logger.log(TAG, "notifyGameScene: exception.");
            return -1;
        }
        return ret.getCode();
    }

    /**
     * @brief 上报游戏场景至手机sdk
     */
    public void notifyGameSceneToSystem( final int scene,
                                         final int battle_type,
                                         final int mode,
                                         final String option ) {
        try {
            // Recorded for reporting and as the current mode before the scene-support check, so
            // reporting sees every scene even when nothing is forwarded.
            VmpReport.onSceneChanged( scene, battle_type, mode, sceneFuncSupported );
            ReportState.setMode( scene );
            if( sceneFuncSupported ) {
                switch( mSdkType ) {
                    case HUAWEI:
                        break;
                    case HUAWEI2:
                        GameDataJsonBuilder.reportSceneChangeForHuawei( scene, battle_type, mode, option, huawei2Proxy );
                        break;
                    case VIVO:
                        break;
                    case VIVO2:
                        GameDataJsonBuilder.reportSceneInfoForVivo( scene, battle_type, mode, option, vivo2Proxy );
                        break;
                    case SAMSUNG:
                        break;
                    case SAMSUNG2:
                        GameDataJsonBuilder.reportSceneInfoForSamsung( scene, battle_type, mode, option, samsung2Proxy );
                        break;
                    case XIAOMI:
                        GameDataJsonBuilder.reportSceneInfoForXiaomi( scene, battle_type, mode, option, xiaomiProxy );
                        break;
                    case OPPO:
                        // For OPPO, the scene triple goes through the builder named for picture
                        // quality.
                        GameDataJsonBuilder.reportPicQualityForOppo( scene, battle_type, mode, option, oppoProxy );
                        break;
                    default:
                        break;
                }
            }
        }
        catch( Throwable e ) {
            e.printStackTrace();
            Logger.log( TAG, "notifyGameSceneToSystem: exception." );
        }
    }

    /**
     * 注册回调函数
     *
     * @param packageName 游戏包名
     * @param extraInfo p账号类型|游戏账号等信息，例如QQ游戏分区|1000|OPENID， 便于区分异常数据
     * @return 回调函数注册成功状态
     */
    public boolean registerCallBack( final Context context,
                                     final String packageName,
                                     final String extraInfo,
                                     final String gameChannel,
                                     final String reportTimeFormat ) {
        // Turns the quality text into a native effects level: HIGH gives 0, MIDDLE 1, LOW 2, and
        // anything else -1, which is still passed on. compareTo is case-sensitive, so "high" gives
        // -1.
        callBack = new GCallBack() {
            @Override
            public void changeSpecialEffects(String quality) {
                int effects = -1;
                if( quality.compareTo( "HIGH" ) == 0 ) {
                    effects = 0;
                } else if( quality.compareTo( "MIDDLE" ) == 0 ) {
                    effects = 1;
                } else if( quality.compareTo( "LOW" ) == 0 ) {
                    effects = 2;
                }
                nativeChangeSpecialEffects( effects );
            }
        };
        // Assigned to callBack first, so this object keeps the anonymous callback referenced.
        return registerCallBack( context, packageName, extraInfo, gameChannel,
                        reportTimeFormat, callBack );
    }

    /**
     * Runs initialisation on a worker thread and polls it every 100 ms. It returns false when the
     * init result has not been reported after more than 5 s, or the worker ended without
     * reporting it; a worker given up on selects nothing. Once the result has been
     * reported, it waits as long as the thread runs and then returns true, even if registration
     * itself failed.
     */
    public boolean registerCallBack( final Context context,
                                     final String packageName,
                                     final String extraInfo,
                                     final String gameChannel,
                                     final String reportTimeFormat,
                                     GCallBack gCallBack ) {

        // All initialisation runs on this worker so the caller can bound its wait. The worker
        // writes the fields that the polling loop and later calls read.
        Thread thread = new Thread( new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.log( TAG, "run: registerCallBack" );
                    checkBeaconAvailable();

                    // 设置上报包名、渠道、参数信息
                    VmpReport.setPackageName( packageName );
                    VmpReport.setGameChannel( gameChannel );
                    VmpReport.setReportTimeFormat( reportTimeFormat );
                    ReportState.setExtraInfo( extraInfo );

                    // Package, channel and extra info must be set before this call, because
                    // initSdk reads the package and channel back from VmpReport for the
                    // configuration request.
                    reportInitResult( context, gCallBack );   // 上报初始化结果
                    // A worker the caller has given up on stops here and selects nothing.
                    if( Thread.currentThread().isInterrupted() ) {
                        return;
                    }
                    // From here on the caller's timeout no longer applies; it waits for the worker
                    // to end.
                    registerFinished = 1;

                    // The fps strategy is fetched, and the game callback handed to reporting, only
                    // when configuration enabled the fps strategy.
                    if( fpsStrategyEnabled ) {
                        checkAndSetFpsStrategy();   // 检测是否开启fps策略并获取策略
                        VmpReport.setCallBack( gCallBack );
                    }
                    if( context != null ) {
                        // A failed service bind drops the selection to UNKOWN. registerSdkCallBack
                        // then reports the unsupported code, and later calls forward nothing.
                        if( sceneFuncSupported && SdkType.VIVO2 == mSdkType ) {
                            if( !vivo2Proxy.bindToService( context ) ) {
                                mSdkType = SdkType.UNKOWN;
                            }
                        }
                        // Registered for the battery-change broadcast here. It must exist before
                        // checkBatteryStrategy runs, which skips the strategy without it.
                        batteryReceiver = new BatteryInfoReceiver();
                        context.registerReceiver( batteryReceiver, new IntentFilter( Intent.ACTION_BATTERY_CHANGED ) );
                        ReportState.setBatteryReceiver( batteryReceiver );
                    }
                    // Reporting learns the type only after the bind check, so a failed bind is
                    // reported as UNKOWN.
                    VmpReport.setSdkType( mSdkType );
                    // 调用sdk逻辑
                    ErrorCode regRet = registerSdkCallBack( context, gCallBack );
                    // vivo sdk 只在注册时候上报用户数量
                    if ( regRet == ErrorCode.VMP_SUCCESS && mSdkType == SdkType.VIVO2 ) {
                        if( sceneFuncSupported ) {
                            GameDataJsonBuilder.reportUserCountForVivo(VmpReport.getReportTimeFormat(), vivo2Proxy);
                        }
                    }

                    // 注册不成功   判断是否开启电量策略并获取相关策略
                    if( regRet != ErrorCode.VMP_SUCCESS && batteryStrategyEnabled ) {
                        // The battery strategy is a fallback, tried only when registration failed
                        // and configuration allowed it; checkBatteryStrategy can still clear the
                        // flag.
                        Logger.log( TAG, "registerCallBack: failed. battery strategy is open." );
                        checkBatteryStrategy( gCallBack );
                    }
                    // The report thread is created only for the one hard-coded package and starts
                    // paused; a later "go" match state resumes it. The strategy is also marked
                    // unusable at this point.
                    if( VmpReport.getPackageName().compareTo( "com.tencent.tmgp.nssGame" ) == 0 ) {
                        startReportThread();    // 开启上报线程
                        suspendReportThread();  // 挂起线程
                        VmpReport.setStrategyUsable( false );
                    }
                }
                catch( Throwable e ){
                    // Any exception clears the selection. registerFinished keeps whatever value it
                    // had reached, so a failure after the init report still makes the caller
                    // return true.
                    mSdkType = SdkType.UNKOWN;
                    e.printStackTrace();
                    Logger.log( TAG, "run: registerCallback exception." );
                }
            }
        });
        thread.start();

        // Polls in 100 ms steps. After the 51st sleep, count is 5100, the first value above 5000,
        // so the timeout fires after about 5.1 s if the init result is still unreported.
        int count = 0;  // 已运行毫秒数
        while( thread.isAlive() ) {
            Logger.log( TAG, "registerCallBack: running time is " + count );
            SystemClock.sleep( 100 ); //休眠100毫秒
            count += 100;
            // 检测是否运行超过5s
            if( count > 5000 && registerFinished == 0 ) {
                Logger.log( TAG, "registerCallBack: running too long, interrupt." );
                // The interrupt sets the flag the worker checks right after reportInitResult;
                // unless a call inside reacts to it, the worker runs on until that check. Clearing
                // mSdkType here means calls made meanwhile forward nothing.
                thread.interrupt();
                mSdkType = SdkType.UNKOWN;
                return false;
            }
        }
        Logger.log( TAG, "registerCallBack: run over. " );
        // A worker that failed before reporting its result has not initialised.
        return registerFinished == 1;
    }

    /**
     * @brief 发送整局游戏的fps数据
     */
    public void sendAllFpsDataInMatch( ArrayList<Float> fpsList ) {
        try {
            Logger.log( TAG, "sendAllFpsDataInMatch: ");
            // The strategy step processes the list before it is reported; an exception in either
            // step is logged and swallowed.
            VmpReport.dealFpsStrategyForNssGame( fpsList );
            VmpReport.reportFpsMatchList( fpsList );
        }
        catch( Throwable e ) {
            Logger.log( TAG, "sendAllFpsDataInMatch: exception." );
        }
    }

    /**
     * 上传游戏数据
     *
     * @param key   封包key
     * @param value 封包value
     */
    public void setDataReport(int key, String value) {
        try {
            // Queued for reporting with the key turned to text before any forwarding;
            // String.valueOf turns a null value into "null".
            VmpReport.addPendingExtra( String.valueOf( key ), String.valueOf( value ) );
            sendIntDataToSdk( key, value );
        }
        catch( Throwable e ) {
            Logger.log( TAG, "setDataReport(int , String): exception. " );
        }
    }

    /**
     * Only the key "FPS" is handled, and it is only forwarded, not recorded in VmpReport as
     * setFpsDataReport does; any other key is ignored.
     */
    public void setDataReport(String key, float value) {
        switch( key ) {
            case "FPS":
                sendFpsToSdk(String.valueOf(value));
                break;
        }
    }

    /**
     * 上传游戏数据
     *
     * @param key   封包key
     * @param value 封包value
     */
    public void setDataReport(String key, String value) {
        try {
        value = String.valueOf(value);  // 防止value为null
        // A null key throws in this switch and is caught below, so it is logged and dropped.
        switch (key) {
            case "OpenID":
                // OpenID replaces the extra info given at registration.
                ReportState.setExtraInfo( value );
                break;
            case "MobileType":
                ReportState.setFlag( value );
                break;
            case "MapID":
                // For the match-driven package the value is first mapped to a scene, then stored
                // in ReportState.
                handleMapId(value);
                ReportState.setPackageName( value );
                break;
            case "Resolution":
                VmpReport.addPendingExtra(ReportKey.HD_MODEL.getValue(), value);
                ReportState.setMobileType( value );
                break;
            case "PicQuality":
                VmpReport.addPendingExtra( ReportKey.MODEL_LEVEL.getValue(), value);
                // Must be stored before sendPicQualityToSdk, which reads it back from ReportState.
                ReportState.setSdkType( value );
                sendPicQualityToSdk();
                break;
            case "HighFrameMode":
                VmpReport.addPendingExtra( ReportKey.FPS_TARGET.getValue(), value);
                ReportState.setGameVersion( value );
                break;
            case "MatchState":
                VmpReport.addPendingExtra( "matchState", value);
                // The value is queued and passed to the strategy state first. handleMatchState
                // then maps it to a scene and, for "go" or "end", changes the report thread.
                VmpReport.setStrategyState( value );
                handleMatchState(value);
                break;
            case "FpsDirty":
                // setReportDisabled must come first, because sendGamePowerModeToSdk forwards
                // VmpReport.reportDisabled.
                VmpReport.setReportDisabled( value );
                sendGamePowerModeToSdk();
                break;
            case "UserCount":
                VmpReport.addPendingExtra( ReportKey.USERS_COUNT.getValue(), value);
                sendUserCountToSdk( value );
                break;
            case "DynamicSetting":
                // Goes only to reporting, never to the device proxy.
                VmpReport.reportSettings( value );
                break;
            case "OtherInfo":
                VmpReport.addPendingExtra( "OtherInfo", value );
                sendOtherInfoToSdk( value );
                break;
            default:
                // Unhandled keys are queued under their own name and forwarded as generic
                // key-value game info.
                VmpReport.addPendingExtra( key, value );
                sendGameInfoToSdk( key, value );
                break;
        }
        }
        catch( Throwable e ) {
            Logger.log( TAG, "setDataReport: exception." );
        }

    }

    /**
     * 上传fps数据
     *
     * @param fps fps数据
     */
    public void setFpsDataReport( float fps ) {
        Logger.log( TAG, "setFpsDataReport: fps: " + fps );
        try {
            // Any fps sample pauses a running report thread; only a later "go" match state resumes
            // it.
            if( !isReportThreadIdle() ) {
                Logger.log( TAG, "setFpsDataReport: ReportThread is running, suspend it." );
                suspendReportThread();
            }
            // Recorded before forwarding, so the sample is kept even when scene support stops the
            // send.
            VmpReport.recordFpsSampleCapped( fps );
            sendFpsToSdk( String.valueOf( fps ) );
        }
        catch( Throwable e) {
            e.printStackTrace();
            Logger.log( TAG, "setFpsDataReport: fps exception." );
        }
    }

    /**
     * 上传fps数据
     *
     * @param fps fps数据
     */
    public void setFpsDataReport(float fps, int index) {
        // Index-based form: unlike the one-argument form, it has no report-thread check and no
        // exception catch.
        VmpReport.recordFpsSample(fps, index);
        sendFpsToSdk( String.valueOf( fps ) );
    }

    /**
     * @param frequency: fps上报频率
     */
    public void setFpsReportFrequency(int frequency) {
        // The frequency is passed to ReportState unchanged as the sample interval.
        ReportState.setSampleInterval( frequency );
    }

    /**
     * @param TID: 线程ID
     * @param status: 线程状态
     */
    public void setThreadStatus( int TID, int status ) {
        // With thread status switched off by configuration, nothing is forwarded or reported.
        if( !threadStatusSupported ) {
            // 不使能该功能, 直接返回
            return;
        }

        try {
            // -1 means the calling thread: it is replaced with the id of the thread calling this
            // method, so a render thread passing -1 reports its own id.
            if( TID == -1 ) {
                TID = android.os.Process.myTid();
            }
            Logger.log( TAG, "threadid: " + TID);
            switch (mSdkType) {
                case HUAWEI2:
                    GameDataJsonBuilder.reportThreadInfoForHuawei( TID, status, huawei2Proxy );
                    break;
                case VIVO2:
                    GameDataJsonBuilder.reportThreadInfoForVivo(TID, status, vivo2Proxy);
                    break;
                case SAMSUNG2:
                    GameDataJsonBuilder.reportThreadInfoForSamsung(TID, status, samsung2Proxy);
                    break;
                case XIAOMI:
                    GameDataJsonBuilder.reportThreadInfoForXiaomi(TID, status, xiaomiProxy);
                    break;
                case OPPO:
                    GameDataJsonBuilder.reportThreadInfoForOppo( TID, status, oppoProxy );
                    break;
                default:
                    // Types with no thread-info path return here, so reportThreadInfo runs only
                    // after a proxy received the data.
                    return;
            }
            VmpReport.reportThreadInfo(TID, status);
        }
        catch( Throwable e ) {
            e.printStackTrace();
            Logger.log( TAG, "setThreadStatus: exception.");
        }
    }

    /**
     * 注销回调函数
     *
     * @return 回调函数注销成功状态
     */
    public boolean unRegisterCallBack() {
        // Only VIVO, SAMSUNG, SAMSUNG2, HUAWEI and XIAOMI have an unregister path; any other type
        // reports the unsupported code and returns false.
        ErrorCode ret = ErrorCode.VMP_SUCCESS;
        try {
            switch (mSdkType) {
                case VIVO:
                    Logger.log(TAG, "unRegisterCallBack: vivo.");
                    ret = vivoProxy.unregisterCallback();
                    break;
                case SAMSUNG:
                    Logger.log(TAG, "unRegisterCallBack: samsung.");
                    ret = samsungProxy.unRegisterCallBack();
                    break;
                case SAMSUNG2:
                    Logger.log( TAG, "unRegisterCallBack: samsung2.");
                    ret = samsung2Proxy.release();
                    break;
                case HUAWEI:
                    Logger.log(TAG, "unRegisterCallBack: huawei.");
                    // This call's result is not assigned, so ret stays VMP_SUCCESS and the method
                    // returns true for this type.
                    huaweiProxy.unRegisterCallBack();
                    break;
                case XIAOMI:
                    Logger.log( TAG, "unRegisterCallBack: xiaomi.");
                    ret = xiaomiProxy.unregisterCallback();
                    break;
                default:
                    ret = ErrorCode.ERROR_MOBILE_NOT_SUPPORT_SDK;
                    break;
            }
            // The result is reported for every type before the return value is decided; an
            // exception skips the report and returns false.
            Map<String, String> map = new HashMap<>();
            map.put( "result", String.valueOf( ret.getCode() ) );
            VmpReport.reportUnregisterCall( map );
            if( ErrorCode.VMP_SUCCESS == ret ) {
                return true;
            }

        } catch(Throwable e){
            Logger.log(TAG, "unRegisterCallBack: exception.");
        }
        return false;

    }
}
