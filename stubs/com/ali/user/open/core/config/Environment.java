// Stand-in for the AliMemberSDK (account SDK), which can't be had: its server environments.
package com.ali.user.open.core.config;

public enum Environment {
    TEST, PRE, ONLINE
}
