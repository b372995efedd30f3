// Stand-in for the UT ABTest SDK, which can't be had: the experiment servers' environments.
package com.alibaba.ut.abtest;

public enum UTABEnvironment {
    Product, Prepare, Daily
}
