/*
 * Registers, in the interactive phase, a remote-config listener that turns CodeTrackTool tracking
 * on or off from the "codeTrack" key in the "android_switch" namespace. All the state is static in
 * CodeTrackTool. isOpen follows every matching change, while isInited makes sure the page table,
 * the per-page stack maps and the page links are built only on the first change that enables
 * tracking. Turning tracking off later leaves those tables in place.
 */
package com.taobao.idlefish.init;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.idlefish.blink.ExecInit;
import com.taobao.idlefish.protocol.remoteconfig.ConfigChangedListener;
import com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.util.HashMap;

import static com.taobao.idlefish.init.CodeTrackTool.*;

//代码埋点配置
public class CodeTrackConfig {

    @ExecInit(initDepends = { "com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs", "com.taobao.idlefish.protocol.lifecycle.PActivityLifecycleContext" }, phase = "interactive")
    public static void registerConfigListener(Application application){

        XModuleCenter.moduleForProtocol(PRemoteConfigs.class).registerConfigChangedListener(new ConfigChangedListener() {

            @Override
            public void onConfigChanged(String ns, String key, Boolean json, String valued) {
                if ("android_switch".equals(ns) && "codeTrack".equals(key)) {
                    // A null json flag is treated as switched off, and the value is not parsed.
                    if (json == null) {
                        CodeTrackTool.isOpen = false;
                        return;
                    }
                    // The value is read as a JSON object, and a false or missing "open2" turns tracking off.
                    JSONObject config = JSON.parseObject(valued);
                    if(config == null || !Boolean.TRUE.equals(config.getBoolean("open2"))){
                        CodeTrackTool.isOpen = false;
                        return;
                    }

                    // On the first enabling change, isOpen becomes true before the tables below
                    // are filled.
                    CodeTrackTool.isOpen = true;
                    if(!CodeTrackTool.isInited){
                        //初始化堆栈Map
                        CodeTrackTool.stackTraceElementMap.put(FISH_GoodsDetail, CodeTrackTool.stackTraceElementMap.new FishType(FISH_GoodsDetail, "示例商详页"));
                        CodeTrackTool.stackTraceElementMap.put(FISH_NewPublish, CodeTrackTool.stackTraceElementMap.new FishType(FISH_NewPublish, "新发布页"));
                        CodeTrackTool.stackTraceElementMap.put(FISH_EditPage, CodeTrackTool.stackTraceElementMap.new FishType(FISH_EditPage, "编辑页"));
                        CodeTrackTool.stackTraceElementMap.put(FISH_ChatPage, CodeTrackTool.stackTraceElementMap.new FishType(FISH_ChatPage, "聊天页"));

                        // Runs after the four page entries are put, so each page returned by
                        // getPageList gets its own empty stack map keyed by its pageName.
                        CODE_STACKTRACE_ELEMENT_MAP = CodeTrackTool.stackTraceElementMap.getPageList();
                        for(int i = 0;i<CODE_STACKTRACE_ELEMENT_MAP.size();i++){
                            CodeTrackTool.productPageStackMap.put(CODE_STACKTRACE_ELEMENT_MAP.valueAt(i).pageName, new HashMap<Integer, CodeTrackTool.StackInfo>());
                        }
                        //初始化链接Map
                        CodeTrackTool.stackTraceElementMap.addLink(FISH_GoodsDetail,FISH_NewPublish);
                        CodeTrackTool.stackTraceElementMap.addLink(FISH_GoodsDetail,FISH_EditPage);

                        CodeTrackTool.stackTraceElementMap.addLink(FISH_NewPublish,FISH_GoodsDetail);
                        CodeTrackTool.stackTraceElementMap.addLink(FISH_NewPublish,FISH_ChatPage);

                        CodeTrackTool.stackTraceElementMap.addLink(FISH_EditPage,FISH_GoodsDetail);

                        CodeTrackTool.stackTraceElementMap.addLink(FISH_ChatPage,FISH_GoodsDetail);
                        CodeTrackTool.stackTraceElementMap.addLink(FISH_ChatPage,FISH_NewPublish);

                        // Set only after every step above has finished. If any step throws, the
                        // next enabling change runs the whole setup again.
                        CodeTrackTool.isInited = true;
                    }
                }
            }

        });
    }

}
