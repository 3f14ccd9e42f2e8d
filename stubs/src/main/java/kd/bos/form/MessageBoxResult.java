// Stand-in of the form platform: the user's answer to a message.
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No
}
