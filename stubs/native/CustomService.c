/* Stand-in for libCustomService, the customer-service chat library behind
 * com.veldelin.jni.CustomServiceChatClient (see stub.h). */
#include "stub.h"

FAIL(CustomServiceChatClient, open)
FAIL(CustomServiceChatClient, send)
FAIL(CustomServiceChatClient, close)
