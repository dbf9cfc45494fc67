/*
 * Numbers every outcome the code can report. The common checks use 0 to 32, with 24 to 29
 * unassigned. Vendor SDK blocks start at 101, 201, 251, 301, 401, 501 and 601. Each constant
 * carries its code explicitly, and getCode returns it.
 */
package com.tencent.vmp.report;

/**
 * 错误代码定义
 */
public enum ErrorCode {
    /**
     * VMP SDK
     */
    //成功
    VMP_SUCCESS(0),
    //手机不支持
    ERROR_MOBILE_NOT_SUPPORT_SDK(1),
    //配置文件CDN拉取失败
    ERROR_GET_CDN_FILE_FAILED(2),
    //配置字解析失败
    ERROR_CONFIG_JSON_SYNTAX_EXCEPTION(3),
    //全局配置available为false
    ERROR_GLOBAL_CONFIG_AVAILABLE_FALSE(4),
    //全局配置 versionCode关闭规则
    ERROR_GLOBAL_CONFIG_VERSION_CODE_CLOSED(5),
    //全局配置 渠道 游戏包名 关闭规则
    ERROR_GLOBAL_CONFIG_CHANNEL_GAME_PACKAGE_CLOSED(6),
    //全局配置 SDKType关闭规则 总开关
    ERROR_GLOBAL_CONFIG_SDK_TYPE_CLOSED(7),
    //找不到对应游戏的配置
    ERROR_GAME_CONFIG_NOT_FOUND(8),
    //游戏配置available为false
    ERROR_GAME_CONFIG_AVAILABLE_FALSE(9),
    //游戏配置 versionCode关闭规则
    ERROR_GAME_CONFIG_VERSION_CODE_CLOSED(10),
    //游戏配置 渠道 关闭规则
    ERROR_GAME_CONFIG_GAME_CHANNEL_CLOSED(11),
    //游戏配置 SDKType关闭规则
    ERROR_GAME_CONFIG_SDK_TYPE_CLOSED(12),
    //游戏配置 MOBILE 关闭规则
    ERROR_GAME_CONFIG_MOBILE_CLOSED(13),
    //找不到游戏白名单
    ERROR_GAME_WHITE_CONFIG_NOT_FOUND(14),
    //白名单验证不通过（有白名单并且没有不匹配，那么不允许使用VMP SDK)
    ERROR_GAME_WHITE_CONFIG_NOT_MATCH(15),
    //白名单验证通过
    ERROR_GAME_WHITE_CONFIG_MATCHED(16),
    //游戏帧率策略全关
    ERROR_GAME_FPS_STRATEGY_ALL_NOT_AVAILABL(17),
    //游戏回调全关
    ERROR_GAME_CALLBACK_ALL_NOT_AVAILABL(18),
    //游戏场景识别全关
    ERROR_GAME_SCENE_OPTIMIZE_ALL_NOT_AVAILABL(19),
    //电池相关全局配置available为false
    ERROR_BATTERY_STRATEGY_GLOBAL_AVAILABLE_FALSE(20),
    //电池策略找不到该机型的配置
    ERROR_BATTERY_STRATEGY_NO_DEVICE_CONFIG(21),
    //电池策略机型开关为false
    ERROR_BATTERY_STRATEGY_DEVICE_AVAILABLE_FALSE(22),
    //电池策略机型配置 json 失败
    ERROR_BATTERY_STRATEGY_DEVICE_JSON_ERROR(23),
    //游戏电池策略全关
    ERROR_GAME_BATTERY_STRATEGY_ALL_NOT_AVAILABL(30),
    //游戏上报配置全关
    ERROR_GAME_REPORT_DATA_ALL_NOT_AVAILABL(31),
    //线程管控配置全关
    ERROR_THREAD_CONTROL_NOT_AVAILABL(32),

    //华为SDK
    HUAWEI_CREATE_SDK_OBJECT_NULL(101),
    /**
     * Within each block the codes run consecutively from the block's base, here 101 to 105.
     */
    HUAWEI_MOBILE_NOT_SUPPORT_SDK(102),
    HUAWEI_MOBILE_REGISTER_FAILED(103),
    HUAWEI_SDK_IS_NOT_REGISTERED(104),
    HUAWEI_SDK_UNREGISTERED_FAILED(105),


    //三星GameSDK
    SAMSUNG_GAME_SDK_MANAGER_IS_NULL(201),
    /**
     * This block runs from 201 to 208 and is kept apart from the block starting at 251.
     */
    SAMSUNG_GAME_SDK_MANAGER_IS_NOT_AVAILABLE(202),
    SAMSUNG_GAME_SDK_MANAGER_CAN_NOT_INITIALIZE(203),
    SAMSUNG_GAME_SDK_MANAGER_REGISTER_CALLBACK_FALSE(204),
    SAMSUNG_GAME_SDK_MANAGER_IS_NOT_REGISTERED(205),
    SAMSUNG_GAME_SDK_MANAGER_CANCEL_REGISTERED_FAILED(206),
    SAMSUNG_GAME_SDK_MANAGER_TEMP_IS_TOO_HIGH(207),
    SAMSUNG_GAME_SDK_MANAGER_SETLEVEL_FALSE(208),

    //三星GameSDK2
    SAMSUNG2_GAME_SERVICE_HELPER_IS_NULL(251),
    /**
     * Not every code marks a failure: 0, 16, 252, 254 and 255 record successful steps, so a
     * nonzero code alone does not mean an error.
     */
    SAMSUNG2_GAME_SERVICE_HELPER_INIT_SUCC(252),
    SAMSUNG2_GAME_SERVICE_HELPER_INIT_FAILED(253),
    SAMSUNG2_GAME_SERVICE_HELPER_UN_BIND_SUCC(254),
    SAMSUNG2_GAME_SERVICE_HELPER_REGISTERED_SUCC(255),
    SAMSUNG2_GAME_SERVICE_HELPER_REGISTERED_FAILED(256),



    //VIVO SKD
    VIVO_MOBILE_NOT_SUPPORT_SDK(301),
    VIVO_CREATE_SDK_OBJECT_NULL(302),
    VIVO_MOBILE_IS_NOT_REGISTERED(303),
    VIVO_MOBILE_REGISTER_FAILED(304),
    VIVO_MOBILE_UNREGISTER_FAILED(305),
    VIVO_MOBILE_NOTIFY_GAME_SECENE_FAILED(306),

    //VIVO_SDK2
    VIVO2_LOCALSOCKET_NOT_AVAILABLE(401),
    VIVO2_GET_Service_BINDER_TIMEOUT(402),
    VIVO2_LOCALSOCKET_USE_VIVO_CALLBACK(403),

    //新版本华为SDK
    HUAWEI2_MOBILE_NOT_SUPPORT_SDK(501),
    HUAWEI2_MOBILE_REGISTER_FAILED(502),
    HUAWEI2_SDK_IS_NOT_REGISTERED(503),
    HUAWEI2_SDK_UNREGISTERED_FAILED(504),

    //小米的vsync SDK
    XIAOMI_MOBILE_NOT_SUPPORT_SDK(601),
    XIAOMI_MOBILE_REGISTER_FAILED(602),
    XIAOMI_MOBILE_UNREGISTER_FAILED(603),
    XIAOMI_MOBILE_NOTIFY_GAME_SECENE_FAILED(604);

    /**
     * Codes match ordinal() only up to 23. The constant with code 30 has ordinal 24, so stored or
     * compared values must come from getCode.
     */
    private int code;

    /**
     * Codes are not checked for uniqueness; two constants with the same number could not be told
     * apart by getCode.
     */
    ErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
