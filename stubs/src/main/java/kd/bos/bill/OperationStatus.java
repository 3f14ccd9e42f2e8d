// Stand-in of the form platform: a form's edit state.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
