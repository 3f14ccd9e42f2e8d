// Stand-in of the form platform: a custom client control; its data goes to the client.
package kd.bos.ext.form.control;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.form.control.Control;

public class CustomControl extends Control {

    public void setData(Object data) {
        view.setState(key, "data", JSON.toJSONString(data, SerializerFeature.DisableCircularReferenceDetect));
    }
}
