// Stand-in for the API gateway SDK's request conversion: a data bean's API_NAME, VERSION, NEED_ECODE and
// NEED_SESSION fields name the call, its other fields become the parameters.
package mtopsdk.mtop.intf;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopRequest;

class MtopConvert {
    static MtopRequest toRequest(IMTOPDataObject input) {
        MtopRequest request = new MtopRequest();
        if (input == null) {
            return request;
        }
        JSONObject data = new JSONObject();
        for (Class<?> c = input.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (java.lang.reflect.Field field : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                Object value;
                try {
                    value = field.get(input);
                } catch (IllegalAccessException e) {
                    continue;
                }
                String name = field.getName();
                if ("API_NAME".equals(name)) {
                    request.setApiName(value == null ? null : value.toString());
                } else if ("VERSION".equals(name)) {
                    request.setVersion(value == null ? null : value.toString());
                } else if ("NEED_ECODE".equals(name)) {
                    request.setNeedEcode(Boolean.TRUE.equals(value));
                } else if ("NEED_SESSION".equals(name)) {
                    request.setNeedSession(Boolean.TRUE.equals(value));
                } else if (value != null && !data.containsKey(name)) {
                    data.put(name, value instanceof String || value instanceof Number || value instanceof Boolean
                        ? value.toString() : JSON.toJSONString(value));
                }
            }
        }
        request.setData(data.toJSONString());
        return request;
    }
}
