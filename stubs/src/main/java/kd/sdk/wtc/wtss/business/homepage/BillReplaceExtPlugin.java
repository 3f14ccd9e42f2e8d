// Replacement of the maker's extension SDK, written from its callers: extension point that replaces the home page's apply forms.
package kd.sdk.wtc.wtss.business.homepage;

public interface BillReplaceExtPlugin {

    default void beforeChooseApplyType(BeforeChooseApplyTypeEvent event) {
    }

    default void beforeShowApplyPage(BeforeShowApplyPageEvent event) {
    }

    default void beforeShowDetailPage(BeforeShowDetailPageEvent event) {
    }
}
