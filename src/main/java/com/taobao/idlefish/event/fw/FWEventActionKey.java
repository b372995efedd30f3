/*
 * Event keys, each carrying a sticky flag that is fixed when the constant is built; every key
 * declared here passes false.
 */
package com.taobao.idlefish.event.fw;

public enum FWEventActionKey {
    //App生命周期&内存管理
    FWAction_On_UserChange(false), //用户切换

    //storage=================================
    FWAction_DB_Error_Report(false), //数据库错误上报
    FWAction_DB_Disk_Full(false), //数据库磁盘空间不足
    FWAction_User_Db_Change_Before(false), //在用户切换前发出db变更消息
    FWAction_User_Db_Changed(false), //在用户切换后发出db变更消息
    FWAction_Session_Db_Changed(false), //session切换数据库消息 mc+im
    //=========================================

    //push=====================================
    FWAction_On_Accs_Connected(false), //AccsService通道建立
    FWAction_On_Push_Arrived(false), //Accs汇聚通道纬度的数据更新
    FWAction_On_Full_Sync_Message(false), // Push Message 中 FullSync 逻辑
    FWAction_On_Push_Message(false), //Accs汇聚服务内部数据纬度分发
    FWAction_On_Push_P2P_Arrived(false), //单聊push订阅上来的消息
    //=========================================

    //sdk====================================
    FWAction_MessageListChange_Sending(false), //发送消息，界面更新
    FWAction_MessageListChange_SendSuccess(false), //消息发送成功
    FWAction_MessageListChange_SendFailed(false), //消息发送失败
    FWAction_MessageListChange_Push(false), //Push消息到达
    FWAction_MessageListChange_RegionFullSync(false), //区间拉取全量消息
    FWAction_MessageListChange_Sync(false), //增量消息同步
    FWAction_Message_UpdateHeader(false), // 更新消息表头信息
    FWAction_P2P_PeerPutting(false),
    FWAction_PondGroup_MemberStatus(false), //组内成员状态更新
    FWAction_PondGroup_UpdateLogo(false), //更新会话logo
    FWAction_Session_UpdateFlagsType(false), //更新会话分组
    FWAction_P2P_UpdateMessageTag(false), //更新会话tag信息
    FWAction_McHaveLocalNotifyUnread(false), //是否有本地推送未读
    FWAction_McHaveAgooLocalNotifyUnread(false), //是否有agoo本地推送未读
    FWAction_McClearUnread(false), //清除未读
    FWAction_On_PeerReadState_Update(false),
    FWAction_On_EnterSession(false),
    FWAction_On_LeaveSession(false),
    FWAction_On_SessionNotice_Delete(false),
    FWAction_On_Message_Delete_Local(false),
    FWAction_On_Message_TransferPay(false),
    FWAction_On_SWITCH_Search_Show_Mode(false),//搜索主页显示模式切换
    FWAction_On_SWITCH_Search_Show_Switch(false),//搜索主页切换切换
    FWAction_On_Rtc_Message_Item_Clicked(false),
    FWAction_On_Load_Head_Finished(false);


    /**
     * Set once by the constructor from the value in each constant's declaration and never changed
     * afterwards.
     */
    public final boolean sticky;

    /**
     * Enum constructors run once per constant when the enum class is initialised, so each key's
     * sticky value is fixed for the life of the process.
     */
    FWEventActionKey(boolean sticky) {
        this.sticky = sticky;
    }
}
