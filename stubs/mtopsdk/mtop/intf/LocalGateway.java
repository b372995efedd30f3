// Stand-in for the API gateway server, which can't be had: answers each call on this machine.
// The system property "mtop.answers.dir" (a test sets it), or else the environment variable MTOP_ANSWERS_DIR
// (a run sets it), names a folder of answer files, one per API and version:
// "<apiName>@<version>.json" (or "<apiName>.json" for every version). A file holds the gateway's reply
// ({"ret": ["SUCCESS::..."], "data": {...}}; a reply without "ret" is a success) or, when it has neither
// "ret" nor "data" at its top, only the data object. With no folder set, every call gets
// an empty success; with a folder but no file for the call, the gateway's "API not found" failure.
// getAnswered() lists the requests answered, in order.
package mtopsdk.mtop.intf;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;

public class LocalGateway {
    /** The system property naming the folder of answer files. */
    public static final String ANSWERS_PROPERTY = "mtop.answers.dir";
    /** The environment variable naming the folder when the property is not set. */
    public static final String ANSWERS_ENV = "MTOP_ANSWERS_DIR";

    private static final List<MtopRequest> ANSWERED = new ArrayList<>();

    /** Every legal request answered so far, in order. */
    public static List<MtopRequest> getAnswered() {
        synchronized (ANSWERED) {
            return new ArrayList<>(ANSWERED);
        }
    }

    public static MtopResponse answer(MtopRequest request) {
        if (request != null && request.isLegalRequest()) {
            synchronized (ANSWERED) {
                ANSWERED.add(request);
            }
        }
        if (request == null || !request.isLegalRequest()) {
            return failure(request, "ANDROID_SYS_MTOPCONTEXT_INIT_ERROR", "MTOPSDK初始化失败", 0);
        }
        String folder = System.getProperty(ANSWERS_PROPERTY, System.getenv(ANSWERS_ENV));
        String text;
        if (folder == null || folder.isEmpty()) {
            text = "{}";
        } else {
            File file = new File(folder, request.getApiName() + "@" + request.getVersion() + ".json");
            if (!file.isFile()) {
                file = new File(folder, request.getApiName() + ".json");
            }
            if (!file.isFile()) {
                return failure(request, "FAIL_SYS_API_NOT_FOUNDED", "API不存在", 200);
            }
            try {
                text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                return failure(request, "ANDROID_SYS_NETWORK_ERROR", "网络错误", 0);
            }
        }
        try {
            JSONObject body = new JSONObject(text);
            JSONObject envelope;
            if (body.has("ret") || body.has("data")) {
                envelope = body;
                if (!body.has("ret")) {
                    envelope.put("ret", new JSONArray().put("SUCCESS::调用成功"));
                }
            } else {
                envelope = new JSONObject();
                envelope.put("ret", new JSONArray().put("SUCCESS::调用成功"));
                envelope.put("data", body);
            }
            envelope.put("api", request.getApiName());
            envelope.put("v", request.getVersion());
            MtopResponse response = new MtopResponse();
            response.setApi(request.getApiName());
            response.setV(request.getVersion());
            response.setResponseCode(200);
            JSONArray ret = envelope.optJSONArray("ret");
            String[] retValues = new String[ret == null ? 0 : ret.length()];
            for (int i = 0; i < retValues.length; i++) {
                retValues[i] = ret.optString(i);
            }
            response.setRet(retValues);
            String first = retValues.length > 0 ? retValues[0] : "";
            int split = first.indexOf("::");
            response.setRetCode(split >= 0 ? first.substring(0, split) : first);
            response.setRetMsg(split >= 0 ? first.substring(split + 2) : "");
            response.setDataJsonObject(envelope.optJSONObject("data"));
            response.setBytedata(envelope.toString().getBytes(StandardCharsets.UTF_8));
            return response;
        } catch (JSONException e) {
            return failure(request, "ANDROID_SYS_JSONDATA_PARSE_ERROR", "MTOP JSON解析失败", 200);
        }
    }

    private static MtopResponse failure(MtopRequest request, String code, String message, int responseCode) {
        MtopResponse response = new MtopResponse(request == null ? null : request.getApiName(),
            request == null ? null : request.getVersion(), code, message);
        response.setRet(new String[]{code + "::" + message});
        response.setResponseCode(responseCode);
        return response;
    }
}
