// Stand-in of the form platform: how a message is shown.
package kd.bos.form;

public enum MessageTypes {
    ImageWithText_m
}
