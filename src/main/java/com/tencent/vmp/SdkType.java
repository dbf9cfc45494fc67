package com.tencent.vmp;

/**
 * The vendor SDK in use; getName is its token in the cloud lists.
 */
public enum SdkType {
    UNKOWN("unknown"), HUAWEI("huawei"), HUAWEI2("huawei2"), SAMSUNG("samsung"), SAMSUNG2("samsung2"),
    VIVO("vivo"), VIVO2("vivo2"), XIAOMI("xiaomi"), OPPO("oppo");

    private final String name;

    SdkType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
