// Stand-in of the form platform: the options an operation is invoked with, named text values.
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

public class OperateOption {

    private final Map<String, String> variables = new HashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    /** The value set under the name, or null. */
    public String getVariableValue(String name) {
        return variables.get(name);
    }
}
