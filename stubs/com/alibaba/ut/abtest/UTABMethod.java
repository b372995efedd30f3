// Stand-in for the UT ABTest SDK, which can't be had: how experiments reach the client.
package com.alibaba.ut.abtest;

public enum UTABMethod {
    Pull, Push
}
