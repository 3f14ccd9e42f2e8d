// Stand-in of the form platform: a field a list loads; the store's rows carry every field, so the stand-in keeps nothing of it.
package kd.bos.entity.datamodel;

public class ListField {

    public ListField(String key) {
    }

    public void setFieldName(String fieldName) {
    }

    public void setEntityName(String entityName) {
    }
}
