/*
 * Holds fixed settings as static final values: version data, log-switch keys, server paths, upload
 * targets, task and queue limits, probe defaults, file-storage limits and timeouts. Being
 * compile-time constants, the int and String values here are copied into each class that reads
 * them, so changing one requires recompiling those classes too.
 */
package com.fensavio.transceiver.transceivertool.constant;

/**
 * 配置常量类
 */
public class ConfigConsts {

    public static final int VERSIONCODE = 10; //版本信息
    public static final String VERSION = "1.1.0.1.1"; //版本信息
    public static final String LOG_TAG = "ENQSDK"; //日志TAG
    public static final int MAX_EXECUTE_COUNT = 3; //最大执行次数
    public static final int MIN_OSVERSON = 21; //最小的系统版本
    public static final String SDK_OPEN_LOG = "D00QPGxYAdSXy67zRwv"; //开启日志的Key
    public static final String SDK_CLOSE_LOG = "D99QmaNDQhsfTUJMkWj"; //关闭日志的Key
    public static final String BUGLYSDKID = "YOUR_BUGLY_APP_ID";
    public static final String CLOUDCONTROLFILE = "TGPA/.tgpacloud";

    public static final String V6IP_DOMAIN = "probe-v6.example";  //自建检查ipV6的vps域名
    public static final String V6IP_LOCATION = "enq/getip";  //自建检查ipV6的vps的地址路径
    public static final String LDNS_DOMAIN = "ldns-probe.example";  //LDNS域名检测的域名
    public static final String LDNS_LOCATION = "enq/probe_redis";  //自建检测LDNS的vps的地址路径
    public static final String TASK_LOCATION = "enq/probe_server";  //本地检测任务调度服务器的地址路径
    public static final String UPLOADFILE_LOCATION = "enq/getfiletoken";  //本地检测上传日志文件的地址路径
    public static final String CUSTOMPIPE_LOCATION = "enq/custompipe";  //自定义管道的地址路径
    public static final String CLOUDCONTROL_LOCATION = "cloudctrl/cloud_ctrl";  //本地云控 的地址路径


    public static final String COS_DEFAULT_APPID = "YOUR_COS_APPID";  //本地检测上传日志文件的appid
    public static final String COS_DEFAULT_BUCKET = "transceivertool";  //本地检测上传日志文件的bucket
    /**
     * The leading dot lets this value serve as a host suffix placed after other name parts.
     */
    public static final String COS_DEFAULT_DOMAIN = ".myqcloud.com";  //本地检测上传日志文件的domain

    //插件的参数
    public static final int MAX_TASK_NUM = 10; //最大并行任务数
    public static final int MAX_TASKLIST_SIZE = 100; //任务队列的最大容量
    public static final int MIN_QUERY_TASKCLOUD_INTERVAL = 10000;  //任务处理完毕后，请求云端获取新任务的最小间隔
    public static final int PROBE_UDP_PORT = 6666;  //探测UDP目标地址的端口


    //ping插件的参数
    public static final int DEFAULT_PING_SIZE=16;
    public static final int DEFAULT_PING_COUNT=3;
    public static final int DEFAULT_PING_DURATION=20;

    //文件存储的参数
    public static final int FILE_DEFAUT_MAXSIZE = 100*1024*1024;  //默认存储空间
    /**
     * The product is 20,971,520 bytes, one fifth of the default storage limit above.
     */
    public static final int FILE_COMPRESS_MAXSIZE = 20*1024*1024;  //压缩后的文件大小
    public static final int FILE_DEFAUT_MAXNUM = 10;  //默认最大文件数

    //Tracert插件的参数
    public static final int DEFAULT_TRACERT_METHOD=1;  //Tracert默认探测方式
    public static final int DEFAULT_TRACERT_MAX_HOP=30;  //Tracert默认最大跳数
    public static final int NATIVE_TRACERT_METHOD=6;  //原生的探测方式
    /**
     * The square brackets are the form an IPv6 literal takes inside a URL host, so a port can
     * follow without ambiguity.
     */
    public static final String PROBE_HOST_V6="[2001:db8::406]";
    public static final String PROBE_HOST_V4="1.1.1.1";

    //网络探测(除override)的方法的最大超时时间
    public static final int MAX_SOCKTIME=1500;


    public static final int MAX_RANGE_SIZE=200;

    public static final int MAX_HTTPTIME=1000;
    /**
     * This is three times the plain HTTP limit.
     */
    public static final int MAX_HTTPSTIME=3000;

    public static final int MAX_SLEEPTIME=2000;

    //tdm用到的参数
    public static final int TDM_SRCID = 20014;  //tdm标识的业务信息，建议只使用一个
    public static final String DEBUG_LOG_FILE = "enq.log";
}
