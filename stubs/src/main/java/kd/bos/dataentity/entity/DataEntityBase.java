// Stand-in of the form platform: the base of the entity rows.
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {

    public abstract Object getPkValue();
}
