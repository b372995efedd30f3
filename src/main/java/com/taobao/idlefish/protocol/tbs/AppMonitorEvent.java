package com.taobao.idlefish.protocol.tbs;

/**
 * Each constant holds up to four positional strings: module, point, errorCode and errorMsg. Any of
 * them can be null.
 */
public enum AppMonitorEvent {

    //聚石塔统计字段定义 begin
    SHARE_FAILED("share", "Share_gettaopwd_failed", "SHARE_GETTAOPWD_FAILED", "请求淘口令MTOP返回为空"),//请求淘口令mtop返回为空
    SHARE_SUCCESS("share", "Share_gettaopwd_success"),//请求淘口令mtop成功
    //聚石塔统计字段定义 end
    ACCSManager_CONN("ACCSManager", "AisleConnected"),//accs 连接成功
    ACCSManager_DISCONN("ACCSManager", "AisleDisconnected"),//accs 连接断开

    //闲鱼 begin
    JUMP_ERROR("Jump", "ActNotFound"), /// 跳转ACT找不到
    /**
     * Only this constant and SHARE_FAILED supply errorCode and errorMsg.
     */
    NAV_PARAM_NULL("nav", "param", "100001", "param is null"),
    //闲鱼 end

    /**
     * XMsg新的数据收集规范统计
     */
    XMSG_PROTOCOL_SEND_RESULT("XMsg.Protocol", "SendResult"),// 信道协议命令发送状态
    XMSG_REGION_SYNC_RESULT("XMsg.Region.Sync", "SyncResult"),// 拉取命令成功与失败计数
    XMSG_REGION_SYNC_RETRY("XMsg.Region.Sync", "Retry"),// 拉取命令重试结果
    XMSG_REGION_SYNC_FULL("XMsg.Region.Sync", "Full"),// 全量拉取命令返回
    XMSG_REGION_SYNC_HOLE("XMsg.Region.Sync", "Hole"),// 空洞存在情况，比如 [5,2],[4,2] 存在空洞的未同步消息区间（collectNoSync）
    XMSG_MESSAGE_COMBINE_HOLE("XMsg.Message.Combine", "Hole"),// 消息合并过程中的区间
    /**
     * The module here is "XMsg.Region.Sync", the same as the sync points above. Only the point
     * "Unread" tells it apart.
     */
    XMSG_MESSAGE_UNREAD("XMsg.Region.Sync", "Unread"),// 会话消息未读数不一致时收集的信息存在发生time字段，同步信道状态，用户id
    XMSG_MESSAGE_SEND("XMsg.Message.Send", "SendResult"),// 消息发送
    XMSG_MESSAGE_ACCS_ARRIVE_DELAY("XMsg.Message.Accs", "ArriveDelay"),// 消息推送到达延迟
    XMSG_MESSAGE_SYNC_ARRIVE_DELAY("XMsg.Message.Sync", "ArriveDelay"),// 消息同步到达延迟
    XMSG_MESSAGE_UNKNOWN("XMsg.Message", "UnknownType"),// 未知的消息类型的处理
    XMSG_SESSION_UNKNOWN("XMsg.Session", "UnknownType"),// 未知的会话类型的处理

    /**
     * 消息 ACCS token上报
     */
    XMSG_ACCS_BIND_USER("ACCSManager", "bindUser"), // 用户 token 绑定 userId
    /**
     * This shares the module "ACCSManager" with ACCSManager_CONN and ACCSManager_DISCONN, so the
     * point is what separates these events.
     */
    XMSG_ACCS_UNBIND_USER("ACCSManager", "unBindUser"), // 用户 token 解除绑定 userId
    XMSG_ACCS_BIND_APP("XMsg.ACCSManager", "uploadDeviceToken"), // 设备 token 绑定 userId
    XMSG_AGOO_BIND_APP("XMsg.AGOO", "UploadDeviceToken"), // 设备 token 绑定 userId

    /**
     * 用户成功登录指标
     */
    LOGIN("Login", "login"), // 用户登录
    LOGOUT("Logout", "logout"), // 用户登出

    /**
     * 位置信息相关指标
     */
    LOCATION_AMAP("Location", "amap"), // 调用高德获取定位
    LOCATION_MTOP("Location", "mtop"), // 从 MTOP 获取经纬度信息
    LOCATION_API("Location", "getLocation"), //调用 getLocation 接口统计信息

    /**
     * 版本更新相关指标
     */
    UPGRADE_SHOW("Upgrade", "show"), // 更新弹窗显示
    UPGRADE_ACTION("Upgrade", "action"), // 点击更新弹窗更新

    /**
     * 分享相关指标
     */
    SHARE_RESULT("Share", "result"), // 分享的执行结果
    IMAGE_UPLOAD("ImageUpload", "upload"), // 图片操作的结果

    /**
     * 支付宝支付结果
     */
    ALIPAY("Alipay", "pay"), // 支付宝支付执行结果

    /**
     * 交易流程相关的统计
     */
    DELIVERY_INPUT("InputDelivery", "confirm"),// 一次请求录入物流信息（网络快照质量 & 数据结果质量）

    /**
     * 万兔相关的统计信息
     */
    WANTU_UPLOADER_VIDEO("WantuUploader", "video"),// 视听上传结果
    WANTU_UPLOADER_MESSAGE("WantuUploader", "message"),// 消息上传结果

    /**
     * 混合开发 mtl 包升级监控
     */
    APP_MTL_UPGRADE("AppMtlUpgrade", "received"),// mtl 任务下发情况

    /**
     * Phenix 加载失败
     */
    PHENIX_FAIL("Phenix", "fail"),

    // flutter highly available
    FLUTTER_FPS("flutter.high.available", "fps"),
    FLUTTER_SCROLL("flutter.high.available", "scroll"),
    FLUTTER_PAGE_TIME("flutter.high.available", "time.page"),
    FLUTTER_EXCEPTION("flutter.high.available", "exception"),

    /**
     * With no arguments the varargs array has length 0, so all four fields stay null.
     */
    EMPTY();

    /**
     * These fields are public and not final, so an assignment changes the shared enum constant for
     * every user.
     */
    public String module;
    public String point;
    public String errorCode;
    public String errorMsg;

    /**
     * Fields are filled by position. Missing trailing ones stay null, and anything past the fourth
     * is ignored. For example, SHARE_SUCCESS("share", "Share_gettaopwd_success") sets module and
     * point and leaves errorCode and errorMsg null. The null check only fires for an explicit null
     * array.
     */
    AppMonitorEvent(String... fields) {
        if (fields == null) {
            return;
        }

        int size = fields.length;
        if (size >= 1) {
            this.module = fields[0];
        }
        if (size >= 2) {
            this.point = fields[1];
        }
        if (size >= 3) {
            this.errorCode = fields[2];
        }
        if (size >= 4) {
            this.errorMsg = fields[3];
        }
    }
}
