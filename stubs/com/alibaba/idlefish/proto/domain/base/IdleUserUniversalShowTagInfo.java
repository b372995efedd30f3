// Stand-in for the server's protocol bean of a user tag shown in the app (com.alibaba.idlefish.proto):
// no field of it is read by the app, so the answer's fields for it are left unread.
package com.alibaba.idlefish.proto.domain.base;

import java.io.Serializable;

public class IdleUserUniversalShowTagInfo implements Serializable {
}
