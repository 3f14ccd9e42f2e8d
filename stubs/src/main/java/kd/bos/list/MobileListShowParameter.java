// Stand-in of the form platform: what a mobile list form is opened with.
package kd.bos.list;

public class MobileListShowParameter extends ListShowParameter {
}
