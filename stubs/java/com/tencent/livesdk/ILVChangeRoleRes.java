// Stand-in for Tencent livesdk's ILVChangeRoleRes: the role-change result data class (the real SDK is not served).
package com.tencent.livesdk;

public class ILVChangeRoleRes {
}
