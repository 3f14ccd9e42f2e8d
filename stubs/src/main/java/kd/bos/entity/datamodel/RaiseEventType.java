// Stand-in of the form platform: when form rules are raised.
package kd.bos.entity.datamodel;

public enum RaiseEventType {
    Initialized
}
