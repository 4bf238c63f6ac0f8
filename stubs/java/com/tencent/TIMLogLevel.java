// Stand-in for the Tencent IM SDK's TIMLogLevel: the log levels (the real SDK is not served).
package com.tencent;

public enum TIMLogLevel {
    OFF, ERROR, WARN, INFO, DEBUG
}
