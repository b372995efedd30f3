package com.taobao.idlefish.protocol.ab;

import com.taobao.idlefish.protocol.Protocol;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * AB实验模块, 用于结合abtest服务进行页面,装配,跳转的各种AB测试
 */
public interface PABTest extends Protocol {

    /**
     * 对一段JSON配置进行AB测试, 返回选中的key与value
     *
     * @param targetOnly     是否只匹配指定pvid(如果不指定pvid直接拉实验配置)
     * @param abTestsConfigs JSON串实验配置结构 其中pvid起到一个订阅的作用,
     *                       上报也会上报对应的pvid
     * @return <pre>
     * {
     *  "cardA":{
     *          "background":AB实验选中的value
     *          },"cardB":{
     *          "desc":AB实验选中的value
     *          }
     * }
     * </pre>
     * 目前支持 background 与 desc 2种属性进行拓展
     */
    HashMap<String, IABResult> pageAB(boolean targetOnly, final ABTestDO abTestsConfigs);

    /**
     * 根据URL进行AB测试
     *
     * @param targetOnly      是否只匹配指定pvid(如果不指定pvid直接拉实验配置)
     * @param url             现在的URL默认的实验结果, 会根据现在pvid的实验组进行参数合并
     * @param abTestDO        abtest实验细节
     * @param keepAtmosphrers 是否保持气氛组的参数, 当配置拉取失败时采用
     * @param listener        回调
     */
    void urlAB(boolean targetOnly, String url, ABTestDO abTestDO, boolean keepAtmosphrers, ABTestCallback listener);

    /**
     * 根据Router进行AB测试
     *
     * @param targetOnly 是否只匹配指定pvid(如果不指定pvid直接拉实验配置)
     * @param router     Router的URL
     * @param listener   回调
     */
    void routerAB(boolean targetOnly, String router, ABTestCallback listener);

    /**
     * 对一段JSON配置进行AB测试, 通过回调返回选中的key与value
     *
     * @param targetOnly     是否只匹配指定pvid(如果不指定pvid直接拉实验配置)
     * @param abTestsConfigs JSON串实验配置结构 其中pvid起到一个订阅的作用,
     *                       上报也会上报对应的pvid
     * @param abTestCallback 回调
     */
    @Deprecated
    void pageAB(final boolean targetOnly, final ABTestDO abTestsConfigs, final ABTestCallback abTestCallback);

    /**
     * 激活服务, 一切实验接口依赖于此接口
     *
     * @param mode abtest 应用标示
     */
    void activateServer(String mode);

    /**
     * 一次实验的描述: component与module定位实验, variationNames为要取的变量名(为空时取"bucket")
     */
    class ABTestDO implements Serializable {
        public String component;
        public String module;
        public Map<String, Object> attributes;
        public Object pageObject;
        public List<String> variationNames;
    }
}
