// Stand-in of the form platform: the editor of an organisation field.
package kd.bos.form.field;

public class OrgEdit extends BasedataEdit {
}
