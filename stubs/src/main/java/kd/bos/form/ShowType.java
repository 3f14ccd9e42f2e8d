// Stand-in of the form platform: how a form is shown.
package kd.bos.form;

public enum ShowType {
    Modal, InContainer, Floating, ReplaceHomePage, MainNewTabPage
}
