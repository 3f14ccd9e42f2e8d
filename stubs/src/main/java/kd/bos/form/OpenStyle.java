// Stand-in of the form platform: how and where a form opens.
package kd.bos.form;

public class OpenStyle {

    private ShowType showType;
    private String targetKey;

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    /** Nothing is rendered here: not kept. */
    public void setInlineStyleCss(StyleCss styleCss) {
    }

    /** Nothing is rendered here: not kept. */
    public void setNoSwitchFocus(boolean noSwitchFocus) {
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }
}
