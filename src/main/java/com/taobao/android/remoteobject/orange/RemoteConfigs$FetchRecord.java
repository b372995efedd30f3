package com.taobao.android.remoteobject.orange;

/**
 * One key read through RemoteConfigs.getValue: its group, name and the default given on its first
 * read. tryFetch reads Orange each time and falls back to that default while the key is unset.
 */
class RemoteConfigs$FetchRecord {
    final RemoteConfigs owner;
    final String groupName;
    final String valueName;
    final String defValue;
    final String uniq;

    RemoteConfigs$FetchRecord(RemoteConfigs owner, String groupName, String valueName, String defValue) {
        this.owner = owner;
        this.groupName = groupName;
        this.valueName = valueName;
        this.defValue = defValue;
        this.uniq = RemoteConfigs.uniqOf(groupName, valueName);
    }

    /**
     * Returns null while the key is unset and there is no default.
     */
    String fetchRaw() {
        String value = owner.getVauleByOrange(groupName, valueName, RemoteConfigs.IMPOSSIBLE_VALUE);
        if (RemoteConfigs.IMPOSSIBLE_VALUE.equals(value)) {
            return null;
        }
        return value;
    }

    String tryFetch() {
        String value = fetchRaw();
        return value != null ? value : defValue;
    }
}
